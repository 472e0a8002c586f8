/*
 * Carries a sign-up's mobile and code from its own intent on to SelectInviteActivity.
 */
package com.zenredor.mz.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenredor.mz.R;

/**
 * Sign-up of a mobile without an inviter: leads on to choosing one, with the mobile and code.
 */
public class InviteCodeActivity extends PlainActivity {

    public InviteCodeActivity() {
        super("填写邀请人");
    }

    @Override
    protected void initData() {
        // The plain layout's content text doubles as the button.
        TextView action = (TextView) findView(R.id.tv_content);
        action.setText("选择邀请人");
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are read at tap time and passed on unchanged; one that was never set
                // arrives as null.
                startActivity(new Intent(InviteCodeActivity.this, SelectInviteActivity.class)
                        .putExtra("mobile", getIntent().getStringExtra("mobile"))
                        .putExtra("code", getIntent().getStringExtra("code")));
            }
        });
    }
}
