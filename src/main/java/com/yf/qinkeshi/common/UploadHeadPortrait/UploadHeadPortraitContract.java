package com.yf.qinkeshi.common.UploadHeadPortrait;

import android.content.Intent;
import android.os.Bundle;

/**
 * The portrait upload's view and presenter: the view (a fragment) opens the gallery or the camera
 * through the presenter, and gets the picked picture back through
 * {@link com.yf.qinkeshi.common.UploadHeadPortrait.UploadHeadPortraitPresenter.FileHandlerCallback}.
 */
public interface UploadHeadPortraitContract {

    interface UploadHeadPortraitView {
        void setPresenter(UploadHeadPortraitPresenter presenter);
    }

    interface UploadHeadPortraitPresenter {
        void openGallery();

        void openCamera();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void saveFile(Bundle outState);

        void getFile(Bundle savedInstanceState);

        void release();
    }
}
