/*
 * Shows one cell of the photo grid used when publishing a moment. An empty string becomes the
 * "add" cell; any other string is taken as a local image path and decoded at reduced size. Each
 * square cell is a third of the screen width left after side padding.
 */
package org.telegram.ui.holder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.legocity.longchat.R;

import org.telegram.ui.Adapters.CommonAdapter;

public class PhotoHolder extends CommonAdapter.CommonHolder<String> {
    private ImageView ivPhoto;
    private ImageView ivDelete;
    private int value;

    public PhotoHolder(View itemView) {
        super(itemView);
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        ViewGroup parent = (ViewGroup) itemView;
        View view = inflater.inflate(R.layout.item_moment_publish_photo, parent, false);
        parent.addView(view);
        ivPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);
        ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);

        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        int padding = itemView.getResources().getDimensionPixelSize(R.dimen.dp14) * 2;
        // For example, a 1080 px screen with dp14 at 42 px leaves 1080 − 84 = 996 px, giving
        // square cells of 332 px.
        value = (itemView.getResources().getDisplayMetrics().widthPixels - padding) / 3;
        params.height = value;
        params.width = value;
        itemView.setLayoutParams(params);
    }

    @Override
    public void bindData(String data, int position) {
        Log.d("PhotoHolder", "bindData : " + data + " - " + position);
        if (TextUtils.isEmpty(data)) {
            ivDelete.setVisibility(View.INVISIBLE);
            ivPhoto.setImageResource(R.drawable.ic_moment_add);
        } else {
            ivDelete.setVisibility(View.VISIBLE);
            // 获取图片的宽、高(此时还未生成bitmap)
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(data, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            options.inJustDecodeBounds = false; // 解码图片
            if (imageWidth <= imageHeight) {
                // The shorter side divided by the cell size gives the subsampling factor. A
                // 4000×3000 image in a 332 px cell gets 3000 / 332 = 9, and the decoder then uses
                // the power of two at or below it, 8.
                options.inSampleSize = imageWidth / value;
            } else {
                options.inSampleSize = imageHeight / value;
            }
            // Images smaller than the cell give 0 here; this is raised to 1 so they decode at full
            // size.
            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(data, options);
            ivPhoto.setImageBitmap(bitmap);
        }

        // Both views carry the path as their tag, so the shared listener can tell which photo was
        // tapped or removed; the add cell carries the empty string.
        ivPhoto.setTag(data);
        ivDelete.setTag(data);

        ivPhoto.setOnClickListener(mListener);
        ivDelete.setOnClickListener(mListener);
    }
}
