/*
 * Connects MainActivity's tab bar to its layout with ButterKnife: six icon and label views go into
 * the activity's fields, the three tab containers call onViewClicked(View), and unbind() clears
 * both. The containers have no activity field, so they are kept here for unbind to remove their
 * listeners. onViewClicked must tell the tabs apart by view id.
 */
package com.zenredor.mz.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenredor.mz.R;

/**
 * Binds the tab bar's icons and labels and routes the three tabs to onViewClicked(View).
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewLlHome;
  private View viewLlClassify;
  private View viewLlMine;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches ids in the whole window through the decor view, so the layout must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type fails right here with an error naming the field.
    target.ivHome = Utils.findRequiredViewAsType(source, R.id.iv_home, "field 'ivHome'", ImageView.class);
    target.tvHome = Utils.findRequiredViewAsType(source, R.id.tv_home, "field 'tvHome'", TextView.class);
    target.ivClassify = Utils.findRequiredViewAsType(source, R.id.iv_classify, "field 'ivClassify'", ImageView.class);
    target.tvClassify = Utils.findRequiredViewAsType(source, R.id.tv_classify, "field 'tvClassify'", TextView.class);
    target.ivMine = Utils.findRequiredViewAsType(source, R.id.iv_mine, "field 'ivMine'", ImageView.class);
    target.tvMine = Utils.findRequiredViewAsType(source, R.id.tv_mine, "field 'tvMine'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_home, "method 'onViewClicked'");
    viewLlHome = view;
    // Quick repeated taps on any debounced view are dropped until the main thread re-enables
    // clicks, so a double tap switches tabs once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_classify, "method 'onViewClicked'");
    viewLlClassify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_mine, "method 'onViewClicked'");
    viewLlMine = view;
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
    MainActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivHome = null;
    target.tvHome = null;
    target.ivClassify = null;
    target.tvClassify = null;
    target.ivMine = null;
    target.tvMine = null;

    // Removing the listeners lets the tab views stop referring to the activity.
    viewLlHome.setOnClickListener(null);
    viewLlHome = null;
    viewLlClassify.setOnClickListener(null);
    viewLlClassify = null;
    viewLlMine.setOnClickListener(null);
    viewLlMine = null;
  }
}
