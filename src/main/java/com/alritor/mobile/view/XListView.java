package com.alritor.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alritor.mobile.R;

/**
 * 下拉刷新列表
 * One header view (xlistview_header) always sits at position 0, so item positions are shifted by
 * one. Pulling the header down past REFRESH_HEIGHT and letting go calls onRefresh. loadMore and
 * stopLoadMore set and clear the "loading" text of the footer line.
 */
public class XListView extends ListView {

	private final static float OFFSET_RADIO = 1.8f;// 下拉阻力
	private final static int REFRESH_HEIGHT = 60;// 刷新临界高度(dp)

	private IXListViewListener mListViewListener;
	private View mHeaderContent;
	private TextView mHintTextView;
	private View mProgressBar;
	private TextView mFooterText;
	private int mRefreshHeight;
	private float mLastY = -1;
	private boolean mRefreshing = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mRefreshHeight = (int) (REFRESH_HEIGHT * context.getResources().getDisplayMetrics().density);
		View headerView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderContent = headerView.findViewById(R.id.xlistview_header_content);
		mHintTextView = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = headerView.findViewById(R.id.xlistview_header_progressbar);
		setVisibleHeight(0);
		// Not selectable, so a tap on it never reaches onItemClick.
		addHeaderView(headerView, null, false);

		// The footer keeps one line of height even when empty, so the last position stays
		// reachable for the callers' "scrolled to the bottom" check.
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		addFooterView(mFooterText, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height < 0 ? 0 : height;
		mHeaderContent.setLayoutParams(lp);
	}

	/**
	 * 停止刷新, 收起头部
	 */
	public void stopRefresh() {
		mRefreshing = false;
		mProgressBar.setVisibility(View.GONE);
		mHintTextView.setText("下拉刷新");
		setVisibleHeight(0);
	}

	/**
	 * 显示底部加载条
	 */
	public void loadMore() {
		mFooterText.setText("正在加载...");
	}

	public void stopLoadMore() {
		mFooterText.setText("");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				mHintTextView.setText(getVisibleHeight() > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			if (!mRefreshing) {
				if (getVisibleHeight() > mRefreshHeight) {
					mRefreshing = true;
					setVisibleHeight(mRefreshHeight);
					mHintTextView.setText("正在刷新...");
					mProgressBar.setVisibility(View.VISIBLE);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新回调
	 */
	public interface IXListViewListener {
		public void onRefresh();
	}
}
