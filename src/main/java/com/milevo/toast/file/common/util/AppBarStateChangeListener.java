/*
 * Turns AppBarLayout offset callbacks into three states: offset 0 is EXPANDED, an offset whose
 * magnitude reaches the total scroll range is COLLAPSED, and anything between is IDLE. The last
 * state is kept, so subclasses get onStateChanged once per transition rather than on every offset.
 * The field is set before the callback runs, so getState inside it already returns the new state.
 */
package com.milevo.toast.file.common.util;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private State state = State.IDLE;

    public State getState() {
        return state;
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            if (state != State.EXPANDED) {
                state = State.EXPANDED;
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                state = State.COLLAPSED;
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                state = State.IDLE;
                onStateChanged(appBarLayout, State.IDLE);
            }
            state = State.IDLE;
        }
    }
}
