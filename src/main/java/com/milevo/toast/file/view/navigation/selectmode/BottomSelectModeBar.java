/*
 * Shows a bottom action bar for selection mode that builds one equally weighted button per item of
 * a menu resource and reports taps by menu item id through OnTabSelectedListener. inflateMenu
 * clears the bar, records each item id in itemIds at the same index as its child view, and wires
 * throttled clicks whose timeout depends on the filter ids and delay stored by setItemConfig.
 * Because that timeout is read during inflation, setItemConfig or setOnTabSelectedListener must
 * run before inflateMenu. updateEnabledItems, setTabEnabled and setVisibleItems do nothing until
 * inflateMenu has filled itemIds. The bar slides in and out by translating down by its own height.
 */
package com.milevo.toast.file.view.navigation.selectmode;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.google.android.gms.common.util.ArrayUtils;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.ViewUtils;

import java.util.List;

public class BottomSelectModeBar extends LinearLayout {
    private int barHeight;

    /**
     * Read at click time, so replacing it later takes effect without re-inflating the menu.
     */
    private OnTabSelectedListener tabListener;
    /**
     * Menu item ids in child order: itemIds[i] belongs to getChildAt(i), which lets the
     * index-based setters be driven by id.
     */
    @IdRes
    private int[] itemIds;
    /**
     * When null, every button gets fallbackState as its throttle timeout; otherwise only buttons
     * whose id is listed get it and the rest get 0.
     */
    private int[] filterIds;
    /**
     * Throttle timeout passed to RxViews for the buttons chosen by filterIds.
     */
    private int fallbackState;

    public interface OnTabSelectedListener {
        void onTabSelected(int id);
    }

    public BottomSelectModeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public BottomSelectModeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private boolean contains(int[] validValues, int value) {
        if (validValues == null) {
            return false;
        }

        for (int vv : validValues) {
            if (vv == value) {
                return true;
            }
        }

        return false;
    }

    private void initView() {
        inflate(getContext(), R.layout.bottom_select_mode_bar, this);

        // The hidden position is a downward translation by this height, which pushes the bar below
        // its resting place.
        barHeight = (int)getResources().getDimension(R.dimen.bottom_select_mode_height);
        // Starts hidden with no animation, so callers must call animateVisibility(true, ...) to
        // reveal it.
        animateVisibility(false, false);
    }

    private void dispatchTabSelected(View view) {
        if (tabListener != null) {
            // The tag holds the menu item id as an Integer (set in inflateMenu), so it is parsed
            // back from its string form.
            int id = Integer.valueOf(view.getTag().toString());
            tabListener.onTabSelected(id);
        }
    }

    private void setChildrenAlpha(ViewGroup vg, boolean enabled) {
        int count = vg.getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = vg.getChildAt(i);

            // Only direct icon and label children are dimmed, so a disabled tab reads at 0.4 alpha
            // while the container keeps full alpha.
            if (child instanceof ImageView || child instanceof TextView) {
                child.setAlpha(enabled ? 1f : 0.4f);
            }
        }
    }

    private void bindClick(View button, int throttleTimeout) {
        // Each click that passes RxViews.throttleClicksInGroup, with this bar as the group, is
        // forwarded to the listener as the clicked view.
        RxViews.throttleClicksInGroup(button, this, throttleTimeout).subscribe(this::dispatchTabSelected);
    }

    /**
     * Changes only the look: the tab is always re-enabled, and active just chooses full or 0.4
     * alpha.
     */
    public void setTabActive(int index, boolean active) {
        int count = getChildCount();
        if (count == 0 || index >= count) return;
        ViewGroup vg = (ViewGroup)getChildAt(index);
        vg.setEnabled(true);
        setChildrenAlpha(vg, active);
    }

    public void setTabEnabled(int index, boolean enable) {
        int count = getChildCount();
        // The itemIds check means this has no effect before inflateMenu has run.
        if (count == 0 || index >= count || itemIds == null) return;
        ViewGroup vg = (ViewGroup)getChildAt(index);

        vg.setEnabled(enable);
        setChildrenAlpha(vg, enable);
    }

    /**
     * Each tab starts from enabled and is turned off when its id matches a given restriction; for
     * example, enabled=true and notSupportDelete=true leaves every tab enabled except R.id.delete.
     */
    public void updateEnabledItems(boolean enabled, boolean notSupportUploadAndDownload, boolean notSupportDelete, boolean notSupportCopy) {
        if (itemIds == null) {
            return;
        }

        int size = itemIds.length;
        for (int i = 0; i < size; i++) {
            int itemId = itemIds[i];
            boolean tabEnabled = enabled;

            if (notSupportUploadAndDownload && (itemId == R.id.download || itemId == R.id.upload)) {
                tabEnabled = false;
            }
            if (notSupportDelete && itemId == R.id.delete) {
                tabEnabled = false;
            }
            if (notSupportCopy && itemId == R.id.copy) {
                tabEnabled = false;
            }

            // The loop index serves as the child index, which holds because inflateMenu adds
            // children in the same order as itemIds.
            setTabEnabled(i, tabEnabled);
        }
    }

    public void inflateMenu(Activity activity, @MenuRes int menuResId, int[] disabled) {
        // Clearing first makes repeated calls replace the buttons instead of appending to them.
        removeAllViews();
        // The popup is never shown; it only supplies an empty Menu to inflate the resource into.
        PopupMenu popupMenu = new PopupMenu(activity, null);
        Menu menu = popupMenu.getMenu();

        MenuInflater menuInflater = activity.getMenuInflater();
        menuInflater.inflate(menuResId, menu);

        int count = menu.size();
        // Each button gets an equal weight, e.g. 4 items give 0.25 each; with an empty menu no
        // button is created, so the infinite value is never used.
        float itemWidth = 1f / count;

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        itemIds = new int[count];
        for (int i = 0; i < count; ++i) {
            MenuItem item = menu.getItem(i);
            int itemId = item.getItemId();
            itemIds[i] = itemId;
            // Inflated with this as parent but not attached, so the layout returns LinearLayout
            // params whose weight can be set before addView.
            View button = inflater.inflate(R.layout.bottom_select_mode_bar_item, this, false);
            ((ImageView)button.findViewById(R.id.icon_imageview)).setImageDrawable(item.getIcon());
            ((TextView)button.findViewById(R.id.title_textview)).setText(item.getTitle().toString());

            LinearLayout.LayoutParams childLp = (LayoutParams)button.getLayoutParams();
            childLp.weight = itemWidth;
            addView(button, childLp);
            button.setTag(itemId);
            // Example: filterIds {R.id.delete} and fallbackState 500 give the delete button a 500
            // timeout and the other buttons 0; with filterIds null, every button gets 500.
            int throttle = (filterIds == null || ArrayUtils.contains(filterIds, itemId)) ? fallbackState : 0;

            bindClick(button, throttle);
            // disabled holds menu positions, not item ids, so {0} disables the first button
            // whatever its id.
            if (contains(disabled, i)) {
                button.setEnabled(false);
                setChildrenAlpha((ViewGroup)button, false);
            }
        }
    }

    /**
     * Stored for the next inflateMenu call; buttons that already exist keep the throttle they were
     * bound with.
     */
    public void setItemConfig(int[] idsToFilter, int fallbackDelay, OnTabSelectedListener listener) {
        filterIds = idsToFilter;
        fallbackState = fallbackDelay;
        tabListener = listener;
    }

    public void setItemVisible(int index, boolean visible) {
        int count = getChildCount();
        if (count == 0 || index >= count) return;
        ViewGroup vg = (ViewGroup)getChildAt(index);

        ViewUtils.setVisible(vg, visible);
    }

    /**
     * Shown moves the bar back to translation 0; hidden moves it down by barHeight, over 300 ms or
     * instantly.
     */
    public void animateVisibility(boolean shown, boolean animate) {
        ViewCompat.animate(this)
            .translationY(shown ? 0 : barHeight)
            .setInterpolator(new LinearOutSlowInInterpolator())
            .setDuration(animate ? 300 : 0)
            .start();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        // Clears the filter and sets the delay to 0, so buttons inflated afterwards are all bound
        // with a 0 throttle.
        setItemConfig(null, 0, listener);
    }

    /**
     * The parameter shadows the field: position i is shown only if the given list contains the
     * menu id stored at that position.
     */
    public void setVisibleItems(List<Integer> itemIds) {
        if (this.itemIds == null) {
            return;
        }

        int size = this.itemIds.length;
        for (int i = 0; i < size; i++) {
            setItemVisible(i, itemIds.contains(this.itemIds[i]));
        }
    }
}
