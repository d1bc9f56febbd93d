package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

import java.io.InputStream;

/**
 * The built-in chat wallpapers, or a picture from the gallery; one opens in the preview, where it is
 * chosen ("select_id" 1..5, or "bitmap").
 */
public class ChatBackgroundActivity extends BaseFragment {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The order is the numbering: the wallpaper at index i is "select_id" i + 1 in the preview and
     * in the saved setting, so reordering or inserting changes which picture every stored id
     * means.
     */
    private static final int[] WALLPAPERS = {R.drawable.builtin_wallpaper_0, R.drawable.builtin_wallpaper_1,
            R.drawable.builtin_wallpaper_2, R.drawable.builtin_wallpaper_3, R.drawable.builtin_wallpaper_4};

    /**
     * Used as both the menu item id and the request code, so onActivityResultFragment can
     * recognise the gallery reply by it.
     */
    private static final int GALLERY = 1;

    private RecyclerView.Adapter adapter;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ChatBackground", R.string.ChatBackground));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button set above.
                if (id == -1) {
                    finishFragment();
                } else if (id == GALLERY) {
                    Intent pick = new Intent(Intent.ACTION_PICK);
                    pick.setType("image/*");
                    startActivityForResult(pick, GALLERY);
                }
            }
        });
        actionBar.createMenu().addItem(GALLERY, LocaleController.getString("FromGallery", R.string.FromGallery), R.color.blue);
        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new GridLayoutManager(context, 3));
        listView.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
        OnItemClickListener listener = (view, position) -> {
            Bundle args = new Bundle();
            // Ids are 1-based, so a stored 0 matches no wallpaper.
            args.putInt("select_id", position + 1);
            presentFragment(new PreviewActivity(args));
        };
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return WALLPAPERS.length;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(180));
                params.setMargins(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
                image.setLayoutParams(params);
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageView image = (ImageView) holder.itemView;
                image.setImageResource(WALLPAPERS[position]);
                // With no saved choice the default 0 equals no position + 1, so nothing is
                // highlighted.
                boolean selected = MessagesController.getGlobalMainSettings().getInt("select_id", 0) == position + 1;
                // The 3dp padding lets the blue background show as a frame around the chosen
                // wallpaper only.
                image.setPadding(selected ? AndroidUtilities.dp(3) : 0, selected ? AndroidUtilities.dp(3) : 0, selected ? AndroidUtilities.dp(3) : 0, selected ? AndroidUtilities.dp(3) : 0);
                image.setBackgroundColor(selected ? 0xff2e78f5 : 0);
                // The position is read at tap time, not captured at bind, so a recycled holder
                // reports where it is now.
                image.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
            }
        };
        listView.setAdapter(adapter);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }

    /** A picture picked from the gallery opens in the preview as the user's own wallpaper. */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        if (requestCode != GALLERY || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The stream closes in every case; a failure to open or decode is only logged and no
        // preview opens.
        try (InputStream stream = getParentActivity().getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null) {
                return;
            }
            // The longer side is capped at 1280 with the aspect kept, since the bitmap travels in
            // the Bundle: 4000x3000 gives 1280x960.
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (side > 1280) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 1280 / side, bitmap.getHeight() * 1280 / side, true);
            }
            Bundle args = new Bundle();
            args.putParcelable("bitmap", bitmap);
            presentFragment(new PreviewActivity(args));
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinds on return so the highlight follows a choice just made in the preview.
            adapter.notifyDataSetChanged();
        }
    }
}
