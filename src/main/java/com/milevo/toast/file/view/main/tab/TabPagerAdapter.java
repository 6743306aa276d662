/*
 * Serves one page per TabFragmentType, with the page position equal to the enum ordinal. Pages are
 * created by class name through the FragmentManager's FragmentFactory, and instantiateItem and
 * destroyItem keep fragmentMap in step with the fragments currently attached, so refresh requests
 * reach only live pages. setPreviewFlags changes which classes getItem picks, and because
 * getItemPosition always answers POSITION_NONE, the notifyDataSetChanged that follows rebuilds
 * every page.
 */
package com.milevo.toast.file.view.main.tab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.main.pager.BasePagerAdapter;

import java.util.EnumMap;

public class TabPagerAdapter extends BasePagerAdapter {
    private BaseFragment.OnChildListener childListener;
    private final FragmentManager fragmentManager;
    /**
     * Holds a fragment only between instantiateItem and destroyItem; refreshPage skips tabs that
     * are absent.
     */
    private final EnumMap<TabFragmentType, BaseFragment> fragmentMap;
    private boolean previewDrive;
    private boolean endedCurrentDevice;

    public TabPagerAdapter(Context context, FragmentManager fm, BaseFragment.OnChildListener childListener) {
        super(context, fm);
        fragmentManager = fm;
        this.childListener = childListener;
        fragmentMap = new EnumMap<>(TabFragmentType.class);
    }

    private void refreshPage(TabFragmentType type) {
        BaseFragment fragment = fragmentMap.get(type);
        if (fragment != null) {
            fragment.refreshContent();
        }
    }

    public Fragment getFragment(TabFragmentType type) {
        return fragmentMap.get(type);
    }

    public View createTabView(int position) {
        Context appContext = context.getApplicationContext();
        // position must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        TabFragmentType type = TabFragmentType.values()[position];

        // Inflated with no parent, so the layout is not attached to any view group here.
        View v = LayoutInflater.from(appContext).inflate(R.layout.main_tab, null);
        TextView textView = v.findViewById(R.id.text_view);
        textView.setText(type.getTabTitle());
        View iconView = v.findViewById(R.id.icon_view);
        iconView.setBackground(ContextCompat.getDrawable(appContext, type.getIconRes()));
        return v;
    }

    /**
     * A null type refreshes every tab that currently has a fragment.
     */
    public void refreshFragments(TabFragmentType type) {
        if (type != null) {
            refreshPage(type);
        } else {
            for (TabFragmentType fragmentType : TabFragmentType.values()) {
                refreshPage(fragmentType);
            }
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        TabFragmentType removeType = TabFragmentType.values()[position];
        // Removed before the page is torn down, so refreshes do not reach a destroyed fragment.
        fragmentMap.remove(removeType);
        super.destroyItem(container, position, object);
    }

    public void setPreviewFlags(boolean previewDrive, boolean endedCurrentDevice) {
        this.previewDrive = previewDrive;
        this.endedCurrentDevice = endedCurrentDevice;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return TabFragmentType.values().length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        TabFragmentType type = TabFragmentType.values()[position];
        // The flags are read at creation time, so a page created before setPreviewFlags keeps its
        // old class until it is rebuilt.
        return fragmentManager.getFragmentFactory().instantiate(
                context.getClassLoader(),
                type.getFragmentClass(previewDrive, endedCurrentDevice).getName());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TabFragmentType.values()[position].getTabTitle();
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass may return a fragment it already holds instead of calling getItem; either
        // way the fragment is recorded and given the listener. The cast holds because
        // getFragmentClass only yields BaseFragment subclasses.
        BaseFragment fragment = (BaseFragment)super.instantiateItem(container, position);
        TabFragmentType type = TabFragmentType.values()[position];
        fragmentMap.put(type, fragment);
        fragment.setChildListener(childListener);
        return fragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
