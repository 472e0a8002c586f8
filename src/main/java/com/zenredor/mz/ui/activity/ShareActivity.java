/*
 * Builds a product share page from a map passed as the "data" Intent extra. It fills in the price
 * lines, builds shareContent, and loads the first image as the main image; up to six more images
 * fill a two-column grid whose items the user toggles on and off. Save gathers the main image, if
 * selected, and the selected grid images, and writes them on a background thread once storage
 * permission is granted. Copy puts shareContent on the clipboard and briefly shows a tip. Share
 * opens a bottom popup whose QQ and WeChat entries copy the same text and open the app; the window
 * is dimmed while the popup is open.
 */
package com.zenredor.mz.ui.activity;

import android.Manifest;
import android.content.ClipboardManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenredor.commonlibrary.BaseActivity;
import com.zenredor.commonlibrary.CommonLibrary;
import com.zenredor.commonlibrary.adapter.BaseRecyclerAdapter;
import com.zenredor.commonlibrary.utils.AppUtils;
import com.zenredor.commonlibrary.utils.ImageUtils;
import com.zenredor.commonlibrary.utils.ToastUtils;
import com.zenredor.commonlibrary.utils.image.config.ImageConfig;
import com.zenredor.mz.R;
import com.zenredor.mz.adapter.ShareImgAdapter;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareActivity extends BaseActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_main)
    ImageView ivMain;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_market_price)
    TextView tvMarketPrice;
    @BindView(R.id.tv_ticket_price)
    TextView tvTicketPrice;
    @BindView(R.id.tv_download_price)
    TextView tvDownloadPrice;
    @BindView(R.id.tv_tkl)
    TextView tvTkl;
    @BindView(R.id.recycler_img)
    RecyclerView recyclerImg;
    @BindView(R.id.iv_sel_main)
    ImageView ivSelMain;
    @BindView(R.id.tv_yugu_price)
    TextView tvYuguPrice;
    @BindView(R.id.ll_save)
    LinearLayout llSave;
    @BindView(R.id.card_saved)
    CardView cardSaved;
    @BindView(R.id.ll_imgs)
    LinearLayout llImgs;

    /**
     * Grid data holding images 2 to 7 of the data list, so grid position 0 is the second image;
     * the adapter's selected positions index into this list.
     */
    private List<String> imgUrls;
    private ShareImgAdapter imgAdapter;

    /**
     * rootView is a separately inflated copy of the activity layout, used only as the parent
     * argument to showAtLocation.
     */
    private View shareView, rootView;
    private PopupWindow sharePopup;
    /**
     * shareContent starts empty, so copying or sharing before data is filled in copies empty text.
     */
    private String shareContent = "", tklText;
    private Map<String, Object> data;
    private String mainImgUrl;
    /**
     * Starts true, so the main image is included in a save unless the user deselects it.
     */
    private boolean mainSelected = true;
    /**
     * Created when the activity is constructed, so hideSavedTip runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Fades the saved tip out over one second; setFillAfter keeps it invisible until
     * onAnimationEnd sets it to GONE.
     */
    private Runnable hideSavedTip = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1000);
            animation.setFillAfter(true);
            cardSaved.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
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

    /**
     * Restores full window alpha however the popup closes, undoing the 0.5 set in showSharePopup.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }
    };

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
        return R.layout.activity_share;
    }

    @Override
    protected void initView() {
        imgUrls = new ArrayList<>();
        imgAdapter = new ShareImgAdapter();
        imgAdapter.setData(imgUrls);
        recyclerImg.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerImg.setAdapter(imgAdapter);
        imgAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object o) {
                List<Integer> positions = imgAdapter.getSelectedPositions();
                if (positions.contains(position)) {
                    // Integer.valueOf makes this remove(Object), which drops the value;
                    // remove(int) would drop by index, so with [3] selected, tapping item 0 would
                    // wrongly remove the 3.
                    positions.remove(Integer.valueOf(position));
                } else {
                    positions.add(position);
                }
                imgAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(int position, Object o) {

            }
        });
        imgAdapter.setOnSelectClickListener(new ShareImgAdapter.OnSelectClickListener() {
            @Override
            public void onSelectClick(int position) {
                // The select icon toggles the same selection list as tapping the item itself.
                List<Integer> positions = imgAdapter.getSelectedPositions();
                if (positions.contains(position)) {
                    positions.remove(Integer.valueOf(position));
                } else {
                    positions.add(position);
                }
                imgAdapter.notifyDataSetChanged();
            }
        });

        shareView = getLayoutInflater().inflate(R.layout.pop_share, null, false);
        rootView = getLayoutInflater().inflate(R.layout.activity_share, null, false);
        sharePopup = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePopup.setOnDismissListener(dismissListener);
        // On this screen the popup shows its tip and hides its save and copy-code rows.
        shareView.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
        shareView.findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isQQInstalled(ShareActivity.this)) {
                    // The clipboard write and app launch are skipped while the activity is
                    // finishing; the popup is dismissed in every branch.
                    if (!isFinishing()) {
                        ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        myClipboard.setText(shareContent);
                        AppUtils.openQQ(ShareActivity.this);
                    }
                } else {
                    ToastUtils.show("请先安装QQ");
                }
                sharePopup.dismiss();
            }
        });
        shareView.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isWeChatInstalled(ShareActivity.this)) {
                    if (!isFinishing()) {
                        ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        myClipboard.setText(shareContent);
                        AppUtils.openWeChat(ShareActivity.this);
                    }
                } else {
                    ToastUtils.show("请先安装微信");
                }
                sharePopup.dismiss();
            }
        });
        shareView.findViewById(R.id.ll_save).setVisibility(View.GONE);
        shareView.findViewById(R.id.ll_copy_tkl).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        tvTitle.setText("分享");
        // Without data the method returns with the text views unset and shareContent still empty.
        data = (Map<String, Object>) getIntent().getSerializableExtra("data");
        if (data == null)
            return;
        // Map values are joined as text, so a missing key is shown as "null".
        tvYuguPrice.setText("￥" + data.get("rebate"));
        String name = data.get("title") + "";
        String marketPrice = "【在售价】 " + data.get("price") + "元";
        String ticketPrice = "【券后价】 " + data.get("couponPrice") + "元";
        String downloadPrice = "【下载悦享再省】 " + data.get("rebate") + "元";
        tvName.setText(name);
        tvMarketPrice.setText(marketPrice);
        tvTicketPrice.setText(ticketPrice);
        tvDownloadPrice.setText(downloadPrice);
        tklText = "复制这条信息" + data.get("keyword") + ",打开【手机淘宝】 即可查看";
        tvTkl.setText(tklText);
        // shareContent is the name, the three price lines, a blank line, and then the keyword
        // line.
        shareContent = name + "\n" + marketPrice + "\n" + ticketPrice + "\n" + downloadPrice + "\n\n" + tklText;

        List<String> urls = (List<String>) data.get("imgUrls");
        // With no images the save and image areas are hidden and mainImgUrl stays null.
        if (urls == null || urls.size() <= 0) {
            llSave.setVisibility(View.GONE);
            llImgs.setVisibility(View.GONE);
            return;
        }
        mainImgUrl = urls.get(0);
        CommonLibrary.getManager().getImageLoader().loadImage(CommonLibrary.getContext(), ivMain, mainImgUrl,
                ImageConfig.builder().centerCrop().placeholder(R.mipmap.place).build());
        // A single image leaves the grid empty.
        if (urls.size() <= 1)
            return;
        imgUrls.clear();
        // Takes indexes from 1 up to min(size, 7), exclusive: 10 URLs give indexes 1 to 6 and 3
        // URLs give 1 and 2.
        imgUrls.addAll(urls.subList(1, urls.size() > 7 ? 7 : urls.size()));
        imgAdapter.notifyDataSetChanged();
    }

    @Override
    public void showData(Object data) {

    }

    @Override
    public void onLoadComplete() {

    }

    @OnClick({R.id.tv_back, R.id.ll_share, R.id.tv_copy, R.id.iv_main, R.id.iv_sel_main, R.id.ll_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_share:
                showSharePopup();
                break;
            case R.id.ll_save:
                // This local list hides the field; this.imgUrls below is the grid list. The main
                // image comes first, then the grid images in the order they were selected.
                List<String> imgUrls = new ArrayList<>();
                if (mainSelected) {
                    imgUrls.add(mainImgUrl);
                }
                for (int i : imgAdapter.getSelectedPositions()) {
                    imgUrls.add(this.imgUrls.get(i));
                }
                // With nothing selected the user gets a prompt and nothing is saved.
                if (imgUrls.isEmpty()) {
                    ToastUtils.show("请先选择图片");
                    return;
                }
                saveImages(imgUrls);
                break;
            case R.id.tv_copy:
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                myClipboard.setText(shareContent);
                showSavedTip();
                break;
            case R.id.iv_main:
            case R.id.iv_sel_main:
                // The icon is picked from the state before the flip: while selected, it switches
                // to the unselect icon and mainSelected becomes false.
                ivSelMain.setImageResource(mainSelected ? R.mipmap.share_unselect : R.mipmap.share_select);
                mainSelected = !mainSelected;
                break;
        }
    }

    private void showSavedTip() {
        cardSaved.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        cardSaved.startAnimation(animation);
        // The fade-in lasts 1000 ms and the fade-out is posted at 1500 ms, so the tip stays fully
        // visible for about half a second.
        handler.postDelayed(hideSavedTip, 1500);
    }

    /**
     * Asks for storage permissions first. Images are then fetched and saved one after another off
     * the UI thread, and the toast (success only when every image was saved) and hideLoading run
     * back on the UI thread.
     */
    private void saveImages(final List<String> imgs) {
        Acp
                .getInstance(getApplicationContext())
                .request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                // The loading indicator is shown on the UI thread before the
                                // worker starts and is hidden by the runnable posted back to it.
                                showLoading("");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int failed = 0;
                                        for (int i = 0; i < imgs.size(); i++) {
                                            // Each image is downloaded and saved in turn on this
                                            // thread; with three images and one null save, failed
                                            // is 1 and the failure toast is shown.
                                            failed += ImageUtils.saveBitmap(ImageUtils.getBitmap(imgs.get(i))) == null ? 1 : 0;
                                        }
                                        final boolean saved = failed == 0;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.show(saved ? "保存成功" : "保存失败");
                                                hideLoading();
                                            }
                                        });
                                    }
                                }).start();
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                // Denied permission only shows a toast; no loading indicator was
                                // shown, so none needs hiding.
                                ToastUtils.show("保存图片需要打开权限");
                            }
                        });
    }

    private void showSharePopup() {
        // Making the popup focusable and giving it a background drawable lets a touch outside it
        // or the back key dismiss it, which then triggers dismissListener.
        sharePopup.setFocusable(true);
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setAnimationStyle(R.style.popupAnimation);
        sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.5f);
    }

    private void setWindowAlpha(float alpha) {
        // The alpha applies to the whole activity window, which dims everything behind the popup.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
}
