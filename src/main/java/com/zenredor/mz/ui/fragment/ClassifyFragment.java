/*
 * The classify tab shows only its fragment_classify layout; its view and data hooks do nothing.
 */
package com.zenredor.mz.ui.fragment;

import com.zenredor.commonlibrary.BaseFragment;
import com.zenredor.mz.R;

/**
 * Classify tab: a plain page.
 */
public class ClassifyFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classify;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
