/*
 * Shows a dialog with a product's name and payment amount, each followed by a date formatted from
 * a timestamp the caller passes in. newInstance stores the product id and timestamp in the
 * arguments. Once the view exists, setupListeners wires both buttons to dismiss and calls
 * loadProduct, which checks the arguments, gets a ProductInfoViewModel scoped to this fragment and
 * observes its product result. Each emitted Resource shows the loading bar, fills the text views,
 * or closes the dialog on error. The binding is valid only between onCreateView and onDestroyView,
 * and the observer is tied to the view lifecycle so it stops before the binding is nulled.
 */
package com.milevo.toast.file.view.setting.product.info;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.DialogProductChangeHistoryBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.product.Product;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.contract.ProductRepository;

public class ProductInfoDialogFragment extends AppCompatDialogFragment {
    /**
     * Created in loadProduct, not in a lifecycle callback; it stays null when the arguments fail
     * validation.
     */
    private ProductInfoViewModel viewModel;
    /**
     * Set in onCreateView and cleared in onDestroyView; every method that touches it runs while
     * the view exists.
     */
    private DialogProductChangeHistoryBinding binding;

    //region Lifecycle Events
    public static ProductInfoDialogFragment newInstance(String productId, long nextTimestamp) {
        final ProductInfoDialogFragment fragment = new ProductInfoDialogFragment();
        fragment.setStyle(STYLE_NORMAL, R.style.AppCompatDialog);

        Bundle args = new Bundle();
        args.putString("ARG_PRODUCT_ID", productId);
        // The timestamp is used only for display; loadProduct treats 0 or a negative value as
        // invalid and dismisses.
        args.putLong("ARG_NEXT_TIMESTAMP", nextTimestamp);

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container; the dialog attaches the returned root itself.
        binding = DialogProductChangeHistoryBinding.inflate(getLayoutInflater(), container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width is reapplied on every resume, so it follows a rotation or display change while
        // the dialog is open.
        updateDialogWidth();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void updateDialogWidth() {
        if (getActivity() == null) {
            return;
        }

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Dialog dialog = getDialog();
        // Both the dialog and the window manager must exist before the window is resized;
        // otherwise nothing changes.
        Window window = dialog != null && wm != null ? dialog.getWindow() : null;

        if (window != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Uses the shorter screen side so the width is the same in portrait and landscape; on
            // a 1080 x 2340 display with dpToPx(30) returning 90, the width becomes 1080 - 180 =
            // 900 px.
            int deviceWidth = Math.min(size.x, size.y);
            params.width = deviceWidth - ViewUtils.dpToPx(30) * 2;
            window.setAttributes(params);
        }
    }

    private void setupListeners() {
        binding.topCloseButton.setOnClickListener(this::onOkClick);
        binding.okButton.setOnClickListener(this::onCloseClick);

        // Loading starts only after the view exists because the observer is bound to the view
        // lifecycle owner.
        loadProduct();
    }

    private void onOkClick(View v) {
        dismissAllowingStateLoss();
    }

    private void onCloseClick(View v) {
        dismissAllowingStateLoss();
    }

    private void loadProduct() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        final String productId = args.getString("ARG_PRODUCT_ID", null);
        final long nextTimestamp = args.getLong("ARG_NEXT_TIMESTAMP", 0);
        // A missing id or a non-positive timestamp closes the dialog at once instead of showing
        // empty fields.
        if (productId == null || nextTimestamp <= 0) {
            dismissAllowingStateLoss();
            return;
        }

        final ViewModelProvider.Factory factory = new ProductInfoViewModel.ProductInfoViewModelFactory(ProductRepository.getInstance());
        // Scoped to this fragment, so a recreated view gets the same view model instance, though
        // loadProduct still requests a new fetch each time.
        viewModel = new ViewModelProvider(this, factory).get(ProductInfoViewModel.class);
        // nextTimestamp is captured in the lambda because the view model carries only the product.
        viewModel.getProductResult().observe(getViewLifecycleOwner(), resource -> onResourceChanged(nextTimestamp, resource));
        viewModel.loadProduct(productId);
    }

    private void onResourceChanged(long nextTimestamp, Resource<Product> resource) {
        bindResource(resource, nextTimestamp);
    }
    //endregion

    //region View Events: Data Binding
    private void bindResource(Resource<Product> resource, long nextTimestamp) {
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case LOADING:
                binding.commonLoadingBar.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                binding.commonLoadingBar.setVisibility(View.GONE);
                // A SUCCESS with null data leaves the current text as it is, because bindProduct
                // returns early.
                bindProduct(resource.data, nextTimestamp);
                break;
            case ERROR:
                binding.commonLoadingBar.setVisibility(View.GONE);
                // Any load error closes the dialog without showing a message.
                dismissAllowingStateLoss();
                break;
        }
    }

    private void bindProduct(Product product, long nextTimestamp) {
        if (product == null) {
            return;
        }

        // The same formatted date is appended to both the name line and the price line.
        String formattedDate = DateTimeFormats.formatDateWithPattern(nextTimestamp, "yy.MM.dd.");

        binding.nextProductName.setText(String.format("%s (%s)", product.getProductName(), formattedDate));

        // The price is truncated to a long and comma-grouped before it goes into the price string
        // resource.
        String formattedPrice = getString(R.string.price, StringUtils.formatCommaNumber(product.getProductPrice().longValue()));
        binding.nextPaymentAmount.setText(String.format("%s (%s)", formattedPrice, formattedDate));
    }
    //endregion
}
