/*
 * Base for simple pages: each subclass passes its title to the constructor and shares the
 * activity_plain layout, whose title text and back button are set up in initView.
 */
package com.zenredor.mz.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.zenredor.commonlibrary.BaseActivity;
import com.zenredor.mz.R;

/**
 * A plain page with its title and a back that closes it.
 */
public abstract class PlainActivity extends BaseActivity {
    private final String title;

    protected PlainActivity(String title) {
        this.title = title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plain;
    }

    @Override
    protected boolean useButterKnife() {
        // Views are fetched with findView, so subclasses need no ButterKnife bindings.
        return false;
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.tv_title)).setText(title);
        findView(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Left empty so only pages with content, such as MineOrderActivity, override it.
     */
    @Override
    protected void initData() {
    }
}
