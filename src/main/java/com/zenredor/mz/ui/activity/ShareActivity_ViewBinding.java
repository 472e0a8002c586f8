/*
 * Wires a ShareActivity to its layout. The two-argument constructor looks up each required view
 * under the given root and casts it into the matching activity field. It routes clicks on six
 * views to the activity's single onViewClicked(View) handler through debouncing listeners. The
 * view references held here exist only so unbind can detach those listeners later. unbind may run
 * once after construction: it nulls the activity's fields and this object's references, and a
 * second call throws.
 */
package com.zenredor.mz.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenredor.mz.R;

public class ShareActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. unbind sets it to null, and that null also marks that the bindings were
   * cleared.
   */
  private ShareActivity target;

  /**
   * Clickable views are kept here only so unbind can remove their listeners. Back, share and copy
   * have no activity field of their own, so these are their only references.
   */
  private View selMainView;

  private View saveView;

  private View mainImageView;

  private View backView;

  private View shareView;

  private View copyView;

  @UiThread
  public ShareActivity_ViewBinding(ShareActivity target) {
    // Uses the window's decor view as the search root, so every id must exist in the activity's
    // inflated hierarchy. The content view must already be set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareActivity_ViewBinding(final ShareActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has a different class; the
    // quoted description only appears in that error message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    // For a view that is both a field and a click target, the view is fetched once, cast
    // separately for the field, and kept untyped for the listener.
    view = Utils.findRequiredView(source, R.id.iv_sel_main, "field 'ivSelMain' and method 'onViewClicked'");
    target.ivSelMain = Utils.castView(view, R.id.iv_sel_main, "field 'ivSelMain'", ImageView.class);
    selMainView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's reset has
    // run, so a rapid double tap reaches onViewClicked once. The handler tells sources apart by
    // the clicked view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.recyclerImg = Utils.findRequiredViewAsType(source, R.id.recycler_img, "field 'recyclerImg'", RecyclerView.class);
    target.tvYuguPrice = Utils.findRequiredViewAsType(source, R.id.tv_yugu_price, "field 'tvYuguPrice'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvMarketPrice = Utils.findRequiredViewAsType(source, R.id.tv_market_price, "field 'tvMarketPrice'", TextView.class);
    target.tvTicketPrice = Utils.findRequiredViewAsType(source, R.id.tv_ticket_price, "field 'tvTicketPrice'", TextView.class);
    target.tvDownloadPrice = Utils.findRequiredViewAsType(source, R.id.tv_download_price, "field 'tvDownloadPrice'", TextView.class);
    target.tvTkl = Utils.findRequiredViewAsType(source, R.id.tv_tkl, "field 'tvTkl'", TextView.class);
    target.llImgs = Utils.findRequiredViewAsType(source, R.id.ll_imgs, "field 'llImgs'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_save, "field 'llSave' and method 'onViewClicked'");
    target.llSave = Utils.castView(view, R.id.ll_save, "field 'llSave'", LinearLayout.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_main, "field 'ivMain' and method 'onViewClicked'");
    target.ivMain = Utils.castView(view, R.id.iv_main, "field 'ivMain'", ImageView.class);
    mainImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.cardSaved = Utils.findRequiredViewAsType(source, R.id.card_saved, "field 'cardSaved'", CardView.class);
    // Back, share and copy are click-only: no activity field is assigned, so only this object's
    // reference keeps them for unbind.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share, "method 'onViewClicked'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onViewClicked'");
    copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareActivity target = this.target;
    // A second unbind call stops here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the view hierarchy even while the
    // activity object itself lives on.
    target.tvTitle = null;
    target.ivSelMain = null;
    target.recyclerImg = null;
    target.tvYuguPrice = null;
    target.tvName = null;
    target.tvMarketPrice = null;
    target.tvTicketPrice = null;
    target.tvDownloadPrice = null;
    target.tvTkl = null;
    target.llImgs = null;
    target.llSave = null;
    target.ivMain = null;
    target.cardSaved = null;

    // Each anonymous listener captures the activity, so it is detached from its view before the
    // reference here is dropped.
    selMainView.setOnClickListener(null);
    selMainView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    mainImageView.setOnClickListener(null);
    mainImageView = null;
    backView.setOnClickListener(null);
    backView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    copyView.setOnClickListener(null);
    copyView = null;
  }
}
