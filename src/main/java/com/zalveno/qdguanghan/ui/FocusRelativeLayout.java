/*
 * Keeps one selected child in a relative layout, draws it on top of the others, and paints a
 * highlight frame that slides from the old selection to the new one. Focus gain or loss and D-pad
 * key presses update the selected index and call changeFocus. changeFocus records the two views,
 * their scaled bounds and a start time, then asks for a redraw. Each dispatchDraw then runs
 * drawAnimation, which blends the frame position and the child scales by elapsed time and keeps
 * invalidating until the move ends. It then runs drawFocusFrame, which paints the shadow and the
 * highlight at the final rectangle once no move is running.
 */
package com.zalveno.qdguanghan.ui;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 相对布局，内部维持一个焦点子项，控制子项的绘制顺序，使焦点子项最上层绘制；
 * 具有移动动画，使焦点框的移动填充更为丰富。
 */
public class FocusRelativeLayout extends RelativeLayout {

    /**
     * Told with selected false when a child loses the selection and true when one gains it, both
     * from focus changes and from D-pad moves.
     */
    public interface OnChildViewSelectedListener {
        void onChildViewSelected(View child, boolean selected);
    }

    /**移动动画时长（毫秒）*/
    private long movingDuration;
    /**高亮框*/
    private Drawable highlightDrawable;
    /**阴影框*/
    private Drawable shadowDrawable;
    /**焦点子项变化时，原来的焦点项（即当前的非焦点项）*/
    private View fromView;
    /**焦点子项变化时,现在的焦点项*/
    private View toView;
    /**
     * Start and end frame bounds in this layout's coordinates, each already grown by the focus
     * scale when its view exists; drawAnimation blends between them and drawFocusFrame keeps using
     * toRect after the move.
     */
    private Rect fromRect = new Rect();
    private Rect toRect = new Rect();
    /**移动开始时间戳*/
    private long startTime;
    /**移动动画中，焦点项的放大倍数*/
    private float focusScaleX = 1.0f;
    /**
     * At 1.0 both scaleRect and scaleView leave sizes unchanged.
     */
    private float focusScaleY = 1.0f;
    /**可处理KeyEvent时，标志是否按下了键值,主要用名用作点击事件的捕获*/
    private boolean keyPressed;

    /**选中子项变更监听者*/
    private OnChildViewSelectedListener listener;
    /**标志是否在移动动画中*/
    private boolean animating;
    /**选中子项的索引*/
    private int selectedIndex = -1;

    protected FocusRelativeLayout() {
        super(null);
    }

    /**
     * 给指定矩形区域添加内边距，得到一个新的矩形
     *
     * @return
     * 指定矩阵rect与paddingRect指定的内边距添加之后，得到的新矩形
     */
    private Rect addPadding(Rect rect, Rect paddingRect) {
        // Grows the rectangle outward: rect (10,10,50,50) with padding (2,3,4,5) becomes
        // (8,7,54,55).
        return new Rect(rect.left - paddingRect.left, rect.top - paddingRect.top, rect.right + paddingRect.right, rect.bottom + paddingRect.bottom);
    }

    /**
     * 获取给定矩形的并集
     */
    private Rect unionRect(Rect... rects) {
        // Seeds the bounds from rects[0], so at least one rectangle must be passed. Example:
        // (0,0,10,10) and (5,-2,20,8) give (0,-2,20,10).
        int left = rects[0].left;
        int top = rects[0].top;
        int right = rects[0].right;
        int bottom = rects[0].bottom;
        for (Rect r : rects) {
            left = Math.min(left, r.left);
            top = Math.min(top, r.top);
            right = Math.max(right, r.right);
            bottom = Math.max(bottom, r.bottom);
        }
        return new Rect(left, top, right, bottom);
    }

    private void drawFocusFrame(Canvas canvas) {
        // Paints only when no move is running, something is selected and focus is inside this
        // layout; during a move drawAnimation paints the highlight instead. The shadow goes first
        // so the highlight lies over it.
        if (animating || selectedIndex < 0 || !hasFocus()) {
            return;
        }
        drawDrawableAt(canvas, toRect, shadowDrawable);
        drawDrawableAt(canvas, toRect, highlightDrawable);
    }

    /**
     * 绘制一个高亮框或阴影框
     */
    private void drawDrawableAt(Canvas canvas, Rect rect, Drawable drawable) {
        // An unset shadow or highlight drawable is simply not drawn.
        if (null == canvas || null == rect || null == drawable) {
            return;
        }

        // The drawable's padding lets the frame art reach past the child's edges, using the same
        // arithmetic as addPadding.
        Rect paddingRect = new Rect();
        drawable.getPadding(paddingRect);

        Rect dst = new Rect();
        dst.left = rect.left - paddingRect.left;
        dst.top = rect.top - paddingRect.top;
        dst.right = rect.right + paddingRect.right;
        dst.bottom = rect.bottom + paddingRect.bottom;

        drawable.setBounds(dst);
        drawable.draw(canvas);
    }

    private void scaleRect(Rect rect, float scaleX, float scaleY) {
        if (null == rect) return;

        // Each side grows by half the extra size: a 100-wide rect at scaleX 1.1 gains
        // (int)(0.5*100*0.1) = 5 px per side, 110 in total. A scale below 1.0 shrinks it, and the
        // int cast truncates.
        int paddingX = (int) (0.5f * (rect.right - rect.left) * (scaleX - 1.0f));
        int paddingY = (int) (0.5f * (rect.bottom - rect.top) * (scaleY - 1.0f));

        rect.left -= paddingX;
        rect.right += paddingX;
        rect.top -= paddingY;
        rect.bottom += paddingY;
    }

    private void interpolateRect(Rect rectResult, Rect from, Rect to, float weight) {
        // Blends each edge linearly: weight 0 gives from, 1 gives to; from.left 0 and to.left 100
        // at weight 0.25 give 25.
        rectResult.left = (int) (from.left + weight * (to.left - from.left));
        rectResult.top = (int) (from.top + weight * (to.top - from.top));
        rectResult.right = (int) (from.right + weight * (to.right - from.right));
        rectResult.bottom = (int) (from.bottom + weight * (to.bottom - from.bottom));
    }

    @SuppressLint("NewApi")
    private void scaleView(View view, float sx, float sy, float percent) {
        if (null == view) {
            return;
        }
        // percent 0 gives the full scale sx and percent 1 gives 1.0, so sx 1.2 at percent 0.5
        // gives 1.1. drawAnimation passes percent for the old view, which shrinks back, and 1 -
        // percent for the new one, which grows.
        float scaleX = 1.0f + (1.0f - percent) * (sx - 1.0f);
        view.setScaleX(scaleX);
        float scaleY = 1.0f + (1.0f - percent) * (sy - 1.0f);
        view.setScaleY(scaleY);
    }

    /**
     * Copies the child's layout position in this layout, which does not include any scale set on
     * the view.
     */
    private void readViewBounds(View v, Rect rect) {
        if (v == null || rect == null) {
            return;
        }
        rect.left = v.getLeft();
        rect.top = v.getTop();
        rect.right = v.getRight();
        rect.bottom = v.getBottom();
    }

    @SuppressLint("NewApi")
    private void changeFocus(View fromView, View toView) {
        // fromRect and toRect are created with the fields and refilled here on every move.
        if (fromView == null && toView == null) {
            return;
        }

        // 如果已经有一个正在运行, 则结束掉
        if (animating) {
            // Snaps the interrupted pair to their end scales before the fields are overwritten, so
            // no child is left half-scaled.
            if (this.fromView != null) {
                this.fromView.setScaleX(1.0f);
                this.fromView.setScaleY(1.0f);
            }
            if (this.toView != null) {
                this.toView.setScaleX(focusScaleX);
                this.toView.setScaleY(focusScaleY);
            }
        }
        this.fromView = fromView;
        this.toView = toView;

        // drawAnimation measures progress from startTime against movingDuration.
        this.startTime = System.currentTimeMillis();
        animating = true;
        // When one side is missing, its rect copies the other view's unscaled bounds. On focus
        // gain the frame therefore grows from the child's natural size to its scaled size, and on
        // focus loss it shrinks back in place instead of sliding.
        if (this.fromView != null) {
            readViewBounds(this.fromView, fromRect);
            scaleRect(fromRect, focusScaleX, focusScaleY);
        } else {
            readViewBounds(this.toView, fromRect);
        }

        if (this.toView != null) {
            readViewBounds(this.toView, toRect);
            scaleRect(toRect, focusScaleX, focusScaleY);
        } else {
            readViewBounds(this.fromView, toRect);
        }

        // Triggers dispatchDraw, which starts the frame-by-frame loop in drawAnimation.
        postInvalidate();
    }

    /**
     * Ends the move. toRect is kept, so drawFocusFrame keeps painting at the last target.
     */
    private void resetFocusState() {
        fromView = null;
        toView = null;
        startTime = -1;
        animating = false;
    }

    /**
     * Runs on every draw while animating, and each call invalidates again, so frames continue
     * until percent reaches 1.
     */
    private void drawAnimation(Canvas canvas) {
        if (!animating) {
            return;
        }

        float percent = 1.0f;
        // A duration of zero or less finishes the move in one frame; 250 ms elapsed of 500 gives
        // percent 0.5.
        if (0 < movingDuration) {
            percent = (System.currentTimeMillis() - startTime) / (float) movingDuration;
        }
        if (1 < percent) {
            percent = 1.0f;
        }
        if (fromView != null) {
            scaleView(fromView, focusScaleX, focusScaleY, percent);
        }
        if (toView != null) {
            scaleView(toView, focusScaleX, focusScaleY, 1.0f - percent);
        }

        //初始化矩形
        Rect rectResult = new Rect();
        //插值计算得到动画过程中的矩形
        interpolateRect(rectResult, fromRect, toRect, percent);
        //绘制一个drawable
        drawDrawableAt(canvas, rectResult, highlightDrawable);

        // Resetting after the last frame is painted lets drawFocusFrame, later in the same
        // dispatchDraw, take over at toRect.
        if (percent >= 1.0f) {
            resetFocusState();
        }

        // Invalidates only the union of the start and end frames. The union is grown by the shadow
        // padding, or by the highlight padding when there is no shadow.
        Rect paddingRect = new Rect();
        Rect unionRect = unionRect(fromRect, toRect);

        //重绘
        if (shadowDrawable != null) {
            shadowDrawable.getPadding(paddingRect);
            unionRect = addPadding(unionRect, paddingRect);
        } else if (highlightDrawable != null) {
            highlightDrawable.getPadding(paddingRect);
            unionRect = addPadding(unionRect, paddingRect);
        }
        postInvalidate(unionRect.left, unionRect.top, unionRect.right, unionRect.bottom);
    }

    /**
     * Gives the index of the visible child with the smallest left edge, and ties keep the earlier
     * child. Returns 0 when no child is visible or there are none.
     */
    protected int findLeftmostIndex() {
        int areaLeft = Integer.MAX_VALUE;
        int index = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (v.getLeft() < areaLeft) {
                areaLeft = v.getLeft();
                index = i;
            }
        }
        return index;
    }

    //绘制子View
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first and then the frames, so the frames lie above every child.
        super.dispatchDraw(canvas);
        drawAnimation(canvas);
        drawFocusFrame(canvas);
    }

    //获取特定位置视图应绘制的索引
    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        // Swaps the selected child with the last drawing slot so it is drawn on top. With 4
        // children and selectedIndex 1, slots 0 to 3 draw children 0, 3, 2, 1.
        if (selectedIndex < 0) {
            return index;
        }

        if (index < childCount - 1) {
            if (selectedIndex == index) {
                return childCount - 1;
            } else {
                return index;
            }
        } else {
            return selectedIndex;
        }
    }

    /**
     * Returns null while selectedIndex is -1 or out of range, as ViewGroup.getChildAt does for
     * such indexes.
     */
    protected View getSelectedView() {
        return getChildAt(selectedIndex);
    }

    protected int getSelectedViewIndex() {
        return selectedIndex;
    }

    /**
     * On gaining focus, the frame grows in on the remembered selection, or on the leftmost visible
     * child the first time. On losing focus, the frame shrinks away from the selection. The
     * listener hears both, and the index is kept so focus returns to the same child.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        //获取焦点改变
        Log.i("test", "======== onFocusChanged gainFocus:" + gainFocus);
        if (true == gainFocus) {
            if (-1 == getSelectedViewIndex()) {
                setSelectedViewIndex(findLeftmostIndex());
            }
            View v = getSelectedView();
            changeFocus(null, v);
            if (null != listener) {
                listener.onChildViewSelected(v, true);
            }

        } else {
            View v = getSelectedView();
            changeFocus(v, null);
            if (null != listener) {
                listener.onChildViewSelected(v, false);
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }


    /**
     * Arrow keys ask the selected child for the next focus target in that direction. Only a direct
     * child of this layout moves the selection, animating from the old child and firing deselect
     * and then select. Other keys, or targets outside this layout, go on to RelativeLayout.
     * keyPressed records that the key-down arrived here so the matching key-up may click.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyPressed = true;
        View v = getSelectedView();
        int direction = View.FOCUS_UP;
        View next = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = View.FOCUS_UP;
                next = v.focusSearch(direction);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = View.FOCUS_DOWN;
                next = v.focusSearch(direction);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = View.FOCUS_LEFT;
                next = v.focusSearch(direction);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = View.FOCUS_RIGHT;
                next = v.focusSearch(direction);
                break;
            default:
                break;
        }

        Log.i("test", "curr: " + selectedIndex);
        if (next != null && next.getParent() == this) {
            changeFocus(v, next);
            // changeFocus reads the views' own bounds, so the index can be updated after it.
            setSelectedViewIndex(indexOfChild(next));
            if (null != listener) {
                listener.onChildViewSelected(v, false);
                listener.onChildViewSelected(next, true);
            }
            return true;
        }
        Log.i("test", "next: " + selectedIndex);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Center or Enter clicks the selected child only if its key-down also reached this layout;
        // keyPressed clears on every key-up.
        View v = getSelectedView();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (keyPressed) {
                    v.performClick();
                }
                break;
        }
        keyPressed = false;
        return super.onKeyUp(keyCode, event);
    }

    public void setFocusHighlightDrawable(int drawableId) {
        // The drawable's padding decides how far the frame extends past the child.
        highlightDrawable = getContext().getResources().getDrawable(drawableId);
    }

    public void setFocusMovingDuration(long milliseconds) {
        // Zero or less makes every move jump straight to its target.
        movingDuration = milliseconds;
    }

    public void setFocusShadowDrawable(int drawableId) {
        shadowDrawable = getContext().getResources().getDrawable(drawableId);
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener l) {
        listener = l;
    }

    public void setSelectedViewIndex(int index) {
        // Only stores the index, with no range check, redraw, animation or listener call.
        selectedIndex = index;
    }
}
