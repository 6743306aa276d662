/*
 * Looks up the video viewer fragment's views inside a root View and stores them in the fragment's
 * fields. It also wires two buttons to fragment click handlers through debouncing listeners.
 * unbind reverses all of this: it clears every bound field and both listeners, and works only once
 * per instance.
 */
package com.milevo.toast.file.view.drive.detail.video;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Guideline;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonLoadingBar2;
import com.milevo.toast.file.view.common.hashtag.viewer.HashTagViewer;

public class VideoViewerFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private VideoViewerFragment target;

  /**
   * Kept so unbind can detach the click listeners from the same two views.
   */
  private View viewLaunchOtherApp;

  private View viewRequestEncoding;

  /**
   * Must run on the UI thread. Each findRequired call throws if the id is missing from source or
   * the view has the wrong type, and its string argument names the field or method for that error
   * message.
   */
  @UiThread
  public VideoViewerFragment_ViewBinding(final VideoViewerFragment target, View source) {
    this.target = target;

    // Reused temporary for the two views that carry both a field and a click handler.
    View view;
    target.viewerLayout = Utils.findRequiredView(source, R.id.viewer_layout, "field 'viewerLayout'");
    target.textView = Utils.findRequiredViewAsType(source, R.id.file_viewer_textview, "field 'textView'", TextView.class);
    target.textIconImageView = Utils.findRequiredViewAsType(source, R.id.file_viewer_textview_icon, "field 'textIconImageView'", ImageView.class);
    target.fileIconImageView = Utils.findRequiredViewAsType(source, R.id.file_viewer_normal_icon, "field 'fileIconImageView'", ImageView.class);
    // Looked up as a plain View and then cast to Button, so one lookup serves both the field and
    // the listener.
    view = Utils.findRequiredView(source, R.id.file_viewer_launch_other_app, "field 'launchOtherAppBtn' and method 'clickLaunchApp'");
    target.launchOtherAppBtn = Utils.castView(view, R.id.file_viewer_launch_other_app, "field 'launchOtherAppBtn'", Button.class);
    viewLaunchOtherApp = view;
    // DebouncingOnClickListener drops further clicks until the main thread re-enables them, so a
    // quick burst of taps calls clickLaunchApp only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickLaunchApp();
      }
    });
    target.shareFileIconBgView = Utils.findRequiredView(source, R.id.share_file_viewer_icon_bg, "field 'shareFileIconBgView'");
    target.fileIconBgView = Utils.findRequiredView(source, R.id.file_viewer_icon_bg, "field 'fileIconBgView'");
    target.centerGuideline = Utils.findRequiredViewAsType(source, R.id.center_guide, "field 'centerGuideline'", Guideline.class);
    target.hashTagViewer = Utils.findRequiredViewAsType(source, R.id.hash_tag_viewer, "field 'hashTagViewer'", HashTagViewer.class);
    target.detailTextView = Utils.findRequiredViewAsType(source, R.id.file_viewer_detail_textview, "field 'detailTextView'", TextView.class);
    // Same pattern as the launch button: one lookup gives the Button field and the view that gets
    // the clickRequestEncooding listener.
    view = Utils.findRequiredView(source, R.id.request_encoding_btn, "field 'requestEncodingBtn' and method 'clickRequestEncooding'");
    target.requestEncodingBtn = Utils.castView(view, R.id.request_encoding_btn, "field 'requestEncodingBtn'", Button.class);
    viewRequestEncoding = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickRequestEncooding();
      }
    });
    target.videoReadyLoadingBar = Utils.findRequiredViewAsType(source, R.id.video_ready_loading_bar, "field 'videoReadyLoadingBar'", CommonLoadingBar2.class);
    target.thumbCoverImageView = Utils.findRequiredViewAsType(source, R.id.file_viewer_thumb_cover, "field 'thumbCoverImageView'", ImageView.class);
    target.thumbImageView = Utils.findRequiredViewAsType(source, R.id.file_viewer_thumb, "field 'thumbImageView'", ImageView.class);
  }

  /**
   * A second call throws IllegalStateException because target is already null. Afterwards the
   * fragment holds no references to the bound views.
   */
  @Override
  @CallSuper
  public void unbind() {
    VideoViewerFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields, so a repeated call fails at the check above and does not run the
    // clearing twice.
    this.target = null;

    target.viewerLayout = null;
    target.textView = null;
    target.textIconImageView = null;
    target.fileIconImageView = null;
    target.launchOtherAppBtn = null;
    target.shareFileIconBgView = null;
    target.fileIconBgView = null;
    target.centerGuideline = null;
    target.hashTagViewer = null;
    target.detailTextView = null;
    target.requestEncodingBtn = null;
    target.videoReadyLoadingBar = null;
    target.thumbCoverImageView = null;
    target.thumbImageView = null;

    // The listeners are removed because each one captured the fragment; left in place, they would
    // keep it reachable from the views.
    viewLaunchOtherApp.setOnClickListener(null);
    viewLaunchOtherApp = null;
    viewRequestEncoding.setOnClickListener(null);
    viewRequestEncoding = null;
  }
}
