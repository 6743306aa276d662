/*
 * Displays a multi-page document as a vertical strip of page images that can be scrolled, flung
 * and zoomed. Builder.show() resets the view, applies its settings and posts loadDocument, which
 * preloads the default page through Glide only to learn its size. onPageLoaded then sizes every
 * page to the screen width, starts the render thread and jumps to the default page. All scrolling
 * and zooming goes through moveTo and zoomCenteredTo, which clamp the shared currentXOffset,
 * currentYOffset and zoom and notify listeners, while onScrollSettled drops queued render work and
 * deactivates tiles. onDraw paints only after the first tile arrives through onPagePartReady,
 * drawing blank page placeholders and then every tile in the TileCache.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.view.drive.detail.document.viewer.control.ViewerControl;
import com.milevo.toast.file.view.drive.detail.document.viewer.exception.PageRenderingException;
import com.milevo.toast.file.view.drive.detail.document.viewer.listener.DocumentErrorListener;
import com.milevo.toast.file.view.drive.detail.document.viewer.listener.MetaObjectProvider;
import com.milevo.toast.file.view.drive.detail.document.viewer.listener.OnPageScrollListener;
import com.milevo.toast.file.view.drive.detail.document.viewer.listener.PageChangeListener;
import com.milevo.toast.file.view.drive.detail.document.viewer.listener.RenderListener;
import com.milevo.toast.file.view.drive.detail.document.viewer.listener.TouchListener;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.Iterator;

@SuppressWarnings("unused")
public class DocumentView extends RelativeLayout {

	/**
	 * Set by moveTo: DOWN when the new Y offset is smaller than the old one, so the content moves
	 * up; UP when it is larger; NONE when unchanged.
	 */
	enum ScrollDirection {
		NONE, UP, DOWN
	}

	/**
	 * Lifecycle: DEFAULT until the first page size is known, LOADED after onPageLoaded, SHOWN once
	 * a tile arrives. onDraw paints only in SHOWN, and reset returns to DEFAULT.
	 */
	private State state = State.DEFAULT;

	private GestureHandler gestureHandler;

	private Paint backgroundPaint;
	private Paint marginPaint;

	/**
	 * Applied in onDraw to turn on anti-aliasing and bitmap filtering for every draw, so page
	 * bitmaps stretched to the zoomed size are smoothed.
	 */
	private PaintFlagsDrawFilter drawFilter;

	private String documentName;
	private int pageCount;
	private String documentPath;

	/**
	 * Unzoomed page size in pixels, shared by every page and taken from the first loaded page;
	 * scaled() multiplies these by zoom for layout.
	 */
	private float optimalPageWidth;
	private float optimalPageHeight;

	/**
	 * Number of extra page slots onDraw paints placeholders for past the first visible page,
	 * computed in updatePageSize.
	 */
	private int visiblePageCount;

	/**
	 * Canvas translation of the whole document. After moveTo has run and the content is larger
	 * than the view, both lie between (view size - content size) and 0.
	 */
	private float currentXOffset = 0;
	private float currentYOffset = 0;

	private float zoom = 1f;

	/**
	 * True while no document is loaded. loadDocument requires it and clears it, reset sets it
	 * again, and showPage and onDraw do nothing while it is set.
	 */
	private boolean needsRecycle = true;

	private TouchListener loadListener;
	private DocumentErrorListener pageChangeListener;
	private RenderListener pageErrorListener;
	private OnPageScrollListener pageScrollListener;
	private MetaObjectProvider errorListener;
	private PageChangeListener tapListener;

	private ScrollController scroller;

	private PageLoader pageLoader;

	private int defaultPage = 0;
	private int currentPage;


	private ScrollDirection scrollDirection = ScrollDirection.NONE;
	private boolean scrollHandleAttached = false;
	private ViewerControl scrollHandle;

	private Rect srcRect = new Rect();
	private RectF dstRect = new RectF();

	private int spacing = 0;

	private int paddingTop = 0;

	private int paddingBottom = 0;

	/**
	 * Started once in onPageLoaded and kept across reloads, because a HandlerThread cannot be
	 * started a second time. Each load makes a new RenderHandler on its looper.
	 */
	private final HandlerThread renderThread = new HandlerThread("Document Renderer");
	RenderHandler renderHandler;

	/**
	 * Tiles handed in through onPagePartReady; onDraw reads a copied snapshot of it on each draw.
	 */
	TileCache pageCache;

	public DocumentView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The layout editor gets no cache, scroller or gesture handler, so computeScroll, onDraw
		// and recalculatePage check isInEditMode before touching them.
		if (isInEditMode()) {
			return;
		}

		pageCache = new TileCache();
		scroller = new ScrollController(this);
		gestureHandler = new GestureHandler(this, scroller);

		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(Color.WHITE);

		marginPaint = new Paint();

		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		// A RelativeLayout skips onDraw by default; clearing this flag makes the framework call
		// onDraw.
		setWillNotDraw(false);
	}

	/**
	 * Runs from the Glide callback once the default page's size is known. The render thread starts
	 * only if it is not already alive. The scroll handle is attached and the load listener gets
	 * the page count before jumpToPage sets the initial offset and current page.
	 */
	private void onPageLoaded(int width, int height) {
		state = State.LOADED;
		updatePageSize(width, height);
		pageLoader = new PageLoader(this);

		if (!renderThread.isAlive()) {
			renderThread.start();
		}
		renderHandler = new RenderHandler(renderThread.getLooper(), this);
		renderHandler.start();

		if (scrollHandle != null) {
			scrollHandle.attachView(this);
			scrollHandleAttached = true;
		}

		if (loadListener != null) {
			loadListener.onLoaded(pageCount);
		}

		invalidate();
		jumpToPage(defaultPage, false);
	}

	/**
	 * Y of a page's top inside the document. Pages and gaps are scaled by zoom, but the paddingTop
	 * added to every page after the first is not. With page height 1440, spacing 10, zoom 1 and
	 * paddingTop 50, page 2 starts at 2*1440 + 2*10 + 50 = 2950. Page 0 starts at 0 and gets its
	 * padding inside drawPage instead.
	 */
	private float getPageTop(int page) {
		int offset = page > 0 ? paddingTop : 0;
		return scaled(page * optimalPageHeight + page * spacing) + offset;
	}

	/**
	 * Fits each page to the screen width from the display metrics, not the view size, and keeps
	 * the source aspect ratio. A 600x800 page on a 1080x1920 screen gives 1080 x 1440, and
	 * visiblePageCount = ceil(1920 / 1440) + 1 = 3.
	 */
	private void updatePageSize(int width, int height) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		optimalPageWidth = screenWidth;
		optimalPageHeight = (int) ((double) screenWidth / (double) width * (double) height);

		visiblePageCount = (int) Math.ceil(screenHeight / optimalPageHeight) + 1;
	}

	/**
	 * Draws one page, or a white placeholder when the bitmap is null or recycled, after moving the
	 * canvas down to the page's top. The page rectangle is built in page-local coordinates, and
	 * pageWidth and pageHeight are reused as its right and bottom edges. The canvas is moved back
	 * before each return, so onDraw can call this for many pages in a row.
	 */
	private void drawPage(Canvas canvas, int pageIndex, Bitmap bitmap, int width, int height) {

		boolean hasRendered = bitmap != null && !bitmap.isRecycled();

		float top = getPageTop(pageIndex);
		canvas.translate(0, top);

		// The source rectangle covers the given width and height from the bitmap's origin; the
		// bitmap is stretched over the full scaled page.
		srcRect.set(0, 0, width, height);

		float left = 0;
		float pageWidth = scaled(optimalPageWidth);
		float pageHeight = scaled(optimalPageHeight);

		float pageTop = 0;

		if (pageIndex == 0) { // First page is displayed with a top margin.
			pageTop += paddingTop; }

		float bottom = pageTop + pageHeight;

		left = (int) left;
		pageTop = (int) pageTop;

		pageWidth = (int) (left + pageWidth);
		pageHeight = (int) (pageTop + pageHeight);
		dstRect.set(left, pageTop, pageWidth, pageHeight);

		float translateX = currentXOffset + left;
		float translateY = currentYOffset + top;

		// Skip the page when, after adding the current offsets, its rectangle lies wholly outside
		// the view in any direction.
		if (translateX + dstRect.left >= (float) getWidth() || translateX + dstRect.right <= 0.0F
				|| translateY + dstRect.top >= (float) getHeight() || translateY + dstRect.bottom <= 0.0F) {
			canvas.translate(-left, -top);
			return;
		}

		if (hasRendered) {
			canvas.drawBitmap(bitmap, this.srcRect, dstRect, null);
		} else {
			canvas.drawRect(dstRect, backgroundPaint);
		}

		// Below the last page, a strip from the page's bottom edge down a further paddingBottom
		// pixels is filled with marginPaint.
		if (pageIndex == pageCount - 1) {
			dstRect.set((int) left, (int) pageHeight, (int) pageWidth, (int) (bottom + paddingBottom));
			canvas.drawRect(dstRect, marginPaint);
		}

		canvas.translate(-left, -top);
	}

	/**
	 * Preloads only the default page, skipping Glide's memory and disk caches, to learn its
	 * intrinsic size. Success goes to onPageLoaded and failure to onLoadError. Returning false
	 * from both callbacks lets Glide carry on with its own handling.
	 */
	private void loadPage() {

		Glide.with(getContext())
				.load(getPageModel(defaultPage))
				.skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.listener(
				new RequestListener<Drawable>() {
					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
							DataSource dataSource, boolean isFirstResource) {
						onPageLoaded(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
						return false;
					}

					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						onLoadError(e);
						return false;
					}
				}
		).preload();

	}

	private void setDefaultPage(int page) {
		defaultPage = page;
	}

	private void setOnPageChangeListener(DocumentErrorListener listener) {
		pageChangeListener = listener;
	}

	private void setOnPageErrorListener(RenderListener onPageErrorListener) {
		pageErrorListener = onPageErrorListener;
	}

	private void setOnPageScrollListener(OnPageScrollListener onPageScrollListener) {
		pageScrollListener = onPageScrollListener;
	}

	private void setOnTapListener(PageChangeListener listener) {
		tapListener = listener;
	}

	private void setScrollHandle(ViewerControl scrollHandle) {
		this.scrollHandle = scrollHandle;
	}

	private void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	/**
	 * Maps a Y offset to a page index by dividing its distance by one scaled page plus gap. The
	 * gap per page is spacing - spacing / pageCount in integer arithmetic, so pageCount must not
	 * be zero. With spacing 10, four pages of 1440 and zoom 1, the step is 8 + 1440 = 1448, and
	 * offset -2900 gives floor(2900 / 1448) = 2. paddingTop is subtracted only when the offset
	 * exceeds it. The result is not clamped; getPageAt does that.
	 */
	private int getPageAtOffset(float offset) {
		int currentPage;

		float spacingPerPage = spacing - spacing / pageCount;
		float spaceY = spacingPerPage + optimalPageHeight;

		float factor;
		if (offset > paddingTop) {
			factor = paddingTop;
		} else {
			factor = 0.0F;
		}

		currentPage = (int) Math.floor(Math.abs(offset - factor) / scaled(spaceY));
		return currentPage;
	}

	/**
	 * Limits a page to 0..pageCount-1. With pageCount 0 every input falls into the upper branch
	 * and returns -1.
	 */
	private int clampPage(int page) {
		if (page < 0 || page >= pageCount) {
			if (page < 0) {
				page = 0;
			} else {
				page = pageCount - 1;
			}
		}

		return page;
	}

	/**
	 * Stores the document and listeners and starts the size probe. It throws unless reset has run
	 * since the last load; Builder.show calls reset before posting this.
	 */
	private void loadDocument(String documentName, int pageCount, String documentPath, TouchListener listener,
			MetaObjectProvider loadErrorListener) {
		if (!needsRecycle) {
			throw new IllegalStateException("Need recyle!");
		}

		loadListener = listener;
		errorListener = loadErrorListener;
		needsRecycle = false;
		this.documentName = documentName;
		this.pageCount = pageCount;
		this.documentPath = documentPath;

		// Start below the top padding; jumpToPage in onPageLoaded later replaces this offset.
		currentYOffset = paddingTop;

		loadPage();
	}

	/**
	 * Called when the size probe fails. reset releases rendering resources and sets needsRecycle
	 * so another load can start. The error goes to the error listener, or to the log when none is
	 * set.
	 */
	void onLoadError(Throwable error) {
		state = State.ERROR;

		reset();
		invalidate();

		if (errorListener != null) {
			errorListener.onError(error);
		} else {
			BaseLog.e("load error", error);
		}
	}

	/**
	 * Works out the page under the current Y offset. A new in-range page goes through showPage,
	 * which also re-renders; otherwise only onScrollSettled runs. The pageCount check keeps
	 * getPageAtOffset from dividing by zero.
	 */
	public void updateCurrentPage() {
		if (pageCount == 0) {
			return;
		}

		int page = getPageAtOffset(currentYOffset);
		if ((page < 0 || page > pageCount - 1) || page == getCurrentPage()) {
			onScrollSettled();
		} else {
			showPage(page);
		}
	}

	/**
	 * Acts only when the page size is known and a render handler exists, which holds from
	 * onPageLoaded until reset. It moves every active tile to the cached set, so they stay
	 * drawable but are evicted first, then cancels page loads and invalidates.
	 */
	public void onScrollSettled() {
		if (optimalPageWidth != 0f && optimalPageHeight != 0f) {
			if (renderHandler != null) {
				// Drop pending render requests
				renderHandler.removeMessages(1);

				pageCache.deactivateAll();

				pageLoader.cancelLoads();

				redraw();
			}
		}
	}

	public void scrollBy(float diffX, float diffY) {
		scrollTo(currentXOffset + diffX, currentYOffset + diffY);
	}

	public void scrollTo(float offsetX, float yOffset) {
		moveTo(offsetX, yOffset, true);
	}

	/**
	 * Single place where the offsets change: clamps them, records the scroll direction, stores
	 * them and notifies the scroll handle and listeners before redrawing.
	 */
	public void moveTo(float offsetX, float offsetY, boolean moveHandle) {
		float maxLeft = scaled(optimalPageWidth);
		float minX;
		// When the zoomed page is narrower than the view it is centered and offsetX is ignored;
		// otherwise offsetX is kept in [getWidth() - pageWidth, 0]. For a 1080-wide view at zoom 2
		// the page is 2160 wide, so 100 becomes 0 and -1500 becomes -1080.
		if (maxLeft < (float) getWidth()) {
			minX = getWidth() / 2;
			offsetX = minX - maxLeft / 2.0F;
		} else {
			minX = 0.0F;
			if (offsetX > 0.0F) {
				offsetX = minX;
			} else if (offsetX + maxLeft < (float) getWidth()) {
				minX = getWidth();
				offsetX = minX - maxLeft;
			}
		}

		float maxY = getDocumentHeight();
		float minY;
		// The same rule applies vertically with the full document height: a short document is
		// centered, and a tall one is clamped to [getHeight() - documentHeight, 0].
		if (maxY < (float) getHeight()) {
			offsetY = ((float) getHeight() - maxY) / 2.0F;
		} else {
			minY = 0.0F;
			if (offsetY > 0.0F) {
				offsetY = minY;
			} else if (offsetY + maxY < (float) getHeight()) {
				minY = (float) getHeight();
				offsetY = minY - maxY;
			}
		}

		if (offsetY < currentYOffset) {
			scrollDirection = ScrollDirection.DOWN;
		} else if (offsetY > currentYOffset) {
			scrollDirection = ScrollDirection.UP;
		} else {
			scrollDirection = ScrollDirection.NONE;
		}

		currentXOffset = offsetX;
		currentYOffset = offsetY;
		// Read after the offsets are stored, since getPositionOffset uses currentYOffset.
		float positionOffset = getPositionOffset();
		if (moveHandle && scrollHandle != null && isVerticallyScrollable()) {
			scrollHandle.setZoom(positionOffset);
		}

		if (pageScrollListener != null) {
			pageScrollListener.onPageScrolled(getCurrentPage(), positionOffset);
		}

		if (pageChangeListener != null) {
			// The reported page is looked up half an unscaled page above offsetY and clamped into
			// range.
			int page = getPageAt(offsetY - optimalPageHeight / 2);
			pageChangeListener.onPageChanged(page, pageCount);
		}

		redraw();
	}

	/**
	 * Receives a rendered tile. Tiles are ignored before onPageLoaded has created a page loader.
	 * The first accepted tile moves the state from LOADED to SHOWN, and that state lets onDraw
	 * paint.
	 */
	public void onPagePartReady(PageTile pagePart) {
		if (pageLoader == null) {
			return;
		}

		if (state == State.LOADED) {
			state = State.SHOWN;
		}

		pageCache.addTile(pagePart);

		redraw();
	}

	void onRenderError(PageRenderingException ex) {
		if (pageErrorListener != null) {
			pageErrorListener.onRenderError(ex.getErrorMessage(), ex.getCause());
		}
	}

	/**
	 * Returns the view to its unloaded state: stops animations, calls quit on the render handler,
	 * recycles every tile bitmap, detaches the scroll handle and restores offsets and zoom. The
	 * render thread itself stays alive for the next load.
	 */
	public void reset() {
		scroller.stopAnimation();

		if (renderHandler != null) {
			renderHandler.quit();
			renderHandler.removeMessages(1);
		}

		pageCache.clear();

		if (scrollHandle != null && scrollHandleAttached) {
			scrollHandle.previousPage();
		}

		renderHandler = null;

		scrollHandle = null;
		scrollHandleAttached = false;

		currentYOffset = 0;
		currentXOffset = 0;
		zoom = 1f;

		needsRecycle = true;
		state = State.DEFAULT;
	}

	void redraw() {
		invalidate();
	}

	public void resetZoom() {
		animateZoom(1f);
	}

	/**
	 * Maps a 0..1 position onto the scrollable range: 0 is the top, and 1 puts the document's
	 * bottom at the view's bottom. With document height 5000 and view height 2000, 0.5 gives 0.5 *
	 * (2000 - 5000) = -1500.
	 */
	public void scrollToPosition(float positionOffset, boolean moveHandle) {
		float yOffset = (positionOffset * ((-getDocumentHeight()) + (float) getHeight()));
		moveTo(currentXOffset, yOffset, moveHandle);
		updateCurrentPage();
	}

	/**
	 * Ignored while no document is loaded. Stores the clamped page and re-renders, then reports
	 * the page to the scroll handle as 1-based and to the page change listener as 0-based.
	 */
	void showPage(int pageNb) {
		if (needsRecycle) {
			return;
		}

		currentPage = clampPage(pageNb);

		onScrollSettled();

		if (scrollHandle != null && isVerticallyScrollable()) {
			scrollHandle.setCurrentPage(currentPage + 1);
		}

		if (pageChangeListener != null) {
			pageChangeListener.onPageChanged(currentPage, pageCount);
		}
	}

	public float scaled(float size) {
		return size * zoom;
	}

	public void zoomCenteredBy(float scaleFactor, PointF pivot) {
		zoomCenteredTo(zoom * scaleFactor, pivot);
	}

	/**
	 * Changes zoom while keeping the screen point under pivot fixed. The offsets are scaled by the
	 * zoom ratio and shifted by pivot - pivot * ratio. Going from zoom 1 to 2 at offset 0 with
	 * pivot (500, 500) gives 500 - 1000 = -500 on both axes, which scrollTo then clamps. The zoom
	 * is set first so that clamping uses the new size.
	 */
	public void zoomCenteredTo(float zoom, PointF pivot) {
		float dZoom = zoom / this.zoom;
		setZoomLevel(zoom);
		float baseX = currentXOffset * dZoom;
		float baseY = currentYOffset * dZoom;
		baseX += pivot.x - pivot.x * dZoom;
		baseY += pivot.y - pivot.y * dZoom;
		scrollTo(baseX, baseY);
	}

	public void setZoomLevel(float zoom) { //확대 레벨을 설정하는 부분
		this.zoom = zoom;
	}

	/**
	 * The pivot is the view's center.
	 */
	public void animateZoom(float zoom) { //확대를 애니메이션으로 처리하는 부분
		scroller.animateZoomTo(getWidth() / 2, getHeight() / 2, this.zoom, zoom);
	}

	public void animateZoomAt(float x, float y, float zoom) {
		scroller.animateZoomTo(x, y, this.zoom, zoom);
	}

	/**
	 * Negative direction is possible while the content is shifted left (offset below 0); positive
	 * while the zoomed page's right edge lies past the view width.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		return (direction < 0 && currentXOffset < 0) ||
				(direction > 0 && currentXOffset + scaled(optimalPageWidth) > getWidth());
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return (direction < 0 && currentYOffset < 0) ||
				(direction > 0 && currentYOffset + getDocumentHeight() > getHeight());
	}

	/**
	 * The framework calls this during drawing, and each call lets ScrollController advance a
	 * running fling.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (isInEditMode()) {
			return;
		}
		scroller.computeScroll();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public float getCurrentXOffset() {
		return currentXOffset;
	}

	public float getCurrentYOffset() {
		return currentYOffset;
	}

	DocumentErrorListener getOnPageChangeListener() {
		return pageChangeListener;
	}

	OnPageScrollListener getOnPageScrollListener() {
		return pageScrollListener;
	}

	public PageChangeListener getOnTapListener() {
		return tapListener;
	}

	public float getOptimalPageHeight() {
		return optimalPageHeight;
	}

	public float getOptimalPageWidth() {
		return optimalPageWidth;
	}

	@Override
	public int getPaddingTop() {
		return paddingTop;
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * How far the document is scrolled, as a ratio of its scrollable range clamped to 0..1. When
	 * the range is zero the division gives NaN or an infinity; NaN fails both comparisons and
	 * yields 1.
	 */
	public float getPositionOffset() {
		float yOffset = -this.currentYOffset;
		float maxOffset = this.getDocumentHeight() - (float) this.getHeight();
		float offset = yOffset / maxOffset;
		return 0.0F <= offset && offset <= 1.0F ? offset : (offset < 0.0F ? 0.0f : 1.0f);
	}

	ScrollDirection getScrollDirection() {
		return scrollDirection;
	}

	public ViewerControl getScrollHandle() {
		return scrollHandle;
	}

	int getSpacing() {
		return spacing;
	}

	public float getZoom() {
		return zoom;
	}

	/**
	 * Acts only once a tile has been shown, and stops any fling or animation before recomputing
	 * the current page.
	 */
	public void recalculatePage() {
		if (!isInEditMode()) {
			if (state == State.SHOWN) {
				scroller.stopAnimation();

				updateCurrentPage();
			}
		}
	}

	/**
	 * Pages and gaps are scaled by zoom, padding is not. At zoom 1, four pages of 1440 with
	 * spacing 10 and 50 px padding top and bottom give 5760 + 30 + 100 = 5890.
	 */
	public float getDocumentHeight() { //컨텐츠 높이를 전체 가져오는 부분
		int padding = paddingTop + paddingBottom;

		return scaled(pageCount * optimalPageHeight + (pageCount - 1) * spacing) + padding;

	}

	/**
	 * Detaching releases the render handler and recycles all tile bitmaps through reset.
	 */
	@Override
	protected void onDetachedFromWindow() {
		reset();
		super.onDetachedFromWindow();
	}

	/**
	 * Paints nothing until the state is SHOWN. With the canvas moved by the current offsets, it
	 * draws placeholders from the page at the current offset through visiblePageCount pages beyond
	 * it. Every cached and active tile is then drawn over them.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode() || this.needsRecycle || this.state != DocumentView.State.SHOWN) {
			return;
		}

		canvas.setDrawFilter(drawFilter);

		float canvasTranslateX = currentXOffset;
		float canvasTranslateY = currentYOffset;
		canvas.translate(canvasTranslateX, canvasTranslateY);

		int currentPage = this.getPageAtOffset(currentYOffset);
		int lastPage = visiblePageCount;

		int onScreenClampPage;
		for (onScreenClampPage = currentPage; onScreenClampPage <= lastPage + currentPage; ++onScreenClampPage) {
			drawPage(canvas, onScreenClampPage, null, (int) optimalPageWidth, (int) optimalPageHeight);
		}

		// The snapshot is a copy taken under the cache lock, so tiles added while drawing do not
		// disturb this loop.
		Iterator<PageTile> tiles = pageCache.snapshot().iterator();

		while (tiles.hasNext()) {
			PageTile tile = tiles.next();
			drawPage(canvas, tile.getPage(), tile.getBitmap(), (int) tile.getWidth(), (int) tile.getHeight());
		}

		canvas.translate(-canvasTranslateX, -canvasTranslateY);
	}

	/**
	 * After a size change the current page is recomputed, once content is shown.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		recalculatePage();
	}

	public void setScrollLocked(boolean locked) {
		gestureHandler.setScrollLocked(locked);
	}

	public Builder newBuilder(String name, int totalPage, String auth) {
		return new Builder(name, totalPage, auth);
	}

	/**
	 * Page indexes are 0-based here but 1-based in the request path: page 0 becomes documentName +
	 * "/1".
	 */
	public GlideUrl getPageModel(int page) {
		// 처음 page는 0부터 시작하기
		return ThumbnailConfig.createGlideUrl(String.format("%s/%s", documentName, page + 1), documentPath);
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public void setPositionOffset(float progress) {
		scrollToPosition(progress, true);
	}

	int getPageAt(float positionOffset) {
		return clampPage(getPageAtOffset(positionOffset));
	}

	/**
	 * Uses unzoomed sizes, so it tells whether the document is taller than the view at zoom 1.
	 */
	public boolean isVerticallyScrollable() {
		return pageCount * optimalPageHeight + (pageCount - 1) * spacing + (paddingTop + paddingBottom) > getHeight();
	}

	public boolean isZoomed() {
		return zoom != 1.0F;
	}

	/**
	 * Moves so that the page's top sits at the view's top, either by an animated scroll or at
	 * once, then makes it the current page. moveTo still clamps, so pages near the end can sit
	 * lower on screen.
	 */
	public void jumpToPage(int pageNumber, boolean withAnimation) {
		float offset = -this.getPageTop(pageNumber);
		if (withAnimation) {
			scroller.animateScrollTo(currentYOffset, offset);
		} else {
			scrollTo(currentXOffset, offset);
		}

		showPage(pageNumber);
	}

	public float getMaxZoom() {
		return 3;
	}

	public float getMinZoom() {
		return 1;
	}

	public boolean isSwipeHorizontal() {
		return false;
	}

	private enum State {
		DEFAULT, LOADED, SHOWN, ERROR
	}

	/**
	 * Collects settings for one load. It is an inner class, so show() can call the view's private
	 * setters and reset.
	 */
	public class Builder {

		private String documentName;
		private int pageCount;
		private String documentPath;

		private TouchListener loadListener;
		private MetaObjectProvider errorListener;

		private DocumentErrorListener pageChangeListener;

		private RenderListener pageErrorListener;

		private PageChangeListener tapListener;

		private OnPageScrollListener pageScrollListener;

		private boolean scrollLocked = true;

		private int defaultPage = 0;
		private ViewerControl scrollHandle = null;

		private int spacing = 0;

		private int paddingTop = 0;

		private int paddingBottom = 0;

		/**
		 * Only DocumentView.newBuilder creates builders; the third argument is stored as the
		 * document path.
		 */
		private Builder(String name, int totalPage, String auth) {
			this.documentName = name;
			this.pageCount = totalPage;
			this.documentPath = auth;
		}

		public Builder loadListener(TouchListener onLoadComplete) {
			this.loadListener = onLoadComplete;
			return this;
		}

		public Builder errorListener(MetaObjectProvider onError) {
			this.errorListener = onError;
			return this;
		}

		public Builder pageChangeListener(DocumentErrorListener onPageChange) {
			this.pageChangeListener = onPageChange;
			return this;
		}

		public Builder tapListener(PageChangeListener onTap) {
			this.tapListener = onTap;
			return this;
		}

		public Builder pageErrorListener(RenderListener onPageError) {
			this.pageErrorListener = onPageError;
			return this;
		}

		public Builder spacing(int spacing) {
			this.spacing = spacing;
			return this;
		}

		public Builder paddingBottom(int paddingBottom) {
			this.paddingBottom = paddingBottom;
			return this;
		}

		public Builder paddingTop(int paddingTop) {
			this.paddingTop = paddingTop;
			return this;
		}

		/**
		 * Resets first, which sets needsRecycle as loadDocument requires, then applies every
		 * setting. The load itself is posted to the view's message queue, so it runs after the
		 * current UI work rather than inside this call.
		 */
		public void show() {
			reset();
			setOnPageChangeListener(pageChangeListener);
			setOnPageScrollListener(pageScrollListener);
			setOnTapListener(tapListener);
			setOnPageErrorListener(pageErrorListener);
			setScrollLocked(scrollLocked);

			setDefaultPage(defaultPage);

			setScrollHandle(scrollHandle);
			setSpacing(spacing);
			setPaddingTop(paddingTop);
			setPaddingBottom(paddingBottom);

			post(
					new Runnable() {
						@Override
						public void run() {
							loadInto();
						}
					}
			);
		}

		private void loadInto() {

			loadDocument(
					documentName,
					pageCount,
					documentPath,
					loadListener,
					errorListener
			);
		}
	}
}
