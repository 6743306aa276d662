/*
 * A bottom bar whose buttons are built from a menu resource, which lays the items out in equal
 * widths and reports taps by menu item id. populateMenu builds one child view per menu item and
 * records the ids in order in itemIds. The view tags that hold these ids, and the positions kept
 * in itemIds, are what the later calls rely on: setItemEnabled and setItemActivated find a button
 * by its tag, and setVisibleItems matches ids to child positions. animateVisibility slides the
 * whole bar down by its own height to hide it and tracks the result in visible.
 */
package com.milevo.toast.file.view.navigation.actionbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.ViewUtils;

import java.util.List;

public class BottomActionBar extends LinearLayout {
    /**
     * Menu item ids in child order, filled by populateMenu; null until then, so setVisibleItems
     * does nothing before a menu is set.
     */
    private int[] itemIds;
    private boolean visible = true;
    /**
     * Distance in pixels the bar moves down when hidden, read once from the dimension resource in
     * init.
     */
    private int barHeight;
    private OnTabSelectedListener tabSelectedListener;

    public BottomActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public BottomActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Linear search; a null array counts as containing nothing, so callers may pass null for "no
     * disabled items".
     */
    private boolean containsId(int[] ids, int id) {
        if (ids == null) {
            return false;
        }

        for (int itemId : ids) {
            if (itemId == id) {
                return true;
            }
        }

        return false;
    }

    private void init() {
        LinearLayout.inflate(getContext(), R.layout.bottom_action_bar, this);

        barHeight = (int) getResources().getDimension(R.dimen.bottom_action_bar_height);
    }

    /**
     * Only direct ImageView and TextView children are faded, to 0.4 when not highlighted and back
     * to 1.0 otherwise; nested views keep their alpha.
     */
    private void setChildrenAlpha(ViewGroup viewGroup, boolean highlight) {
        final int childCount = viewGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View view = viewGroup.getChildAt(i);

            if (view instanceof ImageView || view instanceof TextView) {
                view.setAlpha(highlight ? 1.0F : 0.4F);
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setItemEnabled(@IdRes int menuItemId, boolean enabled) {
        // The lookup works because populateMenu tags each button with its boxed item id, and the
        // boxed argument compares equal to it; an unknown id finds nothing and the call is a
        // no-op.
        final ViewGroup target = (ViewGroup) findViewWithTag(menuItemId);

        if (target != null) {
            target.setEnabled(enabled);

            setChildrenAlpha(target, enabled);
        }
    }

    public void setItemActivated(@IdRes int menuItemId, boolean activated) {
        final ViewGroup target = (ViewGroup) findViewWithTag(menuItemId);

        if (target != null) {
            target.setActivated(activated);
        }
    }

    public void setMenu(Activity activity, @MenuRes int menuResId, int[] disabledIndexes) {
        populateMenu(activity, menuResId, disabledIndexes, false);
    }

    /**
     * Rebuilds the bar from scratch: any earlier buttons are removed and itemIds is replaced. A
     * PopupMenu is used only as a source of a Menu object to inflate the resource into; it is
     * never shown.
     */
    public void populateMenu(Activity activity, @MenuRes int menuResId, int[] disabledIndexes, boolean showDivider) {
        removeAllViews();

        final PopupMenu popupMenu = new PopupMenu(activity, null);
        final Menu menu = popupMenu.getMenu();
        activity.getMenuInflater().inflate(menuResId, menu);

        final int size = menu.size();
        // Each item gets an equal share of the weight, for example 4 items get 0.25 each.
        final float weightSum = 1F / size;
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemIds = new int[size];

        for (int i = 0; i < size; i++) {
            final MenuItem item = menu.getItem(i);
            final int itemId = item.getItemId();

            itemIds[i] = itemId;

            final View view = inflater.inflate(R.layout.bottom_action_bar_item, this, false);

            ViewUtils.setVisible((View) view.findViewById(R.id.line), showDivider);
            ((ImageView) view.findViewById(R.id.icon_imageview)).setImageDrawable(item.getIcon());
            ((TextView) view.findViewById(R.id.title_textview)).setText(item.getTitle().toString());

            if (showDivider) {
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.c0));
            }

            final LinearLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            layoutParams.weight = weightSum;

            addView(view, layoutParams);

            view.setTag(itemId);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tabSelectedListener != null) {
                        // The tag holds the boxed item id, so its text form parses back to that
                        // id.
                        int selectedItemId = Integer.valueOf(view.getTag().toString());

                        tabSelectedListener.onTabSelected(selectedItemId);
                    }
                }
            });

            // disabledIndexes holds positions in the menu, not item ids: passing {0} disables the
            // first button.
            if (containsId(disabledIndexes, i)) {
                view.setEnabled(false);

                setChildrenAlpha((ViewGroup) view, false);
            }
        }
    }

    /**
     * Indexes past the last child are ignored; the child's visibility is driven by the highlight
     * flag.
     */
    public void setItemHighlighted(int index, boolean highlight) {
        final int childCount = getChildCount();

        if (childCount == 0 || index >= childCount) {
            return;
        }

        final ViewGroup childView = (ViewGroup) getChildAt(index);
        ViewUtils.setVisible(childView, highlight);
    }

    public void animateVisibility(boolean visibility, boolean animated) {
        // The value is the target offset: 0 puts the bar in place, barHeight pushes it fully
        // below. A duration of 0 applies the change at once.
        int startY = visibility ? 0 : barHeight;
        int duration = animated ? 300 : 0;

        ViewCompat.animate(this)
                .translationY(startY)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .setDuration(duration)
                .start();

        this.visible = visibility;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    /**
     * For each recorded position, the button is shown only if its item id is in the given list;
     * for example ids {3, 5} out of [3, 4, 5] show buttons 0 and 2 and hide button 1.
     */
    public void setVisibleItems(List<Integer> itemIds) {
        if (this.itemIds == null) {
            return;
        }

        final int length = this.itemIds.length;

        for (int i = 0; i < length; i++) {
            setItemHighlighted(i, itemIds.contains(this.itemIds[i]));
        }
    }

    public interface OnTabSelectedListener {
        public void onTabSelected(int itemId);
    }
}
