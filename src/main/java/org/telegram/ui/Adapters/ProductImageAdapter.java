/*
 * Supplies 108dp square rounded image views to a RecyclerView, but onBindViewHolder binds nothing
 * and getItemCount reports zero items.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.RoundImageView;

public class ProductImageAdapter extends RecyclerView.Adapter<ProductImageAdapter.ViewHolder> {

    private Context context;

    public ProductImageAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewTYpe) {
        ImageView imageView = new RoundImageView(context);
        // Both width and height are dp(108), converted from density-independent pixels to pixels.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AndroidUtilities.dp(108), AndroidUtilities.dp(108));
        imageView.setLayoutParams(lp);

        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 5 reports view type 1 and every other position reports 0, while
        // onCreateViewHolder builds the same view for both types.
        if(position == 5){
            return 1;
        }
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
