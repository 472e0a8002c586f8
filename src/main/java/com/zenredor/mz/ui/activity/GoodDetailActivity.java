/*
 * Shows one product, identified by the "productId" intent extra, and lets the user view images,
 * claim its coupon or share it. initData loads the detail, which fills the banner, prices, coupon,
 * shop and detail-image list. If a login token is stored, it also prefetches an auth URL into
 * taobaoUrl. The coupon and share buttons require a token and call openInTaobao or shareProduct.
 * When either gets a "1004" reply, it shows promotionDialog with taobaoUrl, or fetches the URL
 * first and uses promotionPending so loadTaobaoUrl shows the dialog on arrival. Banner
 * auto-turning follows onResume and onPause.
 */
package com.zenredor.mz.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.zenredor.commonlibrary.BaseActivity;
import com.zenredor.commonlibrary.BaseObserver;
import com.zenredor.commonlibrary.CommonLibrary;
import com.zenredor.commonlibrary.adapter.BaseRecyclerAdapter;
import com.zenredor.commonlibrary.utils.TaobaoUtil;
import com.zenredor.commonlibrary.utils.ToastUtils;
import com.zenredor.commonlibrary.utils.image.config.ImageConfig;
import com.zenredor.commonlibrary.utils.sp.SpUtils;
import com.zenredor.commonlibrary.widget.status.StatusBarUtils;
import com.zenredor.imagereview.ui.ImagePagerActivity;
import com.zenredor.mz.ApiService;
import com.zenredor.mz.App;
import com.zenredor.mz.R;
import com.zenredor.mz.adapter.GoodDetailImgAdapter;
import com.zenredor.mz.view.ClipboardInviteHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoodDetailActivity extends BaseActivity {

    @BindView(R.id.banner)
    ConvenientBanner banner;
    @BindView(R.id.tv_price)
    TextView tvPrice;//价格
    @BindView(R.id.tv_tb_price)
    TextView tvTbPrice;//淘宝价格
    @BindView(R.id.tv_yugu)
    TextView tvYugu;//预估佣金
    @BindView(R.id.tv_share)
    TextView tvShare;//分享赚元
    @BindView(R.id.tv_ticket)
    TextView tvTicket;//优惠券金额
    @BindView(R.id.tv_ylq)
    TextView tvYlq;//已领劵
    @BindView(R.id.iv_shop)
    CircleImageView ivShop;//商铺图片
    @BindView(R.id.tv_shop_name)
    TextView tvShopName;//商铺名称
    @BindView(R.id.tv_name)
    TextView tvName;//产品名称
    @BindView(R.id.recycler_detail)
    RecyclerView recyclerDetail;
    @BindView(R.id.scroller)
    NestedScrollView scroller;
    @BindView(R.id.tv_current)
    TextView tvCurrent;
    @BindView(R.id.tv_page_num)
    TextView tvPageNum;
    @BindView(R.id.tv_get_ticket)
    TextView tvGetTicket;

    /**
     * Filled in place by clear and addAll, followed by notifyDataSetChanged, and passed to
     * ImagePagerActivity when a detail image is clicked.
     */
    private ArrayList<String> detailImages;
    /**
     * Created up front so the size checks in onResume and the banner click handler work before any
     * data has loaded.
     */
    private ArrayList<String> bannerImages = new ArrayList<>();
    private GoodDetailImgAdapter detailAdapter;
    /**
     * Created in initData; shown only from the "1004" paths, with taobaoUrl as its argument.
     */
    private ClipboardInviteHelper promotionDialog;

    /**
     * An empty string means the URL has not been fetched yet; the "1004" branches use
     * TextUtils.isEmpty on it to choose between fetching and showing.
     */
    private String taobaoUrl = "";
    /**
     * Set when a "1004" answer comes before the URL was fetched; the dialog shows once it arrives.
     */
    private boolean promotionPending;
    /**
     * Falls back to 0 when the extra is missing; sent to getGoodDetail, getShareInfo and
     * getCouponUrl.
     */
    private Long productId;


    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean useImmersive() {
        return true;
    }

    @Override
    protected boolean useStatusBarColor() {
        return false;
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_good_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-turning restarts every 3000 ms only when there are images; onPause stops it.
        if (bannerImages.size() > 0) {
            banner.startTurning(3000);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        banner.stopTurning();
    }

    @Override
    protected void initView() {
        // The status bar is made transparent, and the fake_status_bar view is sized to the status
        // bar's height so the layout below starts beneath it.
        StatusBarUtils.setTransparentForView(this, null);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(this));
        findView(R.id.fake_status_bar).setLayoutParams(param);

        detailImages = new ArrayList<>();
        detailAdapter = new GoodDetailImgAdapter();
        detailAdapter.setData(detailImages);
        recyclerDetail.setLayoutManager(new LinearLayoutManager(this));
        recyclerDetail.setAdapter(detailAdapter);
        // Tapping a detail image opens the full-screen pager at that position over the whole
        // detail list.
        detailAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                //查看大图
                ImagePagerActivity.start(GoodDetailActivity.this, detailImages, position, null);
            }

            @Override
            public void onItemLongClick(int position, Object data) {

            }
        });
        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //查看大图
                if (bannerImages.size() > 0) {

                    ImagePagerActivity.start(GoodDetailActivity.this, bannerImages, position, null);
                }
            }
        });
    }


    @Override
    protected void initData() {
        productId = getIntent().getLongExtra("productId", 0L);
        // The helper must exist before any request can reach a "1004" branch that calls show.
        promotionDialog = new ClipboardInviteHelper(GoodDetailActivity.this);
        loadProductDetail();
    }

    private void loadProductDetail() {
        ApiService apiService = App.getInstance().getApiManager().create(ApiService.class);
        Observable<Map<String, Object>> observable = apiService.getGoodDetail(this.productId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Map<String, Object>>() {
                    @Override
                    public void onStart(Disposable d) {
                        addDisposable(d);
                        showLoading();
                    }

                    // Shows the error view with a retry that reruns the whole detail load, then
                    // returns true.
                    public boolean onFailure(Throwable e) {
                        showError(e, new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                loadProductDetail();
                            }
                        });
                        return true;
                    }

                    public void onSuccess(Map<String, Object> value) {
                        hideLoading();
                        String code = value.get("code") + "";
                        // Only "99" fills the page; any other code leaves the views as they are.
                        if (code.equals("99")) {
                            Map<String, Object> data = (Map<String, Object>) value.get("data");
                            //轮播图
                            List<String> imgs = (List<String>) data.get("imgs");
                            // Rebuilds the banner pages and starts turning when the list is
                            // non-empty.
                            setBannerImages(imgs);
                            tvPrice.setText("￥" + data.get("buyPrice"));
                            tvTbPrice.setText("淘宝价￥" + data.get("marketAmount"));
                            tvYugu.setText("预估佣金:" + data.get("prizeAmount") + "元");
                            tvShare.setText("分享赚 ￥" + data.get("prizeAmount"));
                            // A missing coupon amount shows "暂无优惠券" (no coupon) instead of a
                            // price.
                            Object couponAmount = data.get("couponAmount");
                            if (couponAmount == null) {
                                tvTicket.setText("暂无优惠券");
                            } else {
                                // Drops a ".00" suffix, e.g. "5.00" becomes "¥5", while "5.50" is
                                // shown unchanged.
                                String ticket = couponAmount.toString().replace(".00", "");
                                tvTicket.setText("¥" + ticket);
                            }
                            // A whole number that arrives as a decimal, e.g. 120.0, is shown as
                            // "已领券120".
                            String yiLingQuan = ("" + data.get("sellNum")).replace(".0", "");
                            tvYlq.setText("已领券" + yiLingQuan);
                            tvName.setText(data.get("title")+"");
                            tvShopName.setText(data.get("storeName")+"");
                            CommonLibrary.getManager().getImageLoader().loadImage(CommonLibrary.getContext(), ivShop, data.get("storeImg")+"",
                                    ImageConfig.builder().crossFade().placeholder(R.mipmap.place).build());

                            //详情

                            List<String> detail = (List<String>) data.get("detail");
                            // Clearing first keeps a reload from duplicating images; a null or
                            // empty "detail" leaves the list empty, and the ll_detail toggle then
                            // shows "暂无详情".
                            detailImages.clear();
                            if (detail != null && detail.size() > 0) {
                                detailImages.addAll(detail);
                            }
                            detailAdapter.notifyDataSetChanged();
                            // The auth URL is prefetched only when a token is stored; otherwise
                            // taobaoUrl stays empty and a later "1004" fetches it on demand.
                            if (!TextUtils.isEmpty(SpUtils.getString("token", ""))) {
                                loadTaobaoUrl();
                            }

                        } else if (code.equals("1002")) {//登录过期
                            ToastUtils.show(value.get("msg") + "");
                            startActivity(new Intent(CommonLibrary.getManager().getActivityStack().currentActivity(), LoginActivity.class).putExtra("logout", true));
                        } else {
                            ToastUtils.show(value.get("msg") + "");
                        }
                    }
                });

    }

    /**
     * Called after the detail load, from the "1004" branches and from its own retry. On "99" it
     * stores the returned URL and, if a dialog is waiting, shows it.
     */
    private void loadTaobaoUrl() {
        ApiService apiService = App.getInstance().getApiManager().create(ApiService.class);
        Observable<Map<String, Object>> observable = apiService.getAuthUrl();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Map<String, Object>>() {
                    @Override
                    public void onStart(Disposable d) {
                        addDisposable(d);
                        showProgress("");
                    }

                    public boolean onFailure(Throwable e) {
                        showError(e, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadTaobaoUrl();
                            }
                        });
                        return true;
                    }

                    public void onSuccess(Map<String, Object> value) {
                        hideLoading();
                        String code = value.get("code") + "";
                        if (code.equals("99")) {
                            Map<String, Object> data = (Map<String, Object>) value.get("data");
                            taobaoUrl = data.get("url")+"";
                            if (promotionPending) {
                                // The flag is cleared before the dialog is shown, so a later fetch
                                // that nobody asked for does not open it again.
                                promotionPending = false;
                                promotionDialog.show(taobaoUrl);
                            }

                        } else if (code.equals("1002")) {//登录过期
                            ToastUtils.show(value.get("msg") + "");
                            startActivity(new Intent(CommonLibrary.getManager().getActivityStack().currentActivity(), LoginActivity.class).putExtra("logout", true));
                        } else {
                            ToastUtils.show(value.get("msg") + "");
                        }
                    }
                });
    }

    /**
     * Requests share data for this product; on "99" the data map is cast to Serializable and
     * passed as the "data" extra to ShareActivity.
     */
    private void shareProduct() {
        ApiService apiService = App.getInstance().getApiManager().create(ApiService.class);
        Observable<Map<String, Object>> observable = apiService.getShareInfo(this.productId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                        showProgress("");
                    }

                    public void onNext(Map<String, Object> value) {
                        hideLoading();
                        String code = value.get("code") + "";
                        if (code.equals("99")) {
                            //分享界面
                            Map<String, Object> data = (Map<String, Object>) value.get("data");
                            startActivity(new Intent(GoodDetailActivity.this, ShareActivity.class).putExtra("data", (Serializable) data));
                        } else if (code.equals("1002")) {//登录过期
                            ToastUtils.show(value.get("msg") + "");
                            startActivity(new Intent(CommonLibrary.getManager().getActivityStack().currentActivity(), LoginActivity.class).putExtra("logout", true));
                        } else if (code.equals("1004")) {
                            // Server code "1004" opens the promotion dialog with the URL fetched
                            // earlier, or fetches it first (signed in after this screen loaded).
                            promotionPending = TextUtils.isEmpty(taobaoUrl);
                            if (promotionPending) {
                                loadTaobaoUrl();
                            } else {
                                promotionDialog.show(taobaoUrl);
                            }
                        } else {
                            ToastUtils.show(value.get("msg") + "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry runs the whole share request again.
                                shareProduct();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Asks the server for the coupon link and opens it in the Taobao app. The reply is read as a
     * fastjson JSONObject rather than a Map.
     */
    private void openInTaobao() {
        ApiService apiService = App.getInstance().getApiManager().create(ApiService.class);
        Observable<JSONObject> observable = apiService.getCouponUrl(this.productId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                        showProgress("");
                    }

                    public void onNext(JSONObject value) {
                        hideLoading();
                        // Prefixing "" turns a missing code into "null", which falls through to
                        // the message toast.
                        String code = "" + value.getString("code");
                        if (code.equals("99")) {
                            JSONObject data = value.getJSONObject("data");
                            // Without the Taobao app installed, no link is opened and the user is
                            // asked to install it.
                            if (TaobaoUtil.isTaobaoInstalled(GoodDetailActivity.this)) {
                                String url = data.getString("url");
                                // An empty URL, or the literal string "null", falls back to
                                // opening the item page by the productId returned in the reply.
                                if ((TextUtils.isEmpty(url)) || url.equals("null")) {
                                    //产品id
                                    TaobaoUtil.openTaobaoItem(GoodDetailActivity.this, "taobao://item.taobao.com/item.html?id=" + data.getLong("productId"));
                                } else {
                                    // The returned URL is given the "taobao:" scheme prefix so
                                    // TaobaoUtil opens it as an app link.
                                    TaobaoUtil.openTaobaoLink(GoodDetailActivity.this, "taobao:" + url);
                                }
                            } else {
                                ToastUtils.show("请先安装淘宝");
                            }
                        } else if (code.equals("1002")) {//登录过期
                            ToastUtils.show(value.getString("msg"));
                            startActivity(new Intent(CommonLibrary.getManager().getActivityStack().currentActivity(), LoginActivity.class).putExtra("logout", true));
                        } else if (code.equals("1004")) {
                            // Same "1004" handling as shareProduct: fetch the URL when it is
                            // empty, or show the dialog at once.
                            promotionPending = TextUtils.isEmpty(taobaoUrl);
                            if (promotionPending) {
                                loadTaobaoUrl();
                            } else {
                                promotionDialog.show(taobaoUrl);
                            }
                        } else {
                            ToastUtils.show(value.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openInTaobao();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * The coupon and share clicks check for a token before any request is made; the back and
     * detail clicks do not.
     */
    @OnClick({R.id.tv_back, R.id.ll_detail, R.id.tv_get_ticket, R.id.tv_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_detail:
                // Toggles the detail list. Hiding it also scrolls back to the top, and showing it
                // is refused with a toast while no detail images have loaded.
                if (recyclerDetail.getVisibility() == View.VISIBLE) {
                    recyclerDetail.setVisibility(View.GONE);
                    scroller.smoothScrollTo(0, 0);
                } else if (recyclerDetail.getVisibility() == View.GONE) {
                    if (detailImages.isEmpty()) {
                        ToastUtils.show("暂无详情");
                        return;
                    }
                    recyclerDetail.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.tv_get_ticket:
                // With no stored token, LoginActivity is opened (without the logout extra) and no
                // request is made.
                if (TextUtils.isEmpty(SpUtils.getString("token", ""))) {
                    ToastUtils.show("请先登录");
                    startActivity(new Intent(GoodDetailActivity.this, LoginActivity.class));
                    return;
                }
                openInTaobao();
                break;
            case R.id.tv_share:
                if (TextUtils.isEmpty(SpUtils.getString("token", ""))) {
                    ToastUtils.show("请先登录");
                    startActivity(new Intent(GoodDetailActivity.this, LoginActivity.class));
                    return;
                }
                shareProduct();
                break;
        }
    }


    private boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private boolean hasAppDataDir(String appPackage) {
        return new File("/data/data/" + appPackage).exists();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showData(Object data) {

    }

    /**
     * bannerImages is refilled in place and handed to setPages together with a creator that makes
     * one BannerImageHolder per page. Indicator dots are centred, page scrolls take 1000 ms, and
     * turning starts every 3000 ms only when the list is non-empty.
     */
    private void setBannerImages(List<String> images) {
        bannerImages.clear();
        if (images != null && images.size() > 0) {
            bannerImages.addAll(images);
        }
        //自定义你的Holder，实现更多复杂的界面，不一定是图片翻页，其他任何控件翻页亦可
        banner.setPages(new CBViewHolderCreator<BannerImageHolder>() {
            @Override
            public BannerImageHolder createHolder() {
                return new BannerImageHolder();
            }
        }, bannerImages)
                .setPointViewVisible(true)
                //设置两个点图片
                .setPageIndicator(new int[]{R.drawable.circle_half_black, R.drawable.circle_gold})
                //设置指示器的方向居中
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        banner.setScrollDuration(1000);
        if (bannerImages.size() > 0) {
            banner.startTurning(3000);
        }
    }

    /**
     * createView must run before UpdateUI, because UpdateUI loads the URL into the ImageView
     * stored by createView.
     */
    public class BannerImageHolder implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            // CENTER_CROP fills the page and crops whatever does not fit.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String url) {
            // Loads the page's URL with a cross-fade, showing the placeholder until the image
            // arrives.
            CommonLibrary.getManager().getImageLoader().loadImage(CommonLibrary.getContext(), imageView, url,
                    ImageConfig.builder().crossFade().placeholder(R.mipmap.place).build());
        }

    }
}
