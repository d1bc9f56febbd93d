/*
 * Supplies NineGridView with one ImageView for each image URL in the given list, loaded through
 * Glide; a null list counts as empty. A new view gets a light gray background that shows until its
 * image loads, and a recycled convertView is reused as an ImageView.
 */
package com.elnoria.highperformancefriendscircle.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoria.highperformancefriendscircle.utils.Utils;
import com.elnoria.highperformancefriendscircle.widgets.NineGridView;
import com.legocity.longchat.R;

import java.util.List;

public class NineImageAdapter implements NineGridView.NineGridAdapter<String> {

    private Context mContext;
    private List<String> mImageBeans;


    public NineImageAdapter(Context context, List<String> imageBeans) {
        mContext = context;
        mImageBeans = imageBeans;
        int imageSize = (Utils.getScreenWidth() - Utils.dp2px(4) * 2 - Utils.dp2px(54)) / 3;
    }

    @Override
    public int getCount() {
        return mImageBeans == null ? 0 : mImageBeans.size();
    }

    @Override
    public String getItem(int index) {
        // An index at or past the end gives null rather than throwing.
        return (mImageBeans != null && index < mImageBeans.size()) ? mImageBeans.get(index) : null;
    }

    @Override
    public View getView(int position, View convertView) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.base_F2F2F2));
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            imageView = (ImageView) convertView;
        }
        // Unlike getItem, this reads the list directly, so position must be below getCount().
        String imageUrl = mImageBeans.get(position);
        Glide.with(mContext).load(imageUrl).into(imageView);
        return imageView;
    }

}
