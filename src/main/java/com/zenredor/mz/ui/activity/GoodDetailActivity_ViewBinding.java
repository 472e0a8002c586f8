/*
 * Connects GoodDetailActivity to its layout with ButterKnife: the constructor looks up fifteen
 * views into the activity's fields and hooks four views to onViewClicked(View), and unbind()
 * reverses both. The four clickable views are also kept in this object's own fields, because
 * ll_detail and tv_back have no activity field and unbind must still reach them to clear their
 * listeners. The binding has to be made after the layout is set and unbound only once.
 */
package com.zenredor.mz.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import de.hdodenhof.circleimageview.CircleImageView;
import com.zenredor.mz.R;

/**
 * Binds the product detail views and routes back, detail, coupon and share to onViewClicked(View).
 */
public class GoodDetailActivity_ViewBinding implements Unbinder {
  private GoodDetailActivity target;

  private View viewTvBack;
  private View viewLlDetail;
  private View viewTvGetTicket;
  private View viewTvShare;

  @UiThread
  public GoodDetailActivity_ViewBinding(GoodDetailActivity target) {
    // Binds against the window's decor view, so every id is searched in the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoodDetailActivity_ViewBinding(final GoodDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once with an error naming the field if the id is absent or the view has
    // another type, rather than leaving a null field.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", ConvenientBanner.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvTbPrice = Utils.findRequiredViewAsType(source, R.id.tv_tb_price, "field 'tvTbPrice'", TextView.class);
    target.tvYugu = Utils.findRequiredViewAsType(source, R.id.tv_yugu, "field 'tvYugu'", TextView.class);
    target.tvShare = Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'tvShare'", TextView.class);
    target.tvTicket = Utils.findRequiredViewAsType(source, R.id.tv_ticket, "field 'tvTicket'", TextView.class);
    target.tvYlq = Utils.findRequiredViewAsType(source, R.id.tv_ylq, "field 'tvYlq'", TextView.class);
    target.ivShop = Utils.findRequiredViewAsType(source, R.id.iv_shop, "field 'ivShop'", CircleImageView.class);
    target.tvShopName = Utils.findRequiredViewAsType(source, R.id.tv_shop_name, "field 'tvShopName'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.recyclerDetail = Utils.findRequiredViewAsType(source, R.id.recycler_detail, "field 'recyclerDetail'", RecyclerView.class);
    target.scroller = Utils.findRequiredViewAsType(source, R.id.scroller, "field 'scroller'", NestedScrollView.class);
    target.tvCurrent = Utils.findRequiredViewAsType(source, R.id.tv_current, "field 'tvCurrent'", TextView.class);
    target.tvPageNum = Utils.findRequiredViewAsType(source, R.id.tv_page_num, "field 'tvPageNum'", TextView.class);
    // tv_get_ticket is both a field and a click target, as is tv_share above; both uses get the
    // same view.
    target.tvGetTicket = Utils.findRequiredViewAsType(source, R.id.tv_get_ticket, "field 'tvGetTicket'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    viewTvBack = view;
    // ButterKnife's debouncing listener drops further clicks on any debounced view until the main
    // thread has run its re-enable step, so a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // ll_detail has no field; the activity sees it only as the View passed to onViewClicked, so it
    // must tell the four views apart by id.
    view = Utils.findRequiredView(source, R.id.ll_detail, "method 'onViewClicked'");
    viewLlDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_get_ticket, "method 'onViewClicked'");
    viewTvGetTicket = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share, "method 'onViewClicked'");
    viewTvShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GoodDetailActivity target = this.target;
    // A second unbind throws rather than silently passing, since target is cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.tvPrice = null;
    target.tvTbPrice = null;
    target.tvYugu = null;
    target.tvShare = null;
    target.tvTicket = null;
    target.tvYlq = null;
    target.ivShop = null;
    target.tvShopName = null;
    target.tvName = null;
    target.recyclerDetail = null;
    target.scroller = null;
    target.tvCurrent = null;
    target.tvPageNum = null;
    target.tvGetTicket = null;

    // Listeners are removed before the references drop, so the views no longer hold the activity
    // through their anonymous listeners.
    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
    viewLlDetail.setOnClickListener(null);
    viewLlDetail = null;
    viewTvGetTicket.setOnClickListener(null);
    viewTvGetTicket = null;
    viewTvShare.setOnClickListener(null);
    viewTvShare = null;
  }
}
