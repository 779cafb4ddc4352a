/*
 * A LinearLayout that holds one child and lets it slide up from the bottom. onMeasure sets
 * movedMaxDis to the child's height less visibilityHeight, and onLayout places the child that far
 * below the top, so scrolling the layout up by movedMaxDis brings the child's top to y 0. While a
 * finger is down, movedDis follows the drag between 0 and movedMaxDis and the layout scrolls step
 * by step. On release the panel toggles, snaps back or hands off to a ShortSlideListener. show and
 * hide start Scroller runs that computeScroll plays out frame by frame, and arriveTop records
 * which end was chosen.
 */
package com.dalnebex.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import src.filter.eFlow.ShortSlideListener;

public class SlideBottomLayout extends LinearLayout {

    /**
     * Created by initConfig, or in computeScroll when the one-argument constructor skipped that;
     * both snap methods start their runs on it.
     */
    private Scroller mScroller;
    /**
     * 滑动的最大距离
     */
    private int movedMaxDis;
    /**
     * 实际上、已经滑动的距离
     */
    private int movedDis;
    /**
     * 按下的Y坐标
     */
    private int downY;
    /**
     * 移动的Y坐标
     */
    private int moveY;
    /***
     * 可显示头部高度
     */
    private float visibilityHeight;
    /**
     * 收缩百分比
     */
    private float hideWeight = 0.25f;
    /**
     * 是否到达最高点，默认为否
     */
    private boolean arriveTop = false;
    /**
     * 唯一子View，用于测量高度 \滑动等
     */
    private View childView;

    /**
     * A non-null listener takes over short slides, which would otherwise leave the panel as it
     * was; null brings that back.
     */
    public void setShortSlideListener(ShortSlideListener shortSlideListener) {
        this.shortSlideListener = shortSlideListener;
    }

    /**
     * 自定义短滑动事件（事件中有y坐标）
     */
    private ShortSlideListener shortSlideListener;

    /**
     * Skips initAttrs, so visibilityHeight stays 0 and no scroller or transparent background is
     * set up here.
     */
    public SlideBottomLayout(@NonNull Context context) {
        super(context);
    }

    public SlideBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public SlideBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * 设置收缩百分比{@link #hideWeight = f ,(0f,1f]}
     */
    public void setHideWeight(float f) {
        // Zero or less and anything above 1 are rejected, so the release threshold movedMaxDis × f
        // is always positive and never more than the full travel.
        if (f <= 0f || f > 1f) throw new IllegalArgumentException("hideWeight should belong (0f,1f]");
        hideWeight = f;
    }

    /**
     * 设置可见部分高度
     */
    public void setVisibilityHeight(float height) {
        // Read only in onMeasure, so a new value takes effect at the next measure pass; this
        // setter does not request one.
        visibilityHeight = height;
    }

    // ---------------------------------------------------------------------------------------------

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideBottomLayout);

        // getDimension gives pixels; with the default 0, movedMaxDis equals the whole child
        // height.
        visibilityHeight = a.getDimension(R.styleable.SlideBottomLayout_handler_height, 0f);

        // A TypedArray must be recycled once read; initConfig needs only the context.
        a.recycle();
        initConfig(context);
    }

    private void initConfig(Context context) {
        if (mScroller == null) mScroller = new Scroller(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // check ChildView is exist
        boolean haveChildView = getChildCount() != 0 && getChildAt(0) != null;
        // 获取到唯一的子View
        if (!haveChildView) throw new RuntimeException("there have no child-View in the SlideBottomLayout！");
        // Only reached with at least one child; a second child is rejected so that childView is
        // the one view onLayout moves.
        int childViewCount = getChildCount();
        if (childViewCount > 1) throw new RuntimeException("there just alow one child-View in the SlideBottomLayout!");
        childView = getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The child's measured height is only known after super.onMeasure, so movedMaxDis is
        // worked out afterwards; e.g. an 800px child with visibilityHeight 100 gives 700,
        // truncated to int.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A layout built in code gets its child through addView, with no onFinishInflate.
        if (childView == null) childView = getChildAt(0);
        //子View的高度-可见View的高度
        movedMaxDis = (int) (childView.getMeasuredHeight() - visibilityHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // LinearLayout positions the child first and the call below then moves it; with the 700
        // example the child spans 700 to 1500 and reaches y 0 only when the layout is scrolled up
        // by 700.
        super.onLayout(changed, l, t, r, b);
        // 将子View放置在可以看见的最下面, 实现"底部滑出"的效果
        childView.layout(0,
                movedMaxDis,
                childView.getMeasuredWidth(),
                //此处不能使用b - t, 因为此时b 是本layout的bottom, 子View还没有layout
                childView.getMeasuredHeight() + movedMaxDis);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float curY = event.getY();
        // Only down, move and up are handled here, a cancel as an up; other actions go to the
        // default handling and leave movedDis and downY as they are.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchActionDown(curY)) return true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchActionMove(curY)) return true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touchActionUp(curY)) return true;
                break;
        }
        // Also reached when a helper returned false: a touch-down above the child on a shut panel,
        // or a move that clamped at the top.
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller == null) mScroller = new Scroller(getContext());
        // computeScrollOffset stays true while a run is going; scrollTo applies the current offset
        // and postInvalidate schedules the next frame, which calls this method again until the run
        // ends.
        if (mScroller.computeScrollOffset()) {
            this.scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }

    // ---------------------------------------------------------------------------------------------

    public boolean touchActionUp(float curY) {
        // The threshold is hideWeight of the full distance, e.g. 0.25 × 700 = 175px, and the
        // drag is measured from where the panel was: up from the bottom when hidden, down from the
        // top when open. A shorter drag on an open panel leaves it open.
        if ((arriveTop ? movedMaxDis - movedDis : movedDis) > movedMaxDis * hideWeight) {
            switchVisible();
        } else {
            if (shortSlideListener != null) {
                shortSlideListener.onShortSlide(curY);
            } else if (arriveTop) {
                show();
            } else {
                hide();
            }
        }
        // Always true, so the release is consumed whichever branch ran.
        return true;
    }

    /**
     * baseDis is the finger's rise since the last handled move, positive when moving up. movedDis
     * is clamped to 0..movedMaxDis, and the layout scrolls by the raw step only while the clamped
     * value stays strictly inside that range. E.g. with 700 travel, movedDis 650 and a 30px rise
     * scroll 30 to reach 680. From 690, a 20px rise clamps to 700, scrolls nothing and returns
     * false; the snap methods start from getScrollY, which closes that gap on release.
     */
    public boolean touchActionMove(float curY) {
        moveY = (int) curY;
        int baseDis = downY - moveY;
        if (baseDis > 0) {
            movedDis += baseDis;
            if (movedDis > movedMaxDis) {
                movedDis = movedMaxDis;
            }
            if (movedDis < movedMaxDis) {
                scrollBy(0, baseDis);
                downY = moveY;
                return true;
            } else {
                // downY is kept here, so the next move measures its rise from the older point.
                return false;
            }
        } else {
            movedDis += baseDis;
            if (movedDis < 0) {
                movedDis = 0;
            }
            if (movedDis > 0) {
                scrollBy(0, baseDis);
            }
            // Updated on every downward or zero step, even when movedDis is clamped at 0 and
            // nothing scrolled.
            downY = moveY;
            return true;
        }
    }

    /**
     * Records the start point without resetting movedDis, which keeps what the last show or hide
     * left. A touch is claimed when the panel is open, or when it is shut and lands at or below
     * movedMaxDis, where the child sits. E.g. with 700 travel, a touch at y 650 on a shut panel
     * returns false.
     */
    public boolean touchActionDown(float curY) {
        downY = (int) curY;
        return arriveTop || !(downY < movedMaxDis);
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * 立刻显示当前view
     */
    public void show() {
        scroll2TopImmediate();
    }

    /**
     * 立刻隐藏当前view
     */
    public void hide() {
        scroll2BottomImmediate();
    }

    /**
     * 切换view显示状态
     */
    public boolean switchVisible() {
        if (arriveTop()) {
            hide();
        } else {
            show();
        }
        // Returns the state after the toggle: true when the panel has just started opening.
        return arriveTop();
    }

    /**
     * 判断是否已经到达最高点
     */
    public boolean arriveTop() {
        return arriveTop;
    }

    /**
     * 立即滑向屏幕顶部
     */
    public void scroll2TopImmediate() {
        //变化量 = 最终位置 - 起始位置
        mScroller.startScroll(0, this.getScrollY(), 0, movedMaxDis - this.getScrollY());
        // invalidate leads to computeScroll, which plays out the run. movedDis and arriveTop are
        // set at once, before the panel has moved, so a touch during the run already sees it as
        // open. E.g. from scrollY 300 with 700 travel, the run covers dy 400.
        invalidate();
        movedDis = movedMaxDis;
        arriveTop = true;
    }

    /**
     * 立即滑向屏幕底部
     */
    public void scroll2BottomImmediate() {
        // dy is 0 minus the current scrollY, so the run ends at scroll 0 whatever movedDis held;
        // postInvalidate requests the redraw that starts computeScroll.
        mScroller.startScroll(0, this.getScrollY(), 0, 0 - getScrollY());
        postInvalidate();
        movedDis = 0;
        arriveTop = false;
    }
}
