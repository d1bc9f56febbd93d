/*
 * Shows one grid cell per message as a fixed-height image. A video loads its document thumbnail,
 * and a photo loads the thumbnail size closest to the device's preferred photo size. The caller's
 * list is stored by reference and read on every bind and click, so changes to it show only after a
 * notify call. A click maps the holder's adapter position back to its message and passes that
 * message to the listener, if one is set.
 */
package org.telegram.ui.Adapters.Find;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;

public class PicVideoAdapter extends RecyclerView.Adapter<PicVideoAdapter.ViewHolder> {

    private List<MessageObject> messageObjects;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public PicVideoAdapter(Context context, List<MessageObject> messageObjects) {
        this.context = context;
        this.messageObjects = messageObjects;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BackupImageView imageView = new BackupImageView(context);
        // Width fills the row, and height is a fixed 124 dp scaled for screen density.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(124)));
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MessageObject messageObject = messageObjects.get(position);
        BackupImageView imageView = (BackupImageView) holder.itemView;
        ImageReceiver imageReceiver = imageView.getImageReceiver();
        if (messageObject.isVideo()) {
            // A video takes its picture from the thumbnail size of the attached document.
            TLRPC.PhotoSize thumb = messageObject.messageOwner.media.document.thumb;
            imageReceiver.setNeedsQualityThumb(true);
            imageReceiver.setShouldGenerateQualityThumb(true);
            imageReceiver.setParentMessageObject(messageObject);
            // The filter is width_height_b built from the thumb's size, so a 90 by 160 thumb gives
            // 90_160_b; Locale.US keeps the digits ASCII whatever the device locale is.
            imageReceiver.setImage(null, null, thumb.location, String.format(Locale.US, "%d_%d_b", thumb.w, thumb.h), 0, null, 0);
        } else {
            // A photo picks, from the message's thumbnail sizes, the one closest to the device's
            // preferred photo size.
            TLRPC.PhotoSize size = FileLoader.getClosestPhotoSizeWithSize(messageObject.photoThumbs, AndroidUtilities.getPhotoSize());
            imageReceiver.setImage(size.location, String.format(Locale.US, "%d_%d_b", size.w, size.h), null, 0, null, 0);
        }
    }

    @Override
    public int getItemCount() {
        return messageObjects.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getAdapterPosition maps the clicked holder back to the message at its current
                // position in the list.
                onItemClickListener.onClick(messageObjects.get(getAdapterPosition()));
            }
        }
    }

    public interface OnItemClickListener {
        void onClick(MessageObject object);
    }
}
