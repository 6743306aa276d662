package com.milevo.toast.file.view.drive.shareupload;

import android.os.Bundle;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;

/**
 * Receives files another app shares (ACTION_SEND, ACTION_SEND_MULTIPLE) and uploads them to the
 * drive.
 */
public class ShareUploadActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_share_upload);
        initLoadingBar();

        if (savedInstanceState == null) {
            handleSharedIntent(getIntent());
        }
    }
}
