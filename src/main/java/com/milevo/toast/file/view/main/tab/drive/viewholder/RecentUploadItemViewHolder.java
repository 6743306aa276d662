/*
 * Holds one recently uploaded file, showing its name and upload date, and reports taps on the
 * action event subject.
 */
package com.milevo.toast.file.view.main.tab.drive.viewholder;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.main.tab.drive.ITEM_TYPE;

import io.reactivex.subjects.PublishSubject;

/**
 * One recently uploaded file. A click emits (RECENT_UPLOAD, the MetaObject).
 */
public class RecentUploadItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameView;
    private final TextView infoView;
    private MetaObject item;

    public RecentUploadItemViewHolder(View itemView, PublishSubject<Pair<Integer, Object>> actionEventSubject, ViewGroup parent) {
        super(itemView);
        nameView = itemView.findViewById(R.id.file_name);
        infoView = itemView.findViewById(R.id.file_info);
        // Unlike the other drive tab holders, the first element is the ordinal of
        // ITEM_TYPE.RECENT_UPLOAD, not the adapter position, so subscribers learn the kind of row
        // rather than where it sits. item is null until bind() runs.
        itemView.setOnClickListener(v -> actionEventSubject.onNext(new Pair<>(ITEM_TYPE.RECENT_UPLOAD.ordinal(), item)));
    }

    public void bind(MetaObject object) {
        item = object;
        nameView.setText(object.getObjectName());
        infoView.setText(object.getUploadTimeYmd());
    }
}
