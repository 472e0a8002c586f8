/*
 * A PlainActivity page that shows the name of one of four order lists as its content.
 */
package com.zenredor.mz.ui.activity;

import android.widget.TextView;

import com.zenredor.mz.R;

/**
 * The user's orders; the "page" extra 0..3 chooses which of the four lists shows.
 */
public class MineOrderActivity extends PlainActivity {
    private static final String[] LISTS = {"全部订单", "已付款", "已结算", "已失效"};

    public MineOrderActivity() {
        super("我的订单");
    }

    @Override
    protected void initData() {
        // Without the extra the first list, 全部订单, is shown; the value indexes LISTS directly.
        int page = getIntent().getIntExtra("page", 0);
        ((TextView) findView(R.id.tv_content)).setText(LISTS[page]);
    }
}
