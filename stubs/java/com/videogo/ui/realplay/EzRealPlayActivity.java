// Stand-in for the EZVIZ SDK's live-view screen (com.videogo.ui.realplay.EzRealPlayActivity),
// which no registry serves: an Activity holding an EZRealPlayFragment that gets the Intent's
// extras as arguments (the camera, device, device id and "VerifyCode" the app puts). Built in
// code, no resources. Must be declared in the app's manifest.
package com.videogo.ui.realplay;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class EzRealPlayActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            EZRealPlayFragment fragment = new EZRealPlayFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
