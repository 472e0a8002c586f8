/*
 * Settings screen that requires a logged-in user. Three clickable views share one handler that
 * switches on the view id: back closes the screen, the personal-data row opens
 * PersonalSetActivity, and logout goes to LoginActivity. The data and load hooks are left empty.
 */
package com.zenredor.mz.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenredor.commonlibrary.BaseActivity;
import com.zenredor.mz.R;

public class SettingActivity extends BaseActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected boolean useSwipeBack() {
        return false;
    }

    @Override
    protected boolean needLogin() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        tvTitle.setText("设置");
    }

    @Override
    protected void initData() {

    }

    @Override
    public void showData(Object data) {

    }

    @Override
    public void onLoadComplete() {

    }

    /**
     * All three ids are wired to this one method by the view binding, which passes in the clicked
     * view so its id picks the branch.
     */
    @OnClick({R.id.tv_back, R.id.ll_person_data, R.id.tv_out})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_person_data:
                startActivity(new Intent(this, PersonalSetActivity.class));
                break;
            case R.id.tv_out:
                logout();
                break;
        }
    }

    /**
     * 注销操作
     */
    private void logout() {
        // Logout starts LoginActivity with logout=true, the same extra SelectInviteActivity sends
        // on code 1002, and then finishes this screen.
        startActivity(new Intent(this, LoginActivity.class).putExtra("logout", true));
        finish();
    }
}
