/*
 * Shows one drive document: it renders page images when the object has a preview, and otherwise
 * shows a fallback panel with the file-type icon and a button to download the file and open it in
 * another app. readArguments does the setup. It creates a DocumentViewModel whose meta object,
 * hashtag and empty-response results arrive through observers, and onMetaObjectLoaded then picks
 * the preview or the fallback in updatePreviewState. Between onStart and onStop the fragment also
 * takes EventBus events for cache-download progress and results, renames, trashing, drive removal
 * or reconnection, and finished previews. A tap on the document lets the parent toggle its bars,
 * then recomputes the top padding, the page-counter margin, the tag viewer and the URL button.
 */
package com.milevo.toast.file.view.drive.detail.document;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.FileOpener;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.drive.asyncjob.event.ChangeMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.DeleteMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.DocumentPreviewCompleteEvent;
import com.milevo.toast.file.model.EmptyResponse;
import com.milevo.toast.file.model.hashtag.HashTag;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.optional.DocumentInfo;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.network.ApiConfig.DOCUMENT_WEBVIEW_URL;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.event.CacheDownloadProgressEvent;
import com.milevo.toast.file.updownload.event.CacheDownloadResultEvent;
import com.milevo.toast.file.updownload.transfer.DownloadTaskManager;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.BaseProgressBarDialogFragment;
import com.milevo.toast.file.view.common.hashtag.viewer.HashTagViewer;
import com.milevo.toast.file.view.drive.detail.DocumentViewModel;
import com.milevo.toast.file.view.drive.detail.document.viewer.DocumentView;
import com.milevo.toast.file.view.drive.detail.document.viewer.listener.DocumentErrorListener;
import com.milevo.toast.file.view.drive.detail.document.viewer.listener.MetaObjectProvider;
import com.milevo.toast.file.view.drive.detail.document.viewer.listener.PageChangeListener;
import com.milevo.toast.file.view.drive.detail.document.viewer.listener.RenderListener;
import com.milevo.toast.file.view.drive.detail.document.viewer.listener.TouchListener;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DocumentViewerFragment extends BaseFragment
        implements DocumentErrorListener, TouchListener, PageChangeListener, RenderListener, MetaObjectProvider {
    /**
     * Pixel sizes computed once from dp. defaultPadding offsets the page-number label and
     * smallPadding pads the document pages.
     */
    private static final int defaultPadding = ViewUtils.dpToPx(20);
    private static final int smallPadding = ViewUtils.dpToPx(10);

    /**
     * Bound by ButterKnife in onCreateView and set back to null by unbind in onDestroyView, so
     * these views may only be touched between those two calls.
     */
    @BindView(R.id.documentView) DocumentView documentView;
    @BindView(R.id.page_number_text) TextView mPageNumberTextView;
    @BindView(R.id.hash_tag_viewer) HashTagViewer hashTagViewer;
    @BindView(R.id.open_url_button) Button openUrlButton;
    @BindView(R.id.include_file_viewer) View fileViewLayout;
    @BindView(R.id.file_viewer_textview) TextView textView;
    @BindView(R.id.file_viewer_normal_icon) ImageView fileIconImageView;
    @BindView(R.id.file_viewer_launch_other_app) Button launchOtherAppBtn;
    @BindView(R.id.share_file_viewer_icon_bg) View shareFileIconBgView;
    @BindView(R.id.file_viewer_icon_bg) View fileIconBgView;
    @BindView(R.id.center_guide) Guideline centerGuideline;
    private Unbinder unbinder;

    /**
     * Read from the arguments, handed to the view-model factory, and compared with the id in
     * DocumentPreviewCompleteEvent.
     */
    private String objectId;

    private DocumentViewModel viewModel;

    /**
     * Created once in readArguments, shown by clickLaunchApp, and dismissed when a
     * CacheDownloadResultEvent for the current object arrives.
     */
    private BaseProgressBarDialogFragment downloadProgressDialog;

    /**
     * Latest meta object delivered by the view model. It stays null until the first successful
     * load, and the handlers check for that before acting.
     */
    private MetaObject metaObject;

    /**
     * Backing list for hashTagViewer; applyHashTags clears it and refills it on each result.
     */
    private List<String> hashTags = new ArrayList<>();


    /**
     * appBarHeight has the action bar height removed in readArguments; when it is zero, taps leave
     * the document's top padding alone.
     */
    private int appBarHeight;
    /**
     * The current paddings given to DocumentView. They change when the bars toggle or when the tag
     * viewer is laid out.
     */
    private int documentTopPadding;
    private int documentBottomPadding;
    /**
     * Taken from the share container; it selects the share-entrance colours in applyViewerTheme.
     */
    private boolean shareEntrance;

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CacheDownloadProgressEvent event) {
        // Progress arrives as a ratio and is scaled to the dialog's maximum of 100, so 0.37
        // becomes 37. This handler does not filter by object id.
        float progressRatio = event.ratio;
        downloadProgressDialog.setProgress((int) (progressRatio * 100));
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CacheDownloadResultEvent event) {
        String eventObjectId = event.objectId;

        // Results for any other object are ignored.
        if (metaObject != null && metaObject.getObjectId().equals(eventObjectId)) {
            downloadProgressDialog.dismiss();

            setLoading(false);

            // Success is judged by whether a cache file exists under the object's name, not by the
            // event's error code; when the file is found, it is opened in another app.
            String filePath = UpDownloadConfig.getDriveCachePath(metaObject.getObjectName(), false);
            if (filePath != null) {
                FileOpener.openFileByName(getActivity(), filePath, metaObject.getObjectName());
            } else {
                int errorCode = event.errorCode;
                // The base class's common error check runs first, and the specific branches below
                // run only when it does not handle the code.
                if (!checkCommonErrorFlow(errorCode, event.message)) {
                    if (ErrorClassifier.isTrashCode(errorCode)) {
                        exitIfNotFound(false);
                    } else if (errorCode == 915) {
                        ActivityNavigator.openPermissionAgreement(getActivity(), 0, new PermissionType[]{PermissionType.EXTERNAL_STORAGE});
                    } else {
                        ToastHelper.showToast(ErrorMessageHelper.getErrorMessageByCode(errorCode));
                    }
                }
            }
        }
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteMetaObjectEvent event) {
        onObjectTrashed(event.objectId);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeMetaObjectEvent event) {
        onObjectChanged(event.metaObject);
    }

    /**
     * Acts only on a change to the object on screen: it keeps the new name, renames the cached
     * drive file from the old name to the new one, and refreshes the title.
     */
    private void onObjectChanged(MetaObject metaObject) {
        if (this.metaObject == null || !metaObject.getObjectId().equals(this.metaObject.getObjectId())) return;

        String oldName = this.metaObject.getObjectName();
        String newName = metaObject.getObjectName();

        this.metaObject.setObjectName(newName);

        UpDownloadConfig.renameDriveFile(oldName, newName, false);

        updateTitleDelayed(newName, false);
    }

    /**
     * The event's objectId must be non-null, because equals is called on it. A match marks the
     * object as trashed and leaves the screen without a toast.
     */
    private void onObjectTrashed(String objectId) {
        if (metaObject == null) return;

        if (objectId.equals(metaObject.getObjectId())) {
            metaObject.setTrashed(true);

            exitIfNotFound(false);
        }
    }

    /**
     * Handles drive disconnection and trash/delete errors for the current object.
     *
     * @param event
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AsyncJobEvent event) {
        MetaObject metaObject = this.metaObject;
        // Nothing is handled until a meta object has loaded.
        if (metaObject == null) return;

        AsyncJobEvent.TYPE type = event.type;

        if (type == AsyncJobEvent.TYPE.DELETE_DRIVE || type == AsyncJobEvent.TYPE.RECONNECT_DRIVE) {
            // The type of data depends on the event type: a drive id String for drive events, and
            // a MetaObject for trash and delete errors. The casts rely on this pairing.
            String driveId = (String) event.data;

            if (StringUtils.equalsNonNull(driveId, metaObject.getDriveId())) {
                // DELETE_DRIVE maps to the already-disconnected message and RECONNECT_DRIVE to the
                // reconnect message; the parent listener decides how to show it.
                int id = (type == AsyncJobEvent.TYPE.DELETE_DRIVE) ? R.string.error_disconnected_drive_already : R.string.reconnect_drive;
                childListener.receiveDriveDisconnection(getString(id));
            }
        } else {
            boolean isTrashed = type == AsyncJobEvent.TYPE.ERROR_TRASHED;
            boolean isDeleted = type == AsyncJobEvent.TYPE.ERROR_DELETED;

            // Every other job type is ignored.
            if (!isTrashed && !isDeleted) return;

            MetaObject eventMetaObject = (MetaObject) event.data;
            String eventObjectId = eventMetaObject.getObjectId();

            if (this.metaObject.getObjectId().equals(eventObjectId)) {
                exitIfNotFound(false);
            }
        }
    }

    /**
     * Shared by meta-object and hashtag failures. Null errors are ignored, and common network
     * errors go to the base class. Not-found leaves the screen with a toast. Any other message
     * goes to the empty layout with a retry button when showEmptyLayout is set, or to a toast when
     * it is not.
     */
    private void handleMetaObjectError(VolleyError errorVolley, boolean showEmptyLayout) {
        if (errorVolley == null) return;

        BaseLog.d("loadMetaObject API failed. - " + ErrorClassifier.getErrorBody(errorVolley));

        setLoading(false);

        NetworkResponseError error = ErrorClassifier.toNetworkResponseError(errorVolley);
        if (checkCommonNetworkError(error)) return;

        if (ErrorClassifier.isNotFoundError(error)) {
            exitIfNotFound(true);
        } else {
            String message = error.getErrorMessage();

            if (showEmptyLayout) {
                showEmptyLayoutTexts(true, message, getString(R.string.btn_retry));
            } else {
                ToastHelper.showToast(message);
            }
        }
    }

    /**
     * metaObject refresh
     */
    private void refreshViewModel() {
        // Used as the retry action of the error layout; it reloads the meta object and the tags
        // together.
        if (viewModel == null) return;

        viewModel.loadMetaObject();
        viewModel.loadHashTags();
    }

    /**
     * Leaves through the host activity's back handling. The activity null check covers a fragment
     * that is already detached.
     */
    private void exitIfNotFound(boolean showToast) {
        if (showToast) ToastHelper.showToast(getString(R.string.not_exist_file_message));

        if (getActivity() != null) getActivity().onBackPressed();
    }

    private void updatePreviewState() {
        // Returns early before the first load, after the views are unbound, or when the fragment
        // is detached.
        if (metaObject == null || mPageNumberTextView == null || getActivity() == null) return;

        DocumentInfo documentInfo = metaObject.getDocumentInfo();

        boolean exist = false;
        if (documentInfo != null) {
            String previewBaseUrl = documentInfo.getPreviewBaseUrl();

            // A preview counts only with a non-null base URL and at least one page; a page count
            // of 0 falls through to the fallback panel.
            if (previewBaseUrl != null && documentInfo.getTotalPage() > 0) {
                exist = true;
            }
        }

        boolean isOpenDocument = FileTypeConfig.isOpenDocumentMime(metaObject.getMimeType());

        if (exist) {
            loadDocumentPreview(documentInfo);

            // The counter starts at the first page, e.g. "1/12" for a twelve-page document;
            // onPageChanged updates it later.
            String pageNumber = String.format("%s/%s", 1, documentInfo.getTotalPage());
            mPageNumberTextView.setText(pageNumber);
        } else {
            // Fallback message: Open Document mime types get the unable-to-open text, and document
            // info that exists but is unusable gets the load-failure text. With no document info
            // at all, loadEmptyResponse is requested, and its error later swaps in the retry
            // layout through onEmptyResponseResult.
            if (isOpenDocument) {
                textView.setText(R.string.label_unable_file);
            } else {
                if (documentInfo != null) {
                    textView.setText(R.string.error_failed_load_document_info);
                } else {
                    viewModel.loadEmptyResponse();
                    textView.setText(R.string.preview_document);
                }
            }

            int iconResId = ThumbnailConfig.getTypeIconRes(metaObject.getIconType(), FileTypeConfig.Size.VIEW);
            fileIconImageView.setImageResource(iconResId);
        }

        // The fallback panel and the page counter are shown in opposite states.
        ViewUtils.setVisible(fileViewLayout, !exist);
        mPageNumberTextView.setVisibility(exist ? View.VISIBLE : View.GONE);

        updateTitleDelayed(metaObject.getObjectName(), true);

        updateOpenUrlButton();

        // Rebuilds the options menu so it reflects the newly loaded object.
        getActivity().invalidateOptionsMenu();
    }

    private void updateOpenUrlButton() {
        if (openUrlButton != null && metaObject != null) {
            // The button is visible only for objects on the OneDrive provider, outside a share,
            // while the action bar is visible. onDocumentTouch calls this again because the bar's
            // visibility can change on each tap.
            final boolean isOneDrive = StringUtils.equalsNonNull(metaObject.getMetaDriveType(),
                                        AppApplication.appContext.getString(R.string.one_drive_provider));

            ViewUtils.setVisible(openUrlButton, !hasShareContainer() && isOneDrive && childListener.isActionBarVisible());
        }
    }

    /**
     * The object is stored before the trashed check, so event handlers can match it even while the
     * screen is closing.
     */
    private void onMetaObjectLoaded(MetaObject metaObject) {
        if (metaObject == null) return;

        this.metaObject = metaObject;

        if (metaObject.isTrashed()) {
            exitIfNotFound(true);
        } else {
            updatePreviewState();
        }
    }

    /**
     * documentView load
     *
     * @param documentInfo
     */
    private void loadDocumentPreview(DocumentInfo documentInfo) {
        // The loading state set here is cleared by onLoaded once the view reports that it has
        // loaded.
        setLoading(true);

        // Clears any earlier render before a new builder starts, since a reloaded meta object
        // calls this again.
        documentView.reset();
        // This fragment receives page-change, error, page-error, tap and load callbacks. The
        // paddings keep the pages clear of the top and bottom bars.
        documentView.newBuilder(documentInfo.getPreviewBaseUrl(), documentInfo.getTotalPage(), shareId)
                    .pageChangeListener(this)
                    .errorListener(this)
                    .pageErrorListener(this)
                    .tapListener(this)
                    .loadListener(this)
                    .spacing(ViewUtils.dpToPx(12))
                    .paddingTop(documentTopPadding)
                    .paddingBottom(documentBottomPadding)
                    .show();
    }

    public void refreshHashTags() {
        if (viewModel != null) {
            viewModel.loadHashTags();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.document_viewer_fragment, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // Called after binding because readArguments touches bound views and builds the view
        // model.
        readArguments();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The document view is reset while it is still bound; after unbind it would be null.
        documentView.reset();

        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public MetaObject getCurrentMetaObject() {
        return metaObject;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered only while the fragment is started; anything posted while it is
        // stopped is not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DocumentPreviewCompleteEvent event) {
        if (!StringUtils.equalsNonNull(event.objectId, objectId)) return;

        // isDialogShow is true when there is no dialog, no dialog window, or a window that is not
        // showing. The meta object is reloaded only in that case, so a running download dialog is
        // left alone.
        boolean isDialogShow = downloadProgressDialog == null || downloadProgressDialog.getDialog() == null
                || !downloadProgressDialog.getDialog().isShowing();

        if (viewModel != null && isDialogShow) {
            viewModel.loadMetaObject();
        }
    }

    private void setUpViewModel() {
        // The factory receives both repositories, the object id and the share id. Observers use
        // the view lifecycle owner, so they stop once the view is destroyed.
        viewModel = new ViewModelProvider(this, new DocumentViewModel.DocumentViewModelFactory(
                GatherObjectRepository.getInstance(), HashTagRepository.getInstance(), objectId, shareId))
                .get(DocumentViewModel.class);

        viewModel.getMetaObjectData().observe(getViewLifecycleOwner(), this::onMetaObjectResult);

        viewModel.getHashTagData().observe(getViewLifecycleOwner(), this::onHashTagsResult);

        viewModel.getEmptyResponseData().observe(getViewLifecycleOwner(), this::onEmptyResponseResult);
    }

    private void onMetaObjectResult(Resource<MetaObject> result) {
        if (result == null) return;

        switch (result.status) {
            case LOADING: {
                setLoading(true);

                break;
            }
            case SUCCESS: {
                setLoading(false);

                // A successful load hides any earlier error layout before the result is applied.
                showEmptyLayoutIndexed(false, R.string.error_failed_load_document_info, -1);

                onMetaObjectLoaded(result.data);

                break;
            }
            case ERROR: {
                // Errors from the meta-object load use the empty layout with retry, not a toast.
                handleMetaObjectError(result.error, true);

                break;
            }
            default: {
                break;
            }
        }
    }

    private void onHashTagsResult(Resource<HashTag> result) {
        if (result == null) return;

        // A Java switch matches by label, so placing default before ERROR does not stop ERROR
        // results from reaching their case.
        switch (result.status) {
            case SUCCESS: {
                applyHashTags(result.data);

                break;
            }
            default: {
                // do nothing
                break;
            }
            case ERROR: {
                // Tag errors take the same path but show a toast instead of the empty layout.
                handleMetaObjectError(result.error, false);

                break;
            }
        }
    }

    private void applyHashTags(HashTag data) {
        if (data == null) return;

        // The list is cleared first, so a result with a null tag list leaves it empty.
        this.hashTags.clear();

        List<String> tags = data.getTags();
        if (tags != null) {
            this.hashTags.addAll(tags);
        }

        updateHashTagViewer();
    }

    private void onEmptyResponseResult(Resource<EmptyResponse> emptyData) {
        if (emptyData == null) return;

        switch (emptyData.status) {
            case ERROR: {
                // A failed empty-response request replaces the fallback text with the load-failure
                // message and a retry button.
                showEmptyLayoutIndexed(true, R.string.error_failed_load_document_info, R.string.btn_retry);

                break;
            }
            case SUCCESS: {
                // do nothing
                break;
            }
            default: {
                break;
            }
        }
    }

    private void readArguments() {
        Bundle argument = getArguments();
        // With no arguments, none of the setup below runs, including the view model.
        if (argument == null) return;
        objectId = argument.getString("ARG_OBJECT_ID");
        appBarHeight = argument.getInt("ARG_APP_BAR_HEIGHT", 0);
        // The share container is read from ParcelablePreferences, not the bundle. Its share token
        // becomes shareId, which the view model, the page loader and the downloader all use.
        shareContainer = ParcelablePreferences.getParcelable("ARG_SHARE_CONTAINER", ShareContainer.class);
        shareInfo = (shareContainer != null) ? shareContainer.getShareInfo() : null;
        shareId = (shareContainer != null) ? shareContainer.getShareToken() : null;
        shareEntrance = (shareContainer != null) && shareContainer.isShareEntrance();

        // For example, a passed height of 200 px with a 56 px action bar leaves 144 px.
        if (appBarHeight > 0) {
            // the passed app bar height includes the action bar
            appBarHeight = appBarHeight - getActionBarHeight();
        }

        // The retry button on the error layout calls refreshViewModel.
        initErrorEmptyLayout(this::refreshViewModel);

        // The dark theme is used everywhere except a share entrance.
        boolean isDark = !(hasShareContainer() && shareContainer.isShareEntrance());
        errorEmptyLayout.setDarkTheme(isDark);

        // The label sits below the inset and app bar plus defaultPadding; with inset 24, app bar
        // 144 and padding 60 px, its top margin is 228.
        int topMargin = getTopInset() + appBarHeight;
        ViewUtils.setMargins(mPageNumberTextView, 0, topMargin + defaultPadding, defaultPadding, 0);

        // Must run before the viewModel calls further down.
        setUpViewModel();

        // Starting paddings for the first render. updateBottomPadding replaces the bottom value
        // once the tag viewer has a height.
        documentTopPadding = getTopInset() + appBarHeight + smallPadding;
        int bottomActionBarHeight = getResources().getDimensionPixelSize(R.dimen.bottom_action_bar_height);
        documentBottomPadding = bottomActionBarHeight + smallPadding;

        // Tag features exist only outside a share. The layout listener fires on every layout pass
        // and recomputes the bottom padding.
        if (hasNoShareId()) {
            hashTagViewer.setOnTabListener(this::openTagSearch);
            hashTagViewer.getViewTreeObserver().addOnGlobalLayoutListener(this::updateBottomPadding);

            viewModel.loadHashTags();

            viewModel.disableShare();
        }

        applyViewerTheme();

        createProgressDialog();
    }

    /**
     * Opens a tag search for the tapped tag and logs the selection to analytics.
     */
    private void openTagSearch(String tag) {
        ActivityNavigator.openSearchWithKey(getActivity(), tag, ObjectApiQueryBuilder.QueryKey.TAG, 3);

        FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.SELECT_TAG_DETAIL_VIEW);
    }

    private void updateBottomPadding() {
        // Skipped until the tag viewer has a measured height.
        if (documentView == null || hashTagViewer.getHeight() <= 0) return;

        int bottomActionBarHeight = getResources().getDimensionPixelSize(R.dimen.bottom_action_bar_height);
        // The bottom padding becomes the tag viewer height plus the bottom bar plus smallPadding;
        // for example, 80 + 150 + 30 gives 260 px. recalculatePage then re-lays out the pages.
        int updateHeight = hashTagViewer.getHeight() + bottomActionBarHeight + smallPadding;

        documentBottomPadding = updateHeight;

        documentView.setPaddingBottom(documentBottomPadding);
        documentView.recalculatePage();
    }

    private void updateHashTagViewer() {
        if (getActivity() == null) return;

        // The tags are shown only outside a share, with at least one tag, and while the host's
        // bottom bar is showing. The cast requires the host to be a DocumentViewerActivity.
        boolean update = hasNoShareId() && !hashTags.isEmpty() && ((DocumentViewerActivity) getActivity()).isBottomBarShowing();

        int orientation = getResources().getConfiguration().orientation;

        hashTagViewer.bindTags(hashTags, orientation, update);
        if (metaObject != null) {
            // Records whether the object has tags and rebuilds the menu, which may depend on it.
            metaObject.setHasTag(!hashTags.isEmpty());

            getActivity().invalidateOptionsMenu();
        }
    }

    private void applyViewerTheme() {
        /**
        * true 외부 메시지 유입시 뷰어 테마
        * */
        if (shareEntrance) {
            // The share-entrance theme moves the centre guideline to 70% and recolours the
            // background, text, button and icon background; the other path changes only the
            // background.
            centerGuideline.setGuidelinePercent(0.7f);

            rootView.setBackgroundColor(ContextCompat.getColor(AppApplication.appContext, R.color.c3));

            textView.setTextColor(ContextCompat.getColor(AppApplication.appContext, R.color.c8));

            launchOtherAppBtn.setBackgroundResource(R.drawable.btn_share_launch_other_app);

            launchOtherAppBtn.setTextColor(ContextCompat.getColor(AppApplication.appContext, R.color.c12));

            fileIconBgView.setBackgroundColor(ContextCompat.getColor(AppApplication.appContext, R.color.c0));
        } else {
            rootView.setBackgroundColor(ContextCompat.getColor(AppApplication.appContext, R.color.photoviewer_bg));
        }

        // The launch button is made visible in both themes.
        launchOtherAppBtn.setVisibility(View.VISIBLE);
    }

    private void createProgressDialog() {
        downloadProgressDialog = new BaseProgressBarDialogFragment();

        // The maximum of 100 matches the scaling in the progress handler. The single cancel button
        // and the dismiss listener route through onDownloadDialogResult.
        downloadProgressDialog.setMessage(getString(R.string.download))
                              .setMax(100)
                              .setButtons(1,
                                      new int[]{R.string.btn_cancel}, new int[]{R.color.A})
                               .setOnDismissListener(this::onDownloadDialogResult);
    }

    private void onDownloadDialogResult(int type, int progress, boolean fromUser) {
        // When the dismissal reports a progress below its type value and an object is loaded, the
        // queued download for that object id is cancelled.
        if (progress < type && metaObject != null) {
            DownloadTaskManager.getInstance().cancelByKey(metaObject.getObjectId());
        }
    }

    @OnClick (R.id.file_viewer_launch_other_app)
    public void clickLaunchApp() {
        // Taps are ignored while loading or before the object has loaded.
        if (loading || metaObject == null) return;

        String cachePath = UpDownloadConfig.getDriveCachePath(metaObject.getObjectName(), false);
        if (cachePath == null) {
            // With no cached copy, the download is queued under the object id and share id. Its
            // completion comes back as a CacheDownloadResultEvent, which opens the file.
            DownloadTaskManager.getInstance().enqueue(metaObject.getObjectId(), metaObject.getObjectName(), null,
                    false, -1L, shareId, metaObject.getIconType());
            // The isAdded check stops repeated taps from adding the dialog twice. The show
            // failures are caught and logged, and the queued download continues either way.
            if (!downloadProgressDialog.isAdded()) {
                downloadProgressDialog.setProgress(0);

                try {
                    downloadProgressDialog.show(getChildFragmentManager(), downloadProgressDialog.getTag());
                }
                catch (IllegalStateException | WindowManager.BadTokenException exception) {
                    BaseLog.d("showProgressBarDialogFragment> IllegalStateException" + exception);
                }
            }
        } else {
            FileOpener.openFileByName(getActivity(), cachePath, metaObject.getObjectName());
        }
    }

    @OnClick(R.id.open_url_button)
    public void clickOpenUrlButton() {
        if (getActivity() == null || metaObject == null) return;

        String objectId = metaObject.getObjectId();

        // Builds the web URL from the object id and opens it in a browser.
        String url = DOCUMENT_WEBVIEW_URL.WEB_URL.getUrl(objectId);
        ActivityNavigator.openBrowser(getActivity(), url);
    }

    @Override
    public void onError(Throwable t) {
        // A failure of the whole document switches to the error layout with a retry button.
        showEmptyLayoutIndexed(true, R.string.error_failed_load_document_info, R.string.btn_retry);
    }

    @Override
    public void onRenderError(String message, Throwable t) {
        // A failure of a single page only shows a short toast and leaves the other pages in place.
        ToastHelper.showToastWithDuration(getString(R.string.error_failed_load_document_image), Toast.LENGTH_SHORT);
    }

    @Override
    public boolean onDocumentTouch(MotionEvent event) {
        // The parent is notified first, so the bar visibility read below reflects whatever the
        // parent changed.
        childListener.onClickChild();

        updateHashTagViewer();

        updateOpenUrlButton();

        boolean isShow = childListener.isActionBarVisible();
        if (appBarHeight > 0) {
            // The top padding is recomputed only when an app bar height was given. With bars shown
            // it is inset + app bar + smallPadding, e.g. 24 + 144 + 30 = 198; with bars hidden it
            // is just smallPadding.
            int paddingTop = (isShow ? getTopInset() + appBarHeight + smallPadding : smallPadding);

            documentTopPadding = paddingTop;

            documentView.setPaddingTop(paddingTop);
            documentView.recalculatePage();
        }

        // The page counter follows the same rule using defaultPadding, so it stays below the bars
        // or moves to the top edge.
        int marginTop = isShow ? getTopInset() + appBarHeight + defaultPadding : defaultPadding;
        ViewUtils.setMargins(mPageNumberTextView, 0, marginTop, defaultPadding, 0);

        return false;
    }

    @Override
    public void onPageChanged(int page, int totalPage) {
        //index 0
        String pageNumber = String.format("%s/%s", page + 1, totalPage);
        mPageNumberTextView.setText(pageNumber);
    }

    @Override
    public void onLoaded(int pageCount) {
        // The first loaded page ends the loading state that loadDocumentPreview started.
        setLoading(false);
    }

}
