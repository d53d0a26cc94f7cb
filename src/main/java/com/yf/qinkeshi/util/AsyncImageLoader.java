package com.yf.qinkeshi.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Album cover loading. The callback does the loading for an uri (it may start its own
 * asynchronous load into the view and return null); a bitmap it returns is kept under the uri
 * through a soft reference and shown at once the next time that uri is bound.
 */
public class AsyncImageLoader {

    private final HashMap<String, SoftReference<Bitmap>> _imageCache = new HashMap<>();

    public interface ImageCallback {
        /**
         * Loads the image for uri into icon (videoIcon marks a video); returns the bitmap when it
         * has one at hand, else null.
         */
        Bitmap imageLoad(String uri, ImageView videoIcon, ImageView icon);
    }

    public Bitmap loadBitmap(String uri, ImageView videoIcon, ImageView icon, ImageCallback callback) {
        SoftReference<Bitmap> ref = _imageCache.get(uri);
        if (ref != null) {
            Bitmap cached = ref.get();
            if (cached != null) {
                icon.setImageBitmap(cached);
                return cached;
            }
            _imageCache.remove(uri);
        }
        Bitmap bitmap = callback.imageLoad(uri, videoIcon, icon);
        if (bitmap != null) {
            _imageCache.put(uri, new SoftReference<>(bitmap));
            icon.setImageBitmap(bitmap);
        }
        return bitmap;
    }
}
