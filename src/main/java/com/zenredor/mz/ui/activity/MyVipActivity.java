/*
 * A PlainActivity page titled 我的会员 with only its title and back.
 */
package com.zenredor.mz.ui.activity;

public class MyVipActivity extends PlainActivity {
    public MyVipActivity() {
        super("我的会员");
    }
}
