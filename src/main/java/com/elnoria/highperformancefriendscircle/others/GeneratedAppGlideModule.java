/*
 * Configures Glide for the whole app. It sets up a disk cache in the app's internal cache
 * directory with verbose logging, and puts OkHttp in place of Glide's default network stack for
 * URL loads.
 */
package com.elnoria.highperformancefriendscircle.others;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

import org.telegram.util.OkHttpUtils;

/**
 * 对于GlideModule的配置
 */
public class GeneratedAppGlideModule extends AppGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //设置cache目录
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context)).setLogLevel(Log.VERBOSE);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient client = OkHttpUtils.getInstance();
        // Builds the loader on the client returned by OkHttpUtils.getInstance, so Glide's URL
        // requests use that client's configuration.
        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(client);
        //用OkHttp替换默认的网络加载
        glide.getRegistry().replace(GlideUrl.class, InputStream.class, factory);

    }

    /**
     * With manifest parsing off, Glide ignores any GlideModule entries declared in the manifest.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        //不解析清单中声明的GlideModule
        return false;
    }
}
