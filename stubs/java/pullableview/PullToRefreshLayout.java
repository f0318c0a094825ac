// Stand-in for the pullableview pull-to-refresh view (not served). Wraps the list (its first child):
// a downward drag while the list is at its top, released past the touch slop, calls onRefresh;
// an upward drag while the list is at its end calls onLoadMore. The list is only shifted by a plain
// offset until refreshFinish / loadmoreFinish put it back.
package pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {
    private OnRefreshListener mListener;
    private final int touchSlop;
    private float downY;
    // 1 pulling down, -1 pulling up, 0 not pulling
    private int pull;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    // refreshResult: the caller's outcome (the app passes 0 on success, 1 on failure); the list goes back in place either way.
    public void refreshFinish(int refreshResult) {
        getChildAt(0).setTranslationY(0);
    }

    public void loadmoreFinish(int refreshResult) {
        getChildAt(0).setTranslationY(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0 && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && !content.canScrollVertically(-1)) {
                        pull = 1;
                    } else if (dy < 0 && !content.canScrollVertically(1)) {
                        pull = -1;
                    }
                    if (pull != 0) {
                        // the list stops handling this gesture
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (pull != 0) {
                    content.setTranslationY(dy * pull > 0 ? dy / 2 : 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull != 0) {
                    int released = pull;
                    pull = 0;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy * released > touchSlop && mListener != null) {
                        if (released == 1) {
                            mListener.onRefresh(this);
                        } else {
                            mListener.onLoadMore(this);
                        }
                    } else {
                        content.setTranslationY(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
