/*
 * Small working replacement for the sliding-up panel library, written from the callers in this
 * app (views/UnlockIosLayout, layout_unlock): no registry serves the library in the form they call,
 * whose listener takes a third isTouch argument. The first child is the main content and fills the
 * layout; the second is the panel, of which setPanelHeight pixels show at the bottom while collapsed.
 * A finger dragging up moves the panel; on release it settles expanded past half way, else collapsed.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Only two states exist here. The public library also has ANCHORED, HIDDEN and DRAGGING, so
     * this stub never calls onPanelAnchored or onPanelHidden.
     */
    public enum PanelState {
        EXPANDED, COLLAPSED
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset, boolean isTouch);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private PanelSlideListener mPanelSlideListener;
    private PanelState mPanelState = PanelState.COLLAPSED;
    private int mPanelHeight;
    private int mSlideRange;
    // 0 while collapsed, 1 while expanded
    private float mSlideOffset;
    private boolean mDragging;
    private float mDownRawY;
    private float mDownSlideOffset;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelHeight(int panelHeight) {
        mPanelHeight = panelHeight;
        requestLayout();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public void setPanelState(PanelState state) {
        if (state != mPanelState || mDragging) {
            settle(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        measureChild(getChildAt(1), widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(0, 0, r - l, b - t);
        mSlideRange = Math.max(0, getChildAt(1).getMeasuredHeight() - mPanelHeight);
        placePanel();
    }

    private void placePanel() {
        View panel = getChildAt(1);
        int top = getHeight() - mPanelHeight - Math.round(mSlideOffset * mSlideRange);
        panel.layout(0, top, getWidth(), top + panel.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawY = event.getRawY();
                mDownSlideOffset = mSlideOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                float offset = mDownSlideOffset + (mDownRawY - event.getRawY()) / Math.max(1, mSlideRange);
                slideTo(Math.max(0f, Math.min(1f, offset)), true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    settle(mSlideOffset > 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
                }
                break;
        }
        return true;
    }

    private void slideTo(float slideOffset, boolean isTouch) {
        mSlideOffset = slideOffset;
        mDragging = isTouch;
        placePanel();
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelSlide(getChildAt(1), slideOffset, isTouch);
        }
    }

    /**
     * The panel jumps straight to the end offset, where the public library animates it there.
     */
    private void settle(PanelState state) {
        float target = state == PanelState.EXPANDED ? 1f : 0f;
        if (mSlideOffset != target) {
            slideTo(target, false);
        }
        mDragging = false;
        mPanelState = state;
        if (mPanelSlideListener == null) {
            return;
        }
        if (state == PanelState.EXPANDED) {
            mPanelSlideListener.onPanelExpanded(getChildAt(1));
        } else {
            mPanelSlideListener.onPanelCollapsed(getChildAt(1));
        }
    }
}
