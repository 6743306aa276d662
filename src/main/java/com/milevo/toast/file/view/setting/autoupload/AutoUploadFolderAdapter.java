/*
 * Shows the auto upload candidate folders as checkbox rows, followed by one footer row whose
 * button asks for whole-folder mode. updateFolders replaces the rows and sets footer visibility,
 * and the selection count and all-selected check read the same list. Row and footer holders push
 * (CLICK_TYPE, adapter position) pairs into the inherited clickSubject, which the activity
 * subscribes to. The adapter never changes a folder's selection; it only displays it.
 */
package com.milevo.toast.file.view.setting.autoupload;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.application.config.FileInfoLoader;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.local.IconFinder;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class AutoUploadFolderAdapter extends RxRecyclerViewAdapter {
    /**
     * Positions 0 to size-1 map straight onto this list because the footer is always the last row.
     */
    private List<AutoUploadCandidateFolder> folders = new ArrayList<>();
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    /**
     * Set from updateFolders' hideFooter argument. It hides only the footer's button; the footer
     * row still takes a position.
     */
    private boolean footerHidden = false;

    AutoUploadFolderAdapter() {
    }

    /**
     * An empty list gives 0, so no footer row appears either.
     */
    @Override
    public int getItemCount() {
        // one extra row for the footer
        return folders.isEmpty() ? 0 : folders.size() + 1;
    }

    /**
     * The last position is the footer. For example, 3 folders give a count of 4: positions 0 to 2
     * are items and 3 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        return (position < getItemCount() - 1) ? VIEW_TYPE_ITEM : VIEW_TYPE_FOOTER;
    }

    /**
     * Returns true for an empty list, since no folder is unselected; the activity copies this into
     * its select-all state.
     */
    public boolean isAllSelected() {
        for (AutoUploadCandidateFolder folder : folders) {
            if (!folder.isSelected()) {
                return false;
            }
        }
        return true;
    }

    public int getSelectedCount() {
        int selectedCount = 0;
        for (AutoUploadCandidateFolder folder : folders) {
            if (folder.isSelected()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * Branches on the holder's own view type rather than recomputing it from the position, so each
     * cast matches the holder that onCreateViewHolder built for that type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int itemType = viewHolder.getItemViewType();
        if (itemType == VIEW_TYPE_FOOTER) {
            bindFooterViewHolder((FooterViewHolder) viewHolder);
        } else {
            bindItemViewHolder((ViewHolder) viewHolder, position);
        }
    }

    /**
     * Any type other than item or footer throws, which cannot happen while getItemViewType returns
     * only these two values.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int statusType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        switch (statusType) {
            case VIEW_TYPE_ITEM:
                return getFolderItemViewHolder(layoutInflater, viewGroup);
            case VIEW_TYPE_FOOTER:
                return getFooterViewHolder(layoutInflater, viewGroup);
            default:
                throw new RuntimeException("Invalid View Type. - " + statusType);
        }
    }

    /**
     * Rows are inflated without being attached to the parent, because RecyclerView attaches them
     * itself. Both holder kinds share the adapter's clickSubject, so every click reaches one
     * stream.
     */
    private RecyclerView.ViewHolder getFooterViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.footer_auto_upload_folder, viewGroup, false);
        return new FooterViewHolder(view, clickSubject, viewGroup);
    }

    private ViewHolder getFolderItemViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.favorite_folder_item, viewGroup, false);
        return new ViewHolder(view, clickSubject, viewGroup);
    }

    private void bindItemViewHolder(ViewHolder viewHolder, int position) {
        // The position indexes the folder list directly; this is reached only for item positions,
        // which all come before the footer.
        viewHolder.bind(folders.get(position));
    }


    private void bindFooterViewHolder(FooterViewHolder viewHolder) {
        viewHolder.wholeFolderButton.setVisibility(footerHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces the rows with the given entries and rebinds everything. The entries are copied into
     * this adapter's list, but the folder objects are shared, so a selection flag changed on them
     * elsewhere shows here after the next notify.
     */
    public void updateFolders(List<AutoUploadCandidateFolder> folders, boolean hideFooter) {
        footerHidden = hideFooter;
        this.folders.clear();
        this.folders.addAll(folders);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.folder_icon_view)
        ImageView folderIconView;

        @BindView(R.id.icon_view)
        ImageView appIconView;

        @BindView(R.id.folder_name_textview)
        TextView folderNameTextView;

        @BindView(R.id.folder_count_textview)
        TextView folderInfoTextView;

        @BindView(R.id.checkbox)
        Button checkboxView;

        /**
         * Views are bound before clicks are wired. The click stream is subscribed once, when the
         * holder is created, and a recycled holder keeps that single subscription.
         */
        ViewHolder(View itemView, PublishSubject<Pair<CLICK_TYPE, Integer>> publishSubject, ViewGroup viewGroup) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            bindItemClick(publishSubject, viewGroup);
        }

        private void bind(AutoUploadCandidateFolder folder) {
            // A null display name is shown as empty text.
            Context context = itemView.getContext().getApplicationContext();
            String folderPath = folder.getFolderPath();
            String folderName = FileInfoLoader.getDisplayName(context, folderPath);
            folderNameTextView.setText((folderName != null) ? folderName : "");
            checkboxView.setSelected(folder.isSelected());
            folderInfoTextView.setText(shortenPath(folderPath));

            ThumbnailConfig.createThumbnail(folderIconView, ViewType.LIST, folderPath)
                    .setFolder(true)
                    .load();
            // The app icon is looked up by path but cleared when IconFinder says to hide it for
            // this display name. Setting null also removes an icon left over from a recycled row.
            boolean hideAppIcon = IconFinder.shouldHideAppIcon(folderName);
            appIconView.setImageDrawable(hideAppIcon ? null : IconFinder.findAppIcon(folderPath));
        }

        /**
         * Shows the parent folder's display path, collapsing the middle when it has more than
         * three slash-separated tokens. For example, a display path /a/b/c splits into '', a, b
         * and c, giving /a/../c, while a/b/c is returned unchanged. Null or empty input gives
         * empty text.
         */
        private String shortenPath(String folderPath) {
            if (folderPath == null || folderPath.length() == 0) {
                return "";
            }

            // Cuts at the last slash to drop the folder's own name, leaving its parent path.
            String parentFolder = folderPath.substring(0, folderPath.lastIndexOf("/"));
            String parentWithDisplayPath = RemoteConfig.toDisplayPath(parentFolder);
            String[] pathTokens = parentWithDisplayPath.split("/");
            if (pathTokens.length <= 3) {
                return parentWithDisplayPath;
            }
            return pathTokens[0] + "/" + pathTokens[1] + "/../" + pathTokens[pathTokens.length - 1];
        }

        private void emitItemClick(PublishSubject<Pair<CLICK_TYPE, Integer>> publishSubject, View view) throws Exception {
            // The position is read at click time, so it reflects any moves since binding. It can
            // be NO_POSITION (-1) while the row is being removed, which is why the activity
            // bounds-checks the index.
            publishSubject.onNext(new Pair<>(CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
        }

        private void bindItemClick(PublishSubject<Pair<CLICK_TYPE, Integer>> publishSubject, ViewGroup viewGroup) {
            RxViews.fastClicksInGroup(itemView, viewGroup).subscribe(view -> emitItemClick(publishSubject, view));
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        private final Button wholeFolderButton;

        private FooterViewHolder(View itemView, PublishSubject<Pair<CLICK_TYPE, Integer>> publishSubject, ViewGroup parentView) {
            super(itemView);
            // The footer finds its single button directly instead of through ButterKnife.
            wholeFolderButton = itemView.findViewById(R.id.whole_folder_button);
            bindClick(publishSubject, parentView);
        }

        private void emitClick(PublishSubject<Pair<CLICK_TYPE, Integer>> publishSubject, View view) throws Exception {
            // Publishes ACTION_CLICK with the footer's position; the activity takes this as the
            // request for whole-folder mode and ignores the index.
            publishSubject.onNext(new Pair<>(CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        private void bindClick(PublishSubject<Pair<CLICK_TYPE, Integer>> publishSubject, ViewGroup parentView) {
            RxViews.fastClicksInGroup(wholeFolderButton, parentView).subscribe(view -> emitClick(publishSubject, view));
        }
    }
}
