/*
 * Shows a bottom panel of upload and download progress, with one pager page per active transfer
 * kind or remote device and a row of dots marking the current page. updateProgress adds a page
 * through IndicatorPagerAdapter when needed and pushes progress into that page's view.
 * showCompletion removes the page and can stack a completion message in completeLayout. Each
 * change to the page set resets the ViewPager's adapter, jumps back to page 0 and rebuilds the
 * dots so there is one dot per page. The panel hides by translating down by its height and setting
 * itself GONE.
 */
package com.milevo.toast.file.view.navigation.updownload;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.updownload.event.UpDownloadCountEvent;
import com.milevo.toast.file.view.navigation.updownload.indicatorview.IndicatorViewInterface;
import com.milevo.toast.file.view.navigation.updownload.indicatorview.ViewType;

import java.util.List;

public class BottomUpDownloadIndicator extends FrameLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private LinearLayout indicatorContainer;
    private FrameLayout completeLayout;
    /**
     * Also used as the translation distance when the panel is hidden.
     */
    private int visibleHeight;
    private int currentPage = 0;
    /**
     * Records the last requested visibility, set before the animation ends; isShown returns it.
     */
    private boolean shown = false;

    private IndicatorPagerAdapter adapter;

    /**
     * Identifies a remote upload page: the adapter keys the page by deviceId and orders remote
     * pages by timestamp.
     */
    public static class RemoteDevice {
        public String deviceId;
        public long timestamp;
        public RemoteDevice(String deviceId, long timestamp) {
            this.deviceId = deviceId;
            this.timestamp = timestamp;
        }
    }

    public interface OnCompleteMessegeDismissListener {
        void onMessageDismiss();
    }

    public BottomUpDownloadIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.bottom_up_down_indicator, this);

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        indicatorContainer = (LinearLayout)findViewById(R.id.indicator);
        completeLayout = (FrameLayout)findViewById(R.id.complete_layout);
        visibleHeight = (int)getResources().getDimension(R.dimen.bottom_up_down_indicator_height);
        adapter = new IndicatorPagerAdapter(getContext());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        // Starts hidden, and the dot row is synced to the adapter, which holds no pages at this
        // point.
        animateVisibility(false, false);
        refreshIndicators();
    }

    private void addIndicator(ViewType viewType, RemoteDevice remoteDevice) {
        // The adapter returns false for a kind or device it already holds, so repeated progress
        // updates do not rebuild the pager.
        if (adapter.addItem(viewType, remoteDevice)) {
            // Detaching and reattaching the adapter makes the ViewPager rebuild every page after
            // the adapter has re-sorted its items.
            viewPager.setAdapter(null);
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            currentPage = 0;
            refreshIndicators();
        }
    }

    private View createCompleteView(ViewType viewType, int totalCount, int successCount, int failCount, int cancelCount, OnCompleteMessegeDismissListener listener) {
        ViewGroup layout = (ViewGroup)View.inflate(getContext(), R.layout.complete_view, null);

        TextView textView = (TextView)layout.findViewById(R.id.message_textview);
        final ImageButton closeButton = (ImageButton)layout.findViewById(R.id.close_button);
        // A run counts as complete only when every item succeeded; any failed or canceled item
        // picks the other icon.
        final boolean isComplete = totalCount == successCount;
        int drawableResId = isComplete ? 2131231670 : 2131231669;

        textView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
        // The message text is interpreted as HTML, so markup returned by the ViewType is rendered.
        textView.setText(Html.fromHtml(viewType.getCompleteMessage(totalCount, successCount, failCount, cancelCount)));

        // The close button holds its message layout in its tag, so a tap removes the whole message
        // and then notifies the listener.
        closeButton.setTag(layout);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeLayout.removeView((View)v.getTag());

                if (listener != null) {
                    listener.onMessageDismiss();
                }
            }
        });

        // The layout's tag holds the transfer kind, so a tap on the message opens the matching
        // list screen and then removes the message.
        layout.setTag(viewType);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewType type = (ViewType)v.getTag();

                switch (type) {
                    case UPLOAD:
                        ActivityNavigator.showUploadList(getContext(), 0);
                        break;
                    case DOWNLOAD:
                        ActivityNavigator.showDownloadList(getContext(), 0);
                        break;
                    case REMOTE_UPLOAD:
                        ActivityNavigator.showRemoteUploadList(getContext(), 0);
                        break;
                }

                completeLayout.removeView(v);
            }
        });

        return layout;
    }

    /**
     * Brings the dot count to the page count, giving every dot except the last a right gap of one
     * dot width. For example, growing from 1 to 3 pages adds dots 1 (with a gap) and 2 (no gap),
     * then gives dot 0 a gap. Shrinking from 3 to 1 removes dots 2 and 1 and clears dot 0's gap.
     */
    private void refreshIndicators() {
        int pageSize = adapter.getCount();
        int indicatorSize = indicatorContainer.getChildCount();

        if (pageSize < indicatorSize) {
            for (int i = indicatorSize - 1; i >= pageSize; --i) {
                indicatorContainer.removeViewAt(i);
            }

            if (pageSize > 0) {
                View lastIndicator = indicatorContainer.getChildAt(pageSize - 1);
                LinearLayout.LayoutParams lastIndParams = (LinearLayout.LayoutParams)lastIndicator.getLayoutParams();
                lastIndParams.rightMargin = 0;
                lastIndicator.requestLayout();
            }
        } else if (pageSize > indicatorSize) {
            // Dots are 4dp squares, and the same value is used as the gap between them.
            int dotSize = ViewUtils.dpToPx(4);

            for (int i = indicatorSize; i < pageSize; ++i) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);

                if (i != pageSize - 1) {
                    lp.rightMargin = dotSize;
                }
                indicatorContainer.addView(createDot(), lp);
            }

            if (indicatorSize > 0) {
                View lastIndicator = indicatorContainer.getChildAt(indicatorSize - 1);
                LinearLayout.LayoutParams lastIndParams = (LinearLayout.LayoutParams)lastIndicator.getLayoutParams();
                lastIndParams.rightMargin = dotSize;
                lastIndicator.requestLayout();
            }
        }

        updateIndicatorState();
    }

    private void removeIndicator(ViewType viewType, RemoteDevice remoteDevice) {
        if (adapter.removeItem(viewType, remoteDevice)) {
            viewPager.setAdapter(null);
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            currentPage = 0;
            refreshIndicators();
        }
    }

    /**
     * Marks the dot at currentPage as activated and clears the others; the dot drawable can show
     * that state.
     */
    private void updateIndicatorState() {
        int count = indicatorContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            indicatorContainer.getChildAt(i).setActivated(i == currentPage);
        }
    }

    public void showCompletion(final ViewType viewType, String deviceId, long timestamp, final int totalCount, UpDownloadCountEvent evt, boolean showMessage, final OnCompleteMessegeDismissListener listener) {

        // Only the device id matters for a remote page, because the adapter removes remote pages
        // by deviceId alone.
        removeIndicator(viewType, viewType == ViewType.REMOTE_UPLOAD ? new RemoteDevice(deviceId, timestamp) : null);

        // No message appears when every item was canceled or showMessage is false; in that case
        // the listener is told at once.
        if (showMessage && evt.cancelCount != totalCount) {
            final View completeView = createCompleteView(viewType, totalCount, evt.completeCount, evt.failCount, evt.cancelCount, listener);
            completeLayout.addView(completeView);

            // Only a clean run (no failures, no cancels, all completed) removes itself after 5
            // seconds; other messages stay until the user taps them.
            if (evt.failCount == 0 && evt.cancelCount == 0 && evt.completeCount == totalCount) {
                completeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        completeLayout.removeView(completeView);
                        if (listener != null) {
                            listener.onMessageDismiss();
                        }
                    }
                }, 5 * 1000);
            }
        } else if (listener != null) {
            listener.onMessageDismiss();
        }
    }

    /**
     * The caller supplies the size and margins through LinearLayout params; the dot drawable shows
     * state through setActivated.
     */
    public View createDot() {
        View dot = new View(getContext());
        int padding = ViewUtils.dpToPx(5);
        dot.setPadding(padding, padding, padding, padding);
        dot.setBackgroundResource(R.drawable.dot_indicator);
        return dot;
    }

    /**
     * Empty means no progress pages and no completion messages on screen, so both must be gone
     * before the panel counts as empty.
     */
    public boolean isEmpty() {
        return adapter.getCount() == 0 && completeLayout.getChildCount() == 0;
    }

    public int getVisibleHeight() {
        return visibleHeight;
    }

    /**
     * The GONE or VISIBLE change waits for the animation to end, so the panel stays laid out while
     * it slides away.
     */
    public void animateVisibility(final boolean visible, boolean animate) {
        shown = visible;
        ViewCompat.animate(this)
            .translationY(visible ? 0 : visibleHeight)
            .setInterpolator(new LinearOutSlowInInterpolator())
            .setDuration(animate ? 300 : 0)
            .setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                }

                @Override
                public void onAnimationEnd(View view) {
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationCancel(View view) {
                }
            })
            .start();
    }

    /**
     * Returns the last requested state instead of View's own check, so it is already false while
     * the hide animation runs.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    /**
     * Drops remote pages for devices missing from the list, then rebuilds the pager because
     * filterDevices does not notify by itself.
     */
    public void setDevices(List<String> deviceIds) {
        adapter.filterDevices(deviceIds);
        viewPager.setAdapter(null);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        currentPage = 0;
        refreshIndicators();
    }

    public void updateProgress(ViewType viewType, String deviceId, long timestamp, int totalCount, UpDownloadCountEvent evt) {
        addIndicator(viewType, (viewType == ViewType.REMOTE_UPLOAD ? new RemoteDevice(deviceId, timestamp) : null));
        // Remote pages are looked up by device id and all other pages by their ViewType, matching
        // the keys the adapter stores.
        IndicatorViewInterface indicatorView = adapter.getIndicator(viewType == ViewType.REMOTE_UPLOAD ? deviceId : viewType);
        String name = DriveDeviceState.getInstance().getDeviceName(deviceId);
        indicatorView.setProgress(name, totalCount, evt);
    }

    /** ViewPager.OnPageChangeListener  */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dots in step with pages the user swipes to.
        currentPage = position;
        updateIndicatorState();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
