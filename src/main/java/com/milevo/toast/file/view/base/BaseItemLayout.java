/*
 * Base for item views that report clicks and other events as Pair<Integer, Object> values through
 * two RxJava PublishSubjects. Both constructors create the subjects, so subclasses can emit on
 * them as soon as super returns. Only the event stream has a public getter.
 */
package com.milevo.toast.file.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.subjects.PublishSubject;

public abstract class BaseItemLayout extends FrameLayout {

    /**
     * A PublishSubject replays nothing, so a subscriber sees only items emitted after it
     * subscribes.
     */
    protected PublishSubject<Pair<Integer, Object>> clickSubject;
    protected PublishSubject<Pair<Integer, Object>> eventSubject;

    public BaseItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initSubjects();
    }

    private void initSubjects() {
        clickSubject = PublishSubject.create();
        eventSubject = PublishSubject.create();
    }

    public PublishSubject<Pair<Integer, Object>> getEventSubject() {
        return eventSubject;
    }

    public BaseItemLayout(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initSubjects();
    }
}
