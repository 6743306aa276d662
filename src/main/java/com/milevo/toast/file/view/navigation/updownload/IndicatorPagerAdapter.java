/*
 * Supplies the pages for the progress pager: items holds page keys, which are ViewType values for
 * local transfers and device id strings for remote uploads. indicatorViews maps each key to the
 * view shown for it, and deviceTimes holds each device's timestamp for ordering. Views for the
 * non-remote types are created once and reused, while each remote device gets a view on add that
 * is dropped on remove. Every notifyDataSetChanged call sorts items first, so page positions
 * follow the sort order, not the order items were added.
 */
package com.milevo.toast.file.view.navigation.updownload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.view.navigation.updownload.indicatorview.IndicatorViewInterface;
import com.milevo.toast.file.view.navigation.updownload.indicatorview.ViewType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IndicatorPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Keys are either ViewType values or device id strings, matching the entries in items.
     */
    private final Map<Object, IndicatorViewInterface> indicatorViews = new HashMap<>();
    private final Map<String, Long> deviceTimes = new HashMap<>();
    /**
     * Ordered page keys; their index is the page position reported to the ViewPager.
     */
    private final List<Object> items = new ArrayList<>();

    private static final ViewPager.LayoutParams defaultLayoutParams = new ViewPager.LayoutParams();

    public IndicatorPagerAdapter(Context context) {
        this.context = context;

        // Every type except REMOTE_UPLOAD gets its view up front; remote views are made per device
        // in addItem.
        for (ViewType viewType : ViewType.values()) {
            if (viewType != ViewType.REMOTE_UPLOAD) {
                indicatorViews.put(viewType, viewType.makeIndicatorView(context));
            }
        }
    }

    /**
     * ViewType keys come before device ids and keep enum order among themselves; device ids are
     * ordered by their stored timestamps through SortConfig.compareLong, and by string order if
     * that comparison throws.
     */
    private void sortItems() {
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof ViewType && o2 instanceof ViewType) {
                    return ((ViewType)o1).compareTo((ViewType)o2);
                } else if (o1 instanceof ViewType) {
                    return -1;
                } else if (o2 instanceof ViewType) {
                    return 1;
                } else {
                    try {
                        Long time1 = deviceTimes.get(o1);
                        Long time2 = deviceTimes.get(o2);

                        return SortConfig.compareLong(time1, time2);
                    } catch (Exception e) {
                        return ((String)o1).compareTo((String)o2);
                    }
                }
            }
        });
    }

    /**
     * Returns false and changes nothing when the key is already present, which callers use to skip
     * a pager rebuild; REMOTE_UPLOAD requires a non-null remoteDevice.
     */
    public boolean addItem(ViewType viewType, BottomUpDownloadIndicator.RemoteDevice remoteDevice) {
        if (viewType == ViewType.REMOTE_UPLOAD) {
            if (remoteDevice == null) {
                throw new IllegalArgumentException("REMOTE_UPLOAD view type should have deviceId parameter. but device is null.");
            }
            if (items.contains(remoteDevice.deviceId)) {
                return false;
            }
            items.add(remoteDevice.deviceId);
            deviceTimes.put(remoteDevice.deviceId, remoteDevice.timestamp);
            // Each remote device gets its own fresh view, keyed by its id.
            indicatorViews.put(remoteDevice.deviceId, ViewType.REMOTE_UPLOAD.makeIndicatorView(context));
        } else {
            if (items.contains(viewType)) {
                return false;
            }
            items.add(viewType);
        }
        notifyDataSetChanged();
        return true;
    }

    public IndicatorViewInterface getIndicator(Object obj) {
        return indicatorViews.get(obj);
    }

    /**
     * For REMOTE_UPLOAD, remoteDevice is read directly, so it must be non-null; only its deviceId
     * is used to find the entry.
     */
    public boolean removeItem(ViewType viewType, BottomUpDownloadIndicator.RemoteDevice remoteDevice) {
        if (viewType == ViewType.REMOTE_UPLOAD) {
            if (!items.contains(remoteDevice.deviceId)) {
                return false;
            }
        } else if (!items.contains(viewType)) {
            return false;
        }

        if (viewType == ViewType.REMOTE_UPLOAD) {
            items.remove(remoteDevice.deviceId);
            deviceTimes.remove(remoteDevice.deviceId);
            indicatorViews.remove(remoteDevice.deviceId);
        } else {
            items.remove(viewType);
        }
        notifyDataSetChanged();
        return true;
    }

    /** PagerAdapter */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A key no longer in items reports POSITION_NONE, which makes the ViewPager destroy that
        // page.
        int index = items.indexOf(object);
        return index == -1 ? POSITION_NONE : index;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Finds the page view through the key returned by instantiateItem.
        container.removeView((View)indicatorViews.get(object));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns null instead of throwing when the position is past the end of items.
        if (items.size() <= position) {
            return null;
        }
        Object item = items.get(position);

        IndicatorViewInterface view = indicatorViews.get(item);
        // The stored view itself becomes the page, and the key is returned as the page object,
        // which isViewFromObject maps back to the view.
        container.addView((View)view, defaultLayoutParams);
        return item;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(indicatorViews.get(object));
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting here means every add or remove reorders pages before the ViewPager asks for
        // positions.
        sortItems();
        super.notifyDataSetChanged();
    }

    /**
     * Keeps UPLOAD and DOWNLOAD pages and any page whose key's string form is in deviceIds; does
     * not call notifyDataSetChanged, so the caller must.
     */
    public void filterDevices(List<String> deviceIds) {
        for (Iterator<Object> iterator = items.iterator(); iterator.hasNext(); ) {
            Object item = iterator.next();
            if (!ViewType.UPLOAD.equals(item) && !ViewType.DOWNLOAD.equals(item) && !deviceIds.contains(item.toString())) {
                iterator.remove();
            }
        }

        // All timestamps are cleared, including those of kept devices, so later sorts pass null
        // times for them.
        deviceTimes.clear();

        // Keys are collected first and removed afterwards so the map is not changed while its key
        // set is being iterated.
        List<Object> removeTargets = new ArrayList<>();
        for (Object o : indicatorViews.keySet()) {
            if (ViewType.UPLOAD.equals(o)) continue;
            if (ViewType.DOWNLOAD.equals(o)) continue;
            if (deviceIds.contains(o.toString())) continue;
            removeTargets.add(o);
        }

        for (Object o : removeTargets) {
            indicatorViews.remove(o);
        }
    }
}
