/*
 * Shows the user's profile page. Each time the page becomes visible, it fetches user info through
 * ApiService on an io thread and binds the result on the main thread into the views that
 * MineFragment_ViewBinding injects. It also caches the nickname, invite code and avatar in
 * SpUtils. The "token" string saved in SpUtils decides login state: an empty token reveals tvLogin
 * in initView, and it sends every click routed to onViewClicked to LoginActivity instead of its
 * target. inviteCode is shared state that bindUserInfo fills and the copy button reads, after
 * which a confirmation card fades in and out through handler and hideCardTask.
 */
package com.zenredor.mz.ui.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.zenredor.commonlibrary.BaseFragment;
import com.zenredor.commonlibrary.CommonLibrary;
import com.zenredor.commonlibrary.utils.AppUtils;
import com.zenredor.commonlibrary.utils.ToastUtils;
import com.zenredor.commonlibrary.utils.image.config.ImageConfig;
import com.zenredor.commonlibrary.utils.sp.SpUtils;
import com.zenredor.commonlibrary.widget.status.StatusBarUtils;
import com.zenredor.mz.ApiService;
import com.zenredor.mz.App;
import com.zenredor.mz.R;
import com.zenredor.mz.ui.activity.AboutUsActivity;
import com.zenredor.mz.ui.activity.FeedbackActivity;
import com.zenredor.mz.ui.activity.InputActivity;
import com.zenredor.mz.ui.activity.InviteFriend2Activity;
import com.zenredor.mz.ui.activity.LoginActivity;
import com.zenredor.mz.ui.activity.MainActivity;
import com.zenredor.mz.ui.activity.MineFansActivity;
import com.zenredor.mz.ui.activity.MineOrderActivity;
import com.zenredor.mz.ui.activity.MyVipActivity;
import com.zenredor.mz.ui.activity.NewsCenterActivity;
import com.zenredor.mz.ui.activity.PersonalSetActivity;
import com.zenredor.mz.ui.activity.SettingActivity;
import com.zenredor.mz.ui.activity.WebActivity;
import com.zenredor.mz.view.ClipboardInviteHelper;

import java.util.Map;

public class MineFragment extends BaseFragment {

    /**
     * Each BindView field is assigned when MineFragment_ViewBinding is constructed and set back to
     * null by its unbind, so these fields are usable only between those two points.
     */
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.iv_level)
    ImageView ivLevel;
    @BindView(R.id.iv_new_msg)
    ImageView ivNewMsg;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_invite_num)
    TextView tvInviteNum;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.tv_yugu1)
    TextView tvYugu1;
    @BindView(R.id.tv_jiesuan1)
    TextView tvJiesuan1;
    @BindView(R.id.tv_fans)
    TextView tvFans;
    @BindView(R.id.tv_yugu2)
    TextView tvYugu2;
    @BindView(R.id.tv_jiesuan2)
    TextView tvJiesuan2;
    @BindView(R.id.tv_vip)
    TextView tvVip;
    @BindView(R.id.card_saved)
    CardView cardSaved;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    /**
     * Starts empty, so a copy before the first successful load puts an empty string on the
     * clipboard; afterwards it holds the text form of data's "inviteCode".
     */
    private String inviteCode = "";
    private MainActivity mainActivity;
    /**
     * Used only to run hideCardTask 1500 ms after each copy.
     */
    private Handler handler = new Handler();
    /**
     * Created in initData and shown from the ll_lxkf branch of onViewClicked, so that branch
     * relies on initData having run first.
     */
    private ClipboardInviteHelper qqDialog;

    @Override
    public void onEvent(Object event) {

    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected boolean needLoadingView() {
        return false;
    }

    @Override
    protected void initListener() {
    }

    /**
     * Only shows tvLogin when no token is stored; hiding it again waits for the success branch in
     * loadUserInfo, so a stale prompt stays until the server answers.
     */
    @Override
    protected void initView() {
        //设置状态栏占位高度
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(getActivity()));
        findView(R.id.fake_status_bar).setLayoutParams(lp);
        if (TextUtils.isEmpty(SpUtils.getString("token", ""))) {
            tvLogin.setVisibility(View.VISIBLE);
        }
        // The listener is set unconditionally but can be tapped only while tvLogin is visible.
        tvLogin.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        });
    }

    @Override
    public void refresh() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initData() {
        qqDialog = new ClipboardInviteHelper(getActivity());
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity)
            mainActivity = (MainActivity) activity;
    }

    /**
     * Reloads on every visibility change rather than once, so coming back to this page after
     * logging in or editing the profile shows fresh values.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        loadUserInfo();
    }

    /**
     * The request is subscribed on Schedulers.io(), and results are observed on the main thread
     * because onNext and onError touch views; the Disposable is handed to addDisposable from
     * BaseFragment.
     */
    private void loadUserInfo() {
        App.getInstance().getApiManager().create(ApiService.class)
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Map<String, Object> map) {
                        // Concatenating with "" turns a missing code into the text "null", which
                        // falls through to the toast branch.
                        String code = map.get("code") + "";
                        // Only "99" binds data and hides the prompt; "1002" just reveals the login
                        // prompt and leaves earlier values on screen; any other code shows the
                        // server's "msg" as a toast.
                        if (code.equals("99")) {
                            bindUserInfo(map);
                            tvLogin.setVisibility(View.GONE);
                        } else if (code.equals("1002")) {
                            tvLogin.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.show(map.get("msg") + "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request or parsing failures go to showError with a retry listener that
                        // calls loadUserInfo again, so each retry is a new subscription.
                        showError(e, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadUserInfo();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Expects a "data" map inside the response; every value is turned into text with + "", so a
     * missing key becomes the word "null".
     */
    private void bindUserInfo(Map<String, Object> map) {
        Map<String, Object> data = (Map<String, Object>) map.get("data");
        // A missing or null nickName becomes the string "null", hence the second test; in that
        // case the cached mobile number is shown and the cached nickname is reset to "".
        String nickName = data.get("nickName") + "";
        if (!TextUtils.isEmpty(nickName) && !nickName.equals("null")) {
            tvNickname.setText(nickName);
            SpUtils.put("user_nickname", nickName);
        } else {
            tvNickname.setText(SpUtils.getString("user_mobile", ""));
            SpUtils.put("user_nickname", "");
        }
        // Stored both in the field for the copy button and in SpUtils under "invite_code".
        inviteCode = data.get("inviteCode") + "";
        tvInviteNum.setText("邀请码" + inviteCode);
        SpUtils.put("invite_code", inviteCode);
        tvBalance.setText("¥" + data.get("balance"));
        // The avatar text is loaded as a circle with the head placeholder and is also cached under
        // "user_head_img".
        CommonLibrary.getManager().getImageLoader().loadImage(CommonLibrary.getContext(), ivHead, data.get("avatar") + "",
                ImageConfig.builder().asCircle().placeholder(R.mipmap.head).build());
        SpUtils.put("user_head_img", data.get("avatar") + "");
        // 数值可能以 "1.0" 形式返回，去掉 ".0"
        String level = (data.get("rank") + "").replace(".0", "");
        // Example: rank 2.0 becomes "2.0", then "2", and selects the second icon and label.
        // Because replace strips every ".0", a value like "10.0" becomes "10" and matches neither
        // branch, so both views keep what they showed before.
        if (level.equals("1")) {
            ivLevel.setImageResource(R.mipmap.icon_putong);
            tvVip.setText("普通会员");
        } else if (level.equals("2")) {
            ivLevel.setImageResource(R.mipmap.icon_cjhhr);
            tvVip.setText("超级合伙人");
        }
        // Amounts are shown exactly as their text form, with no rounding or formatting.
        tvYugu1.setText("本月预估 ￥" + data.get("expectAmount"));
        tvJiesuan1.setText("上月结算 ￥" + data.get("lastAmount"));

        tvYugu2.setText("本月返佣预估 ￥" + data.get("groupAmount"));
        tvJiesuan2.setText("上月返佣结算 ￥" + data.get("groupLastAmount"));
        // The same ".0" stripping as rank, so 15.0 is shown as "15".
        tvFans.setText((data.get("fansNum") + "").replace(".0", ""));
    }

    /**
     * All listed ids share this handler, and the token check runs before the switch, so no branch
     * is reached while logged out.
     */
    @OnClick({R.id.ll_yqhy,
            R.id.iv_level,
            R.id.ll_sz,
            R.id.iv_head,
            R.id.ll_lxkf,
            R.id.tv_copy,
            R.id.ll_order_all,
            R.id.ll_order_paid,
            R.id.ll_order_finish,
            R.id.ll_order_shixiao,
            R.id.ll_balance,
            R.id.ll_gywm,
            R.id.ll_fans,
            R.id.ll_wdhy,
            R.id.ll_wdsc,
            R.id.ll_yjfk,
            R.id.ll_ksrm,
            R.id.iv_news,
            R.id.tv_nickname})
    public void onViewClicked(View view) {
        if (TextUtils.isEmpty(SpUtils.getString("token", ""))) {
            ToastUtils.show("请先登录");
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        switch (view.getId()) {
            case R.id.ll_yqhy:
                startActivity(new Intent(getActivity(), InviteFriend2Activity.class));
                break;
            case R.id.ll_wdhy:
                startActivity(new Intent(getActivity(), MyVipActivity.class));
                break;
            case R.id.ll_gywm:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            // The level icon, the avatar and the nickname all open PersonalSetActivity.
            case R.id.iv_level:
                startActivity(new Intent(getActivity(), PersonalSetActivity.class));
                break;
            case R.id.ll_sz:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.iv_head:
                startActivity(new Intent(getActivity(), PersonalSetActivity.class));
                break;
            case R.id.tv_nickname:
                startActivity(new Intent(getActivity(), PersonalSetActivity.class));
                break;
            case R.id.ll_fans:
                startActivity(new Intent(getActivity(), MineFansActivity.class));
                break;
            case R.id.ll_lxkf:
                // qqDialog is shown only when AppUtils reports the required app as installed;
                // otherwise only a toast appears.
                if (AppUtils.isQQInstalled(getActivity())) {
                    qqDialog.show();
                } else {
                    ToastUtils.show("请先安装QQ");
                }
                break;
            case R.id.tv_copy:
                // Copies whatever inviteCode holds at the moment of the tap, then starts the
                // confirmation animation; each tap posts another hideCardTask.
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(inviteCode);
                showSavedCard();
                break;
            // The "page" extra selects the order tab: 0 for all, 1 for paid, 2 for finish, 3 for
            // shixiao.
            case R.id.ll_order_all:
                startActivity(new Intent(getActivity(), MineOrderActivity.class).putExtra("page", 0));
                break;
            case R.id.ll_order_paid:
                startActivity(new Intent(getActivity(), MineOrderActivity.class).putExtra("page", 1));
                break;
            case R.id.ll_order_finish:
                startActivity(new Intent(getActivity(), MineOrderActivity.class).putExtra("page", 2));
                break;
            case R.id.ll_order_shixiao:
                startActivity(new Intent(getActivity(), MineOrderActivity.class).putExtra("page", 3));
                break;
            case R.id.ll_balance:
                startActivity(new Intent(getActivity(), InputActivity.class));
                break;
            case R.id.ll_yjfk:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.ll_ksrm:
                WebActivity.start(getActivity(), "http://www.app.example/html/static/guide.html");
                break;
            case R.id.iv_news:
                startActivity(new Intent(getActivity(), NewsCenterActivity.class));
                break;
        }
    }

    /**
     * Timeline: the fade-in runs from 0 to 1000 ms, hideCardTask fires at 1500 ms, the fade-out
     * ends near 2500 ms, and then the card is GONE; setFillAfter keeps full opacity during the
     * gap.
     */
    private void showSavedCard() {
        cardSaved.setVisibility(View.VISIBLE);
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(1000);
        aa.setFillAfter(true);
        cardSaved.startAnimation(aa);
        handler.postDelayed(hideCardTask, 1500);
    }

    /**
     * Fades cardSaved from opaque to transparent over 1000 ms. The listener is attached in the
     * same call as startAnimation, before any frame is drawn, so onAnimationEnd still fires and
     * removes the card from layout instead of leaving it invisible but still in place.
     */
    private Runnable hideCardTask = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation aa = new AlphaAnimation(1, 0);
            aa.setDuration(1000);
            aa.setFillAfter(true);
            cardSaved.startAnimation(aa);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cardSaved.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    };
}
