/*
 * Runs the portrait pick for a screen. openGallery and openCamera start a system activity for
 * result with their own request codes. onActivityResult ignores other codes, treats any result
 * other than OK as cancel, and then gets a file: for the camera it is the path created beforehand,
 * and for the gallery it is a copy of the picked content. A non-empty file goes to handlerComplete
 * and anything else to handlerFail. saveFile and getFile keep the camera path across recreation of
 * the activity. After release, onActivityResult does nothing.
 */
package com.yf.qinkeshi.common.UploadHeadPortrait;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a portrait from the gallery or takes one with the camera, and hands the picture's file to
 * the callback. The activity that owns it forwards onActivityResult and the saved state to it.
 */
public class UploadHeadPortraitPresenter implements UploadHeadPortraitContract.UploadHeadPortraitPresenter {

    public interface FileHandlerCallback {
        void handlerComplete(File file);

        void handlerFail();

        void cancel();
    }

    private static final int REQUEST_GALLERY = 0x1101;
    /**
     * These codes tell the two results apart in onActivityResult. A result with any other code is
     * ignored.
     */
    private static final int REQUEST_CAMERA = 0x1102;
    private static final String KEY_CAMERA_FILE = "upload_head_portrait_camera_file";
    /**
     * FileProvider.getUriForFile needs this to match the authority of the provider declared for
     * the app.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.yf.qinkeshi.FileProvider";

    private Activity _activity;
    private FileHandlerCallback _callback;
    private File _cameraFile;

    public UploadHeadPortraitPresenter(Activity activity, FileHandlerCallback callback,
                                       UploadHeadPortraitContract.UploadHeadPortraitView view) {
        _activity = activity;
        _callback = callback;
        // The view gets its presenter as soon as the presenter is constructed.
        view.setPresenter(this);
    }

    @Override
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        _activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    public void openCamera() {
        // The file path is fixed before the camera starts, because the camera writes straight into
        // it and returns no data.
        _cameraFile = newPortraitFile();
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(_activity, FILE_PROVIDER_AUTHORITY, _cameraFile)
                : Uri.fromFile(_cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without the write grant, the camera app could not write into the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        _activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback is null after release, so results that arrive after release are dropped
        // silently.
        if (_callback == null || (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA)) {
            return;
        }
        // Any result other than OK, including the user backing out, goes to cancel.
        if (resultCode != Activity.RESULT_OK) {
            _callback.cancel();
            return;
        }
        // _cameraFile can be null if the activity was recreated without getFile being called. That
        // case falls through to handlerFail.
        File file = requestCode == REQUEST_CAMERA ? _cameraFile : copyPicked(data);
        // File.length returns 0 for a missing file. So both an unwritten camera file and a failed
        // copy end in handlerFail.
        if (file != null && file.length() > 0) {
            _callback.handlerComplete(file);
        } else {
            _callback.handlerFail();
        }
    }

    @Override
    public void saveFile(Bundle outState) {
        if (_cameraFile != null) {
            // Only the camera path is saved. A gallery pick needs no state, because its file is
            // made when the result arrives.
            outState.putString(KEY_CAMERA_FILE, _cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void getFile(Bundle savedInstanceState) {
        // This expects a non-null bundle. A missing key leaves _cameraFile unchanged.
        String path = savedInstanceState.getString(KEY_CAMERA_FILE);
        if (path != null) {
            _cameraFile = new File(path);
        }
    }

    @Override
    public void release() {
        // Dropping the activity and callback stops the presenter from holding them after the
        // screen is gone.
        _activity = null;
        _callback = null;
    }

    private File newPortraitFile() {
        // The external cache is preferred. The internal cache is used when no external storage is
        // available.
        File dir = _activity.getExternalCacheDir() != null ? _activity.getExternalCacheDir() : _activity.getCacheDir();
        // The name is unique per millisecond, for example portrait_ followed by the current epoch
        // milliseconds and .jpg.
        return new File(dir, "portrait_" + System.currentTimeMillis() + ".jpg");
    }

    /** Copies the picture the gallery picked into a file of our own; null when it can't be read. */
    private File copyPicked(Intent data) {
        // An OK result with no data URI is treated as a failed pick, and onActivityResult sends it
        // to handlerFail.
        if (data == null || data.getData() == null) {
            return null;
        }
        File file = newPortraitFile();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = _activity.getContentResolver().openInputStream(data.getData());
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // The stream is copied in 8 KB chunks until read returns no more bytes.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The finally below still closes both streams before the file is returned.
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the partly written file is left in the cache and null is returned.
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
