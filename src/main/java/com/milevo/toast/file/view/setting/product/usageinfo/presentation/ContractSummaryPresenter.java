/*
 * Renders the product summary block of the product-info screen and handles its two buttons. The
 * constructor applies a fixed file-manager layout when the group code maps to FILE_MANAGER and
 * wires the click listeners. bind(Contract) stores the contract and sets group, name, state and
 * button texts. bindUsage then fills the usage rows, using either the storage layout or the
 * connection-count layout. The stored contract is shared state: onPrimaryAction and bindUsage read
 * it, so bind should run before bindUsage and before the detail button is useful. Dialogs are
 * shown through the injected DialogLauncher.
 */
package com.milevo.toast.file.view.setting.product.usageinfo.presentation;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import app.ui.binding.ProductInfoActivityBinding;
import app.ui.binding.ProductInfoBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.product.Contract;
import com.milevo.toast.file.model.product.NextProduct;
import com.milevo.toast.file.model.product.PaymentMethod;
import com.milevo.toast.file.model.service.Usage;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.setting.mypage.ProductNoticeHelper;
import com.milevo.toast.file.view.setting.product.catalog.ProductType;
import com.milevo.toast.file.view.setting.product.info.ProductInfoDialogFragment;

import java.util.List;

public class ContractSummaryPresenter {

    /**
     * Both colours are resolved once, when the class is loaded, from the application context, so
     * AppApplication.appContext must be set before this class is first used.
     */
    @ColorInt
    private static final int warningColor = ContextCompat.getColor(AppApplication.appContext, R.color.password_fail);
    @ColorInt
    private static final int primaryColor = ContextCompat.getColor(AppApplication.appContext, R.color.main_tab);

    private final ProductInfoActivityBinding binding;
    private final ProductInfoBinding summaryBinding;
    private final DialogLauncher dialogLauncher;

    /**
     * Set only by bind; stays null until then, and onPrimaryAction then does nothing.
     */
    private Contract contract;

    /**
     * The group code given here is the one the purchase button uses for its whole lifetime,
     * independent of any contract bound later.
     */
    public ContractSummaryPresenter(ProductInfoActivityBinding activityBinding, String productGroupCode, DialogLauncher launcher) {
        binding = activityBinding;
        summaryBinding = activityBinding.productInfoBinding;

        dialogLauncher = launcher;

        bindFileManagerOnly(productGroupCode);
        setListeners(productGroupCode);
    }

    /**
     * Shows one usage figure for connection-type groups: a coloured used/limit count, a basic
     * count fixed at 2 and the extra count above that.
     */
    private void bindConnectionUsage(
            String productGroupCode,
            String purchaseType,
            List<Usage> usages
    ) {
        summaryBinding.extraProductImageview.setVisibility(View.VISIBLE);

        // drawable resource ids of the product icon
        int iconResId;
        Usage.SupplyType supplyType;

        // productGroupCode must be non-null here; any group other than DRIVE gets the device icon
        // and the device-access supply type.
        if (productGroupCode.equals("DRIVE")) {
            iconResId = 2131231477;
            supplyType = Usage.SupplyType.META_DRIVE_CONNECTION_COUNT;
        } else {
            iconResId = 2131231478;
            supplyType = Usage.SupplyType.DEVICE_ACCESSIBLE_COUNT;
        }

        summaryBinding.extraProductImageview.setImageResource(iconResId);

        Usage targetUsage = null;

        // The first usage whose supply type code matches wins; when none matches, the rows keep
        // their previous text.
        for (Usage usage : usages) {
            if (supplyType.equalTo(usage.getSupplyTypeCode())) {
                targetUsage = usage;
                break;
            }
        }

        if (targetUsage != null) {
            long usageCount = targetUsage.getUsage();
            long limitCount = targetUsage.getLimit();

            // Only usage strictly above the limit is shown in the warning colour; 5 of 5 still
            // uses the primary colour.
            int usageColor = (usageCount > limitCount) ? warningColor : primaryColor;

            String connectionCountText = AppApplication.appContext.getString(R.string.connection_count, usageCount, limitCount);

            // The colour span covers the text before the first slash, so the formatted
            // connection_count string needs to contain a slash for indexOf to give a usable end
            // index.
            int endIndex = connectionCountText.indexOf("/");
            SpannableStringBuilder spannableText = new SpannableStringBuilder(connectionCountText);
            spannableText.setSpan(new ForegroundColorSpan(usageColor), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            summaryBinding.productInfo1.setText(spannableText);

            summaryBinding.productInfoLeft2.setText(R.string.label_basic_connection_count);
            String basicCountText = AppApplication.appContext.getString(R.string.label_count, 2L);
            summaryBinding.productInfoRight2.setText(basicCountText);

            summaryBinding.productInfoLeft3.setText(R.string.label_extra_item);
            // Extra count is the limit minus the basic 2: a limit of 5 gives "3" through
            // label_count, and a limit of 2 or less gives label_none.
            long extraCount = limitCount - 2L;
            String extraItemText;
            if (extraCount <= 0L) {
                extraItemText = AppApplication.appContext.getString(R.string.label_none);
            } else {
                extraItemText = AppApplication.appContext.getString(R.string.label_count, extraCount);
            }

            // For EVENT purchases the extra count moves to the event info row and the extra item
            // row reads none; the event group is shown only in this case.
            boolean isEventProduct = StringUtils.equalsNonNull(purchaseType, "EVENT");
            if (isEventProduct) {
                summaryBinding.eventInfoTextview.setText(extraItemText);
                summaryBinding.productInfoRight3.setText(R.string.label_none);
            } else {
                summaryBinding.productInfoRight3.setText(extraItemText);
            }

            ViewUtils.setVisible(summaryBinding.eventInfoGroup, isEventProduct);
        }
    }

    /**
     * Collects the storage, user-share-create and user-share-invite usages in one pass, then fills
     * the progress view and the three rows from whichever were found.
     */
    private void bindStorageUsage(List<Usage> usages) {
        summaryBinding.extraProductImageview.setVisibility(View.GONE);

        Usage storageUsage = null;
        Usage userShareCreate = null;
        Usage userShareInv = null;

        for (Usage usage : usages) {
            String supplyTypeCode = usage.getSupplyTypeCode();

            if (Usage.SupplyType.STORAGE.equalTo(supplyTypeCode)) {
                storageUsage = usage;
            } else if (Usage.SupplyType.SHARE_TYPE_USER_CREATE_COUNT.equalTo(supplyTypeCode)) {
                userShareCreate = usage;
            } else if (Usage.SupplyType.SHARE_TYPE_USER_INV_COUNT.equalTo(supplyTypeCode)) {
                userShareInv = usage;
            }

            // 이제 모든 데이터가 버킷에 모였으므로 만약 모두 찾았다면, 루프 바로 탈출
            if (storageUsage != null && userShareCreate != null && userShareInv != null) {
                break;
            }
        }

        // 스토리지 사용량 파싱
        if (storageUsage != null) {
            long usedStorage = storageUsage.getUsage();
            long maxStorage = storageUsage.getLimit();

            String limitText = StringUtils.formatFileSize(maxStorage);
            String usageText = StringUtils.formatFileSizeOrDefault(usedStorage, "0KB");

            // The progress background and colours are set on every call because this view may
            // still hold the over-limit styling from an earlier bind.
            summaryBinding.usageProgressView.setActivated(true);
            summaryBinding.usageProgressView.setVisibility(View.VISIBLE);
            summaryBinding.usageProgressView.setProgress(maxStorage, usedStorage);
            summaryBinding.usageProgressView.setProgressBgColor(ContextCompat.getColor(AppApplication.appContext, R.color.c3));

            String resultText;

            // Over limit shows a fixed over-limit label at 11sp in the warning colour; otherwise
            // the rounded percentage is shown at 15sp in the primary colour.
            if (usedStorage > maxStorage) {
                summaryBinding.usageProgressView.setProgressColor(warningColor);
                summaryBinding.storageUsagePercentTextview.setText(R.string.label_storage_over_limit);
                summaryBinding.storageUsagePercentTextview.setTextColor(warningColor);
                summaryBinding.storageUsagePercentTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                resultText = AppApplication.appContext.getString(R.string.storage_usage_over_limit, usageText, limitText);
            } else {
                // Example: 512 used of 1024 gives 50; with both values 0, 0f/0f is NaN and
                // Math.round returns 0, so an empty zero-limit storage reads 0%.
                int usagePercent = Math.round((usedStorage * 100f) / (float) maxStorage);
                summaryBinding.usageProgressView.setProgressColor(primaryColor);
                summaryBinding.storageUsagePercentTextview
                        .setText(StringUtils.concat(String.valueOf(usagePercent), "%"));
                summaryBinding.storageUsagePercentTextview.setTextColor(primaryColor);
                summaryBinding.storageUsagePercentTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                resultText = AppApplication.appContext.getString(R.string.storage_usage, usagePercent, usageText, limitText);
            }

            summaryBinding.productInfo1.setText(Html.fromHtml(resultText));
        }

        // 유저 공유 생성(user_share) 사용량 파싱
        if (userShareCreate != null) {
            summaryBinding.productInfoLeft2.setText(R.string.label_user_share_count);
            long shareUsageCount = userShareCreate.getUsage();
            long shareLimitCount = userShareCreate.getLimit();
            String shareUsageText = AppApplication.appContext.getString(R.string.user_share_count, shareUsageCount, shareLimitCount);

            // As with the connection count, only the part before the slash is coloured, and the
            // user_share_count string needs a slash for this to work.
            int endIndex = shareUsageText.indexOf("/");
            int usageColor = shareUsageCount > shareLimitCount ? warningColor : primaryColor;
            SpannableStringBuilder spannableText = new SpannableStringBuilder(shareUsageText);
            spannableText.setSpan(new ForegroundColorSpan(usageColor), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            summaryBinding.productInfoRight2.setText(spannableText);
        }

        // 유저 공유 초대(user_share_inv) 사용량 파싱
        if (userShareInv != null) {
            summaryBinding.productInfoLeft3.setText(R.string.label_user_share_invite_limit_count);
            // Only the invite limit is shown; the invite usage count is not read.
            long shareInvNoLimitCount = userShareInv.getLimit();
            String shareInvText =
                    AppApplication.appContext.getString(R.string.user_share_invite_limit_count, shareInvNoLimitCount);
            summaryBinding.productInfoRight3.setText(Html.fromHtml(shareInvText));
        }
    }

    private Context getContext() {
        return summaryBinding.getRoot().getContext();
    }

    /**
     * Maps STORAGE, DRIVE and DEVICE to a ProductType; any other code, or a context that is not a
     * BaseAppCompatActivity, makes this a no-op.
     */
    private void openProductScreen(String productGroupCode) {
        if (productGroupCode == null) {
            return;
        }

        ProductType productType = null;
        // 제품 그룹별로 구독 중인 제품 구분 처리
        if ("STORAGE".equals(productGroupCode)) {
            productType = ProductType.STORAGE;
        } else if ("DRIVE".equals(productGroupCode)) {
            productType = ProductType.DRIVE;
        } else if ("DEVICE".equals(productGroupCode)) {
            productType = ProductType.DEVICE;
        }

        if (productType != null && getContext() instanceof BaseAppCompatActivity) {
            ProductNoticeHelper.tryChangeProduct((BaseAppCompatActivity) getContext(), productType);
        }
    }

    /**
     * The purchase button uses the constructor's group code and logs a MYPAGE event, while the
     * change button goes through the bound contract and logs a CHANGE event.
     */
    private void setListeners(String productGroupCode) {
        TouchEffectUtils.applyPressEffect(binding.purchaseProductButton);
        binding.purchaseProductButton.setOnClickListener(view -> {
            onChangeClick(productGroupCode, view);
        });
        summaryBinding.changeProductButton.setOnClickListener(this::onDetailClick);
    }

    private void onChangeClick(String productGroupCode, View view) {
        openProductScreen(productGroupCode);
        logMypageEvent(productGroupCode);
    }

    private void onDetailClick(View view) {
        onPrimaryAction();
    }

    /**
     * Logs nothing for null or unknown group codes; each known code has its own event type.
     */
    private void logChangeEvent(String productGroupCode) {
        if (productGroupCode == null) {
            return;
        }
        switch (productGroupCode) {
            case "STORAGE":
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.CHANGE_STORAGE_PRODUCT);
                break;
            case "DRIVE":
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.CHANGE_DRIVE_PRODUCT);
                break;
            case "DEVICE":
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.CHANGE_DEVICE_PRODUCT);
                break;
            default:
                break;
        }
    }

    private void logMypageEvent(String productGroupCode) {
        if (productGroupCode == null) {
            return;
        }
        switch (productGroupCode) {
            case "STORAGE":
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.MYPAGE_STORAGE_PRODUCT);
                break;
            case "DRIVE":
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.MYPAGE_DRIVE_PRODUCT);
                break;
            case "DEVICE":
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.MYPAGE_DEVICE_PRODUCT);
                break;
            default:
                break;
        }
    }

    /**
     * A pending next product opens the change-history dialog instead of the product screen, and in
     * that case no analytics event is logged.
     */
    private void onPrimaryAction() {
        if (contract == null) {
            return;
        }

        if (contract.getNextProduct() != null) {
            showChangeHistory(contract.getNextProduct());
        } else {
            String productGroupCode = contract.getProductGroupCode();
            openProductScreen(productGroupCode);
            logChangeEvent(productGroupCode);
        }
    }

    /**
     * Without a launcher the history dialog is silently skipped.
     */
    private void showChangeHistory(NextProduct nextProduct) {
        if (dialogLauncher == null) {
            return;
        }

        ProductInfoDialogFragment dialog = ProductInfoDialogFragment.
                newInstance(nextProduct.getProductId(), nextProduct.getUsageStartTimestamp());
        dialogLauncher.showFragment(dialog, "ProductChangeHistoryDialogFragment");
    }

    /**
     * Also remembers the contract for later button clicks and for bindUsage's purchase-type
     * lookup.
     */
    public void bind(Contract data) {
        if (data == null) {
            return;
        }

        this.contract = data;
        String productGroupCode = data.getProductGroupCode();

        @StringRes
        int groupLabelRes = ProductNoticeHelper.getGroupLabelRes(productGroupCode);
        summaryBinding.productGroupTextview.setText(groupLabelRes);

        String productName = data.getProductName();
        // A null product name falls back to the basic product name label.
        if (productName == null) {
            summaryBinding.productNameTextview.setText(R.string.label_basic_product_name);
        } else {
            summaryBinding.productNameTextview.setText(productName);
        }

        PaymentMethod paymentMethod = data.getCurrentPaymentMethod();

        // Without a payment method the usage-state label is hidden; otherwise its text comes from
        // ProductNoticeHelper.getStateLabelRes.
        if (paymentMethod == null) {
            summaryBinding.usageStateTextview.setVisibility(View.GONE);
        } else {
            @StringRes
            int usageStateResId = ProductNoticeHelper.getStateLabelRes(data);
            summaryBinding.usageStateTextview.setText(usageStateResId);
            summaryBinding.usageStateTextview.setVisibility(View.VISIBLE);
        }

        // Button text precedence: a pending next product, then the NE payment platform, then
        // STORAGE, then the connection-product label; the group code must be non-null if the
        // STORAGE check is reached.
        if (data.getNextProduct() != null) {
            summaryBinding.changeProductButton.setText(R.string.product_change_history);
        } else if ("NE".equalsIgnoreCase(data.getContractPaymentPlatformType())) {
            summaryBinding.changeProductButton.setText(R.string.title_not_changeable_product);
        } else if (productGroupCode.equals("STORAGE")) {
            summaryBinding.changeProductButton.setText(R.string.change_product);
        } else {
            summaryBinding.changeProductButton.setText(R.string.change_connection_product);
        }
    }

    /**
     * A null list leaves the views unchanged, while an empty list goes through the chosen binder
     * and finds nothing to show.
     */
    public void bindUsage(String productGroupCode, List<Usage> usages) {
        if (usages == null) {
            return;
        }

        if ("STORAGE".equals(productGroupCode)) {
            bindStorageUsage(usages);
        } else {
            // Without a prior bind the purchase type is null, so the EVENT layout is never chosen.
            String purchaseType = (contract == null) ? null : contract.getPurchaseType();
            bindConnectionUsage(productGroupCode, purchaseType, usages);
        }
    }

    /**
     * Runs from the constructor. In this class nothing makes the hidden info rows or the usage
     * header visible again, but a later bind still overwrites the group, name and state texts.
     */
    private void bindFileManagerOnly(String productGroupCode) {
        SubscriptionGroup subscriptionGroup = SubscriptionGroup.getFromName(productGroupCode);
        if (subscriptionGroup != SubscriptionGroup.FILE_MANAGER) {
            return;
        }
        summaryBinding.productGroupTextview.setText(R.string.product_catalog_file_manager);
        summaryBinding.productNameTextview.setText(R.string.label_premium_subscription);
        summaryBinding.usageStateTextview.setText(R.string.label_product_state_using_charged);
        summaryBinding.usageStateTextview.setVisibility(View.VISIBLE);
        summaryBinding.productSymbolLayout.setVisibility(View.GONE);
        summaryBinding.productInfo1.setVisibility(View.GONE);
        summaryBinding.productInfoLeft2.setVisibility(View.GONE);
        summaryBinding.productInfoRight2.setVisibility(View.GONE);
        summaryBinding.productInfoLeft3.setVisibility(View.GONE);
        summaryBinding.productInfoRight3.setVisibility(View.GONE);
        binding.usageHeader.setVisibility(View.GONE);
    }
}
