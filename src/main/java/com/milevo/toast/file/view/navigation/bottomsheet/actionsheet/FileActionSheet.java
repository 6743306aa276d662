/*
 * Builds the action sheet for a drive file or folder. readArguments copies the bundle into fields,
 * picks the menu, and starts an asynchronous path request when a path string was given. It also
 * wires the hashtag button and, when allowed, fetches the item's tags. bindViews fills the title
 * and bookmark icon and keeps the description view as pathTextView, which the path callbacks later
 * overwrite with a shortened path or an error. configureMenuItem disables or presses grid items by
 * matching each item layout's tag against menu ids.
 */
package com.milevo.toast.file.view.navigation.bottomsheet.actionsheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.hashtag.HashTag;
import com.milevo.toast.file.model.object.FilePath;
import com.milevo.toast.file.model.object.PathObject;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.JsonUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileActionSheet extends BaseActionSheetDialogFragment {
    /**
     * Starts as ARG_PATH_STRING; when non-empty it triggers the path request and makes the
     * description visible, and updatePath later replaces it with the shortened display path.
     */
    protected String pathString;
    protected String fileName;
    protected String objectId;
    /**
     * Chooses the title truncation mode and disables the download item.
     */
    protected boolean isFolder;
    protected boolean isBookmarked;
    protected boolean shouldBlockDownload;
    protected boolean shouldBlockCopy;
    protected boolean hasShare;
    protected boolean canMoveToFileList;
    /**
     * Sent with the path request; this class never assigns it, so it stays null unless a subclass
     * sets it.
     */
    protected String shareToken;

    protected ImageView bookmarkIcon;
    /**
     * The description view received in bindViews; both path callbacks write into it.
     */
    private TextView pathTextView;
    private TextView hashTagTextView;
    private ImageButton hashTagButton;

    /**
     * This class never sets it; it is only forwarded to openFileInfo, so it stays null unless a
     * subclass fills it.
     */
    @Nullable
    protected ShareContainer shareContainer;
    protected ShareInfo shareInfo;

    @Override
    protected void moveToFileList() {
        // Opens the info screen for objectId, forwarding the share container and canMoveToFileList
        // unchanged.
        ActivityNavigator.openFileInfo(getActivity(), 3, objectId, shareContainer, canMoveToFileList);
    }

    /**
     * Parses the response's "body" object into a FilePath. A JSONException is only printed, which
     * leaves the description text as it was.
     */
    private void onFilePathResponse(JSONObject result) {
        try {
            updatePath(JsonUtil.fromJsonObject(result.getJSONObject("body"), FilePath.class));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any network error replaces the description text with the path error string.
     */
    private void onFilePathError(VolleyError error) {
        pathTextView.setText(R.string.error_file_path);
    }

    /**
     * Opens tag settings for the listed ids, logs the analytics event, then closes the sheet.
     */
    private void onSettingClick(final ArrayList objectIdList, View v) {
        ActivityNavigator.openHashTagSettings(getActivity(), objectIdList, 0);
        FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.TAG_SETTING_ACTION_SHEET);
        dismiss();
    }

    private void onHashTagResponse(JSONObject object) {
        // Returns early when the tag view was not found in contentLayout.
        if (hashTagTextView == null) {
            return;
        }

        try {
            HashTag response = JsonUtil.fromJsonObject(object.getJSONObject("body"), HashTag.class);
            List<String> tagList = response.getTags();

            // A null or empty list leaves the text untouched, but the lines after this block still
            // hide the view and unselect the button.
            final boolean notEmpty = tagList != null && !tagList.isEmpty();
            if (notEmpty) {
                String tagText = "";

                int size = tagList.size();
                // Prefixes each tag with "#" and separates tags with one space, with no trailing
                // space, so ["a","b"] becomes "#a #b".
                for (int index = 0; index < size; ++index) {
                    String tag = tagList.get(index);
                    if (index < size - 1) {
                        tagText += StringUtils.concat("#", tag, " ");
                    } else {
                        tagText += StringUtils.concat("#", tag);
                    }
                }

                hashTagTextView.setText(tagText);
            }

            hashTagButton.setSelected(notEmpty);
            ViewUtils.setVisible(hashTagTextView, notEmpty);
        } catch (Exception e) {
            BaseLog.d("loadOverlayHashTag> e: " + e);
        }
    }

    protected void requestFilePath() {
        // The response and error lambdas route to onFilePathResponse and onFilePathError.
        ApiRequests.getFilePath(objectId, -1, shareToken, response -> onFilePathResponse(response), error -> onFilePathError(error));
    }


    /**
     * Treats entry 0 of the path list as the root and entry count-2 as the parent, so the last
     * entry is the item itself. A null result only shows a toast and leaves the description text
     * unchanged.
     */
    private void updatePath(FilePath result) {
        if (result == null) {
            ToastHelper.showToastWithDuration(getString(R.string.error_backend), Toast.LENGTH_SHORT);
            return;
        }

        final List<PathObject> pathList = result.getPath();
        final int count = pathList == null ? 0 : pathList.size();
        // With fewer than two entries there is no parent to show, so the code shows a backend
        // error toast and the path error text.
        if (count < 2) {
            ToastHelper.showToastWithDuration(getString(R.string.error_backend), Toast.LENGTH_SHORT);
            pathTextView.setText(R.string.error_file_path);
        } else {
            final PathObject rootObject = pathList.get(0);
            final PathObject parentObject = pathList.get(count - 2);

            /*
                parent is root : / + parent name + /
                depth 3 : / + root name + / + parent name + /
                deeper : / + root name + /../ + parent name + /
             */
            if (parentObject.getRoot()) {
                pathString = "/" + parentObject.getObjectName() + "/";
            } else {
                // For [Root, A, file] the count is 3 and the result is "/Root/A/"; for [Root, A,
                // B, file] the count is 4 and the result is "/Root/../B/".
                if (count == 3) {
                    pathString = "/" + rootObject.getObjectName() + "/" + parentObject.getObjectName() + "/";
                } else {
                    pathString = "/" + rootObject.getObjectName() + "/../" + parentObject.getObjectName() + "/";
                }
            }
            // Only the displayed text gets zero-width spaces; pathString keeps its plain form.
            pathTextView.setText(StringUtils.insertZeroWidthSpaces(pathString));
        }
    }

    /**
     * Throws on a null bundle. contentLayout must already exist here, because the hashtag views
     * are looked up in it.
     */
    @Override
    protected void readArguments(Bundle arguments) {
        if (arguments == null) {
            throw new RuntimeException("This Sheet needs arguments.");
        }

        fileName = arguments.getString("ARG_FILE_NAME");
        objectId = arguments.getString("ARG_OBJECT_ID");
        pathString = arguments.getString("ARG_PATH_STRING");
        isFolder = arguments.getBoolean("ARG_IS_FOLDER");
        isBookmarked = arguments.getBoolean("ARG_IS_BOOKMARKED");
        shouldBlockDownload = arguments.getBoolean("ARG_IS_SHOULD_BLOCK_DOWNLOAD");
        shouldBlockCopy = arguments.getBoolean("ARG_IS_SHOULD_BLOCK_COPY");
        hasShare = arguments.getBoolean("ARG_HAS_SHARE");
        boolean canHasHashTag = arguments.getBoolean("ARG_CAN_HAS_HASH_TAG");
        canMoveToFileList = arguments.getBoolean("ARG_CAN_MOVE_TO_FILE_LIST");
        menuRes = R.menu.action_sheet_file;

        // The path is requested only when the caller supplied a non-empty path; otherwise
        // bindViews hides the description.
        if (!TextUtils.isEmpty(pathString)) {
            requestFilePath();
        }

        hashTagTextView = (TextView) contentLayout.findViewById(R.id.hash_tag_textview);
        hashTagButton = (ImageButton) contentLayout.findViewById(R.id.hashtag_button);
        ViewUtils.setVisible(hashTagButton, canHasHashTag);
        hashTagButton.setSelected(false);
        // A one-element list holding objectId, shared by the settings click handler and the tag
        // request.
        ArrayList objectIdList = new ArrayList();
        objectIdList.add(objectId);
        hashTagButton.setOnClickListener(view -> onSettingClick(objectIdList, view));

        // Tags are fetched only when the caller allows hashtags; a request error is only logged.
        if (canHasHashTag) {
            ApiRequests.getOverlayHashTags(objectIdList,
                    response -> onHashTagResponse(response),
                    error -> BaseLog.d("loadOverlayHashTag> e: " + error));
        }
    }

    @Override
    protected void bindViews(View sheetView, TextView titleView, TextView descriptionView, ImageView icon, View shareIcon, ImageView bookmarkIcon) {
        // Hides the description when no path string was supplied, before the base class binds the
        // views.
        descriptionView.setVisibility(TextUtils.isEmpty(pathString) ? View.GONE : View.VISIBLE);
        super.bindViews(sheetView, titleView, descriptionView, icon, shareIcon, bookmarkIcon);

        // Folders are cut at the end; files are cut in the middle, so the end of the name,
        // including the extension, stays visible.
        titleView.setEllipsize(isFolder ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
        titleView.setText(fileName);
        pathTextView = descriptionView;
        this.bookmarkIcon = bookmarkIcon;
        // Chooses one of two drawables according to isBookmarked.
        bookmarkIcon.setImageResource(isBookmarked ? 2131231282 : 2131231281);
    }

    @Override
    protected void configureMenuItem(int index, Menu menu, GridLayout menuLayout, ViewGroup menuItemLayout) {
        // The item's tag holds its menu id. Download is disabled for folders and whenever
        // downloads are blocked.
        if ((isFolder || shouldBlockDownload) && ((int) menuItemLayout.getTag() == R.id.download)) {
            setItemEnabled(menuItemLayout, false);
        }

        // A link-share item is shown pressed when the item already has a share; it stays enabled.
        if (hasShare && ((int) menuItemLayout.getTag() == R.id.link_share)) {
            menuItemLayout.setPressed(true);
        }

        if (shouldBlockCopy && ((int) menuItemLayout.getTag() == R.id.copy)) {
            setItemEnabled(menuItemLayout, false);
        }
    }

    @Override
    protected void clickBookmark() {
        // The bookmark action is forwarded as R.id.bookmark, and the sheet closes only when a
        // listener is set.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(R.id.bookmark);
            dismiss();
        }
    }
}
