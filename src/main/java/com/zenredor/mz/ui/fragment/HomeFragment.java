/*
 * Lists products in pages under a pull-to-refresh layout and opens GoodDetailActivity for a tapped
 * row. Refresh and load more both run loadProducts, which asks the server for page + 1. Refresh
 * first resets page to 0, which makes a successful answer replace the list instead of appending to
 * it. The products list, the page counter and the adapter are shared between these callbacks and
 * are only touched on the main thread, where the answers are observed.
 */
package com.zenredor.mz.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenredor.commonlibrary.BaseFragment;
import com.zenredor.commonlibrary.BaseObserver;
import com.zenredor.commonlibrary.CommonLibrary;
import com.zenredor.commonlibrary.adapter.BaseRecyclerAdapter;
import com.zenredor.commonlibrary.utils.ToastUtils;
import com.zenredor.commonlibrary.utils.image.config.ImageConfig;
import com.zenredor.commonlibrary.widget.refreshlayout.RefreshLayout;
import com.zenredor.commonlibrary.widget.refreshlayout.SimpleRefreshListener;
import com.zenredor.mz.ApiService;
import com.zenredor.mz.App;
import com.zenredor.mz.R;
import com.zenredor.mz.ui.activity.GoodDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Home tab: the products page by page; tapping one opens its detail.
 */
public class HomeFragment extends BaseFragment {
    private final List<Map<String, Object>> products = new ArrayList<>();
    private ProductAdapter adapter;
    private RefreshLayout refresher;
    /**
     * Pages loaded so far.
     */
    private int page;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        refresher = (RefreshLayout) findView(R.id.refresher);
        RecyclerView recycler = (RecyclerView) findView(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ProductAdapter();
        adapter.setData(products);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object o) {
                // The id is parsed from its text, so it works whichever integer type the JSON
                // decoder produced; a missing productId gives the text "null", which parseLong
                // rejects.
                long productId = Long.parseLong(products.get(position).get("productId") + "");
                startActivity(new Intent(getActivity(), GoodDetailActivity.class).putExtra("productId", productId));
            }

            @Override
            public void onItemLongClick(int position, Object o) {
            }
        });
        refresher.setOnRefreshListener(new SimpleRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reset before the request so the answer clears the old rows; the list itself
                // stays on screen until then.
                page = 0;
                loadProducts();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadProducts();
            }
        });
    }

    @Override
    protected void initData() {
        refresher.autoRefresh();
    }

    private void loadProducts() {
        App.getInstance().getApiManager().create(ApiService.class)
                .getProductList(page + 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Map<String, Object>>() {
                    @Override
                    public void onStart(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        // Both are finished because one callback serves refresh and load more
                        // alike.
                        refresher.finishRefresh();
                        refresher.finishLoadMore();
                        // Compared as text, so a code decoded as the string "99" or the number 99
                        // both count as success; any other code shows msg and leaves list and page
                        // unchanged.
                        if (!(result.get("code") + "").equals("99")) {
                            ToastUtils.show(result.get("msg") + "");
                            return;
                        }
                        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("data");
                        // Cleared only on success, so a failed refresh keeps the old rows with
                        // page still 0, and the next load more then requests page 1 and replaces
                        // them.
                        if (page == 0) {
                            products.clear();
                        }
                        // An empty or missing page does not advance the counter, so the next load
                        // more asks for the same page again.
                        if (list != null && !list.isEmpty()) {
                            products.addAll(list);
                            page++;
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public boolean onFailure(Throwable throwable) {
                        refresher.finishRefresh();
                        refresher.finishLoadMore();
                        return false;
                    }
                });
    }

    /**
     * Static, so it keeps no reference to the fragment; each row shows img, title and buyPrice
     * after ￥, and a missing key shows as "null".
     */
    static class ProductAdapter extends BaseRecyclerAdapter<Map<String, Object>> {
        @Override
        protected int getItemLayoutId() {
            return R.layout.item_product;
        }

        @Override
        protected void bindItem(ViewHolder holder, int position, Map<String, Object> item) {
            ImageView image = holder.getView(R.id.iv_img);
            CommonLibrary.getManager().getImageLoader().loadImage(image.getContext(), image, item.get("img") + "",
                    ImageConfig.builder().centerCrop().placeholder(R.mipmap.place).build());
            ((TextView) holder.getView(R.id.tv_title)).setText(item.get("title") + "");
            ((TextView) holder.getView(R.id.tv_price)).setText("￥" + item.get("buyPrice"));
        }
    }
}
