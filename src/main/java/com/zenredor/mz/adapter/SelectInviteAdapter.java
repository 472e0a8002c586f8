/*
 * Binds each inviter candidate map from the server to a row of avatar, nickname and fans count,
 * the same row layout ClipboardInviteHelper reuses for its confirm dialog.
 */
package com.zenredor.mz.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.zenredor.commonlibrary.CommonLibrary;
import com.zenredor.commonlibrary.adapter.BaseRecyclerAdapter;
import com.zenredor.commonlibrary.utils.image.config.ImageConfig;
import com.zenredor.mz.R;

import java.util.Map;

/**
 * Inviter candidates: avatar, nickname and fans count.
 */
public class SelectInviteAdapter extends BaseRecyclerAdapter<Map<String, Object>> {
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_select_invite;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position, Map<String, Object> item) {
        ImageView avatar = holder.getView(R.id.iv_avatar);
        // Values are turned to text with + "", so a missing avatar or nickName becomes the text
        // "null" rather than an exception; fansNum is appended after the 粉丝 prefix the same way.
        CommonLibrary.getManager().getImageLoader().loadImage(avatar.getContext(), avatar, item.get("avatar") + "",
                ImageConfig.builder().placeholder(R.mipmap.head).build());
        ((TextView) holder.getView(R.id.tv_nickname)).setText(item.get("nickName") + "");
        ((TextView) holder.getView(R.id.tv_fans)).setText("粉丝 " + item.get("fansNum"));
    }
}
