/*
 * A PlainActivity page titled 关于我们 with only its title and back.
 */
package com.zenredor.mz.ui.activity;

public class AboutUsActivity extends PlainActivity {
    public AboutUsActivity() {
        super("关于我们");
    }
}
