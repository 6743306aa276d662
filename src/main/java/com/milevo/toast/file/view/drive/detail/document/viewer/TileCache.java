/*
 * Holds rendered page tiles in two priority queues guarded by one lock: active tiles, and cached
 * tiles that restoreTile can move back or that are evicted first. Adding a tile first evicts the
 * lowest-priority tiles, cached before active, and recycles their bitmaps, so the total stays
 * within PageLimits.maxPages. DocumentView adds tiles as they arrive, moves all active tiles to
 * cached when scrolling settles, and draws from a copied snapshot.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.milevo.toast.file.view.drive.detail.document.viewer.config.PageLimits;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class TileCache {

	private final PageComparator comparator = new PageComparator();
	private final PriorityQueue<PageTile> activeTiles = new PriorityQueue<>(PageLimits.maxPages, comparator);
	private final PriorityQueue<PageTile> cachedTiles = new PriorityQueue<>(PageLimits.maxPages,
			comparator);
	private final Object lock = new Object();

	/**
	 * Linear search by PageTile.equals, since a PriorityQueue has no keyed lookup.
	 */
	@Nullable
	private static PageTile find(PriorityQueue<PageTile> vector, PageTile decoded) {
		for (PageTile part : vector) {
			if (part.equals(decoded)) {
				return part;
			}
		}
		return null;
	}

	/**
	 * Evicts until the total is one below the limit, leaving room for the tile addTile is about to
	 * offer; cached tiles go first, lowest priority first. With a limit of 5, 2 active and 3
	 * cached tiles, one cached tile is recycled, leaving 4. Java locks are reentrant, so the
	 * nested synchronized block under addTile does not block.
	 */
	private void trimCache() {
		synchronized (lock) {
			while (activeTiles.size() + cachedTiles.size() >= PageLimits.maxPages && !cachedTiles.isEmpty()) {
				PageTile part = cachedTiles.poll();
				Bitmap bitmap = part.getBitmap();
				bitmap.recycle();
			}
			while (activeTiles.size() + cachedTiles.size() >= PageLimits.maxPages && !activeTiles.isEmpty()) {
				PageTile part = activeTiles.poll();
				Bitmap bitmap = part.getBitmap();
				bitmap.recycle();
			}
		}
	}

	public void addTile(PageTile part) {
		synchronized (lock) {
			trimCache();
			activeTiles.offer(part);
		}
	}

	/**
	 * Looks for a tile matching a probe tile for page ppage. A cached match is removed before its
	 * priority changes, because changing it while queued would break the queue's order; it is then
	 * offered to the active queue. An active match also counts as found.
	 */
	public boolean restoreTile(int ppage, int priority) {
		PageTile decodedPart = new PageTile(ppage, null, 0, 0, 0); // Dummy
		PageTile pagePart;
		synchronized (lock) {
			pagePart = find(cachedTiles, decodedPart);
			if (pagePart != null) {
				cachedTiles.remove(pagePart);
				pagePart.setPriority(priority);
				activeTiles.offer(pagePart);
				return true;
			} else if (find(activeTiles, decodedPart) != null) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns a new list, cached tiles before active ones, so callers iterate without holding the
	 * lock. onDraw paints in this order, so active tiles cover cached ones where they overlap.
	 */
	public List<PageTile> snapshot() {
		synchronized (lock) {
			List<PageTile> parts = new ArrayList<>(cachedTiles);
			parts.addAll(activeTiles);
			return parts;
		}
	}

	/**
	 * Every tile stays drawable, but all of them become candidates for eviction ahead of any later
	 * active tile.
	 */
	public void deactivateAll() {
		synchronized (lock) {
			cachedTiles.addAll(activeTiles);
			activeTiles.clear();
		}
	}

	/**
	 * Recycles every bitmap, so no earlier tile may be drawn afterwards.
	 */
	public void clear() {
		synchronized (lock) {
			for (PageTile part : cachedTiles) {
				part.getBitmap().recycle();
			}

			cachedTiles.clear();

			for (PageTile part : activeTiles) {
				part.getBitmap().recycle();
			}

			activeTiles.clear();
		}
	}

	/**
	 * Orders tiles by ascending priority, so poll removes the lowest-priority tile first.
	 */
	class PageComparator implements Comparator<PageTile> {

		@Override
		public int compare(PageTile lhs, PageTile rhs) {
			if (lhs.getPriority() == rhs.getPriority()) {
				return 0;
			} else if (lhs.getPriority() > rhs.getPriority()) {
				return 1;
			} else if (lhs.getPriority() < rhs.getPriority()) {
				return -1;
			}
			return 0;
		}
	}
}
