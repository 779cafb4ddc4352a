/*
 * Hosts a single child that slides up over the bottom of the layout and back down. Layout places
 * the child movedMaxDis pixels down, which is its height minus visibilityHeight, so only a
 * visibilityHeight strip shows at first; showing scrolls the content up by that same amount. Touch
 * events go to touchActionDown, touchActionMove and touchActionUp, which track the offset in
 * movedDis, kept between 0 and movedMaxDis, and end a drag by toggling, snapping back or calling
 * ShortSlideListener. show and hide start a Scroller animation that computeScroll steps frame by
 * frame, and they set arriveTop, which records whether the view is shown.
 */
package src.filter.eFlow;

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

public class SlideBottomLayout extends LinearLayout {
    private int moveY;
    private int downY;
    private View childView;
    private Scroller mScroller;
    private float visibilityHeight;
    private int movedMaxDis;
    /**
     * Offset the drag has scrolled: 0 when hidden, up to movedMaxDis when shown; show and hide set
     * it directly.
     */
    private int movedDis;
    /**
     * Fraction of movedMaxDis that a drag must pass to toggle; setHideWeight keeps it in (0, 1].
     */
    private float hideWeight = 0.25f;
    private boolean arriveTop = false;
    private ShortSlideListener shortSlideListener;

    public void setShortSlideListener(ShortSlideListener shortSlideListener) {
        this.shortSlideListener = shortSlideListener;
    }

    /**
     * This constructor skips initAttrs, so mScroller is created later in computeScroll and
     * visibilityHeight stays 0. The child given by addView is taken at the first measure.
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

    public void setHideWeight(float hideWeight) {
        if (hideWeight <= 0 || hideWeight > 1) {
            throw new IllegalArgumentException("hideWeight should belong (0f,1f]");
        }
        this.hideWeight = hideWeight;
    }

    public void setVisibilityHeight(float visibilityHeight) {
        this.visibilityHeight = visibilityHeight;
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SlideBottomLayout);
        // When the attribute is absent, the whole child starts out of view.
        visibilityHeight = array.getDimension(R.styleable.SlideBottomLayout_handler_height, 0);
        array.recycle();
        initConfig(context);
    }

    private void initConfig(Context context) {
        if (mScroller == null) {
            mScroller = new Scroller(context);
        }
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflation must yield exactly one child; zero children or several throw.
        if (getChildCount() == 0 || getChildAt(0) == null) {
            throw new RuntimeException("there have no child-View in the SlideBottomLayout！");
        }
        if (getChildCount() > 1) {
            throw new RuntimeException("there just alow one child-View in the SlideBottomLayout!");
        }
        childView = getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (childView == null) {
            childView = getChildAt(0);
        }
        // With a child 800 px tall and visibilityHeight 200, movedMaxDis is 600; the float result
        // is truncated by the cast.
        movedMaxDis = (int) (childView.getMeasuredHeight() - visibilityHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after LinearLayout's own placement and moves the child down, so at scrollY 0 its
        // top sits movedMaxDis below this layout's top.
        childView.layout(0, movedMaxDis, childView.getMeasuredWidth(), movedMaxDis + childView.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each helper returns true to consume the event; false falls through to
                // LinearLayout's handling.
                if (touchActionDown(y)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchActionMove(y)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touchActionUp(y)) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller == null) {
            mScroller = new Scroller(getContext());
        }
        if (mScroller.computeScrollOffset()) {
            // Applies the animated position for each frame and asks for another redraw until the
            // Scroller reports that it is done.
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * hide or show While MotionEvent.ACTION_UP
     */
    public boolean touchActionUp(final float y) {
        // movedDis is the current offset, so the length of this drag is movedDis when hidden and
        // movedMaxDis - movedDis when shown. With movedMaxDis 600 and weight 0.25, a drag over 150
        // toggles; a shorter one, or a tap, leaves the view as it was.
        if ((arriveTop ? movedMaxDis - movedDis : movedDis) > movedMaxDis * hideWeight) {
            switchVisible();
        } else {
            if (shortSlideListener != null) {
                // A registered listener replaces the snap-back and receives the release y.
                shortSlideListener.onShortSlide(y);
            } else if (arriveTop) {
                show();
            } else {
                hide();
            }
        }
        return true;
    }

    /**
     * makes the view follow the finger along the y-axis
     */
    public boolean touchActionMove(final float y) {
        moveY = (int) y;
        // delY is positive when the finger moves up; for example, downY 500 and moveY 480 give 20,
        // which raises movedDis and scrolls the content up 20 px.
        int delY = downY - moveY;
        if (delY > 0) {
            this.movedDis += delY;
            // A step that would pass movedMaxDis is clamped and not scrolled, and the method then
            // returns false without updating downY.
            if (movedDis > movedMaxDis) {
                this.movedDis = movedMaxDis;
            }
            if (movedDis < movedMaxDis) {
                scrollBy(0, delY);
                downY = moveY;
                return true;
            }
        } else {
            // Moving down lowers movedDis, clamped at 0; the step is scrolled only while movedDis
            // stays above 0, and the event is always consumed.
            this.movedDis += delY;
            if (movedDis < 0) {
                this.movedDis = 0;
            }

            if (movedDis > 0) {
                scrollBy(0, delY);
            }
            downY = moveY;
            return true;
        }
        return false;
    }

    public boolean touchActionDown(final float y) {
        downY = (int) y;
        // The gesture is claimed when the view is shown, or when it is hidden and the touch lands
        // at or below movedMaxDis, where the visible strip sits.
        return arriveTop || downY >= movedMaxDis;
    }
    public void show() {
        scroll2TopImmediate();
    }

    public void hide() {
        scroll2BottomImmediate();
    }

    /**hide or show the view, return whether the view is showing **/
    public boolean switchVisible() {
        if (arriveTop()) {
            hide();
        } else {
            show();
        }
        // arriveTop is read after the switch, so the result is the new state.
        return arriveTop();
    }

    /**
     * return whether the view is showing
     */
    public boolean arriveTop() {
        return arriveTop;
    }

    /**direct show the view  **/
    public void scroll2TopImmediate() {
        // Animates scrollY from its current value to movedMaxDis, bringing the child's top to this
        // layout's top; movedDis and arriveTop change at once, before the animation ends.
        mScroller.startScroll(0, getScrollY(), 0, movedMaxDis - getScrollY());
        invalidate();
        movedDis = movedMaxDis;
        arriveTop = true;
    }

    /**direct hide the view  **/
    public void scroll2BottomImmediate() {
        // Animates scrollY back to 0, where the layout offset alone leaves the visibilityHeight
        // strip showing; movedDis and arriveTop reset at once.
        mScroller.startScroll(0, getScrollY(), 0, -getScrollY());
        postInvalidate();
        movedDis = 0;
        arriveTop = false;
    }


}
