/*
 * Shows the migration screen and scales its background image by the screen width divided by the
 * drawable's intrinsic width. The same factor is used for both axes, so the aspect ratio is kept;
 * a 720-pixel-wide image on a 1080-pixel screen is scaled by 1.5. The scale is post-multiplied
 * onto the view's current image matrix. It runs in onCreateView right after rootView, which it
 * reads, is inflated.
 */
package com.milevo.toast.file.view.main;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.view.base.BaseFragment;

public class MigrationFragment extends BaseFragment {
  private void scaleBackgroundImage() {
    ImageView backgroundImageView = (ImageView)rootView.findViewById(R.id.bg_imageview);

    Matrix matrix = backgroundImageView.getImageMatrix();
    float imageWidth = backgroundImageView.getDrawable().getIntrinsicWidth();

    float screenWidth = (float) (DeviceInfo.getScreenWidth());

    float scaleRatio = screenWidth / imageWidth;

    matrix.postScale(scaleRatio, scaleRatio);

    backgroundImageView.setImageMatrix(matrix);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.migration_fragment, container, false);

    scaleBackgroundImage();

    return rootView;
  }
}
