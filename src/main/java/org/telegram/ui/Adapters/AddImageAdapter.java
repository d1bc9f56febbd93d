/*
 * Shows picked image paths as tiles and, while fewer than six are held, adds one extra "add" tile
 * at the end. getItemCount and getItemViewType both compare the list size to six, so the slot at
 * index images.size() gets view type 1: a plain 108dp ImageView whose tap calls the registered
 * OnAddClickListener. Type 0 rows inflate a layout with an image and a close button. Glide loads
 * each path into that image, and the close button removes the entry and refreshes the whole list.
 * addImage and addImages only change the list, so new paths show once the adapter is notified.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;

public class AddImageAdapter extends RecyclerView.Adapter<AddImageAdapter.ViewHolder> {

    /**
     * Backing list for all rows. getImages hands out this same instance, so edits made through it
     * change what the adapter shows.
     */
    private ArrayList<String> images = new ArrayList<>();
    private Context context;
    private OnAddClickListener onAddClickListener;

    private LayoutInflater inflater;

    public AddImageAdapter(Context context) {
        this.context = context;
        // The inflater is still null at this point, so this effectively checks the context. With a
        // null context it stays null, and type 0 rows cannot be inflated.
        if (inflater == null && context != null) {
            inflater = LayoutInflater.from(context);
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        if (viewType == 0) {
            v = inflater.inflate(R.layout.item_post_image, null);
        } else {
            v = new ImageView(context);
            // The add tile is a fixed 108dp square with no layout file, so it has no close button
            // and no R.id.image child.
            v.setLayoutParams(new ViewGroup.LayoutParams(AndroidUtilities.dp(108), AndroidUtilities.dp(108)));
        }
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With fewer than six images, the last position is the add tile. For example, with 3
        // images, positions 0 to 2 load paths and position 3 shows the add icon.
        if (images.size() < 6) {
            if (position == images.size()) {
                ((ImageView) (holder.itemView)).setImageResource(R.drawable.ic_sc_issue_pic);
            } else {
                Glide.with(context)
                        .load(images.get(position))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.shape_gray_d8d8d8_radius4))
                        .into(holder.image);
            }
        } else {
            // At six or more images there is no add tile, so every position maps directly to a
            // path.
            Glide.with(context)
                    .load(images.get(position))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.shape_gray_d8d8d8_radius4))
                    .into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 0 images give 1 row, 5 give 6 and 6 give 6; a seventh image would give 7
        // rows.
        return images.size() >= 6 ? images.size() : images.size() + 1;
    }

    public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
        this.onAddClickListener = onAddClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return images.size() < 6 && position == images.size() ? 1 : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ViewHolder(@NonNull View v, int viewType) {
            super(v);
            // Add-tile holders leave image null, which is why onBindViewHolder casts itemView
            // instead. The listener must be set before the tile is tapped.
            if (viewType == 1) {
                v.setOnClickListener(v1 -> {
                    onAddClickListener.onClick();
                });
            } else {
                image = v.findViewById(R.id.image);
                v.findViewById(R.id.close).setOnClickListener(v1 -> {
                    // The position is read at click time rather than captured at bind time,
                    // because removals shift the indices of later rows.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    images.remove(position);
                    // A full refresh also recomputes the add tile, so removing one image from six
                    // brings the tile back.
                    notifyDataSetChanged();
                });
            }
        }
    }

    public void addImage(String path) {
        images.add(path);
    }

    public void addImages(List<String> paths) {
        images.addAll(paths);
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public interface OnAddClickListener {
        public void onClick();
    }
}
