package com.yf.qinkeshi.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Video thumbnails made off the main thread and kept in a memory cache. The caller sets the
 * video path as the ImageView's tag first; a thumbnail is only put into a view still tagged
 * with its path, so a recycled row does not show another video's picture.
 */
public class VideoThumbLoader {

    private final LruCache<String, Bitmap> _cache;

    public VideoThumbLoader() {
        // An eighth of the heap, counted in KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        _cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public void showThumbByAsynctack(String path, ImageView imageView) {
        Bitmap cached = _cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        new ThumbTask(path, imageView).execute();
    }

    private class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
        private final String _path;
        private final ImageView _imageView;

        ThumbTask(String path, ImageView imageView) {
            _path = path;
            _imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(_path, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                _cache.put(_path, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && _path.equals(_imageView.getTag())) {
                _imageView.setImageBitmap(bitmap);
            }
        }
    }
}
