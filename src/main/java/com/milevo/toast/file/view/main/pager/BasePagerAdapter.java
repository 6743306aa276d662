/*
 * Fragment state pager base that keeps the given Context for subclasses, which use it to inflate
 * tab views and load fragment classes.
 */
package com.milevo.toast.file.view.main.pager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class BasePagerAdapter extends FragmentStatePagerAdapter {
    protected Context context;

    public BasePagerAdapter(Context context, @NonNull FragmentManager fm) {
        super(fm);
        this.context = context;
    }
}
