/*
 * Binds remote FileInfo rows for a section list, giving each row a thumbnail, the object name, a
 * date-and-size line, a storage icon, selection or action buttons and a now-playing mask. Bind
 * state such as listLayout, selectionMode, nowPlayingId, groupKey, playing and clickSubject is
 * read from BaseFileSectionAdapter, and nowPlayingPosition is written back to it. Holders are
 * built once per inflated row. Each holder pushes item, long-press and action clicks into the
 * shared clickSubject as (click type, adapter position) pairs, and the subscriber decides what to
 * do with them.
 */
package com.milevo.toast.file.view.base.section;

import android.text.Spannable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.local.audioplayer.NowPlayingIconView;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class DriveGatherListAdapter extends BaseFileSectionAdapter<FileInfo>
{
	public DriveGatherListAdapter(List<FileInfo> itemList, boolean multiSelect, String mainPathKey)
	{
		super(itemList, multiSelect, mainPathKey);
	}

	private Spannable buildInfoText(FileInfo item)
	{
		long modTimeMillis = item.getModifiedTimestamp();
		String dateString = (modTimeMillis == -1) ? "" : DateTimeFormats.formatDateTime(modTimeMillis);

		long byteSize = item.getObjectSize();
		boolean showingSize = modTimeMillis == -1;

		String messageToShow = showingSize ? StringUtils.formatFileSize(byteSize)
				: StringUtils.concat(dateString, "  \u2160  ", StringUtils.formatFileSize(byteSize));

		return MessageHelper.colorizeRomanNumerals(messageToShow);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Guards against a bind for a position past the end of the list. The row keeps whatever it
		// showed before, and only a debug line is logged.
		if (position >= items.size())
		{
			BaseLog.d("IndexOutOfBounds> position: " + position + ", size: " + items.size() + "==" + getItemCount());
			return;
		}

		DriveGatherViewHolder w = (DriveGatherViewHolder) holder;

		FileInfo item = items.get(position);

		String objectName = item.getObjectName();
		String songThumbnailUrl = item.getThumbnailUrl();
		String iconType = item.getIconType();

		// In list layout the thumbnail comes from the item's local path, keyed by its modified time.
		if (listLayout)
		{
			// Local path thumbnail
			String path = RemoteConfig.getLocalPath(item);
			String thumbnailKey = null;
			ThumbnailConfig.createThumbnailWithBorder(w.thumbnailView, ViewType.LIST, path, thumbnailKey, w.videoCoverView)
					.setFrameTime(item.getModifiedTimestamp()).load();
		}
		else
		{
			// A file with no thumbnail URL that is a media file triggers a thumbnail request for
			// this group's directory and object name. The row is still loaded right away with the
			// null URL and the icon type.
			if (!item.isFolder() && (songThumbnailUrl == null))
			{
				if (MediaUtil.isMediaFile(objectName))
				{
					RemoteRequestManager.getInstance().sendThumbnailResponse(groupKey, item.getDirectory(), objectName);
				}
			}

			ThumbnailConfig.createDrawableThumbnailWithBorder(w.thumbnailView, ViewType.LIST, songThumbnailUrl, iconType, w.videoCoverView).load();
		}

		// Middle ellipsizing keeps both ends of a long name visible.
		w.nameText.setText(objectName);
		w.nameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);

		w.infoText.setVisibility(View.VISIBLE);
		w.infoText.setText(buildInfoText(item));

		// The remote storage type is mapped to a local type and then to its resources. The drive
		// icon group is shown only for mounted storage, but the icon resource is set in every
		// case.
		ExternalStorageType esType = ExternalStorageType.getStorageTypeByRemoteType(item.getStorageType());
		ExternalStorageTypeResource esTypeRes = ExternalStorageTypeResource.findExternalStorageTypeResource(esType);
		w.driveIconGroup.setVisibility(esType.isMountedStorage() ? View.VISIBLE : View.GONE);
		w.driveIconView.setImageResource(esTypeRes.getListViewIconRes());

		// In selection mode the action button is hidden and the select button shown, and both the
		// row and the select button mirror isPositionSelected. Outside it, the row's selected
		// state is cleared so a recycled row drops a highlight left from an earlier bind.
		boolean showSelectButton = selectionMode;
		w.actionButton.setVisibility(showSelectButton ? View.GONE : View.VISIBLE);
		w.selectButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
		if (selectionMode)
		{
			boolean selected = isPositionSelected(position);
			w.itemView.setSelected(selected);
			w.selectButton.setSelected(selected);
		}
		else
		{
			w.itemView.setSelected(false);
		}

		// A row counts as playing when its key equals nowPlayingId, and its position is recorded in
		// nowPlayingPosition. Mask visibility is set on every bind so that recycled rows drop it.
		boolean isPlaying = ObjectsCompat.equals(nowPlayingId, item.getKey());
		if (isPlaying)
		{
			nowPlayingPosition = position;
			w.playingMask.setAnimation(playing);
		}
		ViewUtils.setVisible(w.playingMask, isPlaying);
	}

	@Override
	public DriveGatherViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View itemView = layoutInflater.inflate(R.layout.drive_gather_list_item, parent, false);

		// Click subscriptions are made here, once per holder, and not in onBind, so rebinding adds
		// no further listeners.
		DriveGatherViewHolder holder = new DriveGatherViewHolder(itemView, clickSubject, parent);
		TouchEffectUtils.applyPressEffect(holder.actionButton);

		return holder;
	}

	private static class DriveGatherViewHolder extends RecyclerView.ViewHolder
	{
		final ImageView thumbnailView;
		final ImageView videoCoverView;

		final TextView nameText;
		final TextView infoText;

		final ImageView driveIconView;
		final Group driveIconGroup;

		final Button selectButton;
		final Button actionButton;
		final NowPlayingIconView playingMask;

		public DriveGatherViewHolder(View itemView, PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup parent)
		{
			super(itemView);

			thumbnailView = itemView.findViewById(R.id.file_imageview);
			videoCoverView = itemView.findViewById(R.id.video_cover_imageview);

			nameText = itemView.findViewById(R.id.file_name_textview);
			driveIconView = itemView.findViewById(R.id.drive_icon_img);
			infoText = itemView.findViewById(R.id.file_info_textview);
			driveIconGroup = itemView.findViewById(R.id.drive_icon_group);
			View thumbnailBorder = itemView.findViewById(R.id.thumbnail_border);
			// The border view is stored as a tag on the thumbnail view, keyed by its own id, so
			// code that holds only the thumbnail view can reach it through getTag.
			thumbnailView.setTag(R.id.thumbnail_border, thumbnailBorder);
			selectButton = itemView.findViewById(R.id.select_button);
			actionButton = itemView.findViewById(R.id.action_button);
			playingMask = itemView.findViewById(R.id.audio_playing_mask);

			bindClicks(clickSubject, parent);
		}

		private void onItemClick(PublishSubject clickSubject, View v) throws Exception
		{
			// getAdapterPosition is read at click time, so the emitted index follows any moves
			// since the last bind. It is RecyclerView.NO_POSITION when the holder no longer
			// belongs to the adapter.
			clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
		}

		private void onItemLongClick(PublishSubject clickSubject, View v) throws Exception
		{
			clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
		}

		private void onActionClick(PublishSubject clickSubject, View v) throws Exception
		{
			clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
		}

		private void bindClicks(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup parent)
		{
			// Whole-row clicks, whole-row long presses and action-button clicks each emit their
			// own CLICK_TYPE. The select button gets no subscription of its own here.
			RxViews.fastClicksInGroup(itemView, parent).subscribe(v -> this.onItemClick(clickSubject, v));
			RxViews.longClicksInGroup(itemView, parent).subscribe(v -> this.onItemLongClick(clickSubject, v));

			RxViews.clicksInGroup(actionButton, parent).subscribe(v -> this.onActionClick(clickSubject, v));
		}
	}
}
