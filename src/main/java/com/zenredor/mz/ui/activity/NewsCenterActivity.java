/*
 * A PlainActivity page titled 消息中心 with only its title and back.
 */
package com.zenredor.mz.ui.activity;

public class NewsCenterActivity extends PlainActivity {
    public NewsCenterActivity() {
        super("消息中心");
    }
}
