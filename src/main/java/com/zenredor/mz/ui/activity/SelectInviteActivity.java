/*
 * Lists inviters fetched page by page from the server, lets the user pick one, confirms the pick
 * in a dialog, and then registers with the mobile number and code from the launching Intent plus
 * the chosen invite code. initData reads the Intent extras, builds the confirm dialog and calls
 * autoRefresh. The refresh listener resets page to 0 before calling loadInvites, while load-more
 * calls it with page unchanged. loadInvites merges each page into inviteList. A successful
 * registration stores the token and login flags, opens MainActivity, and asks the activity stack
 * to finish this screen, InviteCodeActivity and LoginActivity.
 */
package com.zenredor.mz.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.zenredor.commonlibrary.BaseActivity;
import com.zenredor.commonlibrary.BaseObserver;
import com.zenredor.commonlibrary.CommonLibrary;
import com.zenredor.commonlibrary.adapter.BaseRecyclerAdapter;
import com.zenredor.commonlibrary.utils.ToastUtils;
import com.zenredor.commonlibrary.utils.sp.SpUtils;
import com.zenredor.commonlibrary.widget.refreshlayout.RefreshLayout;
import com.zenredor.commonlibrary.widget.refreshlayout.SimpleRefreshListener;
import com.zenredor.mz.ApiService;
import com.zenredor.mz.App;
import com.zenredor.mz.R;
import com.zenredor.mz.RequestParams;
import com.zenredor.mz.adapter.SelectInviteAdapter;
import com.zenredor.mz.view.ClipboardInviteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectInviteActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresher)
    RefreshLayout refresher;
    @BindView(R.id.tv_title)
    TextView tvTitle;


    /**
     * The list instance given to the adapter in initView; loadInvites only clears it or appends to
     * it, then notifies the adapter, so it is never replaced.
     */
    private List<Map<String, Object>> inviteList;
    private SelectInviteAdapter adapter;
    /**
     * 当前页数
     */
    private int page;
    /**
     * 选择的邀请人信息及手机号、验证码
     */
    private String
            avatar,
            fansNum,
            nickName,
            inviteCode,
            mobile,
            verifyCode;

    /**
     * Created in initData; its confirm callback runs submitInvite, which sends the inviteCode set
     * by the most recent item click.
     */
    private ClipboardInviteHelper inviteDialog;

    @Override
    protected boolean useSwipeBack() {
        return false;
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_invite;
    }

    @Override
    protected void initView() {
        tvTitle.setText("选择一个邀请人");
        recycler.setLayoutManager(new LinearLayoutManager(this));
        inviteList = new ArrayList<>();
        adapter = new SelectInviteAdapter();
        adapter.setData(inviteList);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object o) {
                // position indexes inviteList, the same list handed to the adapter, so the clicked
                // row and the map read here match.
                Map<String, Object> invite = inviteList.get(position);
                // Values are turned into text with + "", so a missing key becomes the text "null"
                // rather than throwing.
                avatar = invite.get("avatar") + "";
                fansNum = invite.get("fansNum") + "";
                nickName = invite.get("nickName") + "";
                inviteCode = invite.get("inviteCode") + "";
                // Strips ".0" from the fan count text, so a count that arrives as the floating
                // value 12.0 is shown as "12".
                inviteDialog.show(avatar, nickName, fansNum.replace(".0", ""));
            }

            @Override
            public void onItemLongClick(int position, Object o) {

            }
        });
        refresher.setOnRefreshListener(new SimpleRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting page to 0 makes the success handler clear the list instead of
                // appending, and makes the request ask for page 1.
                page = 0;
                loadInvites();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page is left as is, so the request asks for the page after the last one that
                // returned items.
                loadInvites();
            }
        });
    }

    @Override
    protected void initData() {
        mobile = getIntent().getStringExtra("mobile");
        verifyCode = getIntent().getStringExtra("code");
        inviteDialog = new ClipboardInviteHelper(this);
        inviteDialog.setOnConfirmListener(new ClipboardInviteHelper.OnConfirmListener() {
            @Override
            public void onConfirm() {
                submitInvite();
            }
        });
        refresher.autoRefresh();
    }

    private void loadInvites() {
        // Asks for page + 1 because page counts pages already loaded: after two non-empty pages
        // page is 2 and page 3 is requested; the response is handled on the main thread so the
        // list and adapter are touched only there.
        App.getInstance().getApiManager().create(ApiService.class)
                .getInviteList(page + 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Map<String, Object>>() {
                    @Override
                    public boolean onFailure(Throwable throwable) {
                        // Stops both the refresh and the load-more indicator, since this callback
                        // does not know which one started the request.
                        SelectInviteActivity.this.onLoadComplete();
                        return false;
                    }

                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        SelectInviteActivity.this.onLoadComplete();
                        // The code is compared as text; a missing code becomes "null" and falls
                        // through to the final branch, which toasts msg.
                        String code = result.get("code") + "";
                        if (code.equals("99")) {
                            List<Map<String, Object>> pageInvites = (List<Map<String, Object>>) result.get("data");
                            // On a refresh the list is cleared and the adapter notified even when
                            // no items arrive, so an empty result shows an empty list; page
                            // advances only when items came back.
                            if (page == 0) {
                                inviteList.clear();
                                if (pageInvites != null && pageInvites.size() > 0) {
                                    inviteList.addAll(pageInvites);
                                    page++;
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // On load-more an empty or missing page changes nothing, so page
                                // stays put and the next load-more requests the same page again.
                                if (pageInvites != null && pageInvites.size() > 0) {
                                    inviteList.addAll(pageInvites);
                                    page++;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else if (code.equals("1002")) {
                            ToastUtils.show(result.get("msg") + "");
                            // Code 1002 shows the server message and starts LoginActivity with
                            // logout=true from the activity currently on top of the stack.
                            startActivity(new Intent(CommonLibrary.getManager().getActivityStack().currentActivity(), LoginActivity.class).putExtra("logout", true));
                        } else {
                            ToastUtils.show(result.get("msg") + "");
                        }
                    }

                    @Override
                    public void onStart(Disposable d) {
                        SelectInviteActivity.this.addDisposable(d);
                    }
                });
    }

    /**
     * 提交信息
     */
    private void submitInvite() {
        // keys and values are parallel arrays paired by index; mobile and verifyCode come from the
        // Intent extras and inviteCode from the last clicked row.
        String[] keys = new String[]{"mobile", "verifyCode", "inviteCode"};
        String[] values = new String[]{mobile, verifyCode, inviteCode};
        ApiService service = App.getInstance().getApiManager().create(ApiService.class);
        service.register(new RequestParams(keys, values).build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The loading indicator shown here is hidden in handleResult; the error
                        // path calls showError instead.
                        addDisposable(d);
                        showLoading("");
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((Map<String, Object>) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The retry listener resubmits with the same mobile, code and
                                // invite code.
                                submitInvite();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResult(Map<String, Object> map) {
                        hideLoading();
                        if ((map.get("code") + "").equals("99")) {
                            // The token, mobile and login flag are stored before MainActivity
                            // starts; a success response without a data map would fail at this
                            // cast.
                            SpUtils.put("token", ((Map) map.get("data")).get("token") + "");
                            SpUtils.put("user_mobile", mobile);
                            SpUtils.put("islogin", true);
                            Intent intent = new Intent(SelectInviteActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            // After this screen finishes, the earlier screens are removed from the
                            // activity stack, so going back from MainActivity does not lead into
                            // them.
                            CommonLibrary.getManager().getActivityStack().finishActivity(InviteCodeActivity.class);
                            CommonLibrary.getManager().getActivityStack().finishActivity(LoginActivity.class);
                        } else {
                            ToastUtils.show(map.get("msg") + "");
                        }
                    }
                });
    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void showData(Object data) {

    }

    @Override
    public void onLoadComplete() {
        // unbind in the view binding sets refresher to null, and a network callback can still
        // arrive after that, so the null check prevents a crash.
        if (refresher != null) {
            refresher.finishRefresh();
            refresher.finishLoadMore();
        }
    }
}
