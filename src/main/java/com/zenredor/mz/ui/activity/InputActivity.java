/*
 * A PlainActivity page titled 余额提现, showing only its title and back.
 */
package com.zenredor.mz.ui.activity;

public class InputActivity extends PlainActivity {
    public InputActivity() {
        super("余额提现");
    }
}
