// Stand-in for ActionBar-PullToRefresh's layout: a downward pull of a quarter of its height, that
// starts on a pullable child scrolled to its top, starts a refresh until setRefreshComplete.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
	private OnRefreshListener listener;
	private boolean childrenPullable;
	private boolean refreshing;
	private View pulledChild;
	private float downY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(OnRefreshListener listener, boolean allChildrenArePullable) {
		this.listener = listener;
		childrenPullable = allChildrenArePullable;
	}

	/**
	 * Only clears the flag here, while the library also hides its action-bar header when a refresh
	 * completes.
	 */
	public void setRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pulledChild = childrenPullable ? childAt((int) event.getX(), (int) event.getY()) : null;
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulledChild != null && !refreshing && listener != null
					&& event.getY() - downY >= getHeight() / 4f && !pulledChild.canScrollVertically(-1)) {
				refreshing = true;
				listener.onRefreshStarted(pulledChild);
				pulledChild = null;
			}
			break;
		default:
			pulledChild = null;
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private View childAt(int x, int y) {
		Rect hit = new Rect();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			child.getHitRect(hit);
			if (child.getVisibility() == VISIBLE && hit.contains(x, y)) {
				return child;
			}
		}
		return null;
	}
}
