/*
 * Binds one remote file entry to a list row and reports taps on the row as item clicks. The
 * constructor binds the row's views through ButterKnife, fixes which buttons and icons are shown,
 * and subscribes once to clicks. bindItem is then called for each entry: it loads the thumbnail
 * first, then fills in the name, size, path, selection and storage icon. Each click is sent to the
 * shared click subject as an ITEM_CLICK, paired with the holder's adapter position at the moment
 * of the click, and the receiver decides what that position refers to.
 */
package com.milevo.toast.file.view.local.report.duplicatefile.viewholder;

import android.text.Spannable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.util.ObjectsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.local.IconFinder;
import com.milevo.toast.file.view.MessageHelper;

import io.reactivex.subjects.PublishSubject;

/**
 * 로컬 파일 아이템 뷰 홀더.
 */
public class ItemViewHolder extends AppViewHolder {

    @BindView(R.id.file_imageview)
    ImageView fileImageView;

    @BindView(R.id.file_name_textview)
    TextView fileNameTextView;

    @BindView(R.id.file_info_textview)
    TextView fileInfoTextView;

    @BindView(R.id.thumbnail_border)
    View thumbnailBorder;

    @BindView(R.id.select_button)
    Button selectButton;

    @BindView(R.id.action_button)
    Button actionButton;

    @BindView(R.id.video_cover_imageview)
    ImageView videoCoverImageView;

    @BindView(R.id.icon_view)
    ImageView iconView;

    @BindView(R.id.drive_icon_img)
    ImageView storageIconView;

    @BindView(R.id.drive_icon_group)
    Group storageIconGroup;

    @BindView(R.id.file_size_textview)
    TextView fileSizeTextView;

    /**
     * 지정된 파라미터를 이용하여 인스턴스를 초기화합니다.
     *
     * @param itemView         아이템 뷰
     * @param clickSubject     클릭 이벤트 발행자
     * @param interceptedViews 클릭 인터셉트를 처리할 뷰 그룹
     */
    public ItemViewHolder(View itemView, PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject,
                          ViewGroup interceptedViews) {
        super(itemView);

        ButterKnife.bind(this, itemView);

        // Stores the border view as a tag on the image view, keyed by the border's id, so code
        // that holds only the image view can look up its border.
        this.fileImageView.setTag(R.id.thumbnail_border, this.thumbnailBorder);
        // The select button and icon view are made visible and the action button is removed once
        // here; bindItem never changes these visibilities, so they hold for every entry this
        // holder shows.
        this.selectButton.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.VISIBLE);
        this.actionButton.setVisibility(View.GONE);

        // Subscribed once per holder rather than on each bind, so a recycled holder keeps a single
        // click stream.
        setupItemClick(clickSubject, interceptedViews);
    }

    /**
     * 원격 파일 정보를 뷰에 바인딩 합니다.
     *
     * @param fileInfo   원격 파일 정보
     * @param isSelected 선택 여부
     */
    private void bindFileInfo(FileInfo fileInfo, boolean isSelected) {
        String fileName;

        // Entries whose directory is exactly "/" show a display name derived from their full path;
        // all other entries show the object name.
        if (ObjectsCompat.equals(fileInfo.getDirectory(), "/")) {
            fileName = RemoteConfig.getStorageDisplayName(RemoteConfig.getFullPath(fileInfo));
        } else {
            fileName = fileInfo.getObjectName();
        }
        this.fileNameTextView.setText(fileName);
        // Middle ellipsis keeps both the start and the end of a long name visible.
        this.fileNameTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        this.fileSizeTextView.setText(formatFileSize(fileInfo));
        String filePath = RemoteConfig.buildFilePath(fileInfo, false);
        this.fileInfoTextView.setText(filePath);
        // The row and its select button get the same selected state, so both reflect the selection
        // together.
        this.itemView.setSelected(isSelected);
        this.selectButton.setSelected(isSelected);

        ExternalStorageType storageType = ExternalStorageType.getStorageTypeByRemoteType(fileInfo.getStorageType());
        ExternalStorageTypeResource resource = ExternalStorageTypeResource.findExternalStorageTypeResource(storageType);

        // The storage badge group is shown only for mounted storage types, but the icon resource
        // is set for every type either way.
        ViewUtils.setVisible(storageIconGroup, storageType.isMountedStorage());
        storageIconView.setImageResource(resource.getListViewIconRes());
    }

    /**
     * 썸네일 이미지를 로딩합니다.
     *
     * @param fileInfo 원격 파일 정보
     */
    private void loadThumbnail(FileInfo fileInfo) {
        String localPath = RemoteConfig.getLocalPath(fileInfo);

        // Without a local path nothing is loaded, and the thumbnail and icon keep whatever this
        // recycled row showed last.
        if (localPath == null) {
            return;
        }

        // The modified timestamp is passed as the frame time, and the folder flag tells the loader
        // whether the entry is a folder.
        ThumbnailConfig.createThumbnailWithBorder(this.fileImageView, ViewType.LIST, localPath, null, videoCoverImageView)
                .setFolder(fileInfo.isFolder())
                .setFrameTime(fileInfo.getModifiedTimestamp())
                .load();

        // A folder gets a folder icon only when its extension is not a known one; in every other
        // case the icon is set to null, so a recycled row drops its previous icon.
        boolean isIconSet = IconFinder.isKnownExtension(PathUtils.getExtension(localPath));
        iconView.setImageDrawable(fileInfo.isFolder() && !isIconSet ? IconFinder.findFolderIcon(localPath) : null);
    }

    /**
     * 바이트 단위의 파일 크기를 포맷하여 반환합니다.
     *
     * @param fileInfo 원격 파일 정보
     * @return 파일 크기 문자열
     */
    private Spannable formatFileSize(FileInfo fileInfo) {
        return MessageHelper.colorizeRomanNumerals(StringUtils.formatFileSize(fileInfo.getObjectSize()));
    }

    /**
     * 클릭 이벤트 발행자를 초기화 합니다.
     *
     * @param clickSubject 클릭 이벤트 발행자
     */
    private void setupItemClick(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject,
                                ViewGroup interceptedViews) {
        RxViews.fastClicksInGroup(this.itemView, interceptedViews)
                .subscribe(view -> emitItemClick(clickSubject, view));
    }

    /**
     * 아이템 클릭 이벤트를 발행합니다.
     *
     * @param clickSubject 클릭 이벤트 발행자
     * @param view         클릭한 뷰
     */
    private void emitItemClick(PublishSubject clickSubject, View view) throws Exception {
        // getAdapterPosition is read at click time, so it can be RecyclerView.NO_POSITION (-1)
        // when the holder has no bound position; receivers must range-check it.
        clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
    }

    /**
     * 원격 파일 정보를 UI 에 바인딩합니다.
     *
     * @param fileInfo   원격 파일 정보
     * @param isSelected 선택 여부
     */
    public void bindItem(FileInfo fileInfo, boolean isSelected) {
        // A null entry returns at once and leaves every view as it was.
        if (fileInfo == null) {
            return;
        }

        loadThumbnail(fileInfo);

        bindFileInfo(fileInfo, isSelected);
    }
}
