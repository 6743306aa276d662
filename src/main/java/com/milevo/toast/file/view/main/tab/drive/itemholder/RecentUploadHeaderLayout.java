/*
 * Header for the recent-uploads section. It inflates its own layout, binds the empty-state view,
 * the more view and the loading bar through ButterKnife, and turns clicks into events. A click on
 * the more view emits the RECENT_UPLOAD_HEADER item type ordinal into eventSubject, and a click on
 * the empty layout emits RECENT_UPLOAD_UPLOAD; both carry an empty string as payload.
 */
package com.milevo.toast.file.view.main.tab.drive.itemholder;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonLoadingBar2;
import com.milevo.toast.file.view.base.BaseItemLayout;
import com.milevo.toast.file.view.main.tab.drive.ITEM_TYPE;

import io.reactivex.subjects.PublishSubject;

public class RecentUploadHeaderLayout extends BaseItemLayout {
    @BindView(R.id.empty_layout)
    LinearLayout emptyLayout;
    @BindView(R.id.more_text_view)
    View moreView;
    @BindView(R.id.loading_bar)
    CommonLoadingBar2 loadingBar;

    public RecentUploadHeaderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSubjects();
    }

    public RecentUploadHeaderLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSubjects();
    }

    private void initSubjects() {
        View recentGrid = inflate(getContext(), R.layout.drive_tab_recent_upload_header_item, this);
        // Binding must happen before bindClicks, since the click streams are built on the fields
        // it fills; without it those fields would still be null.
        ButterKnife.bind(this, recentGrid);

        bindClicks(eventSubject, this);
    }

    private void bindClicks(@NonNull PublishSubject<Pair<Integer, Object>> eventSubject, @NonNull ViewGroup parentViewGroup) {
        RxViews.fastClicksInGroup(moreView, parentViewGroup)
                .subscribe(view -> eventSubject.onNext(new Pair<>(ITEM_TYPE.RECENT_UPLOAD_HEADER.ordinal(), "")));
        RxViews.fastClicksInGroup(emptyLayout, parentViewGroup)
                .subscribe(view -> eventSubject.onNext(new Pair<>(ITEM_TYPE.RECENT_UPLOAD_UPLOAD.ordinal(), "")));
    }

    /**
     * The empty layout is visible only while not loading, and the loading bar is hidden in both
     * cases.
     */
    public void setLoadingState(boolean isLoading) {
        ViewUtils.setVisible(emptyLayout, !isLoading);
        ViewUtils.setVisible(loadingBar, false);
    }
}
