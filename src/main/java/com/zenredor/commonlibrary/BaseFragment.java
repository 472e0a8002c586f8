/*
 * The page inflates and binds its own root view. onVisible() fires from two paths: onResume when
 * the page is not hidden, and onHiddenChanged when a resumed page is shown. Rx subscriptions are
 * cleared with the view, not with the fragment.
 */
package com.zenredor.commonlibrary;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the tab pages: inflates getLayoutId(), binds it, then calls initView(), initData() and
 * initListener(). onVisible() runs each time the page comes into sight.
 */
public abstract class BaseFragment extends Fragment {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private View rootView;
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // manager adds the view.
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initView();
        initData();
        initListener();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected void initListener() {
    }

    public void refresh() {
    }

    protected boolean useEventBus() {
        return false;
    }

    protected boolean needLoadingView() {
        return false;
    }

    public void onEvent(Object event) {
    }

    public void onVisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A page shown while its host is paused waits for onResume instead, so onVisible() fires
        // once per appearance.
        if (!hidden && isResumed()) {
            onVisible();
        }
    }

    public View findView(int id) {
        // Only valid between onCreateView and the view's destruction; before that rootView is
        // null.
        return rootView.findViewById(id);
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void showError(Throwable throwable, View.OnClickListener retryListener) {
        // Does nothing when the host is not a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showError(throwable, retryListener);
        }
    }

    @Override
    public void onDestroyView() {
        // clear() rather than dispose() keeps the composite usable when the view is created again
        // for the same fragment.
        disposables.clear();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }
}
