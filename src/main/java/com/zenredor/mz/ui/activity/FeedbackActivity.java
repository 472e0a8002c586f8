/*
 * Lets the user type free-text feedback and send it to the server, then shows a short confirmation
 * and closes the screen. The keyboard's send action and the commit button both run the same
 * blank-input check before calling submitFeedback. submitFeedback sends the text on an IO thread
 * and handles the reply on the main thread. A "99" code fades in the saved card, and a delayed
 * fadeOutRunnable later fades it out and finishes the activity. A "1002" code opens LoginActivity
 * with a logout flag, other codes show the server's message, and a network error offers a retry
 * with the same text.
 */
package com.zenredor.mz.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.zenredor.commonlibrary.BaseActivity;
import com.zenredor.commonlibrary.CommonLibrary;
import com.zenredor.commonlibrary.utils.ToastUtils;
import com.zenredor.mz.ApiService;
import com.zenredor.mz.App;
import com.zenredor.mz.R;
import com.zenredor.mz.RequestParams;

import java.util.Map;

public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et)
    EditText et;
    /**
     * Hidden until a submit succeeds; showSavedCard and fadeOutRunnable animate it in and out.
     */
    @BindView(R.id.card_saved)
    CardView cardSaved;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        // The title reads "意见反馈" (feedback).
        tvTitle.setText("意见反馈");
        // Lets the keyboard's send key submit, like the commit button; any other IME action
        // returns false so the editor's default handling applies.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        String content = et.getText().toString();
                        // Whitespace-only input such as "   " counts as empty: the field is
                        // cleared and false is returned, so the key press is not consumed;
                        // non-blank text is submitted exactly as typed, untrimmed.
                        if (TextUtils.isEmpty(content.trim())) {
                            ToastUtils.show("请先输入您要反馈的问题");
                            et.setText("");
                            return false;
                        } else {
                            submitFeedback(content);
                        }
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showData(Object data) {

    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean useImmersive() {
        return false;
    }

    /**
     * Bound through FeedbackActivity_ViewBinding, which forwards clicks from both views here.
     */
    @OnClick({R.id.tv_back, R.id.tv_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_commit:
                String content = et.getText().toString();
                // Same blank check as the send key; e.g. "  " shows the prompt and clears the
                // field, while " hi " is submitted as " hi ".
                if (TextUtils.isEmpty(content.trim())) {
                    ToastUtils.show("请先输入您要反馈的问题");
                    et.setText("");
                } else {
                    submitFeedback(content);
                }
                break;
        }
    }

    /**
     * content is final so the retry listener in onError can resend the exact same text.
     */
    private void submitFeedback(final String content) {
        // RequestParams takes parallel key and value arrays; here the single key "content" is
        // paired with the text.
        RequestParams requestParams = new RequestParams(new String[]{"content"}, new String[]{content});
        ApiService apiService = App.getInstance().getApiManager().create(ApiService.class);
        Observable<Map<String, Object>> observable = apiService.feedback(requestParams.build());
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription with BaseActivity before the progress
                        // indicator is shown.
                        addDisposable(d);
                        showProgress("");
                    }

                    public void onNext(Map<String, Object> value) {
                        hideLoading();
                        // String concatenation turns a missing code into "null", which matches no
                        // branch and falls through to the message toast.
                        String code = value.get("code") + "";
                        if (code.equals("99")) {
                            showSavedCard();
                        } else if (code.equals("1002")) {//登录过期
                            ToastUtils.show(value.get("msg") + "");
                            // Starts LoginActivity from whatever activity is currently on top of
                            // the activity stack; this screen is not finished.
                            startActivity(new Intent(CommonLibrary.getManager().getActivityStack().currentActivity(), LoginActivity.class).putExtra("logout", true));
                        } else {
                            ToastUtils.show(value.get("msg") + "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The retry listener calls submitFeedback again with the captured content.
                        showError(e, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitFeedback(content);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Created when the activity is constructed on the main thread, so the posted fade-out runs on
     * the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Fades the card from alpha 1 to 0 over 1000 ms. When the animation ends it hides the card and
     * closes the activity, so a successful submit closes the screen about 2.5 s later (1.5 s delay
     * plus 1 s fade).
     */
    private Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // 在这里处理淡出操作
            // 可以使用属性动画或者自定义动画来实现淡出效果
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(1000); // 淡出动画持续时间
            alphaAnimation.setFillAfter(true); // 保持动画结束状态

            cardSaved.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE takes the card out of layout once the filled-after alpha 0 is no longer
                    // needed.
                    cardSaved.setVisibility(View.GONE);
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    };

    /**
     * Timeline from success: 0–1000 ms fade in, 1000–1500 ms fully visible, and at 1500 ms
     * fadeOutRunnable starts its 1000 ms fade out.
     */
    private void showSavedCard() {
        // The card must be VISIBLE before the animation starts, or the fade-in would not be seen.
        cardSaved.setVisibility(View.VISIBLE);
        // 在这里处理显示问题已保存的卡片的操作
        // 可以使用属性动画或者自定义动画来实现淡入效果
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000); // 淡入动画持续时间
        alphaAnimation.setFillAfter(true); // 保持动画结束状态

        cardSaved.startAnimation(alphaAnimation);

        // 延迟1.5秒后执行淡出操作
        handler.postDelayed(fadeOutRunnable, 1500);
    }
}
