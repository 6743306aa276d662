package com.milevo.toast.file.view.drive.detail.document;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;

/**
 * Shows the page images of one drive document. The intent extras are
 * handed to DocumentViewerFragment as its arguments.
 */
public class DocumentViewerActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_document_viewer);

        if (savedInstanceState == null) {
            DocumentViewerFragment fragment = new DocumentViewerFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, fragment, "NAME_CONTENT_FRAGMENT")
                    .commit();
        }
    }

    /**
     * The bottom bar follows the action bar, which a tap on the content shows or hides.
     */
    public boolean isBottomBarShowing() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar == null || actionBar.isShowing();
    }
}
