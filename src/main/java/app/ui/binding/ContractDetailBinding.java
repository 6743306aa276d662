/*
 * Looks up the views of a layout whose root is a LinearLayout and keeps them in final fields, so
 * screen code can read them without calling findViewById again. Instances come only from the
 * static bind, which goes through the private constructor. bind either returns an object with
 * every field set or throws, naming the first view id it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

/**
 * Every public field is final and set once, so a binding keeps the views found at bind time and
 * never looks them up again.
 */
public final class ContractDetailBinding implements ViewBinding {
  /**
   * Kept private and typed as LinearLayout; it is the same view that was passed to bind, after a
   * cast, and getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contractDateTextView;

  @NonNull
  public final TextView contractProductNameTextView;

  /**
   * A ConstraintLayout Group applies its visibility to the views it references, so changing this
   * one view's visibility shows or hides all of those views together.
   */
  @NonNull
  public final Group emailGroup;

  @NonNull
  public final TextView emailTextView;

  /**
   * A Guideline is a positioning helper that is not drawn; it is still required here, so a layout
   * without it also makes bind fail.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView header;

  @NonNull
  public final TextView labelContractDate;

  @NonNull
  public final TextView labelEmailInfo;

  @NonNull
  public final TextView labelMobileInfo;

  @NonNull
  public final TextView labelPaymentMethod;

  @NonNull
  public final TextView labelPrice;

  @NonNull
  public final TextView labelProductName;

  @NonNull
  public final TextView labelUsagePeriod;

  @NonNull
  public final TextView paymentMethodTextView;

  @NonNull
  public final Group phoneNumberGroup;

  @NonNull
  public final TextView phoneNumberTextView;

  @NonNull
  public final TextView priceTextView;

  @NonNull
  public final TextView usagePeriodTextView;

  /**
   * Private, so an instance exists only through bind, which has already checked every argument for
   * null; the constructor only stores the references and checks nothing itself.
   */
  private ContractDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contractDateTextView, @NonNull TextView contractProductNameTextView,
      @NonNull Group emailGroup, @NonNull TextView emailTextView, @NonNull Guideline guideline,
      @NonNull TextView header, @NonNull TextView labelContractDate,
      @NonNull TextView labelEmailInfo, @NonNull TextView labelMobileInfo,
      @NonNull TextView labelPaymentMethod, @NonNull TextView labelPrice,
      @NonNull TextView labelProductName, @NonNull TextView labelUsagePeriod,
      @NonNull TextView paymentMethodTextView, @NonNull Group phoneNumberGroup,
      @NonNull TextView phoneNumberTextView, @NonNull TextView priceTextView,
      @NonNull TextView usagePeriodTextView) {
    this.rootView = rootView;
    this.contractDateTextView = contractDateTextView;
    this.contractProductNameTextView = contractProductNameTextView;
    this.emailGroup = emailGroup;
    this.emailTextView = emailTextView;
    this.guideline = guideline;
    this.header = header;
    this.labelContractDate = labelContractDate;
    this.labelEmailInfo = labelEmailInfo;
    this.labelMobileInfo = labelMobileInfo;
    this.labelPaymentMethod = labelPaymentMethod;
    this.labelPrice = labelPrice;
    this.labelProductName = labelProductName;
    this.labelUsagePeriod = labelUsagePeriod;
    this.paymentMethodTextView = paymentMethodTextView;
    this.phoneNumberGroup = phoneNumberGroup;
    this.phoneNumberTextView = phoneNumberTextView;
    this.priceTextView = priceTextView;
    this.usagePeriodTextView = usagePeriodTextView;
  }

  /**
   * Overrides the ViewBinding method with the narrower LinearLayout return type, so callers need
   * no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Searches rootView and everything below it for each id, in a fixed order, and stops at the
   * first lookup that returns null. The view passed in must itself be a LinearLayout, because the
   * last step casts it.
   */
  @NonNull
  public static ContractDetailBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // The return inside this labelled block is the only way out on success, so any code after the
    // block runs only after a break, with id still holding the id that failed.
    missingId: {
      // The lookup order decides what gets reported when several views are absent: if both this
      // view and price_textview are missing, only contract_date_textview is named, because it is
      // checked first.
      id = R.id.contract_date_textview;
      TextView contractDateTextView = rootView.findViewById(id);
      if (contractDateTextView == null) {
        break missingId;
      }

      id = R.id.contract_product_name_textview;
      TextView contractProductNameTextView = rootView.findViewById(id);
      if (contractProductNameTextView == null) {
        break missingId;
      }

      id = R.id.email_group;
      Group emailGroup = rootView.findViewById(id);
      if (emailGroup == null) {
        break missingId;
      }

      id = R.id.email_textview;
      TextView emailTextView = rootView.findViewById(id);
      if (emailTextView == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.label_contract_date;
      TextView labelContractDate = rootView.findViewById(id);
      if (labelContractDate == null) {
        break missingId;
      }

      id = R.id.label_email_info;
      TextView labelEmailInfo = rootView.findViewById(id);
      if (labelEmailInfo == null) {
        break missingId;
      }

      id = R.id.label_mobile_info;
      TextView labelMobileInfo = rootView.findViewById(id);
      if (labelMobileInfo == null) {
        break missingId;
      }

      id = R.id.label_payment_method;
      TextView labelPaymentMethod = rootView.findViewById(id);
      if (labelPaymentMethod == null) {
        break missingId;
      }

      id = R.id.label_price;
      TextView labelPrice = rootView.findViewById(id);
      if (labelPrice == null) {
        break missingId;
      }

      id = R.id.label_product_name;
      TextView labelProductName = rootView.findViewById(id);
      if (labelProductName == null) {
        break missingId;
      }

      id = R.id.label_usage_period;
      TextView labelUsagePeriod = rootView.findViewById(id);
      if (labelUsagePeriod == null) {
        break missingId;
      }

      id = R.id.payment_method_textview;
      TextView paymentMethodTextView = rootView.findViewById(id);
      if (paymentMethodTextView == null) {
        break missingId;
      }

      id = R.id.phone_number_group;
      Group phoneNumberGroup = rootView.findViewById(id);
      if (phoneNumberGroup == null) {
        break missingId;
      }

      id = R.id.phone_number_textview;
      TextView phoneNumberTextView = rootView.findViewById(id);
      if (phoneNumberTextView == null) {
        break missingId;
      }

      id = R.id.price_textview;
      TextView priceTextView = rootView.findViewById(id);
      if (priceTextView == null) {
        break missingId;
      }

      id = R.id.usage_period_textview;
      TextView usagePeriodTextView = rootView.findViewById(id);
      if (usagePeriodTextView == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; the cast throws ClassCastException if the
      // root is not a LinearLayout, even though every child was found.
      return new ContractDetailBinding((LinearLayout) rootView, contractDateTextView,
          contractProductNameTextView, emailGroup, emailTextView, guideline, header,
          labelContractDate, labelEmailInfo, labelMobileInfo, labelPaymentMethod, labelPrice,
          labelProductName, labelUsagePeriod, paymentMethodTextView, phoneNumberGroup,
          phoneNumberTextView, priceTextView, usagePeriodTextView);
    }
    // getResourceName turns the integer id into its full name of the form package:id/entry, so the
    // message reads, for example, Missing required view with ID: package:id/usage_period_textview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
