/*
 * Holds typed references to the views of a count panel: a root ConstraintLayout, three count text
 * views with three matching label text views, a view named line2, and minus and plus buttons. The
 * static bind method looks up each view by id under a root that is already inflated. Only when
 * every lookup succeeds does it call the private constructor, so every public field is non-null
 * once an instance exists. Callers must inflate the layout themselves and pass its root to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

public final class CountPanelBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot. bind stores the same view it searched, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView basicCountText;

  @NonNull
  public final TextView connectableCountText;

  @NonNull
  public final TextView extraCountText;

  @NonNull
  public final TextView labelBasicCount;

  @NonNull
  public final TextView labelConnectableCount;

  @NonNull
  public final TextView labelExtraCount;

  @NonNull
  public final View line2;

  @NonNull
  public final Button minusButton;

  @NonNull
  public final Button plusButton;

  private CountPanelBinding(@NonNull ConstraintLayout rootView, @NonNull TextView basicCountText,
      @NonNull TextView connectableCountText, @NonNull TextView extraCountText,
      @NonNull TextView labelBasicCount, @NonNull TextView labelConnectableCount,
      @NonNull TextView labelExtraCount, @NonNull View line2, @NonNull Button minusButton,
      @NonNull Button plusButton) {
    this.rootView = rootView;
    this.basicCountText = basicCountText;
    this.connectableCountText = connectableCountText;
    this.extraCountText = extraCountText;
    this.labelBasicCount = labelBasicCount;
    this.labelConnectableCount = labelConnectableCount;
    this.labelExtraCount = labelExtraCount;
    this.line2 = line2;
    this.minusButton = minusButton;
    this.plusButton = plusButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountPanelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its id in the shared id variable, so a break leaves the id of the
    // first missing view for the error below. Views are checked in the listed order: if both
    // basic_count_text and plus_button are absent, only basic_count_text is reported.
    missingId: {
      id = R.id.basic_count_text;
      TextView basicCountText = rootView.findViewById(id);
      if (basicCountText == null) {
        break missingId;
      }

      id = R.id.connectable_count_text;
      TextView connectableCountText = rootView.findViewById(id);
      if (connectableCountText == null) {
        break missingId;
      }

      id = R.id.extra_count_text;
      TextView extraCountText = rootView.findViewById(id);
      if (extraCountText == null) {
        break missingId;
      }

      id = R.id.label_basic_count;
      TextView labelBasicCount = rootView.findViewById(id);
      if (labelBasicCount == null) {
        break missingId;
      }

      id = R.id.label_connectable_count;
      TextView labelConnectableCount = rootView.findViewById(id);
      if (labelConnectableCount == null) {
        break missingId;
      }

      id = R.id.label_extra_count;
      TextView labelExtraCount = rootView.findViewById(id);
      if (labelExtraCount == null) {
        break missingId;
      }

      id = R.id.line_2;
      View line2 = rootView.findViewById(id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.minus_button;
      Button minusButton = rootView.findViewById(id);
      if (minusButton == null) {
        break missingId;
      }

      id = R.id.plus_button;
      Button plusButton = rootView.findViewById(id);
      if (plusButton == null) {
        break missingId;
      }

      // The cast runs only after all nine lookups succeed. A root that is not a ConstraintLayout
      // throws ClassCastException here, not the missing-view exception.
      return new CountPanelBinding((ConstraintLayout) rootView, basicCountText,
          connectableCountText, extraCountText, labelBasicCount, labelConnectableCount,
          labelExtraCount, line2, minusButton, plusButton);
    }
    // Reached only through a break. getResourceName turns the integer id into its full resource
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
