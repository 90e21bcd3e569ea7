/*
 * A list view with a pull-down refresh header and a scroll-to-bottom load-more footer. The header
 * is hidden by a negative top padding equal to its measured height. Touch moves drive the state
 * through DONE, PULL, RELEASE and REFRESHING, and lifting the finger in RELEASE calls the refresh
 * listener until finishRefresh hides the header again. When scrolling stops with the footer as the
 * last visible row, onScrollStateChanged shows the loading footer and calls the load listener;
 * finishLoad ends that load. Pulling works only after setOnRefreshListener, and loading only after
 * setOnLoadListener or setLoadEnable(true).
 */
package com.torbelio.library.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbelio.library.ui.views.swipemenulistview.SwipeMenuListView;
import com.solvifen.solo.R;

public class SwipePullToRefreshListView extends SwipeMenuListView implements AbsListView.OnScrollListener
{
	/**
	 * Optional image that is hidden while the list is dragged or flung and shown again when
	 * scrolling stops; while null, nothing is shown or hidden.
	 */
	ImageView scrollImageView;

	public void setView(ImageView scrollImage)
	{
		this.scrollImageView = scrollImage;
	}

	private static final String TAG = "SwipePullToRefresh";

	private static final int DONE = 3;

	private static final int RELEASE_STATE = 0;

	public static final int PULL_STATE = 1;

	private static final int REFRESHING_STATE = 2;

	private static final int DONE_STATE = 3;

	private static final int LOADING_STATE = 4;

	public static final int REFRESH = 0;

	public static final int PULL_DOWN_STATE = 1;

	/**
	 * Starts as DONE_STATE; the touch handler ignores moves and releases while it holds
	 * REFRESHING_STATE or LOADING_STATE.
	 */
	public int state;

	private OnRefreshListener refreshListener;

	private LayoutInflater inflater;

	private LinearLayout headerView;

	private TextView headerTipsView;

	private TextView moreView;

	private TextView loadFullView;

	private TextView noDataView;

	private ProgressBar progressBar;

	private ProgressBar loadingBar;

	private RotateAnimation flipUpAnimation;

	private RotateAnimation flipDownAnimation;

	/**
	 * Measured once in init; pull distances are divided by 3 and compared against it.
	 */
	private int headerHeight;

	private boolean loadEnabled = false;

	private boolean isLoading;

	/**
	 * Tracks whether footerView is currently detached, so that it is never added or removed twice.
	 */
	private boolean isFooterRemoved = false;

	/**
	 * 记录加载更多数据的页面
	 */
	private int currentPage = 1;

	private int startPage = 1;

	/**
	 * False until setOnRefreshListener is called; while false, onTouchEvent does no pull handling
	 * at all.
	 */
	private boolean isRefreshEnabled;

	private boolean isBeyondThreshold;

	// 当前第一个可见的item的位置
	private int firstVisibleItem;

	// 是否到底了
	private boolean isFullyLoaded;

	// 每次下拉的数据量
	private int pageSize = 10;

	/**
	 * Y position where the current pull gesture began; every pull distance is measured from it.
	 */
	private int startY;

	private int headerWidth;

	// 也记录当前的状态
	private int currentScrollState;

	private View footerView;

	private OnLoadListener loadListener;

	/**
	 * True once startY is valid for the current gesture, and reset on ACTION_UP.
	 */
	private boolean isStartRecorded;

	public SwipePullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
		inflater = LayoutInflater.from(context);
		footerView = inflater.inflate(R.layout.listview_footer, null);
		loadFullView = footerView.findViewById(R.id.loadFull);
		noDataView = footerView.findViewById(R.id.noData);
		moreView = footerView.findViewById(R.id.more);
		loadingBar = footerView.findViewById(R.id.loading);
		footerView.setVisibility(View.GONE);
		headerView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header_layout, null);
		progressBar = headerView.findViewById(R.id.head_progressBar);
		headerTipsView = headerView.findViewById(R.id.head_tipsTextView);
		// The header is measured before layout so that its height is known and can be used to hide
		// it.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();
		// A negative top padding equal to the header height hides the header above the first row.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		// The header is added as not selectable, so tapping it selects nothing.
		addHeaderView(headerView, null, false);
		addFooterView(footerView);
		setOnScrollListener(this);
		// 300 ms rotations about the view centre; fillAfter keeps the end angle once the animation
		// finishes.
		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(300L);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(300L);
		flipDownAnimation.setFillAfter(true);
		state = DONE_STATE;
		isRefreshEnabled = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int tempY;

		// Reads the position from the list directly instead of relying on the last onScroll
		// callback.
		firstVisibleItem = this.getFirstVisiblePosition();
		if (isRefreshEnabled)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// A start point is recorded only when the top row is visible, so pulls that begin
				// mid-list do not count.
				if (firstVisibleItem == 0 && !isStartRecorded)
				{
					isStartRecorded = true;
					startY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_UP:
				// A PULL that was not dragged far enough collapses the header, while a RELEASE
				// switches to REFRESHING, fully shows the header and notifies the listener.
				if (state != REFRESHING_STATE && state != LOADING_STATE)
				{
					if (state == DONE_STATE)
					{
					}
					if (state == PULL_STATE)
					{
						state = DONE_STATE;
						updateStateView();
					}
					if (state == RELEASE_STATE)
					{
						state = REFRESHING_STATE;
						updateStateView();
						onRefresh();
					}
				}
				isStartRecorded = false;
				isBeyondThreshold = false;
				break;

			case MotionEvent.ACTION_MOVE:
				tempY = (int) event.getY();
				// If the down event came while the list was not at the top, the start is recorded
				// on the first move that finds the top row visible.
				if (!isStartRecorded && firstVisibleItem == 0)
				{
					isStartRecorded = true;
					startY = tempY;
				}
				if (state != REFRESHING_STATE && isStartRecorded
						&& state != LOADING_STATE)
				{
					// The checks run in sequence, so a state set by one block is handled by the
					// next within the same event; for example, DONE becomes PULL and its padding
					// is applied at once.
					if (state == RELEASE_STATE)
					{
						setSelection(0);
						// With headerHeight 60, dropping back from 200 px to 150 px gives 50 < 60,
						// so the state returns to PULL.
						if ((tempY - startY) / 3 < headerHeight
								&& (tempY - startY) > 0)
						{
							state = PULL_STATE;
							updateStateView();
							Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
						} else if (tempY - startY <= 0)
						{
							state = DONE_STATE;
							updateStateView();
							Log.v(TAG, "由松开刷新状态转变到done状态");
						}
					}
					if (state == PULL_STATE)
					{
						setSelection(0);
						// With headerHeight 60, a drag of 180 px gives 180/3 = 60, which reaches
						// RELEASE.
						if ((tempY - startY) / 3 >= headerHeight)
						{
							state = RELEASE_STATE;
							isBeyondThreshold = true;
							updateStateView();
						} else if (tempY - startY <= 0)
						{
							state = DONE_STATE;
							updateStateView();
						}
					}
					if (state == DONE_STATE)
					{
						if (tempY - startY > 0)
						{
							state = PULL_STATE;
							updateStateView();
						}
					}
					if (state == PULL_STATE)
					{
						// With headerHeight 60 and a 90 px drag, the padding is -60 + 30 = -30, so
						// half of the header is visible.
						headerView.setPadding(0, -1 * headerHeight
								+ (tempY - startY) / 3, 0, 0);
					}
					if (state == RELEASE_STATE)
					{
						// Past the threshold the padding turns positive, pushing the header
						// further down; a 240 px drag gives 80 - 60 = 20.
						headerView.setPadding(0, (tempY - startY) / 3
								- headerHeight, 0, 0);
					}
				}
				break;
			}
		}
		// The event always reaches the superclass, so its normal scrolling handling still runs.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Clears any earlier disallow request on each event, so the parent may intercept touches
		// again.
		getParent().requestDisallowInterceptTouchEvent(false);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Only REFRESHING and DONE set the header padding; in PULL and RELEASE the touch handler sets
	 * it from the drag distance.
	 */
	public void updateStateView()
	{
		switch (state)
		{
		case RELEASE_STATE:
			headerTipsView.setVisibility(View.VISIBLE);
			break;
		case PULL_STATE:
			headerTipsView.setVisibility(View.VISIBLE);
			if (isBeyondThreshold)
			{
				isBeyondThreshold = false;
			}
			break;
		case REFRESHING_STATE:
			headerView.setPadding(0, 0, 0, 0);
			break;

		case DONE_STATE:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener)
	{
		this.refreshListener = refreshListener;
		isRefreshEnabled = true;
	}

	/**
	 * Must be called once the refresh work finishes, otherwise the header stays fully shown.
	 */
	public void finishRefresh()
	{
		hideFooter();
		state = DONE_STATE;
		updateStateView();
	}

	private void hideFooter()
	{
		footerView.setVisibility(View.GONE);
	}

	private void showLoadingFooter()
	{
		footerView.setVisibility(View.VISIBLE);
		loadFullView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
		moreView.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);
	}

	/**
	 * Re-attaches a removed footer, so that loading more is possible again after a refresh.
	 */
	private void onRefresh()
	{
		if (refreshListener != null)
		{
			refreshListener.onRefresh();
			if (isFooterRemoved)
			{
				addFooterView(footerView);
				isFooterRemoved = false;
			}
		}
	}

	/**
	 * Without layout params the view is measured as MATCH_PARENT wide and WRAP_CONTENT high; a
	 * non-positive height uses UNSPECIFIED, so the view reports its natural height.
	 */
	private void measureView(View v)
	{
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if (params == null)
		{
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int height = params.height;
		int heightSpec;
		if (height > 0)
		{
			heightSpec = View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else
		{
			heightSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		v.measure(widthSpec, heightSpec);
	}

	public void setAdapter(BaseAdapter adapter)
	{
		super.setAdapter(adapter);
	}

	/*---------------------------load data------------------------------*/

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// 根据listview的滚动状态来判断是否加载更多
		currentScrollState = scrollState;
		//设置图片
		if (scrollImageView != null)
		{
			switch (scrollState)
			{
			case OnScrollListener.SCROLL_STATE_FLING:
				scrollImageView.setVisibility(View.GONE);
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				scrollImageView.setVisibility(View.VISIBLE);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrollImageView.setVisibility(View.GONE);
				break;
			}
		}
		// Runs on every scroll state change, but loadMoreIfAtBottom acts only when the list is
		// idle.
		loadMoreIfAtBottom(view, currentScrollState);

	}

	/**
	 * Resets the loading flags so that the new listener starts from a clean state.
	 */
	public void setOnLoadListener(OnLoadListener loadlistener)
	{
		loadEnabled = true;
		isLoading = false;
		isFullyLoaded = false;
		loadListener = loadlistener;
	}

	public boolean isLoadEnabled()
	{
		return loadEnabled;
	}

	/**
	 * Disabling also detaches the footer once; enabling does not re-attach it.
	 */
	public void setLoadEnable(boolean loadEnable)
	{
		this.loadEnabled = loadEnable;
		if (!loadEnable && !isFooterRemoved)
		{
			removeFooterView(footerView);
			isFooterRemoved = true;
		}
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	/**
	 * Scrolls to the end before notifying the listener; currentPage grows by one on each call and
	 * is not reset here.
	 */
	public void loadMore()
	{
		if (loadListener != null)
		{
			loadingBar.startAnimation(flipDownAnimation);
			setSelection(getAdapter().getCount());
			loadListener.loadMore();
			currentPage++;
		}
	}

	/**
	 * Ignored while loading is disabled; true detaches the footer and false re-attaches it.
	 */
	public void setLoadFull(boolean isLoadFull)
	{
		if (loadEnabled)
		{
			this.isFullyLoaded = isLoadFull;
			if (isLoadFull)
			{
				if (!isFooterRemoved)
				{
					removeFooterView(footerView);
					isFooterRemoved = true;
				}
			} else
			{
				if (isFooterRemoved && footerView != null)
				{
					//加载更多
					addFooterView(footerView);
					isFooterRemoved = false;
				}
			}
		}
	}

	/**
	 * Must be called when a load finishes, otherwise isLoading stays true and blocks every later
	 * load.
	 */
	public void finishLoad()
	{
		loadingBar.clearAnimation();
		loadEnabled = true;
		isLoading = false;
		footerView.setVisibility(View.GONE);

	}

	public void loadMoreIfAtBottom(AbsListView view, int scrollState)
	{
		if (loadEnabled && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			// Any exception from the position lookups is caught, and no load starts.
			try
			{
				// A load starts only if none is running, the footer is the last visible row, the
				// list is scrolled past its top row and not everything has been loaded.
				if (!isLoading
						&& view.getLastVisiblePosition() == view.getPositionForView(footerView)
						&& getFirstVisiblePosition() != 0 && !isFullyLoaded)
				{
					showLoadingFooter();
					isLoading = true;
					loadMore();
				}
			} catch (Exception e)
			{
				// ignored
			}
		}
	}
}
