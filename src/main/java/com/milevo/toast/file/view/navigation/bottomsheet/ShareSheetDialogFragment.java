/*
 * A bottom sheet that lists the apps able to handle a share intent, in a grid of four per row, and
 * hands the tapped target back to a listener. setShareIntent or setShareText must run before the
 * dialog is set up, because populateShareTargets queries the package manager with that intent. A
 * clipboard target is moved to the front and this app's own entry is removed. Each item view
 * carries its ResolveInfo as a tag, and the fragment itself is the click listener that turns the
 * tag into an explicit intent.
 */
package com.milevo.toast.file.view.navigation.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.ViewUtils;

import java.util.List;

public class ShareSheetDialogFragment extends ImmersiveSheetDialogFragment implements View.OnClickListener {
    /**
     * Pixel sizes converted from dp once, when the class loads.
     */
    private static final int rowPadding = ViewUtils.dpToPx(10);
    private static final int itemWidth = ViewUtils.dpToPx(76);
    private static final int itemHeight = ViewUtils.dpToPx(80);

    public interface OnIconClickListener {
        void onIconClick(View v, ResolveInfo resolveInfo, Intent shareIntent);
    }


    private Intent shareIntent;
    private OnIconClickListener iconClickListener;
    private ViewGroup gridContainer;

    /**
     * Returns the first activity whose class name contains "clipboard" or "Clipboard", or -1 if
     * none does.
     */
    private int findClipboardIndex(List<ResolveInfo> resolveList) {
        int size = resolveList.size();

        for (int i = 0; i < size; ++i) {
            ResolveInfo res = resolveList.get(i);

            if (res.activityInfo.name.contains("clipboard") || res.activityInfo.name.contains("Clipboard")) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the first entry whose package equals this app's package, or -1 if there is none.
     */
    private int findOwnAppIndex(List<ResolveInfo> resolveList, Context context) {
        int size = resolveList.size();

        for (int i = 0; i < size; ++i) {
            ResolveInfo res = resolveList.get(i);

            String displayName = res.activityInfo.packageName;
            String applicationPackageName = context.getPackageName();

            if(displayName.equals(applicationPackageName)) {
                return i;
            }
        }

        return -1;
    }

    private View createShareItemView(Context context, PackageManager packageManager, ResolveInfo resolveInfo) {
        View shareItemView = View.inflate(context, R.layout.share_sheet_item, null);

        ((ImageView) shareItemView.findViewById(R.id.share_icon)).setImageDrawable(resolveInfo.loadIcon(packageManager));
        ((TextView) shareItemView.findViewById(R.id.share_title)).setText(resolveInfo.loadLabel(packageManager));

        shareItemView.setTag(resolveInfo);
        shareItemView.setOnClickListener(this);

        return shareItemView;
    }

    /**
     * Casts to MarginLayoutParams, so the view must already be added to a row that supplied its
     * layout params.
     */
    private void setItemMargins(View view, int left) {
        ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        itemLayoutParams.width = itemWidth;
        itemLayoutParams.height = itemHeight;
        itemLayoutParams.leftMargin = left;

        view.setLayoutParams(itemLayoutParams);
        view.requestLayout();
    }

    private void applyTransparentStatusBar(Dialog dialog) {
        if (VersionUtils.isLollipopOrAbove()) {
            Window window = dialog.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(AppApplication.appContext, android.R.color.transparent));
        }
    }

    private void populateShareTargets() {
        Context context = getContext();

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveList = packageManager.queryIntentActivities(shareIntent, 0);

        // Returns before clearing the grid so the empty view stays in place.
        if (resolveList == null || resolveList.isEmpty()) {
            gridContainer.findViewById(R.id.share_empty_view).setVisibility(View.VISIBLE);

            return;
        }

        if (gridContainer.getChildCount() > 0) {
            gridContainer.removeAllViews();
        }

        int clipboardIndex = findClipboardIndex(resolveList);
        int ownAppIndex = -1;

        // Moving the clipboard target shifts positions, so the own-app search below runs afterward
        // on the reordered list.
        if (clipboardIndex != -1) {
            // move the clipboard target to the front
            ResolveInfo clipboardResolveInfo = resolveList.remove(clipboardIndex);

            resolveList.add(0, clipboardResolveInfo);
        }

        // exclude this app from the share targets
        ownAppIndex = findOwnAppIndex(resolveList, context);

        if (ownAppIndex != -1) {
            resolveList.remove(ownAppIndex);
        }

        // The list may now be empty, for example when this app was the only target. In that case
        // the loop adds nothing, rowView stays null, and the filler step returns.
        int size = resolveList.size();
        ViewGroup rowView = null;

        for (int i = 0; i < size; ++i) {
            View shareItemView = createShareItemView(context, packageManager, resolveList.get(i));
            int modulo = i % 4;

            // Every fourth item starts a new row; all rows except the first get top padding.
            if (modulo == 0) {
                rowView = (ViewGroup) View.inflate(context, R.layout.share_sheet_row, null);
                rowView.setPadding(0, i == 0 ? 0 : rowPadding, 0, 0);

                gridContainer.addView(rowView);
            }

            if (rowView != null) {
                rowView.addView(shareItemView);
            }

            // Called after the row adds the view, since it needs the row's layout params. Items
            // after the first in a row get a 6 dp left gap.
            setItemMargins(shareItemView, modulo == 0 ? 0 : ViewUtils.dpToPx(6));
        }

        // Pads the last row with blank views so its items keep the same widths. For example, 6
        // items leave 2 in the last row, so fillers go into slots 2 and 3.
        int modulo = size % 4;

        if (modulo == 0 || rowView == null) {
            return;
        }

        while (modulo < 4) {
            View filler = new View(context);

            rowView.addView(filler);

            setItemMargins(filler, modulo % 4 == 0 ? 0 : ViewUtils.dpToPx(6));

            ++modulo;
        }
    }

    @Override
    public void onClick(View clickedView) {
        Object tag = clickedView.getTag();

        if (iconClickListener != null && tag instanceof ResolveInfo) {
            ResolveInfo resolveInfo = (ResolveInfo) tag;

            // A copy is made so the stored intent stays generic; only the copy is pointed at the
            // chosen activity.
            Intent shareIntentCopy = new Intent(shareIntent);

            shareIntentCopy.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

            iconClickListener.onIconClick(clickedView, resolveInfo, shareIntentCopy);
        }

        // The sheet closes on any click, even with no listener or no ResolveInfo tag.
        dismiss();
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
    }

    public void setOnIconClickListener(OnIconClickListener clickListener) {
        iconClickListener = clickListener;
    }

    /**
     * Replaces any earlier intent with a plain-text send intent.
     */
    public void setShareText(String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        setShareIntent(shareIntent);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        applyTransparentStatusBar(dialog);

        View contentView = View.inflate(getContext(), R.layout.share_sheet_fragment, null);

        dialog.setContentView(contentView);

        // gridContainer must be set before populateShareTargets, which fills it.
        gridContainer = (ViewGroup) contentView.findViewById(R.id.share_grid);

        populateShareTargets();
    }
}
