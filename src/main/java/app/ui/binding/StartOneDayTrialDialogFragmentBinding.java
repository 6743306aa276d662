/*
 * Binds the one-day trial dialog layout to a holder for its image, three labels, divider line and
 * OK button. The file imports the AndroidX preference R class as R, so the image id comes from
 * that class while the layout and the other ids use the app's fully qualified R. inflate creates
 * the tree and calls bind, which resolves all six children before building the holder, or throws
 * naming the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.R;
import androidx.viewbinding.ViewBinding;

public final class StartOneDayTrialDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label2;

  @NonNull
  public final TextView label3;

  @NonNull
  public final View line;

  @NonNull
  public final Button okButton;

  private StartOneDayTrialDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView image, @NonNull TextView label1, @NonNull TextView label2,
      @NonNull TextView label3, @NonNull View line, @NonNull Button okButton) {
    this.rootView = rootView;
    this.image = image;
    this.label1 = label1;
    this.label2 = label2;
    this.label3 = label3;
    this.line = line;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartOneDayTrialDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The app's R is written in full here because the plain R name refers to the preference
    // library's class.
    View root = inflater.inflate(com.milevo.toast.file.R.layout.start_one_day_trial_dialog_fragment, parent, false);
    if (attachToParent) {
      // Reached only with attachToParent true, which requires parent to be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartOneDayTrialDialogFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block.
    int id;
    missingId: {
      // Because of the import, this R is the preference library's class, so the image view must
      // carry that id for the lookup to succeed.
      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      // From here on, every id comes from the app's own R class.
      id = com.milevo.toast.file.R.id.label1;
      TextView label1 = rootView.findViewById(id);
      if (label1 == null) {
        break missingId;
      }

      id = com.milevo.toast.file.R.id.label2;
      TextView label2 = rootView.findViewById(id);
      if (label2 == null) {
        break missingId;
      }

      id = com.milevo.toast.file.R.id.label3;
      TextView label3 = rootView.findViewById(id);
      if (label3 == null) {
        break missingId;
      }

      id = com.milevo.toast.file.R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      id = com.milevo.toast.file.R.id.ok_button;
      Button okButton = rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new StartOneDayTrialDialogFragmentBinding((ConstraintLayout) rootView, image, label1,
          label2, label3, line, okButton);
    }
    // Example: if image and label1 are found but label2 is not, the message names label2, and
    // label3, line and ok_button are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
