/*
 * Lays adapter item views out as pages of a thumbnail grid in a paged scroll view and lets the
 * user drag items to reorder them. onMeasure works out rows, columns and thumbnail size, and when
 * these change, all pages are rebuilt through populatePages. Show and hide requests wait on
 * pending flags until the size, layout and data are all valid; onLayout then replays them. A held
 * move starts a drag in onInterceptTouchEvent. Later moves and page changes shift itemOrder
 * through moveItem, and release commits the order to the adapter. Touch state 5 marks an active
 * drag throughout.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class ThumbnailPagedView extends PagedScrollView {

	/**
	 * A move counts toward a drag only when more than this long has passed since the down event:
	 * the system long-press timeout plus 100 ms.
	 */
	protected static final int longPressDelay = ViewConfiguration.getLongPressTimeout() + 100;

	protected GridAdapter adapter;
	/**
	 * Maps a flat position to page (position / itemsPerPage) and slot (position % itemsPerPage);
	 * with 12 per page, position 14 is page 1, slot 2. It is always at least 1, because rows and
	 * columns are never below 1.
	 */
	protected int itemsPerPage;
	protected int columns;
	protected int rows;
	protected int mThumbnailWidth;
	protected int mThumbnailHeight;
	protected int animationDuration;

	protected AdapterObserver dataObserver;

	protected final Animation.AnimationListener primaryAnimationListener = new PrimaryAnimationListener(this);
	protected final Animation.AnimationListener secondaryAnimationListener = new SecondaryAnimationListener(this);

	private boolean interactive;
	private boolean shown;

	/**
	 * Starts true, so the first measure with a nonzero width computes the grid.
	 */
	private boolean sizeInvalid = true;
	private int requestedRows = 0;
	private int requestedColumns = 0;
	/**
	 * Defaults to UNSPECIFIED, so each thumbnail fills a whole page until setMeasureSpecs is
	 * called.
	 */
	private int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	private int heightMeasureSpec = widthMeasureSpec;

	boolean mLayoutRequested = true;

	/**
	 * Cleared only by populatePages; while set, refreshPages defers.
	 */
	private boolean dataInvalid = true;
	private boolean pendingShow = false;
	private boolean pendingHide = false;

	/**
	 * itemOrder[i] holds the original adapter index now shown at position i; each populate resets
	 * it to identity.
	 */
	private int[] itemOrder;
	private boolean orderChanged;
	/**
	 * Flat position of the dragged item across all pages; set to -1 after a drop.
	 */
	private int dragPosition;

	public ThumbnailPagedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ThumbnailPagedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dataObserver = new AdapterObserver(this);
		shown = false;
		interactive = false;
		animationDuration = context.getResources().getInteger(android.R.integer.config_longAnimTime);
	}

	/**
	 * If any invalid flag is set, stores the request for onLayout to replay. With zero width, the
	 * request is dropped.
	 */
	private void refreshPages(boolean show) {
		if (sizeInvalid || mLayoutRequested || dataInvalid) {
			// defer until the next layout pass
			if (show) {
				pendingShow = true;
			} else {
				pendingHide = true;
			}
			return;
		}
		if (getWidth() == 0) {
			return;
		}
		// snap to the page holding the adapter's current item
		snapToPage(adapter.getCurrentPosition() / itemsPerPage);
		updateCurrentPage(currentPage);
		// Tells subclasses whether this refresh came from a show or a hide.
		onRelayout(show);
	}

	private void updateThumbnailSizes() {
		int existingRows = rows;
		int existingCols = columns;
		int existingWidth = mThumbnailWidth;
		int existingHeight = mThumbnailHeight;

		// visible page width
		int gridWidth = getMeasuredWidth() - mPaddingLeft - mPaddingRight;
		// visible page height
		int gridHeight = getMeasuredHeight() - mPaddingTop - headerHeight - mPaddingBottom - footerHeight;

		// An explicit grid splits the space evenly, and integer division drops the remainder;
		// width 1000 over 3 columns gives 333.
		if (requestedColumns > 0 && requestedRows > 0) {
			// some rows & cols are explicitly specified
			columns = requestedColumns;
			rows = requestedRows;
			mThumbnailWidth = gridWidth / columns;
			mThumbnailHeight = gridHeight / rows;
		} else {
			// Reads the spec stored by setMeasureSpecs, not the one passed to onMeasure.
			switch (MeasureSpec.getMode(widthMeasureSpec)) {
				case MeasureSpec.EXACTLY:
					// width of each adapter item is exactly specified
					mThumbnailWidth = MeasureSpec.getSize(widthMeasureSpec);
					mThumbnailHeight = MeasureSpec.getSize(heightMeasureSpec);
					// A non-positive exact size falls back to one thumbnail per page.
					if (mThumbnailHeight <= 0 || mThumbnailWidth <= 0) {
						mThumbnailWidth = gridWidth;
						mThumbnailHeight = gridHeight;
					}
					break;

				case MeasureSpec.AT_MOST:
				case MeasureSpec.UNSPECIFIED:
					// width of each adapter item is just the page width & height
					mThumbnailWidth = gridWidth;
					mThumbnailHeight = gridHeight;
					break;

				default:
					break;
			}
			// adjust number of items per page so they fit within the available
			// page width & height
			columns = 1;
			// With width 300 and grid 1000: 600 and 900 fit, 1200 does not, so there are 3
			// columns. The positive-size guard stops an endless loop on a zero thumbnail.
			while (mThumbnailWidth > 0 && mThumbnailWidth * (columns + 1) <= gridWidth) {
				++columns;
			}
			rows = 1;
			while (mThumbnailHeight > 0 && mThumbnailHeight * (rows + 1) <= gridHeight) {
				++rows;
			}
		}
		itemsPerPage = rows * columns;
		// Pages are rebuilt only when the geometry changed, so a remeasure at the same size keeps
		// the existing views.
		if (existingRows != rows || existingCols != columns || existingWidth != mThumbnailWidth
				|| existingHeight != mThumbnailHeight) {
			// the sizes/rows/cols have changed, we need to rebuild all our
			// pages
			final int pageCount = getPageCount();
			for (int i = 0; i < pageCount; ++i) {
				// clear the page first
				((ViewGroup) getPage(i)).removeAllViews();
			}
			removePages(0, pageCount);
			populatePages();
		}
	}

	/**
	 * Shifts each entry between from and to one step toward from, then puts the moved entry at to;
	 * moving 0 to 2 turns [0,1,2,3] into [1,2,0,3].
	 */
	private void moveItem(int from, int to) {
		if (from == to) {
			return;
		}
		int saved = itemOrder[from];
		int direction = from < to ? 1 : -1;
		while (from != to) {
			itemOrder[from] = itemOrder[from + direction];
			from += direction;
		}
		itemOrder[to] = saved;
		// Makes the next drop commit the order to the adapter.
		orderChanged = true;
	}
	
	public void setInteractive(boolean value) {
		interactive = value;
	}
	
	/**
	 * Builds each page from the view's own context, row, column and thumbnail-size fields.
	 */
	protected ThumbnailPage createPage(Context context, int rows, int columns, int thumbnailWidth, int thumbnailHeight) {
		return new ThumbnailPage(mContext, this.rows, this.columns, mThumbnailWidth, mThumbnailHeight, true);
	}

	/**
	 * The new adapter must not be null, since it is registered at once. The observer is then told
	 * the data was invalidated.
	 */
	public void setAdapter(GridAdapter a) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = a;
		adapter.registerDataSetObserver(dataObserver);
		dataObserver.onInvalidated();
	}

	protected void onAnimationComplete() {
		// hook for subclasses
	}

	protected void populatePages() {
		// Delay this work until the size is known and an adapter is set.
		if (sizeInvalid || adapter == null) {
			return;
		}
		// Returns early until measured and given an adapter. Otherwise it empties all pages, adds
		// or removes pages to match the item count, refills them and resets itemOrder.
		dataInvalid = false;
		int adapterItems = adapter.getCount();
		// Rounds up: 25 items at 12 per page need 3 pages.
		int adapterRequiredPages = (adapterItems + itemsPerPage - 1) / itemsPerPage;
		int inUsePages = getPageCount();
		int i;
		for (i = 0; i < inUsePages; i++) {
			ViewGroup vg = (ViewGroup) getPage(i);
			vg.removeAllViews();
		}
		while (adapterRequiredPages < inUsePages) {
			removePage(--inUsePages);
		}
		while (adapterRequiredPages > inUsePages) {
			ThumbnailPage p = createPage(mContext, rows, columns, mThumbnailWidth, mThumbnailHeight);
			// New pages are laid out at the view's full size before being added.
			p.layout(0, 0, getWidth(), getHeight());
			addView(p);
			inUsePages++;
		}
		for (i = 0; i < adapterItems; i++) {
			View v = adapter.getView(i, null, null);
			// Carries the stored listener onto each fresh view; setOnLongClickListener covers the
			// views that already exist.
			v.setOnLongClickListener(longClickListener);
			((ThumbnailPage) getPage(i / itemsPerPage)).addView(v, mThumbnailWidth, mThumbnailHeight);
		}
		orderChanged = false;
		itemOrder = new int[adapterItems];
		for (i = 0; i < adapterItems; i++) {
			itemOrder[i] = i;
		}
		// Keeps the current page if it still exists, otherwise moves to the last page.
		snapToPage(Math.min(currentPage, adapterRequiredPages - 1));
		invalidate();
	}

	public boolean isShowing() {
		return shown;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE :
				// Starting a drag needs interactive mode, a plain touch state, a press held past
				// longPressDelay and a visible view.
				if (!interactive || getTouchState() != 0 || ev.getEventTime() - ev.getDownTime() <= longPressDelay) {
					result = super.onInterceptTouchEvent(ev);
				} else if (!isShown()) {
					result = false;
				} else {
					touchX = ev.getX(0);
					touchY = ev.getY(0);
					ThumbnailPage p = (ThumbnailPage) getPage(currentPage);
					// itemAt returns a negative value when no item is under the finger; on page 2
					// with 12 per page, slot 3 becomes position 27.
					dragPosition = p.itemAt((int) touchX, (int) touchY);
					if (dragPosition >= 0) {
						dragPosition += currentPage * itemsPerPage;
						performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
						setTouchState(ev, 5);
						adapter.startDrag(dragPosition);
					}
					// The move is intercepted even when no item was hit.
					result = true;
				}
				break;
			default :
				result = super.onInterceptTouchEvent(ev);
				break;
		}
		return result;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only the first layout after a request replays the pending show or hide. Each flag is
		// cleared first, so a request that is deferred again stays pending.
		if (mLayoutRequested) {
			mLayoutRequested = false;
			if (pendingShow) {
				pendingShow = false;
				refreshPages(true);
			}
			if (pendingHide) {
				pendingHide = false;
				refreshPages(false);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int existingWidth = getMeasuredWidth();
		int existingHeight = getMeasuredHeight();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Recomputes the grid on the first nonzero width or on any size change. The flag is
		// cleared first, so populatePages is not skipped.
		if ((getMeasuredWidth() > 0 && sizeInvalid) || (existingWidth != getMeasuredWidth())
				|| (existingHeight != getMeasuredHeight())) {
			sizeInvalid = false;
			updateThumbnailSizes();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP :
				// On release during a drag, the item drops into the page being scrolled to, or the
				// current page if none. The order is committed only if it changed.
				if (getTouchState() == 5) {
					adapter.onDragEnd();
					ThumbnailPage page = (ThumbnailPage) getPage(targetPage == -1 ? currentPage : targetPage);
					page.drop(dragPosition % itemsPerPage);
					dragPosition = -1;
					if (orderChanged) {
						adapter.commitItemOrder(itemOrder);
						orderChanged = false;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE :
				// Reordering pauses while a page change is in progress (targetPage is not -1).
				if (getTouchState() != 5 || targetPage != -1) {
					break;
				}
				int activePointerIndex = ev.findPointerIndex(activePointerId);
				touchX = ev.getX(activePointerIndex);
				touchY = ev.getY(activePointerIndex);
				ThumbnailPage p = (ThumbnailPage) getPage(currentPage);
				int index = p.findIndexForDrag(animationDuration, dragPosition % itemsPerPage, (int) touchX,
						(int) touchY)
						+ currentPage * itemsPerPage;
				moveItem(dragPosition, index);
				dragPosition = index;
				break;
			default :
				break;
		}
		// Every event still reaches the superclass, so scrolling keeps working during a drag.
		return super.onTouchEvent(ev);
	}

	protected void onRelayout(boolean show) {
		// hook for subclasses
	}

	public void setAnimationDuration(int duration) {
		// Negative durations become 0.
		animationDuration = Math.max(0, duration);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		// The listener is stored for views made later and set on every existing item view.
		longClickListener = l;
		for (int i = getPageCount() - 1; i >= 0; i--) {
			ViewGroup vg = (ViewGroup) getPage(i);
			int j = vg.getChildCount() - 1;
			while (j >= 0) {
				vg.getChildAt(j).setOnLongClickListener(l);
				j--;
			}
		}
	}

	public void show(boolean shouldShow) {
		// Does nothing without an adapter, or when the state would not change.
		if (adapter == null) {
			return;
		}
		if (shown == shouldShow) {
			return;
		}
		shown = shouldShow;
		if (shown) {
			refreshPages(true);
		} else {
			refreshPages(false);
		}
	}

	public void setGridSize(int rows, int cols) {
		// Marks size, data and layout invalid, so the next measure rebuilds the grid and the next
		// layout replays any pending show or hide.
		requestedRows = rows;
		requestedColumns = cols;
		sizeInvalid = true;
		dataInvalid = true;
		mLayoutRequested = true;
		requestLayout();
	}

	public void setMeasureSpecs(int widthMeasureSpec, int heightMeasureSpec) {
		// Marks size, data and layout invalid, so the next measure rebuilds the grid from these
		// specs.
		this.widthMeasureSpec = widthMeasureSpec;
		this.heightMeasureSpec = heightMeasureSpec;
		sizeInvalid = true;
		dataInvalid = true;
		mLayoutRequested = true;
		requestLayout();
	}

    @Override
    public void setCurrentPage(int page) {
        // Clamps to the valid range; asking for page 5 of 3 gives page 2.
        int newPage = Math.max(0, Math.min(page, getPageCount() - 1));
		// When a drag crosses to another page, the dragged item moves into the new page at the
		// slot found from the last touch point.
		if (getTouchState() == 5 && newPage != dragPosition / itemsPerPage) {
			ThumbnailPage p = (ThumbnailPage) getPage(newPage);
			int oldPage = dragPosition / itemsPerPage;
			int insertHole = p.findSlotIndex(oldPage < newPage, (ThumbnailPage) getPage(oldPage), dragPosition
					% itemsPerPage);
			int index = p.findIndexForDrag(animationDuration, insertHole, (int) touchX, (int) touchY) + newPage
					* itemsPerPage;
			moveItem(dragPosition, index);
			dragPosition = index;
		}
		super.setCurrentPage(newPage);
    }
}
