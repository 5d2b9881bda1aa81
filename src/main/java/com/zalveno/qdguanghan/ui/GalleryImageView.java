/*
 * Loads a picture by URL and shows it with rounded corners, first looking in a local image cache
 * and otherwise fetching it with a Volley ImageRequest. setImageUrl records the latest URL, so a
 * reply for an older URL is cached but not shown. Every bitmap set on the view passes through
 * setRoundedBitmap, using a corner radius read from a dimension resource.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zalveno.appbase.volley.VolleyClient;
import com.zalveno.cocos.CocosImageCache;
import com.zalveno.qdguanghan.R;
import com.zalveno.utils.ImageUtils;

/**
 * 按URL加载图片并显示为圆角图片
 */
public class GalleryImageView extends ImageView {

    private RequestQueue requestQueue;
    private int cornerRadius = 6;

    private int defaultImageResId = 0;
    private int placeholderId = 0;
    /**
     * The latest requested URL; each network reply is compared with it to drop stale images.
     */
    private String currentUrl;

    private void clearImage() {
        // Blanks the view only when no default image id is set; with one set, the old image stays
        // until the new one arrives.
        if (0 != defaultImageResId) {
            return;
        } else {
            setImageBitmap(null);
            setImageDrawable(null);
        }
    }

    public GalleryImageView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setScaleType(ScaleType.FIT_XY);
        cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.d_3dp);
        requestQueue = VolleyClient.getInstance().getRequestQueue(context);
    }

    public void setRoundedBitmap(Bitmap bitmap, int cornerRadiusFinal) {
        // A null bitmap passes through unrounded and clears the image. Calling super avoids going
        // back through the overriding setImageBitmap.
        if (null != bitmap) {
            bitmap = ImageUtils.toRoundCorner(bitmap, cornerRadiusFinal);
        }
        super.setImageBitmap(bitmap);
    }

    public void setDefaultImageResId(int reqId) {
        defaultImageResId = reqId;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setRoundedBitmap(bitmap, cornerRadius);
    }

    public void setImageUrl(final String url) {
        currentUrl = url;
        clearImage();

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // A cache hit is shown at once and skips the network.
        Bitmap bitmap = CocosImageCache.getInstance().loadLocalImage(url);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            // Max width and height of 0 ask Volley not to downscale the image.
            ImageRequest request = new ImageRequest(url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            // Only a reply for the still-current URL is shown, but the bitmap is
                            // cached either way.
                            if (TextUtils.equals(url, currentUrl)) {
                                setImageBitmap(bitmap);
                            }
                            CocosImageCache.getInstance().saveBitmapSync(url, bitmap);
                        }
                    }, 0, 0, Bitmap.Config.ARGB_8888,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    });

            requestQueue.add(request);
        }
    }
}
