/*
 * Drives animated motion for DocumentView. Flings run on an OverScroller that
 * DocumentView.computeScroll advances, while animated scrolls and zooms run on a ValueAnimator
 * whose listeners feed each value back into the view. Every start first calls stopAnimation, so
 * only one animation runs at a time. When motion ends the view is told to settle and re-render,
 * and after flings and zooms the scroll handle's nextPage is also called.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

public class ScrollController {

	private DocumentView view;
	private OverScroller scroller;

	private ValueAnimator animator;

	/**
	 * Set by startFling and cleared by forceStop or by computeScroll, so the view settles only
	 * once when a fling ends on its own.
	 */
	private boolean scrolling = false;

	/**
	 * Applies each animated zoom value about a fixed pivot. Cancel does nothing here; settling
	 * happens on end.
	 */
	class ZoomListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
		private final float pivotX;
		private final float pivotY;

		ZoomListener(float x, float y) {
			this.pivotX = x;
			this.pivotY = y;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			ScrollController.this.view.onScrollSettled();
			notifyScrollHandle();
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float zoom = (Float) animation.getAnimatedValue();
			ScrollController.this.view.zoomCenteredTo(zoom, new PointF(pivotX, pivotY));
		}
	}

	/**
	 * Used by animateScrollTo. Each value becomes the view's Y offset, with X kept, and the
	 * current page is recomputed. Both cancel and end settle the view.
	 */
	class FlingListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {

		@Override
		public void onAnimationCancel(Animator animation) {
			ScrollController.this.view.onScrollSettled();
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			ScrollController.this.view.onScrollSettled();
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float animatedValue = (Float) animation.getAnimatedValue();
			ScrollController.this.view.scrollTo(ScrollController.this.view.getCurrentXOffset(), animatedValue);
			ScrollController.this.view.updateCurrentPage();
		}
	}

	ScrollController(DocumentView docView) {
		this.view = docView;
		this.scroller = new OverScroller(docView.getContext());
	}

	private void notifyScrollHandle() {
		if (view.getScrollHandle() != null) {
			view.getScrollHandle().nextPage();
		}
	}

	/**
	 * While the OverScroller is still moving, its position is applied and the page updated. On the
	 * first call after it stops, a fling started by startFling is settled.
	 */
	void computeScroll() {
		if (scroller.computeScrollOffset()) {
			view.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			view.updateCurrentPage();
		} else {
			if (scrolling) {
				scrolling = false;
				view.onScrollSettled();
				notifyScrollHandle();
			}
		}
	}

	void startFling(int velocityX, int velocityY, int yMin, int yMax, int xMin, int xMax, int startX, int startY) {
		stopAnimation();
		scrolling = true;
		scroller.fling(velocityX, velocityY, yMin, yMax, xMin, xMax, startX, startY);
	}

	/**
	 * Animates the Y offset between two values over 400 ms, slowing down toward the end.
	 */
	void animateScrollTo(float from, float to) {
		stopAnimation();
		animator = ValueAnimator.ofFloat(from, to);
		FlingListener listener = new FlingListener();
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(listener);
		animator.addListener(listener);
		animator.setDuration(400);
		animator.start();
	}

	void animateZoomTo(float pivotX, float pivotY, float from, float to) {
		stopAnimation();
		animator = ValueAnimator.ofFloat(from, to);
		animator.setInterpolator(new DecelerateInterpolator());
		ZoomListener listener = new ZoomListener(pivotX, pivotY);
		animator.addUpdateListener(listener);
		animator.addListener(listener);
		animator.setDuration(400);
		animator.start();
	}

	/**
	 * Cancelling the ValueAnimator fires its listeners' cancel and end callbacks before the field
	 * is cleared; the OverScroller is stopped too.
	 */
	public void stopAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		forceStop();
	}

	void forceStop() {
		scrolling = false;
		scroller.forceFinished(true);
	}
}
