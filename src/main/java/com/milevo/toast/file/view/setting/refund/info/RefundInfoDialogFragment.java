/*
 * Shows the details of one refund request in a dialog: the product, the original payment, the
 * request and completion dates, the refund amount and the refund method. newInstance stores the
 * contract and refund ids. setupDialog inflates the layout, reads the ids and calls setupView,
 * which binds the loading bar and error layout, subscribes to a RefundViewModel and starts the
 * load. The view model's Resource values drive the loading bar, bindRefund or showError. rootView,
 * isLoading and the error layout are not declared here and come from BaseAppCompatDialogFragment.
 */
package com.milevo.toast.file.view.setting.refund.info;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonLoadingBar;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.product.Product;
import com.milevo.toast.file.model.product.Refundment;
import com.milevo.toast.file.model.product.Transaction;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.contract.ProductRepository;
import com.milevo.toast.file.view.base.BaseAppCompatDialogFragment;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.json.JSONException;

/**
 * 환불 신청 내역 화면 Dialog
 */
public class RefundInfoDialogFragment extends BaseAppCompatDialogFragment {
    //region Fields
    private String refundId;
    /**
     * Both ids are read from the arguments in setupDialog and passed unchanged to every load,
     * including retries.
     */
    private String contractId;
    /**
     * Created in observeViewModel; it must exist before loadRefundData runs.
     */
    private RefundViewModel viewModel;

    // UI Components
    private CommonLoadingBar loadingBar;
    //endregion

    //region Lifecycle Events
    public static RefundInfoDialogFragment newInstance(String contractId, String refundId) {
        final RefundInfoDialogFragment f = new RefundInfoDialogFragment();

        f.setStyle(STYLE_NORMAL, R.style.AppCompatDialog);

        Bundle args = new Bundle();
        args.putString("ARG_CONTRACT_ID", contractId);
        args.putString("ARG_REFUND_ID", refundId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The root view is built here rather than in onCreateView and becomes the dialog's content
        // at the end of this method.
        rootView = View.inflate(getContext(), R.layout.product_refund_info_dialog_fragment, null);

        final Bundle bundle = getArguments();

        if (bundle == null) {
            // Without arguments the dialog closes before setupView, so no views, listeners or view
            // model are set up.
            dismiss();
            return;
        }

        refundId = bundle.getString("ARG_REFUND_ID", null);
        contractId = bundle.getString("ARG_CONTRACT_ID", null);

        // setupView runs before setContentView, so view lookups happen on the root view before it
        // is attached.
        setupView();

        dialog.setContentView(rootView);
    }

    @Override
    public void onResume() {
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;

        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            // Set before super.onResume on each resume: screen width minus 30 dp per side, so a
            // 1080 px screen with dpToPx(30) returning 90 gives 900 px. This uses
            // DeviceInfo.getScreenWidth() rather than the shorter screen side.
            params.width = DeviceInfo.getScreenWidth() - ViewUtils.dpToPx(30) * 2;
            window.setAttributes(params);
        }

        super.onResume();
    }

    private void setupView() {
        // Order matters: the view model must exist before loadRefundData calls it, and the loading
        // bar is bound before any resource can reach setLoading.
        bindViews();
        observeViewModel();
        loadRefundData();
        Button okButton = rootView.findViewById(R.id.dialog_btn_ok);
        okButton.setOnClickListener(this::onOkClick);
    }

    private void onOkClick(View v) {
        dismiss();
    }
    //endregion

    //region View Events: Data Binding
    private void bindViews() {
        // bind loading bar
        loadingBar = rootView.findViewById(R.id.common_loading_bar);

        // bind error layouts
        bindErrorLayout(() -> loadRefundData());
    }

    private void observeViewModel() {
        // setup viewmodel
        ViewModelProvider.Factory factory;
        factory = new RefundViewModel.RefundViewModelFactory(ProductRepository.getInstance());
        viewModel = new ViewModelProvider(this, factory).get(RefundViewModel.class);
        // Uses the fragment itself as lifecycle owner; LiveData delivers updates only while the
        // fragment is at least started.
        viewModel.getRefundResult().observe(this, this::onResourceChanged);
    }

    private void loadRefundData() {
        // Each call, including the error layout's retry, makes the view model replace its previous
        // data source.
        viewModel.loadRefund(contractId, refundId);
    }

    private void bindRefund(Refundment refundment) {
        if (refundment == null) {
            return;
        }

        // Loading and error states are cleared only when data is present; a SUCCESS with null data
        // leaves them as they were.
        setLoading(false);
        setErrorState(false, -1);

        // bind views
        final TextView productNameTextview = rootView.findViewById(R.id.product_name_textview);
        final TextView transactionDateTextview = rootView.findViewById(R.id.transaction_date_textview);
        final TextView transactionAmountTextview = rootView.findViewById(R.id.transaction_amount_textview);
        final TextView paymentMethodTextview = rootView.findViewById(R.id.payment_method_textview);
        final TextView cancelRequestDateTextview = rootView.findViewById(R.id.cancel_request_date_textview);
        final TextView refundDateTextview = rootView.findViewById(R.id.refund_date_textview);
        final TextView refundAmountTextview = rootView.findViewById(R.id.refund_amount_textview);
        final TextView refundMethodTextview = rootView.findViewById(R.id.refund_method_textview);
        final TextView accountInfoTextview = rootView.findViewById(R.id.account_info_textview);
        final View labelAccountInfo = rootView.findViewById(R.id.label_account_info);
        final View labelRefundMethodGuide = rootView.findViewById(R.id.label_refund_method_guide);

        // bind ui
        Product refundmentProduct = refundment.getRefundmentProduct();
        if (refundmentProduct != null) {
            productNameTextview.setText(refundmentProduct.getProductName());
        }

        Transaction paidTransaction = refundment.getPaidTransaction();
        // Without a paid transaction, the date, amount and payment method keep their layout text,
        // and so does the refund method unless the transfer branch below sets it.
        if (paidTransaction != null) {
            // 거래 일자
            transactionDateTextview.setText(DateTimeFormats.formatDateWithPattern(paidTransaction.getTransactionTimestamp().longValue(), "yy.MM.dd."));

            // 거래 금액
            String transactionAmount = StringUtils.formatCommaNumber(paidTransaction.getTransactionAmount());
            transactionAmountTextview.setText(Html.fromHtml(AppApplication.instance.getString(R.string.price_with_vat, transactionAmount)));

            // 지불한 방법
            paymentMethodTextview.setText(paidTransaction.getPaymentMethodName());

            // 환불 방법
            refundMethodTextview.setText(paidTransaction.getPaymentMethodName());
        }

        // 환불 신청일
        cancelRequestDateTextview.setText(DateTimeFormats.formatDateWithPattern(refundment.getApplyRefundTimestamp().longValue(), "yy.MM.dd."));

        // 환불 완료일
        if (refundment.getRefundmentStatus().equals("COMPLETE")) {
            // Only the exact status COMPLETE shows the completion date; any other status shows the
            // processing label in the password_fail color.
            refundDateTextview.setText(DateTimeFormats.formatDateWithPattern(refundment.getCompleteRefundmentTimestamp().longValue(), "yy.MM.dd."));
        } else {
            refundDateTextview.setText(R.string.label_refund_processing);
            refundDateTextview.setTextColor(
                    ContextCompat.getColor(AppApplication.instance, R.color.password_fail)
            );
        }

        // 환불 금액
        String refundmentAmount = StringUtils.formatCommaNumber(refundment.getRefundmentAmount());
        refundAmountTextview.setText(Html.fromHtml(AppApplication.instance.getString(R.string.price_with_vat, refundmentAmount)));

        // 환불 방법
        if (refundment.getRefundmentMethodType().equals("PAY_METHOD")) {
            // For a refund back to the payment method, the refund method keeps the payment method
            // name set above and the account rows are hidden.
            accountInfoTextview.setVisibility(View.GONE);
            labelAccountInfo.setVisibility(View.GONE);
            labelRefundMethodGuide.setVisibility(View.GONE);
        } else {
            // Any other method type is shown as a transfer, replacing the method name set earlier,
            // and the bank name, account and owner are joined with slashes.
            refundMethodTextview.setText(R.string.label_transfer);
            accountInfoTextview.setText(
                    StringUtils.concat(
                            refundment.getRefundmentBankName(),
                            "/",
                            refundment.getRefundmentAccount(),
                            "/",
                            refundment.getRefundmentAccountOwnerName()
                    )
            );
            accountInfoTextview.setVisibility(View.VISIBLE);
            labelAccountInfo.setVisibility(View.VISIBLE);
            labelRefundMethodGuide.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region View Events: Resource Event Handling
    private void onResourceChanged(Resource<Refundment> result) {
        if (result == null) {
            return;
        }

        switch (result.status) {
            case LOADING:
                setLoading(true);
                break;
            case SUCCESS:
                bindRefund(result.data);
                break;
            case ERROR:
                showError(result.error);
                break;
        }
    }

    private void showError(Throwable error) {
        setLoading(false);
        if (error == null) {
            return;
        }
        // A JSONException shows the no-response error, a VolleyError logs its body and shows the
        // generic network message, and any other error only hides the loading bar.
        if (error instanceof JSONException) {
            showNoResponseError();
        } else if (error instanceof VolleyError) {
            BaseLog.d(ErrorClassifier.getErrorBody((VolleyError) error));
            onErrorMessage(getString(R.string.network_error));
        }
    }
    //endregion

    //region View Events: State Changes
    protected void setLoading(boolean isLoading) {
        // Writes the inherited isLoading flag as well as toggling the bar.
        this.isLoading = isLoading;

        ViewUtils.setVisible(loadingBar, isLoading);
    }

    @Override
    protected void onErrorMessage(String message) {
        // The message goes into the error layout only when that layout exists and is not yet
        // visible; if it is already showing or missing, a toast is used, so the error view already
        // shown is not replaced.
        if (errorEmptyLayout != null && errorEmptyLayout.getVisibility() != View.VISIBLE) {
            setErrorMessage(true, message);
        } else {
            ToastHelper.showToast(message);
        }
    }
    //endregion
}
