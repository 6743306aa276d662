/*
 * Header row for the favorite-folder section: it inflates its own layout, binds two views with
 * ButterKnife, and publishes a FAVORITE_FOLDER_HEADER event on the inherited eventSubject when
 * either the add view or the empty-state text is tapped. setFolderCount shows the empty-state
 * text, filled from an HTML string resource, only when the count is zero.
 */
package com.milevo.toast.file.view.main.tab.current.itemholder;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.view.base.BaseItemLayout;
import com.milevo.toast.file.view.main.tab.current.ITEM_TYPE;

import io.reactivex.subjects.PublishSubject;

public class FavoriteFolderHeaderLayout extends BaseItemLayout {


    @BindView(R.id.favorite_folder_empty_view)
    TextView favoriteFolderEmptyView;
    @BindView(R.id.favorite_add)
    View favoriteAddView;

    public FavoriteFolderHeaderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both constructors end with initSubjects, so the layout is inflated and clicks are wired
        // whichever constructor the inflater uses.
        initSubjects();
    }

    private void initSubjects() {
        View view = FrameLayout.inflate(getContext(), R.layout.current_tab_favorite_header_item, this);
        // Binding has to come before bindClickEvents, which reads the two bound fields.
        ButterKnife.bind(this, view);
        bindClickEvents(eventSubject, this);
    }

    private void bindClickEvents(final PublishSubject<Pair<Integer, Object>> eventSubject, final ViewGroup viewGroup) {
        RxViews.fastClicksInGroup(favoriteAddView, viewGroup)
                .subscribe(view -> {
                    // The event carries only the item type's ordinal and an empty string, so
                    // subscribers see a tap on the add view and a tap on the empty text as the
                    // same event.
                    Pair<Integer, Object> clickEvent = new Pair<>(ITEM_TYPE.FAVORITE_FOLDER_HEADER.ordinal(), "");
                    eventSubject.onNext(clickEvent);
                });
        RxViews.fastClicksInGroup(favoriteFolderEmptyView, viewGroup)
                .subscribe(view -> {
                    Pair<Integer, Object> clickEvent = new Pair<>(ITEM_TYPE.FAVORITE_FOLDER_HEADER.ordinal(), "");
                    eventSubject.onNext(clickEvent);
                });
    }

    public void setFolderCount(final int count) {
        boolean isVisible = count == 0;
        ViewUtils.setVisible(favoriteFolderEmptyView, isVisible);

        if (isVisible) {
            // The text is refreshed only while visible; a non-zero count hides the view and leaves
            // its last text in place.
            String text = getContext().getString(R.string.label_main_empty_favorite_folder);
            favoriteFolderEmptyView.setText(Html.fromHtml(text));
        }
    }

    public FavoriteFolderHeaderLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSubjects();
    }
}
