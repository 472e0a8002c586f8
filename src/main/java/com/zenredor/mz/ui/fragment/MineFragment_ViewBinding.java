/*
 * Connects MineFragment to its layout. The constructor finds each required view in source, assigns
 * the typed ones to the fragment's fields, and gives each clickable view a
 * DebouncingOnClickListener that forwards the tap to onViewClicked. Views that get a listener are
 * also kept in this object's own fields so unbind can detach them later. unbind undoes this work
 * once, clearing both the fragment's fields and these references, and a second call throws.
 */
package com.zenredor.mz.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenredor.mz.R;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; it becomes null in unbind, and that is how a repeated unbind is detected.
   */
  private MineFragment target;

  /**
   * Views that carry a click listener, kept only so unbind can remove it; some of them, such as
   * tv_copy, have no field on the fragment.
   */
  private View ivHeadView;
  private View tvNicknameView;
  private View ivLevelView;
  private View tvCopyView;
  private View ivNewsView;
  private View llWdhyView;
  private View llOrderAllView;
  private View llOrderPaidView;
  private View llOrderFinishView;
  private View llOrderShixiaoView;
  private View llWdscView;
  private View llKsrmView;
  private View llYqhyView;
  private View llLxkfView;
  private View llYjfkView;
  private View llGywmView;
  private View llSzView;
  private View llBalanceView;
  private View llFansView;

  /**
   * Must run on the UI thread. Each lookup throws if the id is missing from source or the view has
   * the wrong type, with the quoted text naming the field or method involved, so a layout that
   * drops one of these ids fails here rather than on first use.
   */
  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // A view that is both a field and a click target is looked up once, cast for the field, and
    // that same View receives the listener.
    view = Utils.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'onViewClicked'");
    target.ivHead = Utils.castView(view, R.id.iv_head, "field 'ivHead'", ImageView.class);
    ivHeadView = view;
    // ButterKnife's debouncing listener ignores further clicks until the main thread has run its
    // re-enable step, so a fast double tap does not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onViewClicked gets the tapped view and chooses its action by the view's id.
        target.onViewClicked(p0);
      }
    });
    // The nickname and the level icon below lead to the same PersonalSetActivity branch as the
    // avatar.
    view = Utils.findRequiredView(source, R.id.tv_nickname, "field 'tvNickname' and method 'onViewClicked'");
    target.tvNickname = Utils.castView(view, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    tvNicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_level, "field 'ivLevel' and method 'onViewClicked'");
    target.ivLevel = Utils.castView(view, R.id.iv_level, "field 'ivLevel'", ImageView.class);
    ivLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These views are only written by bindUserInfo and are never clicked, so they get a field but
    // no listener or stored reference.
    target.tvInviteNum = Utils.findRequiredViewAsType(source, R.id.tv_invite_num, "field 'tvInviteNum'", TextView.class);
    target.ivNewMsg = Utils.findRequiredViewAsType(source, R.id.iv_new_msg, "field 'ivNewMsg'", ImageView.class);
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
    target.tvYugu1 = Utils.findRequiredViewAsType(source, R.id.tv_yugu1, "field 'tvYugu1'", TextView.class);
    target.tvJiesuan1 = Utils.findRequiredViewAsType(source, R.id.tv_jiesuan1, "field 'tvJiesuan1'", TextView.class);
    target.tvFans = Utils.findRequiredViewAsType(source, R.id.tv_fans, "field 'tvFans'", TextView.class);
    target.tvYugu2 = Utils.findRequiredViewAsType(source, R.id.tv_yugu2, "field 'tvYugu2'", TextView.class);
    target.tvJiesuan2 = Utils.findRequiredViewAsType(source, R.id.tv_jiesuan2, "field 'tvJiesuan2'", TextView.class);
    target.tvVip = Utils.findRequiredViewAsType(source, R.id.tv_vip, "field 'tvVip'", TextView.class);
    target.cardSaved = Utils.findRequiredViewAsType(source, R.id.card_saved, "field 'cardSaved'", CardView.class);
    target.tvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tvLogin'", TextView.class);
    // From here on, views are bound only to the click method, so the reference kept here is the
    // only handle to them.
    view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onViewClicked'");
    tvCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_news, "method 'onViewClicked'");
    ivNewsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // ll_wdhy leads to MyVipActivity once the login check passes.
    view = Utils.findRequiredView(source, R.id.ll_wdhy, "method 'onViewClicked'");
    llWdhyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The four order entries differ only in id, and onViewClicked maps them to MineOrderActivity
    // pages 0 to 3.
    view = Utils.findRequiredView(source, R.id.ll_order_all, "method 'onViewClicked'");
    llOrderAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_order_paid, "method 'onViewClicked'");
    llOrderPaidView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_order_finish, "method 'onViewClicked'");
    llOrderFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_order_shixiao, "method 'onViewClicked'");
    llOrderShixiaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_wdsc, "method 'onViewClicked'");
    llWdscView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_ksrm, "method 'onViewClicked'");
    llKsrmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // ll_yqhy leads to InviteFriend2Activity.
    view = Utils.findRequiredView(source, R.id.ll_yqhy, "method 'onViewClicked'");
    llYqhyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // ll_lxkf reaches qqDialog, which exists only after the fragment's initData has run.
    view = Utils.findRequiredView(source, R.id.ll_lxkf, "method 'onViewClicked'");
    llLxkfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_yjfk, "method 'onViewClicked'");
    llYjfkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_gywm, "method 'onViewClicked'");
    llGywmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sz, "method 'onViewClicked'");
    llSzView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // ll_balance leads to InputActivity.
    view = Utils.findRequiredView(source, R.id.ll_balance, "method 'onViewClicked'");
    llBalanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_fans, "method 'onViewClicked'");
    llFansView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Must be called exactly once. The fragment's fields are cleared first, then each stored view
   * loses its listener and reference.
   */
  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // target is nulled on the next line, so any second call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment code must not use these fields after this point, since they no longer point at
    // views.
    target.ivHead = null;
    target.tvNickname = null;
    target.ivLevel = null;
    target.tvInviteNum = null;
    target.ivNewMsg = null;
    target.tvBalance = null;
    target.tvYugu1 = null;
    target.tvJiesuan1 = null;
    target.tvFans = null;
    target.tvYugu2 = null;
    target.tvJiesuan2 = null;
    target.tvVip = null;
    target.cardSaved = null;
    target.tvLogin = null;

    // Each listener is an anonymous class that captured target, so detaching it keeps a surviving
    // view from holding on to the fragment.
    ivHeadView.setOnClickListener(null);
    ivHeadView = null;
    tvNicknameView.setOnClickListener(null);
    tvNicknameView = null;
    ivLevelView.setOnClickListener(null);
    ivLevelView = null;
    tvCopyView.setOnClickListener(null);
    tvCopyView = null;
    ivNewsView.setOnClickListener(null);
    ivNewsView = null;
    llWdhyView.setOnClickListener(null);
    llWdhyView = null;
    llOrderAllView.setOnClickListener(null);
    llOrderAllView = null;
    llOrderPaidView.setOnClickListener(null);
    llOrderPaidView = null;
    llOrderFinishView.setOnClickListener(null);
    llOrderFinishView = null;
    llOrderShixiaoView.setOnClickListener(null);
    llOrderShixiaoView = null;
    llWdscView.setOnClickListener(null);
    llWdscView = null;
    llKsrmView.setOnClickListener(null);
    llKsrmView = null;
    llYqhyView.setOnClickListener(null);
    llYqhyView = null;
    llLxkfView.setOnClickListener(null);
    llLxkfView = null;
    llYjfkView.setOnClickListener(null);
    llYjfkView = null;
    llGywmView.setOnClickListener(null);
    llGywmView = null;
    llSzView.setOnClickListener(null);
    llSzView = null;
    llBalanceView.setOnClickListener(null);
    llBalanceView = null;
    llFansView.setOnClickListener(null);
    llFansView = null;
  }
}
