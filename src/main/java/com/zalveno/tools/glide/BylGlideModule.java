/*
 * Configures Glide for the whole app. Every request decodes to RGB_565 unless it asks otherwise,
 * and two shared option sets give posters a placeholder, an error picture and full disk caching.
 */
package com.zalveno.tools.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.qdguanghan.R;

/**
 * The app's Glide module; Glide's annotation processor generates GlideApp from it. Posters decode
 * as RGB_565 (TV boxes have small heaps) and are cached on disk.
 */
@GlideModule
public final class BylGlideModule extends AppGlideModule {

    /** Poster loading without a transition: placeholder and error picture, no animation. */
    public static final RequestOptions fallbackOptions = new RequestOptions()
            .placeholder(R.drawable.item_default_pic)
            .error(R.drawable.item_default_pic)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();

    /** Poster loading when a cross-fade is applied by the caller. */
    public static final RequestOptions defaultOptions = new RequestOptions()
            .placeholder(R.drawable.item_default_pic)
            .error(R.drawable.item_default_pic)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, so a 1920 x 1080 poster needs
        // about 4 MB instead of 8 MB.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide does not scan the manifest for older-style module declarations, so this annotated
        // module is the only configuration.
        return false;
    }
}
