/*
 * Shows each product detail image URL in a RecyclerView row through the common library's image
 * loader.
 */
package com.zenredor.mz.adapter;

import android.widget.ImageView;

import com.zenredor.commonlibrary.CommonLibrary;
import com.zenredor.commonlibrary.adapter.BaseRecyclerAdapter;
import com.zenredor.commonlibrary.utils.image.config.ImageConfig;
import com.zenredor.mz.R;

/**
 * A product's detail images, one under the other.
 */
public class GoodDetailImgAdapter extends BaseRecyclerAdapter<String> {
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_good_detail_img;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position, String url) {
        ImageView image = holder.getView(R.id.iv_img);
        // Unlike the share and product grids, no centerCrop is asked for; the placeholder fills
        // the view until the image arrives.
        CommonLibrary.getManager().getImageLoader().loadImage(image.getContext(), image, url,
                ImageConfig.builder().placeholder(R.mipmap.place).build());
    }
}
