/*
 * Binds one ProductUsage row: name and period, last payment, refund, state label and the links to
 * detail and discount info. bind runs four helpers in order, each owning its own views, then shows
 * the payment-method group only for the GOOGLE platform. Clicks on the two info links are
 * subscribed once in the constructor and emit a (view id, view tag) pair to the shared subject;
 * bindActions sets each tag to the bound usage, so a click carries the current row's data.
 */
package com.milevo.toast.file.view.setting.product.usageinfo.presentation;

import android.graphics.Typeface;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ProductUsageItemBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.FormatUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.product.ProductUsage;

import io.reactivex.subjects.PublishSubject;

public class ProductUsageViewHolder extends RecyclerView.ViewHolder {
    private final ProductUsageItemBinding binding;

    public ProductUsageViewHolder(ProductUsageItemBinding productUsageItemBinding,
                                  PublishSubject<Pair<Integer, Object>> actionSubject, ViewGroup clickGroup) {
        super(productUsageItemBinding.getRoot());
        binding = productUsageItemBinding;
        // Subscriptions are made once per holder, not per bind, so a recycled holder reports
        // whatever usage was last stored in the view tags.
        setClickListeners(actionSubject, clickGroup);
    }

    public static ProductUsageViewHolder create(PublishSubject<Pair<Integer, Object>> actionSubject, ViewGroup clickGroup) {
        LayoutInflater inflater = LayoutInflater.from(clickGroup.getContext());
        ProductUsageItemBinding binding = ProductUsageItemBinding.inflate(inflater, clickGroup, false);
        return new ProductUsageViewHolder(binding, actionSubject, clickGroup);
    }

    private void bindDetails(ProductUsage usage) {
        String productName = usage.getProductName();
        String startDate =
                DateTimeFormats.formatDateWithPattern(usage.getUsageStartTimestamp(), "yy.MM.dd.");

        // An end timestamp of zero or less leaves the end date empty, so only the start date fills
        // the name template.
        String endDate = "";
        long endTimestamp = usage.getUsageEndTimestamp();
        if (endTimestamp > 0) {
            endDate = DateTimeFormats.formatDateWithPattern(endTimestamp, "yy.MM.dd.");
        }
        String productNameText = AppApplication.appContext.getString(R.string.product_name_with_date, productName, startDate, endDate);
        binding.productNameTextview.setText(Html.fromHtml(productNameText));

        // The transaction timestamp is unboxed here, so it must be non-null; the price row is
        // shown only for a positive value.
        long transactionDate = usage.getTransactionTimestamp();
        if (transactionDate > 0) {
            String transactionAmount = StringUtils.formatCommaNumber(usage.getTransactionAmount());
            binding.priceTextview.setText(AppApplication.appContext.getString(R.string.price, transactionAmount));
            String formattedDate = DateTimeFormats.formatDateWithPattern(usage.getTransactionTimestamp().longValue(), "yy.MM.dd.");
            // Example: a payment on "23.05.01." shows "(23.05.01.)" under the price.
            String priceDetailText = String.format("(%s)", formattedDate);
            binding.priceDetailTextview.setText(priceDetailText);
            binding.priceGroup.setVisibility(View.VISIBLE);
        } else {
            binding.priceGroup.setVisibility(View.GONE);
        }

        // The refund row is keyed on the cancel-request time, not on the refund id.
        long refundTimestamp = usage.getCancelRequestTimestamp();
        if (refundTimestamp > 0) {
            String refundAmountText = StringUtils.formatCommaNumber(usage.getRefundAmount());
            String refundDate = DateTimeFormats.formatDateWithPattern(usage.getCancelRequestTimestamp(),
                    "yy.MM.dd.");
            String refundText = AppApplication.appContext.getString(R.string.price_with_date, refundAmountText, refundDate);
            binding.refundAmountTextview.setText(Html.fromHtml(refundText));
            binding.refundAmountGroup.setVisibility(View.VISIBLE);
        } else {
            binding.refundAmountGroup.setVisibility(View.GONE);
        }
    }

    private void bindActions(ProductUsage usage) {
        long refundTimestamp = usage.getCancelRequestTimestamp();
        String finalProductId = usage.getFinalProductChangeApplyId();
        String finalPaymentMethodId = usage.getFinalPaymentMethodChangeId();
        String refundmentId = usage.getRefundmentId();
        Long discountPriceId = usage.getDiscountPrice();

        // Any product or payment-method change id counts as a change event, and either a
        // cancel-request time or a refund id counts as a refund event.
        boolean hasChangeEvents = finalProductId != null || finalPaymentMethodId != null;
        boolean hasRefundEvents = refundTimestamp > 0 || refundmentId != null;
        boolean hasDiscountInfo = discountPriceId != null;

        if (hasDiscountInfo) {
            // The tag is written only when the link is shown; a hidden link keeps an older tag but
            // cannot be clicked.
            binding.discountInfoTextview.setTag(usage);
        }
        ViewUtils.setVisible(binding.discountInfoTextview, hasDiscountInfo);

        if (hasChangeEvents || hasRefundEvents) {
            // A refund id takes precedence, so a row with both a change and a refund shows the
            // refund label.
            int labelResId = (refundmentId != null) ?
                    R.string.label_product_refund_info : R.string.label_product_change_info;
            binding.detailInfoTextview.setText(labelResId);
            binding.detailInfoTextview.setTag(usage);
        }
        ViewUtils.setVisible(binding.detailInfoTextview, hasChangeEvents || hasRefundEvents);

        // The shared header shows when at least one of the two links is visible.
        ViewUtils.setVisible(binding.labelDetailInfo, hasChangeEvents || hasRefundEvents || hasDiscountInfo);
    }

    private void bindState(ProductUsage usage) {
        // True only for status USING, which gets the in-use label; other statuses get the ended
        // label without a refund id, or refund completed with one.
        boolean isUnsubscribed = "USING".equals(usage.getUsageStatus());
        boolean isNotRefunded = false;
        if (usage.getRefundmentId() == null) {
            isNotRefunded = true;
        }
        // The product id must be non-null; only ids starting with C-WS can show the detail
        // message.
        boolean isCwsProduct = usage.getProductId().startsWith("C-WS");

        if (isUnsubscribed) {
            binding.usageStateTextview.setText(R.string.label_product_state_using);
        } else if (isNotRefunded) {
            binding.usageStateTextview.setText(R.string.label_product_state_end);
        } else {
            binding.usageStateTextview.setText(R.string.label_product_state_refund_completed);
        }

        @StringRes
        int stateMessageResId = getStateMessageRes(usage);

        if (!isCwsProduct || stateMessageResId == -1) {
            binding.usageStateDetailTextview.setVisibility(View.GONE);
        } else {
            binding.usageStateDetailTextview.setText(stateMessageResId);
            binding.usageStateDetailTextview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns -1 when there is nothing to show. The status must be non-null: USE_END always gives
     * -1; otherwise a refund request for which FormatUtils.isWithinWeek holds against the start
     * time gives refunded, then a product change id gives changed.
     */
    @StringRes
    private int getStateMessageRes(ProductUsage usage) {
        if (usage.getUsageStatus().equals("USE_END")) {
            return -1;
        }
        long startUsageTime = usage.getUsageStartTimestamp();
        long refundRequestTime = usage.getCancelRequestTimestamp();
        String changeProductId = usage.getFinalProductChangeApplyId();

        if (refundRequestTime > 0 && FormatUtils.isWithinWeek(startUsageTime, refundRequestTime)) {
            return R.string.label_product_detail_refunded;
        }
        if (changeProductId != null) {
            return R.string.label_product_detail_changed;
        }
        return -1;
    }

    private void setClickListeners(PublishSubject<Pair<Integer, Object>> actionSubject, ViewGroup clickGroup) {
        RxViews.clicksInGroup(binding.detailInfoTextview, clickGroup)
                .subscribe(view -> actionSubject.onNext(new Pair<>(view.getId(), view.getTag())));
        RxViews.clicksInGroup(binding.discountInfoTextview, clickGroup)
                .subscribe(view -> actionSubject.onNext(new Pair<>(view.getId(), view.getTag())));
    }

    /**
     * Only USING rows get a bold price and an enabled root view; all others are plain and
     * disabled.
     */
    private void bindTypeface(ProductUsage usage) {
        boolean isActive = "USING".equals(usage.getUsageStatus());
        Typeface typeface = isActive ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;

        binding.priceTextview.setTypeface(typeface);
        binding.getRoot().setEnabled(isActive);
    }

    /**
     * Null usages are skipped, so the holder keeps the previous row's content.
     */
    public void bind(ProductUsage usage) {
        if (usage == null) {
            return;
        }
        bindTypeface(usage);
        bindDetails(usage);
        bindState(usage);
        bindActions(usage);

        if ("GOOGLE".equalsIgnoreCase(usage.getContractPaymentPlatformType())) {
            binding.paymentMethodGroup.setVisibility(View.VISIBLE);
        } else {
            binding.paymentMethodGroup.setVisibility(View.GONE);
        }
    }
}
