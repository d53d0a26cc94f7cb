package com.yf.qinkeshi.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal Image Loader display options shared by the screens.
 */
public class ImageLoaderDisOptionsUitls {

    /**
     * For portraits from the server: defaultRes is shown while loading, for an empty uri and on
     * failure; images are cached in memory and on disk.
     */
    public static DisplayImageOptions getUserIconDisOptions(int defaultRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * For local files (album thumbnails, guide image): defaultRes as placeholder, memory cache
     * only, scaled down to the view.
     */
    public static DisplayImageOptions getLocalImageDisOptions(int defaultRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
