package org.telegram.ui.ActionBar;

import android.content.Context;

import java.util.HashMap;

/**
 * Colours of the screens. There is no theme engine: each key has one plain default colour.
 */
public class Theme {

    public static final String key_windowBackgroundWhite = "windowBackgroundWhite";
    public static final String key_windowBackgroundGray = "windowBackgroundGray";
    public static final String key_windowBackgroundWhiteBlackText = "windowBackgroundWhiteBlackText";
    public static final String key_windowBackgroundWhiteGrayText = "windowBackgroundWhiteGrayText";
    public static final String key_avatar_backgroundInProfileBlue = "avatar_backgroundInProfileBlue";

    private static final HashMap<String, Integer> defaultColors = new HashMap<>();

    static {
        // Colours are ARGB with alpha 0xff, so every default is fully opaque.
        defaultColors.put(key_windowBackgroundWhite, 0xffffffff);
        defaultColors.put(key_windowBackgroundGray, 0xfff2f2f2);
        defaultColors.put(key_windowBackgroundWhiteBlackText, 0xff222222);
        defaultColors.put(key_windowBackgroundWhiteGrayText, 0xff8a8a8a);
        defaultColors.put(key_avatar_backgroundInProfileBlue, 0xff5085b1);
    }

    /** The colour of a key; black for a key that has none. */
    public static int getColor(String key) {
        // An unknown key, or a null one (HashMap allows a null key), finds nothing here.
        Integer color = defaultColors.get(key);
        // The null check is needed because unboxing a missing entry would throw; the fallback is
        // opaque black, never transparent.
        return color != null ? color : 0xff000000;
    }

    /**
     * Profile screens call this before they build their views. The plain theme draws profiles
     * with ordinary views and colours, so there is nothing to prepare.
     */
    public static void createProfileResources(Context context) {
    }

    /** Themes bring no wallpaper of their own here. */
    public static boolean hasWallpaperFromTheme() {
        return false;
    }

    /**
     * Called after the wallpaper settings changed. Nothing is cached here: screens that draw the
     * wallpaper read the settings and the saved file when they draw.
     */
    public static void reloadWallpaper() {
    }
}
