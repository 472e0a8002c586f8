/*
 * Binds share images into a grid whose cells each show a selected or unselected mark. The screen
 * reads and edits the list from getSelectedPositions() and learns of taps on a mark through
 * OnSelectClickListener. The adapter itself never changes the selection, so a mark only changes
 * after the screen updates the list and rebinds.
 */
package com.zenredor.mz.adapter;

import android.view.View;
import android.widget.ImageView;

import com.zenredor.commonlibrary.CommonLibrary;
import com.zenredor.commonlibrary.adapter.BaseRecyclerAdapter;
import com.zenredor.commonlibrary.utils.image.config.ImageConfig;
import com.zenredor.mz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Image grid of the share screen; each cell has a select mark. The selection is the adapter's own
 * list, which the screen edits in place.
 */
public class ShareImgAdapter extends BaseRecyclerAdapter<String> {
    private final List<Integer> selectedPositions = new ArrayList<>();
    private OnSelectClickListener onSelectClickListener;

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public void setOnSelectClickListener(OnSelectClickListener listener) {
        onSelectClickListener = listener;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_share_img;
    }

    @Override
    protected void bindItem(final ViewHolder holder, int position, String url) {
        ImageView image = holder.getView(R.id.iv_img);
        CommonLibrary.getManager().getImageLoader().loadImage(image.getContext(), image, url,
                ImageConfig.builder().centerCrop().placeholder(R.mipmap.place).build());
        ImageView mark = holder.getView(R.id.iv_sel);
        // Rows are matched by position, so a selection refers to list order, not to the URL.
        mark.setImageResource(selectedPositions.contains(position) ? R.mipmap.share_select : R.mipmap.share_unselect);
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectClickListener != null) {
                    // The position is read at tap time, because the holder may have been rebound
                    // since bindItem ran; with no listener set the tap does nothing.
                    onSelectClickListener.onSelectClick(holder.getAdapterPosition());
                }
            }
        });
    }

    public interface OnSelectClickListener {
        void onSelectClick(int position);
    }
}
