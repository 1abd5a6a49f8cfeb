/*
 * Lays adapter items out left to right in a row and scrolls them by moving the child views
 * themselves, with no scroll offset. mFirstPosition plus a child's index gives that child's
 * adapter position. trackMotionScroll is the single path for drags, flings and layout: it shifts
 * the children, fillGap adds views on the exposed side, the row is clamped to its ends, and
 * removeInvisibleItems moves off-screen views into the scrap lists that obtainView reuses. A
 * GestureDetector fed from dispatchTouchEvent turns touches into drags, flings and taps, and once
 * a horizontal drag starts the children lose the gesture.
 */
package com.cydatra.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 横向列表：把 adapter 的各项从左到右排成一行，可以拖动和快速滑动，
 * 只创建屏幕上看得见的项，移出屏幕的项放进回收池供 getView 复用。
 * 点击某一项时调用 performItemClick，OnItemClickListener 收到的 parent 就是本控件。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** 第一个子 View 对应的 adapter 位置 */
	private int mFirstPosition = 0;
	/** 数据变了，下次布局时要重新向 adapter 取 View */
	private boolean mDataChanged = true;
	/** 正在拖动中（拖动开始后拦截子 View 的触摸事件） */
	private boolean mIsBeingDragged = false;
	/** 拖动距离里不足一像素的部分，累积到下一次 */
	private float mScrollRemainder = 0f;

	/** 回收池，按 adapter 的 item view type 分开 */
	private ArrayList<ArrayList<View>> mScrapViews = new ArrayList<ArrayList<View>>();

	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	/**
	 * Scroller x at the previous frame; each frame scrolls by the difference.
	 */
	private int mLastFlingX;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// mFirstPosition is kept, so the next layout rebuilds the row from the same first item
			// and left edge.
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// The old positions may no longer hold, so the row restarts at item 0 and the scrap is
			// dropped.
			mFirstPosition = 0;
			mDataChanged = true;
			recycleAllChildren();
			clearScrap();
			requestLayout();
			invalidate();
		}
	};

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
				return;
			}
			int x = mScroller.getCurrX();
			int delta = x - mLastFlingX;
			mLastFlingX = x;
			// trackMotionScroll reports a clamp at either end; the scroller is stopped there
			// instead of pushing on the edge every frame.
			boolean atEdge = trackMotionScroll(delta);
			if (atEdge && delta != 0) {
				mScroller.forceFinished(true);
				return;
			}
			if (!mScroller.isFinished()) {
				// Reposts itself for the next animation frame until the scroller finishes.
				postOnAnimation(this);
			}
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// 手指按下时停住正在进行的滑动
				mScroller.forceFinished(true);
				removeCallbacks(mFlingRunnable);
				mScrollRemainder = 0f;
				// Returning true lets the GestureDetector report the following scroll, fling and
				// tap events.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A drag starts only when the horizontal step is at least the vertical one; a
				// mostly vertical gesture never moves the row.
				if (!mIsBeingDragged && Math.abs(distanceX) >= Math.abs(distanceY)) {
					mIsBeingDragged = true;
					// 横向拖动时不让外层（如 ScrollView）抢走事件
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}
				if (mIsBeingDragged) {
					// distanceX is previous x minus current x, so a finger moving left gives a
					// positive dx and moves content left. Fractions carry over: 2.7 scrolls 2 and
					// keeps 0.7, then 1.5 becomes 2.2, scrolls 2 and keeps 0.2.
					float total = distanceX + mScrollRemainder;
					int dx = (int) total;
					mScrollRemainder = total - dx;
					trackMotionScroll(dx);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Negated because a rightward fling, with positive velocity, must scroll toward
				// lower positions, which is a negative dx.
				startFling((int) -velocityX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				performClickAt((int) e.getX(), (int) e.getY());
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter's changes no longer relayout this view; scrap is cleared because its
			// view types belong to the old adapter.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mScroller.forceFinished(true);
		removeCallbacks(mFlingRunnable);
		removeAllViewsInLayout();
		clearScrap();
		mFirstPosition = 0;
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		// 本控件没有选中项
		return null;
	}

	/**
	 * 让 position 这一项排到最左边（受滚动边界限制）。
	 */
	@Override
	public void setSelection(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		mScroller.forceFinished(true);
		// Recycled before mFirstPosition changes, since addScrapView finds each child's view type
		// from mFirstPosition + index.
		recycleAllChildren();
		mFirstPosition = position;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int vPadding = getPaddingTop() + getPaddingBottom();
		int hPadding = getPaddingLeft() + getPaddingRight();

		int childWidth = 0;
		int childHeight = 0;
		if (mAdapter != null && mAdapter.getCount() > 0
				&& (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY)) {
			// 用第一项的大小决定 wrap_content 时的宽高
			int availHeight = heightMode == MeasureSpec.UNSPECIFIED ? 0 : Math.max(0, heightSize - vPadding);
			View child;
			boolean fromAdapter = false;
			if (getChildCount() > 0 && !mDataChanged) {
				child = getChildAt(0);
			} else {
				child = obtainView(0);
				fromAdapter = true;
			}
			measureItem(child, 0, availHeight);
			childWidth = child.getMeasuredWidth();
			childHeight = child.getMeasuredHeight();
			if (fromAdapter) {
				// A view taken from the adapter only for measuring goes to scrap for the next
				// layout. An item of 120×80 with padding 10 on every side and width AT_MOST 300
				// gives 140 wide and 100 tall.
				addScrapView(child, 0);
			}
		}

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			width = Math.max(getSuggestedMinimumWidth(), childWidth + hPadding);
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = Math.max(getSuggestedMinimumHeight(), childHeight + vPadding);
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			removeAllViewsInLayout();
			return;
		}
		int count = mAdapter.getCount();
		if (mDataChanged) {
			// 保持原来第一项的位置，重新向 adapter 取各项
			int startLeft = getChildCount() > 0 ? getChildAt(0).getLeft() : getPaddingLeft();
			recycleAllChildren();
			if (mFirstPosition >= count) {
				mFirstPosition = 0;
				startLeft = getPaddingLeft();
			}
			mDataChanged = false;
			if (count > 0) {
				// Only the first item is added here; trackMotionScroll(0) below fills the rest and
				// clamps the row.
				View child = obtainView(mFirstPosition);
				addItemView(child, -1, startLeft, true);
			}
		} else {
			// 数据没变：沿用现有子 View，按顺序重新量一遍、排一遍
			int x = getChildCount() > 0 ? getChildAt(0).getLeft() : getPaddingLeft();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Re-measured against the current size, which may have changed since the children
				// were added.
				measureItem(child, getAvailableWidth(), getAvailableHeight());
				layoutItem(child, x);
				x += child.getMeasuredWidth();
			}
		}
		trackMotionScroll(0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 所有触摸事件先交给手势识别，子 View 可点击时拖动和点击也照样有效
		mGestureDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		boolean handled = super.dispatchTouchEvent(ev);
		// Cleared at the end of each gesture, so the next one starts undragged and children
		// receive events again.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mIsBeingDragged = false;
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 开始拖动后子 View 不再收到事件
		return mIsBeingDragged;
	}

	/**
	 * Returning true on DOWN when no child takes it makes this view receive the rest of the
	 * gesture; a disabled view gets nothing more.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 手势已在 dispatchTouchEvent 里处理，这里只表明本控件要整个手势
		return isEnabled();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops a running fling so the runnable doesn't run for a detached view.
		mScroller.forceFinished(true);
		removeCallbacks(mFlingRunnable);
	}

	/**
	 * 点击 (x, y) 处的项
	 */
	private void performClickAt(int x, int y) {
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child bounds and the event are both in this view's coordinates; the first child hit
			// decides, and a disabled item ignores the tap.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = mFirstPosition + i;
				if (position < mAdapter.getCount() && mAdapter.isEnabled(position)) {
					performItemClick(child, position, mAdapter.getItemId(position));
				}
				return;
			}
		}
	}

	private void startFling(int velocityX) {
		if (getChildCount() == 0) {
			return;
		}
		mScroller.forceFinished(true);
		// The fling starts at x 0, so mLastFlingX does too; the bounds are effectively unlimited,
		// leaving the stop at an edge to trackMotionScroll.
		mLastFlingX = 0;
		mScroller.fling(0, 0, velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
		removeCallbacks(mFlingRunnable);
		postOnAnimation(mFlingRunnable);
	}

	/**
	 * 把内容向左移动 dx 像素（dx 为负则向右），补上露出来的项，去掉移出去的项，
	 * 并限制在两端之内。
	 * @return 是否碰到了一端而被拉回
	 */
	private boolean trackMotionScroll(int dx) {
		if (getChildCount() == 0) {
			// Also true with no children, which ends a fling at once.
			return true;
		}
		// Children move by -dx: a dx of 10 shifts every child 10 px left.
		offsetItems(-dx);
		fillGap();

		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int count = mAdapter.getCount();
		View first = getChildAt(0);
		View last = getChildAt(getChildCount() - 1);
		int correction = 0;
		// With padding 0 and width 480, a first item at position 0 with left 30 gives -30 and is
		// pulled back to the edge. If all items fit, starting at 0 and ending at 300, the
		// right-end correction of 180 is capped by left - first.getLeft() = 0, so a short row
		// stays left-aligned.
		if (mFirstPosition == 0 && first.getLeft() > left) {
			// 第一项不能离开左端
			correction = left - first.getLeft();
		} else if (mFirstPosition + getChildCount() >= count && last.getRight() < right) {
			// 最后一项不能离开右端；内容不满一屏时仍靠左
			correction = right - last.getRight();
			if (mFirstPosition == 0) {
				correction = Math.min(correction, left - first.getLeft());
			}
		}
		if (correction != 0) {
			offsetItems(correction);
			fillGap();
		}
		removeInvisibleItems();
		invalidate();
		return correction != 0;
	}

	/**
	 * 向两侧补上可见区域里缺的项
	 */
	private void fillGap() {
		if (getChildCount() == 0) {
			return;
		}
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int count = mAdapter.getCount();

		int rightEdge = getChildAt(getChildCount() - 1).getRight();
		// The right side is filled first, appending at the last child's right edge; each new
		// view's edge feeds the next check.
		while (rightEdge < right && mFirstPosition + getChildCount() < count) {
			View child = obtainView(mFirstPosition + getChildCount());
			addItemView(child, -1, rightEdge, true);
			rightEdge = child.getRight();
		}

		int leftEdge = getChildAt(0).getLeft();
		while (leftEdge > left && mFirstPosition > 0) {
			// Decremented before obtaining, so the view added at index 0 gets the position just
			// left of the old first item.
			mFirstPosition--;
			View child = obtainView(mFirstPosition);
			addItemView(child, 0, leftEdge, false);
			leftEdge = child.getLeft();
		}
	}

	/**
	 * 去掉完全移出可见区域的项，放进回收池
	 */
	private void removeInvisibleItems() {
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		// At least one child is always kept so later edge math has a reference view; each view is
		// scrapped with its own position before mFirstPosition moves past it.
		while (getChildCount() > 1 && getChildAt(0).getRight() <= left) {
			View child = getChildAt(0);
			removeViewInLayout(child);
			addScrapView(child, mFirstPosition);
			mFirstPosition++;
		}
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= right) {
			int index = getChildCount() - 1;
			View child = getChildAt(index);
			removeViewInLayout(child);
			addScrapView(child, mFirstPosition + index);
		}
	}

	private void offsetItems(int offset) {
		if (offset == 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(offset);
		}
	}

	/**
	 * 加入一个子 View 并量好、排好。
	 * @param edge fromLeft 为 true 时是它的左边，否则是它的右边
	 */
	private void addItemView(View child, int index, int edge, boolean fromLeft) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		// With true the view is added without requesting a new layout, since this runs during
		// layout and scrolling.
		addViewInLayout(child, index, lp, true);
		measureItem(child, getAvailableWidth(), getAvailableHeight());
		layoutItem(child, fromLeft ? edge : edge - child.getMeasuredWidth());
	}

	private void layoutItem(View child, int childLeft) {
		// Every item is top-aligned at the top padding, whatever its height.
		int childTop = getPaddingTop();
		child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
	}

	/**
	 * 按子 View 的 LayoutParams 量它；availWidth/availHeight 为 0 表示不限
	 */
	private void measureItem(View child, int availWidth, int availHeight) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
			child.setLayoutParams(lp);
		}
		int widthSpec;
		// Fixed sizes are exact; a MATCH_PARENT width fills the row only when the width is known,
		// and a WRAP_CONTENT width is unspecified, so the item takes its natural width.
		if (lp.width >= 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		} else if (lp.width == LayoutParams.MATCH_PARENT && availWidth > 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.EXACTLY);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		int heightSpec;
		if (lp.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (availHeight <= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else if (lp.height == LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	private int getAvailableWidth() {
		return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
	}

	private int getAvailableHeight() {
		return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 向 adapter 取 position 处的 View，有同类型的回收 View 就交给它复用
	 */
	private View obtainView(int position) {
		View scrap = null;
		int type = mAdapter.getItemViewType(position);
		// Negative view types are never taken from or put into scrap; with no scrap the adapter
		// gets null and builds a new view.
		if (type >= 0) {
			ArrayList<View> list = getScrapList(type);
			if (!list.isEmpty()) {
				scrap = list.remove(list.size() - 1);
			}
		}
		return mAdapter.getView(position, scrap, this);
	}

	private void addScrapView(View view, int position) {
		// Views at positions outside the adapter are dropped instead of scrapped, since their type
		// can't be looked up.
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		int type = mAdapter.getItemViewType(position);
		if (type >= 0) {
			getScrapList(type).add(view);
		}
	}

	private ArrayList<View> getScrapList(int type) {
		// Lists are added on demand: asking for type 2 when none exist adds three.
		while (mScrapViews.size() <= type) {
			mScrapViews.add(new ArrayList<View>());
		}
		return mScrapViews.get(type);
	}

	private void recycleAllChildren() {
		for (int i = 0; i < getChildCount(); i++) {
			// Must run while mFirstPosition still matches the current children.
			addScrapView(getChildAt(i), mFirstPosition + i);
		}
		removeAllViewsInLayout();
	}

	private void clearScrap() {
		mScrapViews.clear();
	}
}
