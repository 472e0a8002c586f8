/*
 * Connects FeedbackActivity's annotated fields and click handler to its layout views. The
 * constructor looks up the three required views and assigns them to the target's fields. It
 * attaches debouncing listeners to the back and commit views, which forward to onViewClicked, and
 * unbind reverses all of this.
 */
package com.zenredor.mz.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenredor.mz.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind uses it to detect a second call.
   */
  private FeedbackActivity target;

  private View viewBack;

  private View viewCommit;

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    // With no explicit root, views are looked up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent or the view has the wrong type; the quoted
    // name is used in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.et = Utils.findRequiredViewAsType(source, R.id.et, "field 'et'", EditText.class);
    target.cardSaved = Utils.findRequiredViewAsType(source, R.id.card_saved, "field 'cardSaved'", CardView.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    viewBack = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_commit, "method 'onViewClicked'");
    viewCommit = view;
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
    FeedbackActivity target = this.target;
    // Calling unbind twice throws instead of silently repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.et = null;
    target.cardSaved = null;

    // Listeners are cleared before the view references are dropped, so the views no longer point
    // back to the activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewCommit.setOnClickListener(null);
    viewCommit = null;
  }
}
