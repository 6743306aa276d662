/*
 * Walks the user through an ordered array of PermissionType values passed in the intent, asking
 * for each pending one in turn, then returns the array and SD card kind to the caller with
 * RESULT_OK. currentIndex is the shared cursor: readIntentArguments moves it from -1 to 0,
 * advanceIndex moves it forward only while another entry exists, and requestNextPermission skips
 * granted entries and starts the request for the first pending one. Results come back through
 * onActivityResult, onSheetDismissed, onStorageChanged and onNetworkErrorShown, which advance or
 * re-enter requestNextPermission and finish once it reports nothing left. The screen layout is
 * chosen by the current type and lists every pending permission as an expandable item.
 */
package com.milevo.toast.file.view.setting.permission;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.main.ConnectionInduceDialogFragment;
import com.milevo.toast.file.view.setting.mypage.ProductNoticeHelper;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.milevo.toast.file.view.setting.product.catalog.ProductType;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.common.StringUtil;

import java.util.Arrays;

public class PermissionAgreementActivity extends BaseAppCompatActivity implements View.OnClickListener {
    // intent input
    private PermissionType[] permissionTypes;
    /**
     * Read from the intent and handed back unchanged in the result.
     */
    private SDCardWritePermissionKind sdCardWritePermissionKind;
    /**
     * Index of the permission being handled; -1 until the intent is read, and advanceIndex never
     * moves it past the last entry.
     */
    private int currentIndex = -1;

    // view
    @BindView(R.id.btn_cancel)
    @Nullable
    Button cancelBtn;

    @BindView(R.id.btn_request_permission)
    Button requestPermissionBtn;

    @BindView(R.id.description)
    @Nullable
    TextView descriptionBtn;

    @BindView(R.id.btn_extra_description)
    @Nullable
    TextView extraDescriptionBtn;

    @BindView(R.id.content_layout)
    @Nullable
    LinearLayout contentLayout;

    /**
     * True only when an array exists and none of its entries is pending; an empty array counts as
     * all granted.
     */
    private boolean allPermissionsGranted() {
        if (permissionTypes == null) {
            return false;
        }

        for (PermissionType permissionType : permissionTypes) {
            if (isPermissionPending(permissionType)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when an entry exists after currentIndex; with -1 and a one-entry array this is true,
     * which lets the first advance reach index 0.
     */
    private boolean hasNextPermission() {
        return permissionTypes != null && currentIndex + 1 < permissionTypes.length;
    }

    /**
     * A permission is pending when it is not held, except DRAWING_OVERLAYS, which counts as
     * pending only while the drawing-overlay preference is on; with the preference off it is
     * treated as done.
     */
    private boolean isPermissionPending(final PermissionType permissionType) {
        return !permissionType.hasPermission(this) && (permissionType != PermissionType.DRAWING_OVERLAYS || AppPreferences.isDrawingOverlay());
    }

    /**
     * Inflates one row for a permission. Type and title text are set only when the resource is not
     * -1; otherwise the layout's defaults remain. The description view is stored as the toggle
     * button's tag so onClick can show or hide it.
     */
    private View createPermissionItemView(final PermissionType permissionType) {
        View item = LayoutInflater.from(this).inflate(R.layout.permission_item, contentLayout, false);

        ImageView iconView = item.findViewById(R.id.permission_icon_view);
        TextView typeTextView = item.findViewById(R.id.permission_type_textview);
        TextView titleTextView = item.findViewById(R.id.permission_title_textview);
        TextView descriptionTextView = item.findViewById(R.id.permission_description_textview);
        View showDescriptionButton = item.findViewById(R.id.btn_show_description);

        iconView.setImageResource(permissionType.getIconRes());
        if (permissionType.getTypeRes() != -1) {
            typeTextView.setText(permissionType.getTypeRes());
        }

        if (permissionType.getTitleRes() != -1) {
            titleTextView.setText(permissionType.getTitleRes());
        }

        descriptionTextView.setText(Html.fromHtml(getString(permissionType.getDescriptionRes())));

        showDescriptionButton.setTag(descriptionTextView);
        // Starts in the collapsed state; onClick flips this flag together with the description's
        // visibility.
        showDescriptionButton.setActivated(false);
        showDescriptionButton.setOnClickListener(this);

        return item;
    }

    /**
     * Its size and margins come from the layout params passed to addView in populateViews.
     */
    private View createDividerView() {
        View divider = new View(this);
        divider.setBackgroundColor(ContextCompat.getColor(this, R.color.c5));
        return divider;
    }

    /**
     * Returns true when every entry from currentIndex onward is already satisfied. Returns false
     * as soon as it starts a request, and one of the callbacks resumes the flow from there.
     * Granted entries advance the index, except the last one, whose index stays put. Example: with
     * [A granted, B pending] and currentIndex 0, A advances the index to 1, B is requested and
     * false comes back.
     */
    private boolean requestNextPermission() {
        if (permissionTypes == null) {
            return false;
        }

        for (int i = Math.max(currentIndex, 0); i < permissionTypes.length; i++) {
            final PermissionType permissionType = permissionTypes[i];
            // Do not request permissions before currentPermission
            if (currentIndex <= i) {
                // 1. if a permission was already checked, then go next
                // 2. if a permission should be checked for some reason, then request a permission to user
                if (!isPermissionPending(permissionType)) {
                    if (hasNextPermission()) {
                        // Already granted, so move on to the next permission.
                        advanceIndex();
                    }
                } else {
                    // Device registration shows the loading bar before its request;
                    // onSheetDismissed and onNetworkErrorShown hide it again.
                    if (permissionType == PermissionType.DEVICE_REGISTRATION) {
                        showLoading(true);
                    }
                    permissionType.requestPermission(this);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Fills the title, the extra description and the list of pending items for the current
     * permission. It needs currentIndex to point at an entry, which onCreate checks before
     * calling.
     */
    private void populateViews() {
        initLoadingBar();

        if (descriptionBtn != null) {
            descriptionBtn.setText(Html.fromHtml(getTitleText()));
        }

        if (extraDescriptionBtn != null) {
            PermissionType current = permissionTypes[currentIndex];

            // SD card and USB write share one extra-description string filled with the storage
            // name and drawn underlined; battery optimization gets its own HTML text; other types
            // keep the layout's text.
            if (current == PermissionType.SD_CARD_WRITE || current == PermissionType.USB_WRITE) {
                String storageName = getString(current == PermissionType.SD_CARD_WRITE ? R.string.sdcard_name : R.string.type_usb_storage_name);
                extraDescriptionBtn.setText(getString(R.string.description_permission_sdcard, storageName));
                extraDescriptionBtn.setPaintFlags(extraDescriptionBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else if (permissionTypes[currentIndex] == PermissionType.BATTERY_OPTIMIZATION) {
                extraDescriptionBtn.setText(Html.fromHtml(getString(R.string.extra_description)));
            }
        }

        if (contentLayout == null) return;

        // Dividers are 0.5dp high with 30dp side margins, and this one params object is shared by
        // every divider.
        int verticalGapPx = ViewUtils.dpToPx(30);
        int heightPx = (int)ViewUtils.dpToPxFloat(0.5f);
        ViewGroup.MarginLayoutParams dividerLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
        dividerLayoutParams.leftMargin = verticalGapPx;
        dividerLayoutParams.rightMargin = verticalGapPx;

        for (PermissionType permissionType : permissionTypes) {
            if (!isPermissionPending(permissionType)) continue;

            View item = createPermissionItemView(permissionType);
            contentLayout.addView(item);

            View divider = createDividerView();
            contentLayout.addView(divider, dividerLayoutParams);
        }

        // Each item added above is followed by a divider, so when the loop added anything the last
        // child is that trailing divider; hiding it leaves dividers only between items.
        if (contentLayout.getChildCount() > 0) {
            View lastDivider = contentLayout.getChildAt(contentLayout.getChildCount() - 1);
            lastDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the loading bar for any error, but only error code 403 is handled further. A
     * device-count-over-limit detail opens a dialog showing the limit, or 0 when there is no
     * detail message; any other 403 is logged and shown as a short network-error toast.
     */
    @Override
    public void onNetworkErrorShown(NetworkResponseError error) {
        showLoading(false);

        if (!error.getErrorCode().equals("403")) {
            return;
        }

        String detailMessageCode = error.getDetailMessageCode();
        if (detailMessageCode != null && detailMessageCode.equals("ACCESS_AGREE_DEVICE_COUNT_OVER_LIMIT")) {
            String limit = String.valueOf(error.getDetailMessage() != null ? error.getDetailMessage().getLimit() : 0);
            String message = getString(R.string.error_device_count_over_limit_dialog, limit);
            DialogShower.showConnectionInduceDialog(getSupportFragmentManager(), message, ConnectionInduceDialogFragment.TYPE.PAYMENT_DEVICE, new ConnectionInduceDialogFragment.OnClickListener() {
                @Override
                public void onConfirm(boolean checked) {
                    // Confirming sends the user to change the device product and logs the popup
                    // event; the permission flow is not resumed here.
                    ProductNoticeHelper.tryChangeProduct(PermissionAgreementActivity.this, ProductType.DEVICE);
                    FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.POPUP_DEVICE_PRODUCT);
                }

                @Override
                public void onDismiss(boolean checked) {
                    // Dismissing skips the device step: finish if it was the last entry, otherwise
                    // move on and request the next pending one.
                    if (!hasNextPermission()) {
                        finishWithResult();
                        return;
                    }
                    advanceIndex();
                    if (requestNextPermission()) {
                        finishWithResult();
                    }
                }
            });
        } else {
            BaseLog.d("device registration error: " + error);
            ToastHelper.showToastWithDuration(getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Acts only for USB write and a non-null tree URI. The URI counts as an unknown USB volume
     * when its path ends with a colon, names neither primary storage nor the current SD card path,
     * and differs from the persisted SD card tree URI; only then is it saved as the USB URI
     * preference.
     */
    private void persistUsbTreeUri(final Uri treeUri) {
        if (permissionTypes[currentIndex] != PermissionType.USB_WRITE) {
            return;
        }

        if (treeUri == null) {
            return;
        }

        String usbUriPath = treeUri.getPath();
        String currentSdCardPath = ExternalStorageHelper.getStoragePath(ExternalStorageType.SD_CARD);
        boolean isUndefinedUsb = !StringUtil.isNullOrEmpty(usbUriPath) && usbUriPath.endsWith(":")
                && !usbUriPath.contains("primary") && !usbUriPath.contains(PathUtils.normalizePath(currentSdCardPath));

        ExternalStorageType storageType = ExternalStorageType.SD_CARD;
        isUndefinedUsb = isUndefinedUsb && FileUriResolver.getPersistedTreeUri(this, storageType) != treeUri;
        if (isUndefinedUsb) {
            GeneralPreferences.setUsbUri(treeUri.toString());
        }
    }

    /**
     * finishWithResult here does not end onCreate, which still runs its own index check afterward.
     */
    private void init() {
        // intent data
        readIntentArguments();
        // finish right away when nothing is left to request
        if (allPermissionsGranted()) {
            finishWithResult();
        }
    }

    /**
     * Never moves past the last entry, so once currentIndex is 0 or more it stays a valid index.
     */
    private void advanceIndex() {
        if (hasNextPermission()) {
            currentIndex = currentIndex + 1;
        }
    }

    /**
     * Every exit through this method reports RESULT_OK with the original type array and SD card
     * kind, whichever permissions were granted.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("RESULT_ARG_PERMISSION_TYPES", permissionTypes);
        data.putExtra("ARG_SD_CARD_WRITE_PERMISSION_KIND", sdCardWritePermissionKind);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Builds the HTML title for the current permission. SD card and USB titles take the storage
     * name twice, usage access has its own text, and every other type, or an unset index, gives an
     * empty string.
     */
    private String getTitleText() {
        if (permissionTypes == null || currentIndex < 0 || currentIndex > permissionTypes.length) {
            return "";
        }

        PermissionType permissionType = permissionTypes[currentIndex];
        if (permissionType == PermissionType.SD_CARD_WRITE) {
            String sdCard = getString(R.string.sdcard_name);
            return getString(R.string.title_permission_sdcard, sdCard, sdCard);
        } else if (permissionType == PermissionType.USB_WRITE) {
            String usb = getString(R.string.type_usb_storage_name);
            return getString(R.string.title_permission_usb, usb, usb);
        } else if (permissionType == PermissionType.USAGE_ACCESS) {
            return getString(R.string.description_permission_usage_access);
        }
        return "";
    }

    /**
     * Leaves through back navigation when the types extra is missing or the array is null or
     * empty. Otherwise it moves currentIndex from -1 to 0 and reads the SD card kind.
     */
    private void readIntentArguments() {
        Intent args = getIntent();

        if (!args.hasExtra("ARG_PERMISSION_TYPES")) {
            BaseLog.w("PermissionType argument must be required.");
            super.onBackPressed();
            return;
        }

        // From Tiramisu on the extra is cast straight to the array type; on older versions
        // Arrays.copyOf builds a PermissionType array from the elements, so an extra that comes
        // back typed as Object[] still works.
        if (VersionUtils.isAtLeastTiramisu()) {
            permissionTypes = (PermissionType[]) args.getSerializableExtra("ARG_PERMISSION_TYPES");
        } else {
            Object [] obj = (Object[]) args.getSerializableExtra("ARG_PERMISSION_TYPES");
            permissionTypes = obj != null ? Arrays.copyOf(obj, obj.length, PermissionType[].class) : null;
        }
        // With currentIndex still -1, this is false only for a null or empty array.
        if (!hasNextPermission()) {
            BaseLog.w("There are not invalid Permission Types...");
            super.onBackPressed();
            return;
        }

        advanceIndex();
        sdCardWritePermissionKind = (SDCardWritePermissionKind) args.getSerializableExtra("ARG_SD_CARD_WRITE_PERMISSION_KIND");
    }

    /**
     * After a storage change, resumes from the current entry and finishes when nothing is pending.
     */
    @Override
    public void onStorageChanged() {
        if (requestNextPermission()) {
            finishWithResult();
        }
    }

    @OnClick
    @Optional
    public void cancelPopup() {
        // Cancelling still reports RESULT_OK with the same extras.
        finishWithResult();
    }

    @Override
    public void onFileDialogResult(String type, boolean positive, String userInput) {
        // File dialog results take the same path as a sheet dismissal; the user input is ignored.
        onSheetDismissed(type, positive);
    }

    /**
     * Logs granted or denied, hides the loading bar and moves past the current entry. A decline on
     * the last entry stops without finishing, leaving the screen open; otherwise the next pending
     * permission is requested, or the activity finishes when none is left.
     */
    @Override
    public void onSheetDismissed(String type, boolean positive) {
        FirebaseAnalyticsLogger.logEvent(positive ? FirebaseAnalyticsEventType.DEVICE_REGISTRATION_GRANTED : FirebaseAnalyticsEventType.DEVICE_REGISTRATION_DENIED);
        showLoading(false);
        advanceIndex();

        // stop when the last permission was declined
        if (!positive && !hasNextPermission()) return;

        if (requestNextPermission()) {
            finishWithResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code below belongs to one permission flow, and unknown codes are ignored.
        if (permissionTypes == null) return;

        switch (requestCode) {
            case 0:
                // Delegates to ExternalStorageChecker with empty permission and result arrays.
                ExternalStorageChecker.onRequestPermissionsResult(this, requestCode, new String[0], new int[0]);
                break;
            case 11500:
                // Resumes only when the current entry is external storage and is now granted;
                // otherwise the screen stays on it.
                if (permissionTypes[currentIndex] == PermissionType.EXTERNAL_STORAGE) {
                    if (permissionTypes[currentIndex].hasPermission(this)) {
                        advanceIndex();

                        if (requestNextPermission()) {
                            finishWithResult();
                        }
                    }
                }
                break;
            case 999:
                finishWithResult();
                break;
            case 888:
                // A cancelled picker leaves the screen open. A picked tree URI is first recorded
                // for USB where it applies, then read and write access is granted and taken as
                // persistable so it outlasts restarts.
                if (resultCode == Activity.RESULT_OK) {
                    Uri treeUri = data.getData();
                    if (treeUri == null) {
                        BaseLog.d("treeUri is null.");
                        finishWithResult();
                        return;
                    }

                    persistUsbTreeUri(treeUri);
                    grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    finishWithResult();
                }
                break;
            case 12000:
                // Returning from this screen issues the device registration request again.
                if (permissionTypes[currentIndex] == PermissionType.DEVICE_REGISTRATION) {
                    permissionTypes[currentIndex].requestPermission(this);
                }
                break;
            case 555:
                if (permissionTypes[currentIndex].hasPermission(this)) {
                    FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.DRAWING_OVERLAY_PERMISSION_GRANTED);
                }

                // Clearing the preference means DRAWING_OVERLAYS no longer counts as pending; the
                // activity finishes whether or not the permission was granted.
                if (AppPreferences.isDrawingOverlay()) {
                    AppPreferences.setDrawingOverlay(false);
                }

                finishWithResult();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back works only on the SD card write, usage access and device registration screens; on
        // any other permission it is ignored.
        if (PermissionType.SD_CARD_WRITE == permissionTypes[currentIndex]
                || PermissionType.USAGE_ACCESS == permissionTypes[currentIndex]
                || PermissionType.DEVICE_REGISTRATION == permissionTypes[currentIndex]) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Toggles the description that createPermissionItemView stored as the tag; views without a
        // tag are left alone.
        View descriptionView = (View) v.getTag();
        if (descriptionView != null) {
            v.setActivated(!v.isActivated());
            descriptionView.setVisibility(descriptionView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @OnClick
    @Optional
    public void showDescription() {
        // Opens the SD card help page in a web view with request code 0.
        ActivityNavigator.openWebView(this, 0, getString(R.string.sdcard_description_url), false);
    }

    @OnClick
    public void requestPermission() {
        // Ignored while loading, so a second tap cannot start another request.
        if (loading) {
            return;
        }

        // If you click the button directly even though all permissions are granted, close the activity.
        if (requestNextPermission()) {
            ToastHelper.showToastWithDuration(getString(R.string.toast_message_already_had_permission), Toast.LENGTH_SHORT);
            finishWithResult();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup stops here when isAppLaunchValid returns true.
        if (isAppLaunchValid()) return;

        // init
        init();
        // Stops before building the layout when intent reading bailed out and left currentIndex at
        // -1 or the array null.
        if (CollectionUtils.isInvalidIndex(currentIndex, permissionTypes)) {
            finish();
            return;
        }

        initLayout(permissionTypes[currentIndex].getActivityLayoutRes());
        populateViews();
    }
}
