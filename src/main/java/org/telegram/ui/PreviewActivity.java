/*
 * Shows a full-screen preview of a chat wallpaper: either a bitmap passed in the arguments or one
 * of five built-in drawables chosen by select_id. A sample chat overlay is drawn on top, picked by
 * the stored app language. Pressing Done writes the chosen image as a JPEG named wallpaper.jpg in
 * the app files directory. It then records the choice in the global settings and reloads the theme
 * wallpaper before closing.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.legocity.longchat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * description：修改壁纸页面预览
 */
public class PreviewActivity extends BaseFragment {
    /**
     * Bitmap from the arguments; it is used when mSelectId is 0.
     */
    private Bitmap mBitmap;
    /**
     * 0 means the passed bitmap; 1 to 5 map to builtin_wallpaper_0 through builtin_wallpaper_4.
     */
    private int mSelectId;
    /**
     * Drawable id of the built-in choice; it is set in createView only when mSelectId is 1 to 5
     * and is read when saving.
     */
    private int mResId;
    private static final int done_button = 1;
    private View doneButton;

    public PreviewActivity(Bundle bundle) {
        super(bundle);
    }

    @Override
    public View createView(Context context) {
        // Arguments are read here, so the Bundle must hold select_id and, when that is 0, a
        // parcelable bitmap.
        mSelectId = getArguments().getInt("select_id", 0);//默认壁纸插值id=0
        mBitmap = getArguments().getParcelable("bitmap");//传入的壁纸bip
        //2.设置fragement容器为framelayout
        FrameLayout frameLayout = new FrameLayout(context);
        //3.赋值fragmentView
        fragmentView = frameLayout;
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Preview", R.string.Preview));
        //4.设置点击事件
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int i) {
                if (i == -1) {
                    finishFragment();
                } else if (i == done_button) {
                    //壁纸保存成功后修改插值id
                    boolean success = false;//供壁纸保存结果判断使用
                    //默认壁纸传入的是int资源id，自己的壁纸则是bitmap
                    if (mSelectId != 0) {
                        //壁纸保存bitmap
                        BitmapDrawable bitmapDrawable= (BitmapDrawable) context.getResources().getDrawable(mResId);
                        // For a built-in choice, the resource's bitmap is the one that gets saved.
                        Bitmap bitmap=bitmapDrawable.getBitmap();
                        // Both branches use the same file name, so each save replaces the previous
                        // wallpaper file.
                        File f = new File(ApplicationLoader.getFilesDirFixed(), "wallpaper.jpg");
                        try {
                            OutputStream stream = new FileOutputStream(f);
                            // Saved as JPEG at quality 87; success is set only after the stream
                            // closes without an exception.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 87, stream);
                            stream.close();
                            success=true;
                        } catch (Exception e) {
                            Log.e("TAG","",e);
                        }
                    }else
                    {//自己的壁纸则是bitmap
                        File f = new File(ApplicationLoader.getFilesDirFixed(), "wallpaper.jpg");
                        try {
                            OutputStream stream = new FileOutputStream(f);
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 87, stream);
                            stream.close();
                            success=true;
                        } catch (Exception e) {
                            Log.e("TAG","",e);
                        }
                    }

                    // If writing failed, the settings are left unchanged and the screen still
                    // closes.
                    if (success)
                    {
                        //保存新的插值id到sharepreference
                        SharedPreferences.Editor editor = MessagesController.getGlobalMainSettings().edit();
                        // commit writes these values synchronously, before Theme.reloadWallpaper
                        // runs.
                        editor.putInt("selectedBackground", -1);
                        // Records whether the current theme supplies its own wallpaper.
                        editor.putBoolean("overrideThemeWallpaper", Theme.hasWallpaperFromTheme());
                        editor.putInt("select_id",mSelectId);
                        editor.commit();
                        Theme.reloadWallpaper();//重新加载壁纸
                    }
                    finishFragment();
                }
            }
        });

        //设置完成按钮
        doneButton = actionBar.createMenu().addItem(done_button, LocaleController.getString("Done", R.string.Done), R.color.blue);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_preview, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        //展示聊天背景的控件
        final ImageView iv_chat_background = (ImageView) view.findViewById(R.id.iv_chat_background);

        //根据语言环境替换控件显示图片
        String language = MessagesController.getGlobalMainSettings().getString("language", "zh");
        // A missing language setting defaults to zh and shows the Chinese overlay; any other value
        // uses the English one.
        if (language.equals("zh")) {//判断语言是否为中文
            iv_chat_background.setBackgroundResource(R.drawable.chat_background);
        } else {
            //其他语言使用英文背景
            iv_chat_background.setBackgroundResource(R.drawable.chat_background_en);
        }

        ImageView iv_background = (ImageView) view.findViewById(R.id.iv_background);
        // For 0, the bitmap is shown only if present; values outside 0 to 5 show no image and
        // leave mResId at 0.
        if (mSelectId == 0) {//mSelectId=0意味着自己的壁纸
            if (mBitmap != null)
                iv_background.setImageBitmap(mBitmap);
        } else if (mSelectId == 1) {//壁纸1插值
            // select_id 1 maps to builtin_wallpaper_0, and each later id shifts by one.
            iv_background.setImageResource(R.drawable.builtin_wallpaper_0);
            mResId = R.drawable.builtin_wallpaper_0;
        }
        else if (mSelectId == 2) {//壁纸2插值
            iv_background.setImageResource(R.drawable.builtin_wallpaper_1);
            mResId = R.drawable.builtin_wallpaper_1;
        }
        else if (mSelectId == 3) {//壁纸3插值
            iv_background.setImageResource(R.drawable.builtin_wallpaper_2);
            mResId = R.drawable.builtin_wallpaper_2;
        }
        else if (mSelectId == 4) {//壁纸4插值
            iv_background.setImageResource(R.drawable.builtin_wallpaper_3);
            mResId = R.drawable.builtin_wallpaper_3;
        }
        else if (mSelectId == 5) {//壁纸5插值
            iv_background.setImageResource(R.drawable.builtin_wallpaper_4);
            mResId = R.drawable.builtin_wallpaper_4;
        }

        return fragmentView;
    }
}
