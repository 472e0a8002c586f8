/*
 * Connects SelectInviteActivity's annotated fields and back-button handler to the views under a
 * root view, which by default is the window's decor view. Each lookup is required and throws if
 * the id is missing or the view has the wrong type. unbind undoes this once: it clears the fields
 * and the click listener, and a second call throws.
 */
package com.zenredor.mz.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenredor.commonlibrary.widget.refreshlayout.RefreshLayout;
import com.zenredor.mz.R;

public class SelectInviteActivity_ViewBinding implements Unbinder {
  private SelectInviteActivity target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View viewBack;

  @UiThread
  public SelectInviteActivity_ViewBinding(SelectInviteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectInviteActivity_ViewBinding(final SelectInviteActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.refresher = Utils.findRequiredViewAsType(source, R.id.refresher, "field 'refresher'", RefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    viewBack = view;
    // The debouncing listener ignores a second click that arrives before the first is handled, so
    // a double tap finishes the activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectInviteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated unbind hits the check above rather than nulling
    // fields again.
    this.target = null;

    target.tvTitle = null;
    target.recycler = null;
    target.refresher = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
