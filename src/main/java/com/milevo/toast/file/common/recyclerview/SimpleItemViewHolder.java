/*
 * Holds one text view bound by ButterKnife. Clicks on that view, seen through
 * RxViews.clicksInGroup with the parent group, push a pair of the holder's adapter position and an
 * empty string into the shared click subject. Binding happens in the constructor, so each holder
 * subscribes once.
 */
package com.milevo.toast.file.common.recyclerview;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxViews;

import io.reactivex.subjects.PublishSubject;

public class SimpleItemViewHolder extends AppViewHolder {

    @BindView(R.id.text_view)
    TextView textView;

    public SimpleItemViewHolder(View view, PublishSubject<Pair<Integer, Object>> clickEventSubject,
                                ViewGroup parent) {
        super(view);
        ButterKnife.bind(this, view);
        bindClicks(clickEventSubject, parent);
    }

    private void emitClick(PublishSubject subject, View view) throws Exception {
        // getAdapterPosition can be -1 (no position) when the holder is not bound, and that value
        // is sent as is.
        int pos = getAdapterPosition();

        subject.onNext(new Pair<>(pos, ""));
    }

    private void bindClicks(PublishSubject<Pair<Integer, Object>> subject, ViewGroup parent) {
        RxViews.clicksInGroup(textView, parent).subscribe(v -> emitClick(subject, v));
    }
}
