/*
 * Overlays a storage-report loading screen onto a given container, with a frame animation and a
 * multi-line message revealed one line at a time. The constructor inflates everything and hides
 * each line. A one-shot layout pass then centres the lines horizontally. startLoading drives a
 * timed Rx sequence that starts one fade-and-rise animator per line, and each animator's end
 * restores the previous line's text. release stops all of this and detaches the views.
 */
package com.milevo.toast.file.view.local.report;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.ViewUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * The StorageReportLoadingView made for Storage report loading message.
 *
 */
public class StorageReportLoadingView implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * One instance serves as the update listener and another as the end listener. Both act on the
     * shared animatingIndex.
     */
    private class LineAnimationListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationCancel(Animator animation) {
            // no-op
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // When line n finishes rising, line n-1 gets back its raw text without the trailing
            // middle dots, so only the newest line shows dots.
            if (animatingIndex > 0) {
                lineViews[animatingIndex - 1].setText(Html.fromHtml(lines[animatingIndex - 1]));
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float newValue = (float) animation.getAnimatedValue();
            setLineProgress(animatingIndex, newValue);
        }
    }

    /**
     * Parallel arrays: lineViews[i] displays lines[i]. The text is split from a single formatted
     * string.
     */
    private TextView[] lineViews;
    private String[] lines;

    private AnimationDrawable loadingAnimation;

    private ValueAnimator progressAnimator;

    private int animatingIndex = 0;

    private Disposable loadingSubscription;

    private Context context;

    private ViewGroup container;
    private LinearLayout textLayout;
    private ConstraintLayout rootLayout;

    /**
     * Truncated to whole pixels. It is the downward offset of a hidden line.
     */
    private int lineHeight;

    /**
     * Creates the loading view and adds it to the container.
     * @param context the context used to inflate the views
     * @param container the container the loading view is added to
     */
    public StorageReportLoadingView(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        init();
    }

    private void init() {
        Resources resources = context.getResources();
        lineHeight = (int) resources.getDimension(R.dimen.local_storage_report_loading_text_view_height);

        addLoadingViews();
    }

    /**
     * Called on the main thread, because it starts an animator that touches views.
     */
    private ObservableSource<Integer> startLineStep(Integer step) throws Exception {
        startAnimation(step);
        return Observable.just(step);
    }

    /**
     * Both the one-shot global layout pass and release call this.
     */
    private void removeLayoutListener() {
        if (textLayout != null && textLayout.getViewTreeObserver() != null) {
            textLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private void addLoadingViews() {
        LayoutInflater inflater = LayoutInflater.from(context);

        rootLayout = (ConstraintLayout) inflater.inflate(R.layout.local_storage_report_loading,
                                                         null, false);

        // The overlay is attached to the container as soon as the object is constructed.
        container.addView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                 ViewGroup.LayoutParams.MATCH_PARENT));

        final ImageView loadingImageView = (ImageView) rootLayout.findViewById(R.id.loading_image_view);
        loadingImageView.setBackgroundResource(R.drawable.storage_report_loading_animation);
        loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();

        ImageView bgImageView = (ImageView) rootLayout.findViewById(R.id.bg_image_view);
        bgImageView.setImageMatrix(ViewUtils.scaleImageMatrix(bgImageView));

        textLayout = (LinearLayout) rootLayout.findViewById(R.id.loading_text_layout);

        String middleDots = context.getString(R.string.middle_dots);
        String text = context.getString(R.string.loading_storage_report,
                context.getString(R.string.duplicate_file_title));
        // Accepts both \n and \r\n line breaks.
        lines = text.split("\\r?\\n");

        int lineCount = lines.length;
        lineViews = new TextView[lineCount];

        for (int i = 0; i < lineCount; i++) {
            TextView textView = (TextView) inflater.inflate(R.layout.local_storage_report_loading_text_view_layout,
                                                            null, false);

            String line = lines[i];
            if (i < lineCount - 1) {
                // String.replace swaps every '.' in the line, not just the final one. For example,
                // "Scanning." becomes "Scanning" followed by the middle dots. A line without a
                // final period gets the dots appended.
                line = (line.charAt(line.length() - 1) == '.') ? line.replace(".", middleDots)
                                                               : line + middleDots;
            }

            textView.setText(Html.fromHtml(line));
            lineViews[i] = textView;

            // Each line starts transparent and one line height below its resting position.
            setLineProgress(i, 0.0f);
            textLayout.addView(textView);
        }

        // Widths are known only after layout, so centring waits for the first global layout.
        textLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void startAnimation(int index) {
        animatingIndex = index;

        // Each run replaces the field, so release cancels only the most recent animator.
        progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(new LineAnimationListener());
        progressAnimator.addListener(new LineAnimationListener());
        progressAnimator.setDuration(700L);
        progressAnimator.start();
    }

    private void setLineProgress(int index, float progress) {
        if (lineViews == null) {
            return;
        }

        // Progress 0 gives alpha 0 and an offset of lineHeight. Progress 1 gives full alpha and no
        // offset. At progress 0.5 with a 40 px height, the alpha is 0.5 and the offset is 20 px.
        lineViews[index].setAlpha(progress);
        lineViews[index].setTranslationY(lineHeight * (1.0f - progress));
    }

    /**
     * Stops the animations and removes the loading views from the container.
     */
    public void release() {
        // Listeners are removed before cancel, because a cancelled animator still reports its end
        // and would otherwise restore text on views being torn down.
        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
            progressAnimator = null;
        }

        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }

        if (loadingSubscription != null) {
            loadingSubscription.dispose();
        }

        // Nulling container makes a second release skip the view teardown.
        if (container != null) {
            removeLayoutListener();
            textLayout.removeAllViews();
            rootLayout.removeAllViews();

            container.removeView(rootLayout);
            container = null;
            textLayout = null;
            rootLayout = null;
            lineViews = null;
        }
    }

    /**
     * Starts the loading animation and reveals the message lines one after another.
     */
    public void startLoading() {
        // Needs lineViews, so it must be called before release, which nulls it.
        loadingAnimation.start();
        loadingSubscription =
            Observable.range(0, lineViews.length)
                .concatMap(value -> Observable.just(value)
                               .delay(value == 0 ? 0L : 2000L,
                                  TimeUnit.MILLISECONDS))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(this::startLineStep)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the centring runs only once.
        removeLayoutListener();
        int maxWidth = textLayout.getWidth();
        for (TextView lineView : lineViews) {
            // Centres each line. For example, a 200 px line in a 300 px layout gets x = 50.
            lineView.setX((maxWidth - ViewUtils.measureWidth(lineView)) * 0.5f);
        }
    }
}
