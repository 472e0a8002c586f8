/*
 * A PlainActivity page titled 邀请好友 with only its title and back.
 */
package com.zenredor.mz.ui.activity;

public class InviteFriend2Activity extends PlainActivity {
    public InviteFriend2Activity() {
        super("邀请好友");
    }
}
