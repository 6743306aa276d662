/*
 * Fills the contract-detail card and the product-change guide label of the product-info screen
 * from either a server Contract or a Google Play SkuDetails2. The public bind(Contract) decides
 * whether the card is shown at all and only then calls the private bindContract to fill its text.
 * bindGooglePlayContract fills the same card views from SkuDetails2 values instead. All views come
 * from one ProductInfoActivityBinding, so these methods share and overwrite the same widgets.
 */
package com.milevo.toast.file.view.setting.product.usageinfo.presentation;

import android.text.Html;
import android.view.View;

import app.ui.binding.ContractDetailBinding;
import app.ui.binding.ProductInfoActivityBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.billing.domain.entity.SkuDetails2;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.product.Contract;
import com.milevo.toast.file.model.product.PaymentMethod;
import com.milevo.toast.file.model.product.Transaction;
import com.milevo.toast.file.view.setting.mypage.ProductNoticeHelper;

public class ContractInfoBinder {

    private final ProductInfoActivityBinding binding;
    /**
     * The nested contract-detail binding inside the activity binding; every text and group view
     * this class fills lives here except the change-guide label.
     */
    private final ContractDetailBinding detailBinding;

    public ContractInfoBinder(ProductInfoActivityBinding productInfoActivityBinding) {
        binding = productInfoActivityBinding;
        detailBinding = productInfoActivityBinding.contractInfoBinding;
    }

    /**
     * Relies on its caller for a non-null current payment method, which bind checks before
     * calling; getMethodName would fail otherwise.
     */
    private void bindContract(Contract data) {
        detailBinding.contractProductNameTextView.setText(data.getProductName());

        String startDate = DateTimeFormats.formatDateWithPattern(data.getUsageStartTimestamp(), "yy.MM.dd.");
        String endDate = DateTimeFormats.formatDateWithPattern(data.getUsageEndTimestamp(), "yy.MM.dd.");

        String usagePeriodText = StringUtils.concat(startDate, " ~ ", endDate);
        detailBinding.usagePeriodTextView.setText(usagePeriodText);

        PaymentMethod paymentMethod = data.getCurrentPaymentMethod();
        detailBinding.paymentMethodTextView.setText(paymentMethod.getMethodName());

        // Visibility is set in both branches so that a re-bind with another platform type does not
        // keep the previous contact-row state.
        if ("GOOGLE".equalsIgnoreCase(data.getContractPaymentPlatformType())) {
            detailBinding.phoneNumberGroup.setVisibility(View.GONE);
            detailBinding.emailGroup.setVisibility(View.GONE);
        } else {
            detailBinding.phoneNumberTextView.setText(data.getNotifyMobile());
            detailBinding.emailTextView.setText(data.getNotifyEmail());
            detailBinding.phoneNumberGroup.setVisibility(View.VISIBLE);
            detailBinding.emailGroup.setVisibility(View.VISIBLE);
        }

        Transaction lastTransaction = data.getLastTransaction();
        if (lastTransaction != null) {
            String transactionDate = DateTimeFormats.formatDateWithPattern(
                    lastTransaction.getTransactionTimestamp(), "yy.MM.dd.");
            // The next-payment suffix is appended only for a positive timestamp; for example
            // "23.05.01." plus the next_transition_date string built from "23.06.01.", joined by a
            // space.
            if (data.getNextTransactionTimestamp() > 0L) {
                String nextTransactionDate = DateTimeFormats.formatDateWithPattern(
                        data.getNextTransactionTimestamp(), "yy.MM.dd.");
                transactionDate = StringUtils.concat(transactionDate, " ",
                        AppApplication.appContext.getString(R.string.next_transition_date, nextTransactionDate));
            }

            detailBinding.contractDateTextView.setText(transactionDate);
            String transactionAmount = StringUtils.formatCommaNumber(lastTransaction.getTransactionAmount());
            String priceText = AppApplication.appContext.getString(R.string.price_with_vat, transactionAmount);
            // The VAT price string is parsed as HTML, so markup in the resource string is rendered
            // rather than shown literally.
            detailBinding.priceTextView.setText(Html.fromHtml(priceText));
        }
    }

    public void bindGooglePlayContract(SkuDetails2 skuDetails2) {

        // A null SKU or SKU id leaves every view untouched, so whatever an earlier bind wrote
        // stays on screen.
        if (skuDetails2 == null || skuDetails2.getSkuId() == null) {
            return;
        }

        detailBinding.contractProductNameTextView.setText(skuDetails2.getDescription());

        String startDate = DateTimeFormats.formatDateWithPattern(skuDetails2.getPriceMicros(), "yy.MM.dd.");
        String endDate = DateTimeFormats.formatDateWithPattern(skuDetails2.getIntroductoryPriceMicros(), "yy.MM.dd.");

        String usagePeriodText = StringUtils.concat(startDate, " ~ ", endDate);
        detailBinding.usagePeriodTextView.setText(usagePeriodText);

        // The payment method is a fixed Google Play label rather than a value from the SKU.
        detailBinding.paymentMethodTextView.setText(R.string.label_google_play);

        String priceText = AppApplication.appContext.getString(R.string.price_with_vat, skuDetails2.getBillingPeriod());
        detailBinding.priceTextView.setText(Html.fromHtml(priceText));

        if (skuDetails2.isAutoRenewing()) {
            String transactionDate = DateTimeFormats.formatDateWithPattern(skuDetails2.getFreeTrialMillis(), "yy.MM.dd.");
            startDate = StringUtils.concat(startDate, " ",
                    AppApplication.appContext.getString(R.string.next_transition_date, transactionDate));
        }

        // When auto-renewing, the start-date text gets the next_transition_date suffix; otherwise
        // the plain start date is shown.
        detailBinding.contractDateTextView.setText(startDate);
        detailBinding.phoneNumberGroup.setVisibility(View.GONE);
        detailBinding.emailGroup.setVisibility(View.GONE);
    }

    public void bind(Contract data) {
        if (data == null) {
            return;
        }

        PaymentMethod paymentMethod = data.getCurrentPaymentMethod();
        // Usage counts as ended only when an end timestamp is set and DateTimeFormats.daysAgo
        // reports it as more than zero days in the past; a zero timestamp never hides the card.
        boolean isUsageTerminated = data.getUsageEndTimestamp() > 0L
                && DateTimeFormats.daysAgo(data.getUsageEndTimestamp()) > 0;
        boolean shouldBeHidden = paymentMethod == null || isUsageTerminated;
        // Hiding here also keeps bindContract from running without a payment method.
        if (shouldBeHidden) {
            detailBinding.getRoot().setVisibility(View.GONE);
        } else {
            bindContract(data);
            detailBinding.getRoot().setVisibility(View.VISIBLE);
        }

        // The guide label is evaluated on every call, even when the card is hidden: it shows only
        // when switching is not restricted and the contract is not purchasable.
        boolean isSwitchRestricted = ProductNoticeHelper.isSwitchRestricted(data);
        boolean isNotPurchasable = !isSwitchRestricted && !data.isPurchasable();
        ViewUtils.setVisible(binding.labelProductChangeGuide, isNotPurchasable);
    }
}
