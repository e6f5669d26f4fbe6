// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX is not served here): a ViewGroup that
// shows one page at a time, its neighbours laid out off-screen, and turns the page on a horizontal
// swipe that no child under the finger can scroll itself.
package androidx.viewpager.widget;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        /**
         * Only onPageSelected here; AndroidX's listener also has onPageScrolled and
         * onPageScrollStateChanged.
         */
        void onPageSelected(int position);
    }

    private final int touchSlop;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private Fragment[] pages = {};
    private int currentItem;
    private float downX;
    private boolean turned;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        pages = new Fragment[adapter.getCount()];
        currentItem = 0;
        requestLayout();
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        item = Math.max(0, Math.min(item, pages.length - 1));
        if (item != currentItem) {
            currentItem = item;
            requestLayout();
            listeners.forEach(listener -> listener.onPageSelected(currentItem));
        }
    }

    // The current page and its neighbours exist, as the pages a swipe can reach next, and the current
    // one is the adapter's primary item. Called when measured, as the real pager does, so that pages
    // are made after the activity's onCreate.
    private void populate() {
        // The range is fixed at one, and pages leaving it are kept; AndroidX destroys them and
        // allows setOffscreenPageLimit.
        for (int i = Math.max(0, currentItem - 1); i <= Math.min(pages.length - 1, currentItem + 1); i++) {
            if (pages[i] == null) {
                pages[i] = adapter.instantiateItem(this, i);
            }
        }
        adapter.setPrimaryItem(this, currentItem, pages[currentItem]);
    }

    private int positionOf(View child) {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null && pages[i].getView() == child) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        populate();
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int pageWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int pageHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(pageWidth, pageHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (positionOf(child) - currentItem) * getWidth();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    /** Whether v (when checkV) or a child of it under (x, y) can itself scroll by dx. */
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup group) {
            int scrolledX = x + v.getScrollX();
            int scrolledY = y + v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (scrolledX >= child.getLeft() && scrolledX < child.getRight()
                        && scrolledY >= child.getTop() && scrolledY < child.getBottom()
                        && canScroll(child, true, dx, scrolledX - child.getLeft(), scrolledY - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollHorizontally(-dx);
    }

    // Turns the page once per gesture, on the first move past the touch slop that no child takes
    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                downX = ev.getX();
                turned = false;
            }
            case MotionEvent.ACTION_MOVE -> {
                int dx = (int) (ev.getX() - downX);
                // Vertical travel is not weighed here; AndroidX starts a drag only when horizontal
                // travel exceeds the slop and twice the vertical.
                if (!turned && Math.abs(dx) > touchSlop && !canScroll(this, false, dx, (int) ev.getX(), (int) ev.getY())) {
                    turned = true;
                    // The page jumps at once, with no drag, fling or animation; AndroidX pages
                    // follow the finger and settle by distance and velocity.
                    setCurrentItem(currentItem + (dx < 0 ? 1 : -1));
                }
            }
            default -> { }
        }
        return turned;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        swipe(ev);
        return true;
    }
}
