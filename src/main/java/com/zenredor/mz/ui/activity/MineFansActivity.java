/*
 * A PlainActivity page titled 我的粉丝 with only its title and back.
 */
package com.zenredor.mz.ui.activity;

public class MineFansActivity extends PlainActivity {
    public MineFansActivity() {
        super("我的粉丝");
    }
}
