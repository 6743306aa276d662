/*
 * Binds the product change history dialog layout to a holder with nine named children, among them
 * a loading bar, the next product and payment texts, and the OK and close buttons. inflate creates
 * the tree from the layout resource, and bind resolves every child by id, in the fixed order
 * shown, before constructing the holder. Any absent child makes bind throw instead of returning a
 * partly filled holder, so every public field of a returned instance is non-null. getRoot returns
 * the ConstraintLayout that bind was given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonLoadingBar;

public final class DialogProductChangeHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout changeInfoLayout;

  @NonNull
  public final CommonLoadingBar commonLoadingBar;

  /**
   * line is typed as a plain View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View line;

  @NonNull
  public final TextView messageTextview;

  @NonNull
  public final TextView nextPaymentAmount;

  @NonNull
  public final TextView nextProductName;

  @NonNull
  public final Button okButton;

  @NonNull
  public final TextView titleTextview;

  @NonNull
  public final ImageButton topCloseButton;

  /**
   * The constructor is private, so bind is the only way to obtain an instance, and it calls the
   * constructor only after all nine lookups succeed.
   */
  private DialogProductChangeHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout changeInfoLayout, @NonNull CommonLoadingBar commonLoadingBar,
      @NonNull View line, @NonNull TextView messageTextview,
      @NonNull TextView nextPaymentAmount, @NonNull TextView nextProductName,
      @NonNull Button okButton, @NonNull TextView titleTextview,
      @NonNull ImageButton topCloseButton) {
    this.rootView = rootView;
    this.changeInfoLayout = changeInfoLayout;
    this.commonLoadingBar = commonLoadingBar;
    this.line = line;
    this.messageTextview = messageTextview;
    this.nextPaymentAmount = nextPaymentAmount;
    this.nextProductName = nextProductName;
    this.okButton = okButton;
    this.titleTextview = titleTextview;
    this.topCloseButton = topCloseButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProductChangeHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_product_change_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProductChangeHistoryBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block.
    int id;
    // Code after this labeled block runs only through a break. A complete lookup returns from
    // inside the block, so the throw below is reached only when a child is absent.
    missingId: {
      id = R.id.change_info_layout;
      LinearLayout changeInfoLayout = rootView.findViewById(id);
      if (changeInfoLayout == null) {
        break missingId;
      }

      id = R.id.common_loading_bar;
      // findViewById is generic, so a view with this id but of another class fails at this
      // assignment with ClassCastException rather than reaching the null check.
      CommonLoadingBar commonLoadingBar = rootView.findViewById(id);
      if (commonLoadingBar == null) {
        break missingId;
      }

      id = R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      id = R.id.message_textview;
      TextView messageTextview = rootView.findViewById(id);
      if (messageTextview == null) {
        break missingId;
      }

      id = R.id.next_payment_amount;
      TextView nextPaymentAmount = rootView.findViewById(id);
      if (nextPaymentAmount == null) {
        break missingId;
      }

      id = R.id.next_product_name;
      TextView nextProductName = rootView.findViewById(id);
      if (nextProductName == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.title_textview;
      TextView titleTextview = rootView.findViewById(id);
      if (titleTextview == null) {
        break missingId;
      }

      id = R.id.top_close_button;
      ImageButton topCloseButton = rootView.findViewById(id);
      if (topCloseButton == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws after all lookups have passed.
      return new DialogProductChangeHistoryBinding((ConstraintLayout) rootView, changeInfoLayout,
          commonLoadingBar, line, messageTextview, nextPaymentAmount, nextProductName, okButton,
          titleTextview, topCloseButton);
    }
    // Example: if the first four children are found but next_payment_amount is absent, id still
    // equals that id, and the exception names it without checking the remaining four.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
