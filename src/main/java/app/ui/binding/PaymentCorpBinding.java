/*
 * Finds the views of a ConstraintLayout-rooted block and keeps them in final fields.
 * SelectConnectProductBinding and SelectStorageProductBinding each call its bind with the view
 * they found under payment_corp_binding. bind either returns an object with every field set or
 * throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

/**
 * Binding for the payment_corp_binding include used on both product screens. line_1 here and in
 * ConnectProductInfoBinding do not clash, because each bind searches only its own root.
 */
public final class PaymentCorpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView corpName;

  @NonNull
  public final TextView csNumber;

  /**
   * Typed as plain View, so any view class carrying id line_1 satisfies the lookup; the same holds
   * for line2.
   */
  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final TextView registeredNumber;

  @NonNull
  public final TextView termsLink;

  private PaymentCorpBinding(@NonNull ConstraintLayout rootView, @NonNull TextView address,
      @NonNull TextView corpName, @NonNull TextView csNumber, @NonNull View line1,
      @NonNull View line2, @NonNull TextView registeredNumber, @NonNull TextView termsLink) {
    this.rootView = rootView;
    this.address = address;
    this.corpName = corpName;
    this.csNumber = csNumber;
    this.line1 = line1;
    this.line2 = line2;
    this.registeredNumber = registeredNumber;
    this.termsLink = termsLink;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run in the order address, corp_name, cs_number, line_1, line_2, registered_number,
   * terms_link; if corp_name and terms_link are both absent, the break leaves id at corp_name and
   * only corp_name is reported.
   */
  @NonNull
  public static PaymentCorpBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.address;
      TextView address = rootView.findViewById(id);
      if (address == null) {
        break missingId;
      }

      id = R.id.corp_name;
      TextView corpName = rootView.findViewById(id);
      if (corpName == null) {
        break missingId;
      }

      id = R.id.cs_number;
      TextView csNumber = rootView.findViewById(id);
      if (csNumber == null) {
        break missingId;
      }

      id = R.id.line_1;
      View line1 = rootView.findViewById(id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line_2;
      View line2 = rootView.findViewById(id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.registered_number;
      TextView registeredNumber = rootView.findViewById(id);
      if (registeredNumber == null) {
        break missingId;
      }

      id = R.id.terms_link;
      TextView termsLink = rootView.findViewById(id);
      if (termsLink == null) {
        break missingId;
      }

      // The view given to bind must be a ConstraintLayout, or this cast throws ClassCastException
      // after every lookup has already passed.
      return new PaymentCorpBinding((ConstraintLayout) rootView, address, corpName, csNumber,
          line1, line2, registeredNumber, termsLink);
    }
    // The message names the failing id in package:id/entry form, for example Missing required view
    // with ID: package:id/cs_number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
