/*
 * Shows a list of image paths as rounded, full-width images that keep their aspect ratio. Each
 * image is loaded with Glide into a RoundImageView created in code, with a gray rounded shape as
 * the placeholder while it loads.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.RoundImageView;

public class ImageAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference; its size is the item count, so a change to it needs a notify call before
     * it shows.
     */
    private List<String> paths;
    private int width;
    private LayoutInflater inflater;

    public ImageAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
        if (context != null && inflater == null) {
            // Screen width and the inflater are taken once, from the context given to the
            // constructor.
            width = AndroidUtilities.getDisplayWidth(context, context.getResources().getConfiguration());
            inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RoundImageView imageView = new RoundImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // MATCH_PARENT width with WRAP_CONTENT height and adjustViewBounds lets the view's height
        // follow the image's aspect ratio.
        imageView.setAdjustViewBounds(true);
        imageView.setRadius(AndroidUtilities.dp(4));
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The else branch loads the gray shape drawable itself as the image.
        if (paths.size() > 0) {
            Glide.with(context).load(paths.get(position)).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into((ImageView) holder.itemView);
        } else {
            Glide.with(context).load(R.drawable.shape_gray_d8d8d8_radius4).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into((ImageView) holder.itemView);
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
