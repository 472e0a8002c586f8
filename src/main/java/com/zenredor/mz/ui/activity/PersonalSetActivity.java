/*
 * A PlainActivity page titled 个人资料 with only its title and back.
 */
package com.zenredor.mz.ui.activity;

public class PersonalSetActivity extends PlainActivity {
    public PersonalSetActivity() {
        super("个人资料");
    }
}
