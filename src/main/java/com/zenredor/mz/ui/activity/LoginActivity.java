/*
 * Runs a phone and SMS-code login screen. Two text watchers keep the login button's enabled state
 * and background, and the get-code button's clickability, in step with an 11-character phone and a
 * non-empty code. A nested countdown timer locks the get-code button for sixty seconds after a
 * code is sent, and it shares the codeCountingDown and phoneValid flags with the phone watcher. A
 * login tap first asks the server whether the number has an invite code. It then either logs in,
 * stores token, mobile and login flag and opens MainActivity, or passes phone and code to
 * InviteCodeActivity. Every request can retry the same step from its error view.
 */
package com.zenredor.mz.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenredor.commonlibrary.BaseActivity;
import com.zenredor.commonlibrary.utils.KeyboardUtils;
import com.zenredor.commonlibrary.utils.ToastUtils;
import com.zenredor.commonlibrary.utils.ValidateUtils;
import com.zenredor.commonlibrary.utils.sp.SpUtils;
import com.zenredor.commonlibrary.widget.status.StatusBarUtils;
import com.zenredor.mz.ApiService;
import com.zenredor.mz.App;
import com.zenredor.mz.R;
import com.zenredor.mz.RequestParams;

import java.lang.ref.WeakReference;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Registered under an ARouter path, so it can be opened by path as well as by an explicit Intent.
 * Both of its buttons are handled by the single onClick switch below.
 */
@Route(path = "/liveModule/login")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 同意协议
     */
    private boolean agreementChecked = true;
    /**
     * 倒计时
     */
    private CodeCountDownTimer countDownTimer;
    /**
     * 手机号输入
     */
    private EditText phoneInput;
    /**
     * 验证码输入
     */
    private EditText codeInput;
    /**
     * 获取验证码
     */
    private TextView getCodeButton;
    /**
     * 登录按钮
     */
    private TextView loginButton;
    /**
     * 手机号合法性
     */
    private boolean phoneValid;
    /**
     * 是否请求登出
     */
    private boolean logoutRequested;
    /**
     * 验证码正在倒计时
     */
    private boolean codeCountingDown;

    @Override
    protected int getLayoutId() {
        // The layout must contain every id looked up in initView, including fake_status_bar,
        // et_phone, et_code, btn_get_code, btn_login, iv_clear, tv_xieyi and iv_sel.
        return R.layout.activity_login;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected boolean useButterKnife() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    /**
     * Looks up the views and wires every listener. initData uses getCodeButton and phoneInput, so
     * both must be assigned here before initData runs.
     */
    @Override
    protected void initView() {
        StatusBarUtils.setTransparentForView(this, null);
        // The placeholder view is sized to the status bar height, so the content starts below the
        // transparent status bar set on the previous line.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                StatusBarUtils.getStatusBarHeight(this));
        View statusBar = findView(R.id.fake_status_bar);
        statusBar.setLayoutParams(params);

        phoneInput = (EditText) findView(R.id.et_phone);
        codeInput = (EditText) findView(R.id.et_code);
        getCodeButton = (TextView) findView(R.id.btn_get_code);
        loginButton = (TextView) findView(R.id.btn_login);

        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText("登录");
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // When the field is empty the clear icon is made INVISIBLE rather than GONE, so it
                // keeps its space and the field does not shift as text appears.
                final String phone = phoneInput.getText().toString();
                findView(R.id.iv_clear).setVisibility(TextUtils.isEmpty(phone) ? View.INVISIBLE : View.VISIBLE);

                // Only the length is checked here (exactly 11 characters). The stricter
                // ValidateUtils.isMobile check runs again on each button tap, so a button can be
                // enabled for a number that the tap then rejects.
                phoneValid = phoneInput.getText().toString().length() == 11;
                // Login needs both a phone of valid length and any non-empty code. The same rule
                // is repeated in the code watcher, so both copies must change together.
                if (phoneValid && !TextUtils.isEmpty(codeInput.getText().toString())) {
                    loginButton.setEnabled(true);
                    loginButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.login_enable));
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.login_disable));
                }
                // 正在倒计时时无法点击
                if (!codeCountingDown) {
                    // While the timer runs, it alone controls the get-code button's clickability.
                    // Otherwise clickability follows phoneValid: for example, deleting one digit
                    // from an 11-digit number makes the button unclickable.
                    if (phoneValid) {
                        getCodeButton.setClickable(true);
                    } else {
                        getCodeButton.setClickable(false);
                    }
                }
            }
        });
        // Only re-evaluates the login button, and it reads phoneValid as last set by the phone
        // watcher rather than checking the phone text itself.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (phoneValid && !TextUtils.isEmpty(codeInput.getText().toString())) {
                    loginButton.setEnabled(true);
                    loginButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.login_enable));
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.login_disable));
                }
            }
        });
        // Both buttons go to this activity's onClick, which dispatches on the view id.
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // 返回
        findView(R.id.tv_back).setOnClickListener(view -> onBackPressed());
        // Setting empty text fires the phone watcher, which hides this icon, disables login and,
        // unless the countdown is running, makes get-code unclickable.
        findView(R.id.iv_clear).setOnClickListener(v -> phoneInput.setText(""));

        SpannableString spannableString = new SpannableString("我已阅读并同意用户服务协议和隐私政策");
        // Tapping the span opens the agreement page in WebActivity, and updateDrawState recolours
        // the link and removes the default underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(final View view) {
                WebActivity.start(LoginActivity.this, "http://docs.example/html/static/agreement_register.html");
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFD900"));
                ds.setUnderlineText(false);
            }
        };
        // The span runs from index 7 to the end, so the first seven characters stay plain and only
        // the rest is tappable. SPAN_EXCLUSIVE_INCLUSIVE lets text appended at the end join the
        // span.
        spannableString.setSpan(clickableSpan, 7, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ((TextView) findView(R.id.tv_xieyi)).setText(spannableString);
        ((TextView) findView(R.id.tv_xieyi)).setMovementMethod(LinkMovementMethod.getInstance());
        // 同意协议
        findView(R.id.iv_sel).setOnClickListener(new View.OnClickListener() {
            // agreementChecked starts true, so the first tap shows the off image and clears the
            // flag. The image is chosen from the old value before the flip, which keeps the image
            // and the flag in step.
            @Override
            public void onClick(final View v) {
                ((ImageView) findView(R.id.iv_sel)).setImageResource(agreementChecked ? R.mipmap.tag_off_v2 : R.mipmap.tag_on_v2);
                agreementChecked = !agreementChecked;
            }
        });
    }

    @Override
    protected void initData() {
        // A true "logout" extra clears the stored token before anything else, so the screen starts
        // logged out. Without the extra, the stored token is left as it is.
        logoutRequested = getIntent().getBooleanExtra("logout", false);
        if (logoutRequested) {
            SpUtils.put("token", "");
        }
        // 60 000 ms in total with 1 000 ms ticks. The timer holds the button only weakly and is
        // started only after a successful send.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000, getCodeButton);
        // Prefills the number last saved by a successful login. The empty default leaves the field
        // blank.
        String username = SpUtils.getString("user_mobile", "");
        phoneInput.setText(username);
    }

    @Override
    public void reload() {

    }

    /**
     * Each branch rechecks its inputs and returns early with a toast, because the watchers only
     * gate clickability and never look at the agreement flag.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_get_code:
                // 请求验证码
                if (!ValidateUtils.isMobile(phoneInput.getText().toString())) {
                    ToastUtils.show("请检查手机号码是否正确输入");
                    return;
                }
                KeyboardUtils.hideKeyboard(this);
                // The countdown starts only when the server answers success, so a failed send
                // leaves the button clickable for another try.
                requestVerifyCode(phoneInput.getText().toString());
                break;
            case R.id.btn_login:
                // 登录
                if (!agreementChecked) {
                    ToastUtils.show("请先阅读并同意协议");
                    return;
                }
                // The agreement check runs first, so while the box is unticked no phone or code
                // message appears.
                if (!ValidateUtils.isMobile(phoneInput.getText().toString())) {
                    ToastUtils.show("请检查手机号码是否正确输入");
                    return;
                }
                if (TextUtils.isEmpty(codeInput.getText().toString())) {
                    ToastUtils.show("请先输入验证码");
                    return;
                }
                KeyboardUtils.hideKeyboard(this);
                // Does not log in directly. It first asks the server whether this number has an
                // invite code, and the answer decides between logging in and the invite-code
                // screen.
                checkPhoneRegistered();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(final Object result) {

    }

    /**
     * 请求验证码
     *
     * @param phone 手机号
     */
    private void requestVerifyCode(final String phone) {
        // The request runs on the io scheduler and its results are delivered on the main thread,
        // so the callbacks may touch views. Every request in this class follows the same pattern.
        App
                .getInstance()
                .getApiManager()
                .create(ApiService.class)
                .sendVerifyCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(final Disposable d) {
                        // Hands the Disposable to the base class. Loading is shown here and hidden
                        // in onNext, while onError passes the error to showError instead.
                        addDisposable(d);
                        showLoading("");
                    }

                    @Override
                    public void onNext(final Object objectResult) {
                        // The response is read as a map. Because of "" +, a missing or null code
                        // becomes the text "null", which fails the "99" comparison and shows the
                        // msg toast.
                        Map<String, Object> result = (Map<String, Object>) objectResult;
                        hideLoading();
                        if (("" + result.get("code")).equals("99")) {
                            // 请求验证码成功
                            countDownTimer.start();
                        } else {
                            ToastUtils.show("" + result.get("msg"));
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // The retry listener repeats the request with the phone captured at the
                        // first attempt, not the current field text.
                        showError(e, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                requestVerifyCode(phone);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 查询手机号是否已绑定邀请码
     */
    private void checkPhoneRegistered() {
        // Phone and code are read once before the request, so InviteCodeActivity receives the
        // values shown at the tap even if the fields are edited while the request is waiting.
        final String phone = phoneInput.getText().toString();
        final String verifyCode = codeInput.getText().toString();
        App
                .getInstance()
                .getApiManager()
                .create(ApiService.class)
                .checkMobile(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(final Disposable d) {
                        addDisposable(d);
                        showLoading("");
                    }

                    @Override
                    public void onNext(final Object objectResult) {
                        Map<String, Object> result = (Map<String, Object>) objectResult;
                        hideLoading();
                        if (("" + result.get("code")).equals("99")) {
                            Map<String, Object> userData = (Map<String, Object>) result.get("data");
                            // On a "99" response, data must carry a non-null hasInviteCode
                            // boolean, because the cast and unboxing fail on anything else.
                            if ((Boolean) userData.get("hasInviteCode")) {
                                // 用户已经绑定邀请码
                                loginWithVerifyCode();
                            } else {
                                // 用户未绑定邀请码
                                startActivity(new Intent(LoginActivity.this, InviteCodeActivity.class)
                                        .putExtra("mobile", phone)
                                        .putExtra("code", verifyCode));
                            }
                        } else {
                            // Any code other than "99" shows the server's msg and leaves the user
                            // on this screen.
                            ToastUtils.show("" + result.get("msg"));
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        showError(e, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                checkPhoneRegistered();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 根据验证码登录
     */
    private void loginWithVerifyCode() {
        final String phone = phoneInput.getText().toString();
        // Keys and values are paired by index, so the two arrays must keep the same length and
        // order.
        String[] keys = new String[]{"mobile", "verifyCode", "inviteCode"};
        // The invite-code slot is null because this path is reached only when the server reports
        // that the number already has one.
        String[] values = new String[]{phone, codeInput.getText().toString(), null};

        App
                .getInstance()
                .getApiManager()
                .create(ApiService.class)
                .login(new RequestParams(keys, values).build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(final Disposable d) {
                        addDisposable(d);
                        showLoading("");
                    }

                    @Override
                    public void onNext(final Object objectResult) {
                        Map<String, Object> result = (Map<String, Object>) objectResult;
                        hideLoading();
                        if (("" + result.get("code")).equals("99")) {
                            Map<String, Object> data = (Map<String, Object>) result.get("data");
                            // Token and mobile are stored as strings, and a missing token would be
                            // stored as the text "null". MainActivity checks islogin together with
                            // a non-empty token before it fetches user info.
                            SpUtils.put("token", "" + data.get("token"));
                            SpUtils.put("user_mobile", phone);
                            SpUtils.put("islogin", true);
                            // 进入首页
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen, so pressing back in MainActivity
                            // does not return here.
                            finish();
                        } else {
                            ToastUtils.show("" + result.get("msg"));
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        showError(e, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // The retry re-reads both fields, so an edit made after the
                                // failure is used.
                                loginWithVerifyCode();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The timer is null if initData never ran. Cancelling stops the onTick and onFinish
        // callbacks that would otherwise keep touching the button after destroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * An inner, non-static class, so it writes the activity's codeCountingDown flag and reads
     * phoneValid. Each callback checks that the weakly held button still exists.
     */
    private class CodeCountDownTimer extends CountDownTimer {
        private WeakReference<TextView> textViewRef;

        public CodeCountDownTimer(final long millisInFuture, final long countDownInterval, final TextView textView) {
            super(millisInFuture, countDownInterval);
            textViewRef = new WeakReference<>(textView);
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            if (textViewRef.get() != null) {
                // 倒计时期间不可点击
                textViewRef.get().setClickable(false);
                // Integer division drops the remainder: with 42 700 ms left, the button shows
                // "42S".
                textViewRef.get().setText(millisUntilFinished / 1000 + "S");
                // Set on every tick, so while the countdown runs the phone watcher leaves the
                // button's clickability to this timer.
                codeCountingDown = true;
            }
        }

        @Override
        public void onFinish() {
            if (textViewRef.get() != null) {
                textViewRef.get().setText("再次获取");
                // Clearing the flag returns clickability to the phone-length rule, and the lines
                // below apply that rule at once, just as the phone watcher would.
                codeCountingDown = false;
                // 手机号合法时才可再次获取
                if (phoneValid) {
                    textViewRef.get().setClickable(true);
                } else {
                    textViewRef.get().setClickable(false);
                }
            }
        }
    }
}
