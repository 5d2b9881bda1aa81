/*
 * A vertical RecyclerView for D-pad navigation that remembers the focused item, draws a moving
 * highlight through GlobalFocusHelp, and tries to keep focus inside the list while it can still
 * scroll. dispatchKeyEvent records the key direction, and canScrollVertically, focusSearch,
 * hasScrolledDown and findVisibleFocusable all read it. A global focus listener tracks focus
 * moving into, within and out of the list and moves the highlight to match. Fast-scroll callbacks
 * take focus away from the children and pause Glide, then hand focus back. Scroll states are
 * posted on EventBus and passed to the subclass through notifyScrollStateChanged.
 */
package com.zalveno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.page.item.CarouselItemView;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.OnMovingFocusListener;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.tvui.widget.FastRecyclerView;
import com.zalveno.tvui.widget.IFocusPos;
import com.zalveno.utils.EventEnum;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public  abstract class Win8FocusRecycleView extends FastRecyclerView implements ViewTreeObserver.OnGlobalFocusChangeListener, FastRecyclerView.FastScrollListener {

    private static final String TAG = "Win8FocusRecycleView";
    private GlobalFocusHelp focusHelper;
    private Win8LayoutManager layoutManager2;
    private int screenWidth;
    private int screenHeight;
    protected  Win8PositionHelper positionHelper;
    private RecyclerView.SmoothScroller smoothScroller;
    private OnScrollExtendListener scrollExtendListener;
    /**
     * Set after each draw and in onGlobalFocusChanged; true while this view or a descendant held
     * focus at the last check, so onGlobalFocusChanged can treat the helper's selected view as the
     * old focus.
     */
    private boolean focusInside = false;
    /**
     * Read on SCROLL_STATE_IDLE to refocus the helper's selected view, and cleared there.
     */
    private boolean restoreFocusOnIdle = false;

    /**
     * Child to refocus when focus comes back into the list; set by focusSearch, onFocusChanged,
     * onGlobalFocusChanged and requestFocus.
     */
    protected View focusView = null;
    protected View oldFocusView = null;
    /**
     * When true, the next inside-to-inside focus change leaves the highlight where it is and only
     * clears this flag.
     */
    private boolean skipNextFocus = false;
    private boolean focusListenerAdded = false;
    /**
     * Last D-pad direction from dispatchKeyEvent, or -1 for any other key; previousDirection holds
     * the value from before that key.
     */
    private int direction = FOCUS_DOWN;
    private int previousDirection= FOCUS_DOWN;
    /**
     * dy of the most recent onScrolled call; a positive value counts as having scrolled down even
     * when the offset already reads 0.
     */
    private int lastScrollDy = 0;
    private boolean pendingScrollExtend = false;
    /**
     * Limits handing focus back to once per fast scroll: reset in onFastScrollStart, set when
     * onFastScrollStop or the top-edge path in canScrollVertically restores focus.
     */
    private boolean extendShown = false;
    /**
     * Band with the selected view's width and height, moved to the vertical middle of the list;
     * findVisibleFocusable prefers children that overlap it.
     */
    private Rect lockRect = new Rect();
    private boolean drawEnabled = true;
    /**
     * Scratch rects reused across calls so that edge checks and visibility scans allocate no new
     * Rect.
     */
    private Rect tempRect = new Rect();
    private Rect visibleRect = new Rect();

    public Win8FocusRecycleView(Context context){
        super(context);
        init(context);
    }

    /**
     * If focusView is a CarouselItemView, replaces it with its carousel's last focused view, so
     * focus goes back to the item the user left in that carousel. The carousel is taken from the
     * view's parent, or from getParentView() when the view has no parent; focusView stays
     * unchanged when neither gives a carousel or it has no last focus view.
     */
    private void finishFastScroll(){
        View view = focusView;
        if (view instanceof CarouselItemView) {
            CarouselItemView carouselItemView = (CarouselItemView) view;
            View parent = (View) focusView.getParent();
            CarouselView parentView;
            if (parent == null) {
                parentView = carouselItemView.getParentView();
            } else {
                parentView = (CarouselView) parent;
            }
            if (parentView != null){
                if (parentView.getLastFocusView() != null){
                    focusView = parentView.getLastFocusView();
                }
            }
        }
    }


    /**
     * Returns the first child, in layout order, that isFocusable(), or null; requestFocus uses it
     * when no child has been remembered.
     */
    private  View detachFocusListener (){
        View findView = null;
        if (layoutManager2 != null) {
            for (int index = 0; index < layoutManager2.getChildCount(); index++) {
                View child = layoutManager2.getChildAt(index);
                if (child != null && child.isFocusable()) {
                    findView = child;
                    break;
                }
            }
        }
        return  findView;
    }

    /**
     * Moves focus to a new child, but only while the list already holds focus. If the deeply
     * focused view still shows on screen, FocusFinder searches from the focused child in the last
     * key direction; otherwise a child is picked from the visible rows by findVisibleFocusable.
     * Nothing changes when neither search finds a view.
     */
    private void restoreFocusListener(){
        if (!hasFocus()){
            return ;
        }
        View focusView = findDeepFocusedView(getFocusedChild());
        View desView = null;
        if (isViewVisible(focusView)){
            desView  = FocusFinder.getInstance().findNextFocus(this,getFocusedChild(),direction);
        }else {
            desView = findVisibleFocusable(direction);
        }
        if (desView != null){
            desView.requestFocus();
        }
    }

    /**
     * True only for an up or down key while isFastScrolling() reports true; onGlobalFocusChanged
     * then treats focus that leaves the list as if it had stayed.
     */
    private boolean canScrollInDirection(){
        return  (direction == FOCUS_UP || direction == FOCUS_DOWN)  && isFastScrolling();
    }

    /**
     * Builds a vertical Win8LayoutManager with centring enabled, shared with positionHelper. Focus
     * starts as FOCUS_BEFORE_DESCENDANTS, so the list itself takes focus before any child can.
     */
    private void init(Context context){
        focusHelper = new GlobalFocusHelp(this);
        positionHelper = new Win8PositionHelper(this);
        layoutManager2 = new Win8LayoutManager(LinearLayoutManager.VERTICAL,positionHelper);
        layoutManager2.setCenterEnabled(true);
        setLayoutManager(layoutManager2);

        screenWidth =  context.getResources().getDisplayMetrics().widthPixels;
        screenHeight =  context.getResources().getDisplayMetrics().heightPixels;
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        initScrollSettings();
        addFocusChangeListener();

        // One smooth scroller, reused by scrollToPosition.
        smoothScroller = new LinearSmoothScroller(context){
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 320 dpi this gives 0.1/320 = 0.0003125 ms, so a 1000
                // px scroll takes about 0.3 ms before the scroller's own adjustments, which is far
                // quicker than the default.
                return 0.1f/displayMetrics.densityDpi ;
            }

            @Override
            protected int getVerticalSnapPreference() {
                // Aligns the target item's top with the top of the list.
                return SNAP_TO_START;
            }

        };

    }

    /**
     * Always posts EVENT_AWAY_EDGE, then at most one edge event. For a 200 px wide view the left
     * edge fires when clipRect.left <= 40 + 100 = 140; otherwise, in a 1920 px wide list, the
     * right edge fires when clipRect.right >= 1920 - 100 = 1820.
     */
    private void notifyEdgeEvent(Rect clipRect ,View focusView){
        EventBus.getDefault().post(EventEnum.EVENT_AWAY_EDGE);
        if (clipRect.left <= 40 + focusView.getWidth()/2){
            EventBus.getDefault().post(EventEnum.EVENT_LEFT_EDGE);
        }else if (clipRect.right >= getWidth() - focusView.getWidth()/2){
            EventBus.getDefault().post(EventEnum.EVENT_RIGHT_EDGE);
        }
    }

    /**
     * Keeps the selected view's horizontal bounds and height but centres the rect vertically. A
     * 300 px tall view in a 1080 px list gives paddingVer = 390, top 390, bottom 690. When the
     * view's rect has zero width, lockRect keeps what getRectInParent wrote into it.
     */
    private void getLockRect(){
        UIUtils.getRectInParent(this,getSelectView(),0,lockRect);
        if (lockRect.width() > 0) {
            int lockHeight = lockRect.height();
            int paddingVer = (getHeight() - lockHeight)/2;
            lockRect.top = paddingVer;
            lockRect.bottom = paddingVer+lockHeight;
        }
    }

    /**
     * A null view only posts EVENT_AWAY_EDGE; a view whose rect still has no width after the
     * second lookup posts nothing.
     */
    private void dispatchEdgeEvent(View view){
        if (view == null) {
            EventBus.getDefault().post(EventEnum.EVENT_AWAY_EDGE);
            return;
        }

        UIUtils.getRectInParent(this, view, 0, tempRect);
        if (tempRect.width() == 0) {
            UIUtils.getRectInParent(this, view, 0, tempRect);
            if (tempRect.width() <= 0 ){
                return;
            }
        }
        notifyEdgeEvent(tempRect,view);
    }

    /**
     * Follows the getFocusedChild chain down from targetView and returns the first view that
     * isFocused(), or null when the chain ends.
     */
    private  View findDeepFocusedView(View targetView){
        if (targetView == null){
            return null;
        }
        if (targetView.isFocused()){
            return targetView;
        }
        if (targetView instanceof ViewGroup) {
            targetView = ((ViewGroup) targetView).getFocusedChild();
        }
        return findDeepFocusedView(targetView);
    }


    /**
     * Registers the fast scroll listener and a scroll listener that posts scroll
     * events, reports scroll state changes and restores focus when scrolling stops.
     */
    private void initScrollSettings() {
        setFastScrollListener(this);
        // The anonymous listener's scrolling flag marks that a drag or settle has begun, and
        // settled makes onScrollSettled run at most once before idle. Along with the idle call,
        // this makes it run up to twice per scroll.
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrolling = false;
            boolean settled = false;

            private void onScrollSettled() {
                // Only when the last key was down and the list has moved down: it may arm the
                // pending extend and posts EVENT_HIDE_TOP.
                if (hasScrolledDown()) {
                    markPendingScrollExtend();
                    EventBus.getDefault().post(EventEnum.EVENT_HIDE_TOP);
                }
                settled = true;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        scrolling = true;
                        EventBus.getDefault().post(EventEnum.EVENT_SCROLL_START);
                        // The state values 6 and 5 are passed to the subclass as they are.
                        notifyScrollStateChanged(6);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // The helper's focus is turned back on at idle, except while a fast scroll
                        // is still in progress; onFastScrollStop turns it back on then.
                        if (!isFastScrolling()){
                            focusHelper.setFocusEnabled(true);
                        }
                        if (restoreFocusOnIdle){
                            View view = focusHelper.getSelectView();
                            if (view != null){
                                view.requestFocus();
                            }
                            restoreFocusOnIdle = false;
                        }
                        EventBus.getDefault().post(EventEnum.EVENT_SCROLL_IDLE);
                        notifyScrollStateChanged(5);
                        // A settle that started from this listener's own dragging or settling gets
                        // one more onScrollSettled at idle; the flags are reset for the next
                        // scroll either way.
                        if (scrolling) {
                            onScrollSettled();
                        }
                        scrolling = false;
                        settled = false;
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The first onScrolled after a scroll begins runs onScrollSettled at once, without
                // waiting for idle.
                if (scrolling && !settled) {
                    onScrollSettled();
                }
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }


    /**
     * True only at offset 0 with the up key; focusSearch then lets focus leave upwards.
     */
    public boolean startFastScroll(){
        return getScrolledDistance() == 0 && direction == FOCUS_UP;
    }

    /**
     * False for any key but down. Otherwise true when the offset is positive, or when the last dy
     * was positive, which covers a downward move that still reads offset 0.
     */
    public boolean hasScrolledDown() {
        if (direction != FOCUS_DOWN) {
            return false;
        }
        return (getScrolledDistance() > 0) || (lastScrollDy > 0);
    }

    /**
     * Arms onExtendStart for later: the last move was downward, yet the offset is 0. onScrolled
     * fires it on the next zero-dy move while going up.
     */
    public void markPendingScrollExtend(){
        if (lastScrollDy > 0 && getScrolledDistance() == 0){
            pendingScrollExtend = true;
        }
    }

    /**
     * The flag stops the same listener being added twice to the tree observer, and lets
     * removeFocusChangeListener act only after an add.
     */
    protected  void addFocusChangeListener(){
        if(focusListenerAdded) return ;
        focusListenerAdded = true;
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    protected void removeFocusChangeListener(){
        if (!focusListenerAdded ) return;
        focusListenerAdded = false;
        getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
    }

    /**
     * Called at the true top while going up: focus is turned back on, the listener is told the
     * extend starts, and descendants may now take focus before the list, so restoreFocusListener
     * can place focus on a child.
     */
    protected void handleEdgeScroll(){
        focusHelper.setFocusEnabled(true);
        if (scrollExtendListener != null){
            scrollExtendListener.onExtendStart();
        }
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        restoreFocusListener();
    }

    /**
     * Depth-first: a group that is not VISIBLE gives null, and a focusable group returns itself.
     * Otherwise the first VISIBLE child that is focusable, or that holds one in its subtree, wins
     * in child order.
     */
    public View findFocusableChild(ViewGroup viewGroup){
        if(viewGroup.getVisibility() != VISIBLE){
            return  null;
        }

        if (viewGroup.isFocusable()){
            return  viewGroup;
        }
        View find = null;
        for (int i = 0 ; i < viewGroup.getChildCount();i++){
            View child = viewGroup.getChildAt(i);
            if (child .getVisibility() ==  VISIBLE){
                if(child.isFocusable()){
                    find = child;
                    break;
                }else if(child instanceof ViewGroup){
                    find = findFocusableChild((ViewGroup)child);
                    if (find != null){
                        break;
                    }
                }
            }
        }
        return  find;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Stored for hasScrolledDown and markPendingScrollExtend.
        lastScrollDy = dy;
        // The pending extend stays armed when no listener is set, so it can fire once a listener
        // is attached.
        if (pendingScrollExtend && direction == FOCUS_UP && dy == 0) {
            if (scrollExtendListener!= null){
                scrollExtendListener.onExtendStart();
                pendingScrollExtend = false;
            }
        }
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // While no descendant holds focus, the list offers only itself as a focus target. Focus
        // then enters through requestFocus or onRequestFocusInDescendants, which redirect it to
        // the remembered child rather than to whichever child is nearest.
        if (!this.hasFocus() && isFocusable()) {
            views.add(this);
        } else {
            super.addFocusables(views, direction, focusableMode);
        }
    }

    public void setHighlightOffset(float offsetX, float offsetY){
        focusHelper.setHighlightOffset(offsetX,offsetY);
    }

    @Override
    public void onFastScrollStart(int scolledDistance) {
        // During a fast scroll, image loads are paused and the list keeps focus itself. The helper
        // is given the centred lockRect and its focus target is cleared, and the listener is told
        // the extend has ended.
        extendShown = false;
        GlideApp.with(this).pauseAllRequests();
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        getLockRect();
        focusHelper.setFocusLocked(false,lockRect);
        focusHelper.moveFocusTo((View) null);
        if (scrollExtendListener != null){
            scrollExtendListener.onExtendEnd();
        }
    }

    @Override
    public void onFastScrollStop(int scolledDistance) {
        // Resuming Glide can throw here; it is caught and printed, so the focus restore below
        // still runs.
        focusHelper.setFocusEnabled(true);
        try {
            GlideApp.with(this).resumeRequests();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Skips the restore when it has already run for this fast scroll, for example through the
        // top-edge path in canScrollVertically.
        if (extendShown){
            return;
        }
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        restoreFocusListener();
        extendShown = true;
    }

    /**
     * Widens the framework answer while it is false. Going down, it still reports scrollable
     * unless the position from layoutManager2.findLastVisiblePosition() is the last adapter item and that view is absent
     * or fully visible. Going up, it reports scrollable while the first position is above 0 or the
     * offset is not 0. At the true top it runs handleEdgeScroll once. Any other direction,
     * including -1, returns the framework answer.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        // Example going down: with 20 items (last index 19) and last visible position 17, the
        // framework's false becomes true, so the list still counts as scrollable and focus is held
        // inside.
        boolean can = super.canScrollVertically(direction);
        if (!can){
            if (this.direction == FOCUS_DOWN){
                int lastFocusPos =  layoutManager2.findLastVisiblePosition();
                if (lastFocusPos == -1){
                    lastFocusPos =  layoutManager2.findLastVisiblePosition();
                }
                View lastFocusView = layoutManager2.findViewByPosition(lastFocusPos);
                int itemCont = getItemCount() - 1;
                if ((lastFocusPos >= itemCont ) && (lastFocusView == null || isViewFullyVisible(lastFocusView))){
                    return can;
                }
            }else if( this.direction == FOCUS_UP){
                int fristPosition = layoutManager2.findFirstVisiblePosition();
                if (fristPosition > 0 || getScrolledDistance() != 0){
                    can = true;
                }else {

                    if (!extendShown) {
                        handleEdgeScroll();
                        extendShown = true;
                    }
                    return can;
                }
            }else {
                return can;
            }
            // Reached going down while items remain or the last view is not fully visible, and
            // going up while the first position is above 0 or the offset is not 0.
            can = true;
        }
        return can;
    }


    @Override
    public void scrollToPosition(int position) {
        // Whenever a layout manager is set, a jump becomes a smooth scroll with SNAP_TO_START; the
        // shared scroller is retargeted on each call.
        if (getLayoutManager() != null){
            smoothScroller.setTargetPosition(position);
            getLayoutManager().startSmoothScroll(smoothScroller);
            return ;
        }
        super.scrollToPosition(position);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With drawing turned off, neither the children nor the highlight are drawn, and
        // focusInside is not refreshed.
        if (drawEnabled) {
            super.dispatchDraw(canvas);
            // The highlight is drawn after the children so it sits on top; this also refreshes
            // focusInside for onGlobalFocusChanged.
            focusInside = hasFocus() || isFocused( );
            if (focusInside) {
                focusHelper.drawFocus(canvas);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only key-down events update the direction, so the matching key-up keeps the value. A
        // non-D-pad key sets -1, which makes findVisibleFocusable return null and
        // canScrollVertically return the framework answer.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            previousDirection = direction;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    direction = FOCUS_UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    direction = FOCUS_DOWN;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    direction = FOCUS_LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    direction = FOCUS_RIGHT;
                    break;
                default:
                    direction = -1 ;
                    break;
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public View focusSearch(View focused, int dir) {
        // A result inside the list is remembered and returned. If an up search would leave the
        // list while startFastScroll() is false (the list is not at offset 0, or the last key was
        // not up), the currently focused descendant is returned instead. Example: scrolled 500 px
        // and up pressed, focus stays put rather than jumping above the list.
        View focusView =  super.focusSearch(focused, dir);
        if (UIUtils.isDescendant((View) this,focusView)){
            this.focusView = focusView;
            return focusView;
        }else{
            if (dir == FOCUS_UP && !startFastScroll()){
                if (UIUtils.isDescendant((View) this,focused)){
                    this.focusView = focused;
                    return this.focusView;
                }

            }
        }
        return focusView;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return focusHelper.getChildDrawingOrder(childCount,i);
    }

    @Override
    public int getFirstVisiblePosition() {
        if (layoutManager2 != null){
            return layoutManager2.findFirstVisiblePosition();
        }
        return -1;
    }

    public  GlobalFocusHelp getFocusHelper(){
        return  focusHelper;
    }

    /**
     * Returns -1 when layoutManager2.getFocusedChild() gives no view.
     */
    protected  int getFocusPosition(){
        // Maps the layout manager's focused child to its adapter position.
        View view =  layoutManager2.getFocusedChild();
        if ( view != null){
            return  getChildAdapterPosition(view);
        }
        return -1;
    }

    public int getItemCount(){
        if(getAdapter() != null){
           return getAdapter().getItemCount();
        }
        return 0;
    }

    @Override
    public int getLastVisiblePosition() {
        if (layoutManager2 != null ){
            return  layoutManager2.findLastVisiblePosition();
        }
        return  -1;
    }

    public int getScrolledDistance(){
        return layoutManager2.getScrollOffset(this);
    }

    public View getSelectView(){
        return focusHelper.getSelectView();
    }

    public int getSelectedViewIndex(){
        return focusHelper.getSelectedViewIndex();
    }

    public abstract void notifyScrollStateChanged(int state);

    public abstract void onItemBound(View v);

    /**
     * Picks a focus target among the visible rows, using the same direction conventions as focus
     * search. With valid visible positions it walks adapter positions; otherwise it walks child
     * indices 0 to childCount - 1. Up scans from the first row forward, excluding the last; down
     * scans from the last row back, excluding the first. Any other direction returns null.
     */
    public  View findVisibleFocusable(int direction){
        Adapter adapter = getAdapter();
        View view  = null;
        if (adapter != null){
            if (getLayoutManager() == null) {
                return  null;
            }
            // A last visible position past the adapter's final index returns null.
            if (getLastVisiblePosition() > (getAdapter().getItemCount() - 1)){
                return null;
            }
            boolean useLayout = true;
            int startPos = getFirstVisiblePosition();
            int endPos = getLastVisiblePosition();
            if (startPos < 0 || endPos < 0 ){
                startPos = 0;
                endPos = getChildCount() - 1;
                useLayout = false;
            }
            if (direction == FOCUS_UP){
                for ( int i = startPos; i < endPos;i ++){
                    View viewChild ;
                    if (useLayout){
                        viewChild = layoutManager2.findViewByPosition(i);
                    }else {
                        viewChild = getChildAt(i);
                    }
                     UIUtils.getRectInParent(this,viewChild,0,visibleRect);
                     view = findFocusTarget(viewChild);
                     // With an empty lockRect, the first row checked decides, even if its target
                     // is null. With lockRect set, a zero-width row stops the scan, rows without a
                     // target are skipped, and the first target whose row overlaps lockRect wins.
                     // If none overlaps, the last target seen is returned.
                     if (lockRect != null && lockRect.width () != 0){
                        if (visibleRect.width() == 0){
                            break;
                        }
                        if (view == null){
                            continue;
                        }else{
                            if (visibleRect.intersect(lockRect)){
                                break;
                            }else{
                                continue;
                            }

                        }
                     }else{
                         break;
                     }

                }
            }else if (direction == FOCUS_DOWN){
                for ( int i = endPos; i > startPos ;i --){
                    View viewChild ;
                    if (useLayout){
                        viewChild = layoutManager2.findViewByPosition(i);
                    }else {
                        viewChild = getChildAt(i);
                    }

                    UIUtils.getRectInParent(this,viewChild,0,visibleRect);
                     view = findFocusTarget(viewChild);
                    if (lockRect != null && lockRect.width () != 0){
                        if (visibleRect.width() == 0){
                            break;
                        }
                        if (view == null){
                            continue;
                        }else{
                            if (visibleRect.intersect(lockRect)){
                                break;
                            }else{
                                continue;
                            }

                        }
                     }else{
                         break;
                    }
                }
            }
        }
        return  view;
    }

    /**
     * True when any part of the view is on screen; a null view gives false.
     */
    protected  boolean isViewVisible(View view){
        if ( view != null ){
            Rect viewRect = new Rect();
            return view.getLocalVisibleRect(viewRect);
        }
        return  false;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus){
            return;
        }else {
            // When the list itself loses focus, a target in the direction of the key before the
            // last one is remembered for re-entry, and any fast scroll is cleared.
            focusView = findVisibleFocusable(previousDirection);
            if (isFastScrolling()) {
                clearFastScrolling();
            }
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        Log.d(TAG,"onGlobalFocusChanged.."+toString());
        // Focus counts as leaving only when the new view lies outside this list.
        boolean focusOut = !UIUtils.isDescendant((View) this, newFocus);
        // 对焦点位于当前RecyclerView的情况进行处理
        if (focusOut && (isFocused() || canScrollInDirection())) {
            newFocus = null;
            focusOut = false;
        }

        boolean focusIn = false;
        // After a draw with focus inside, the old focus is taken to be the helper's selected view
        // rather than the view the framework reports.
        if (focusInside) {
            oldFocus = focusHelper.getSelectView();
            focusIn = true;
        } else {
            focusIn = UIUtils.isDescendant((View) this, oldFocus);
        }

        if (!focusOut) {
            Log.d(TAG,"onGlobalFocusChanged..new focus in...");
            if (focusIn) {
                Log.d(TAG,"onGlobalFocusChanged..old focus in...");
                // Inside-to-inside move: the highlight follows the new view and edge events are
                // posted, unless the skip flag is set; in that case only the flag is cleared.
                if (!skipNextFocus) {
                    oldFocusView = oldFocus;
                    focusHelper.moveFocusTo(newFocus);
                    dispatchEdgeEvent(newFocus);
                } else {
                    skipNextFocus = false;
                }

            } else {
                // Entering from outside: the remembered child, after any carousel swap, gets the
                // highlight at once. If it does not actually hold focus yet, the next inside move
                // is skipped so the highlight does not jump when focus lands on it.
                if (focusView != null && UIUtils.isValidDescendant(this, focusView)) {
                    finishFastScroll();
                    focusHelper.setFocusView(focusView, true);
                    invalidate();
                    if (!focusView.isFocused()) {
                        skipNextFocus = true;
                    }
                } else {
                    focusHelper.moveFocusTo(newFocus);
                }
            }
            focusInside = true;
        } else {
            // 焦点移出当前RecyclerView
            if (focusInside) {
                Log.d(TAG,"onGlobalFocusChanged..new focus out of this view");
                if (focusIn) {
                    Log.d(TAG,"onGlobalFocusChanged..new focus out of this view, old focus in");
                    // Focus is leaving: the last focused child is kept for re-entry, or the
                    // visible target from previousDirection while fast scrolling. Its selected
                    // state and scale are reset before children may take focus again.
                    focusView = oldFocus;

                    if (isFastScrolling()) {
                        focusView = findVisibleFocusable(previousDirection);
                        clearFastScrolling();
                    }

                    if (focusView != null) {
                        focusView.setSelected(false);
                        focusView.setScaleX(1.0f);
                        focusView.setScaleY(1.0f);
                        postInvalidate();
                    }
                }
                setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
                focusInside = false;
            }
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int i, Rect rect) {
        // Entering from above or below goes back to the remembered child, unless it is GONE; other
        // directions use the default search.
        if( (i == FOCUS_DOWN || i == FOCUS_UP)&& focusView !=null && focusView.getVisibility() != GONE ){
            focusView.requestFocus();
            return true;
        }
        return super.onRequestFocusInDescendants(i, rect);
    }

    /**
     * Preference order: the view itself if focusable, then the IFocusPos view it names, then the
     * first focusable view in its subtree; null otherwise.
     */
    protected View findFocusTarget(View viewChild) {
        View target = null;
        if (viewChild == null ){
            return target;
        }
        if (viewChild.isFocusable()){
            target = viewChild;
        }else if(viewChild instanceof IFocusPos){
            target = ((IFocusPos)viewChild).getFocusPosView();
        }else  if (viewChild instanceof ViewGroup){
            target = findFocusableChild((ViewGroup) viewChild);
        }
        return  target;
    }

    /**
     * Scaled-up views return plain global visibility. Otherwise a visible rect wider and taller
     * than the measured size counts as false. Example: measured 300x200 with a visible rect of
     * 320x210 gives false, while 300x200 or a partial 150x200 gives true.
     */
    protected boolean isViewFullyVisible(View view) {
        if (view != null ){
            Rect rect = new Rect();
            boolean value = false;;
            value = view.getGlobalVisibleRect(rect);
            int viewMeasureWidth = view.getMeasuredWidth();
            int viewMeasureHeight = view.getMeasuredHeight();
            float scaleX = view.getScaleX();
            float scaleY = view.getScaleY();
            if(scaleX > 1){
                return value;
            }
            if(scaleY > 1){
                return value;
            }
            if (value && (rect.width() > viewMeasureWidth && rect.height() > viewMeasureHeight )){
                value = false;
            }
            return value;
        }
        return false ;
    }

    @Override
    public void onScrollEdgeReached() {
        // At a scroll edge the helper's focus is turned back on and a child is given focus again.
        focusHelper.setFocusEnabled(true);
        restoreFocusListener();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect){
        // Entry while nothing inside holds focus: children may take focus first, and the
        // remembered child (or the first focusable child) gets the request after any carousel
        // swap. It returns true without checking the outcome of that request.
        if(!hasFocus() ){
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            focusHelper.setFocusEnabled(true);
            if (focusView == null){
               focusView = detachFocusListener();
            }
            if (focusView != null) {
                finishFastScroll();
                focusView.requestFocus();
                return true;
            }
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }



    @Override
    public void setAdapter(Adapter adapter) {
        // Takes only a non-null Win8FocusRecycleViewAdapter: the cast and the bind hookup both run
        // before super.setAdapter.
        Win8FocusRecycleViewAdapter adapter1 = (Win8FocusRecycleViewAdapter)adapter;
        adapter1.setBindListener(v -> onItemBound(v));
        super.setAdapter(adapter);
    }

    public void setExcludePadding(boolean excludePadding){
        focusHelper.setExcludePadding(excludePadding);
    }

    public void setFocusHighlightDrawable(int resId){
        focusHelper.setFocusHighlightDrawable(resId);
    }

    public void setFocusMovingDuration(long duration){
        focusHelper.setFocusMovingDuration(duration);
    }

    public void setFocusShadowDrawable(int resId){
        focusHelper.setFocusShadowDrawable(resId);
    }

    public void setKeepFocus(boolean keepFocus){
        focusHelper.setKeepFocus(keepFocus);
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener listener){
        focusHelper.setOnChildViewSelectedListener(listener);
    }

    public void setOnMovingFocusListener(OnMovingFocusListener listener){
        focusHelper.setOnMovingFocusListener(listener);
    }

    public void setOnScrollExtendListener(OnScrollExtendListener scrollExtendListener){
        this.scrollExtendListener = scrollExtendListener;
    }

    public void setPendingLayout(boolean pendingLayout){
        layoutManager2.setLayoutSuspended(pendingLayout);
    }

    public void setRelayout(boolean needRelayout){
        layoutManager2.setForceRelayout(needRelayout);
    }

    public void setSelectedViewIndex(int viewInex){
        focusHelper.setSelectedViewIndex(viewInex);
    }

    public void setShimmerEnable (boolean enable){
        focusHelper.setShimmerEnable(enable);
    }

    public void setShouldDispatchDraw(boolean dispatchDraw){
        drawEnabled = dispatchDraw;
    }

    public static abstract class Win8FocusRecycleViewAdapter extends RecyclerView.Adapter<Win8ViewHolder>{

        /**
         * Set by setAdapter so that views passed to it reach onItemBound of the owning list.
         */
        protected OnBindViewListener bindListener;

        void setBindListener(OnBindViewListener listener){
            bindListener = listener;
        }

        public interface OnBindViewListener{
            void onBindView(View view);
        }

    }

    /**
     * onExtendStart comes from handleEdgeScroll and from an armed zero-dy scroll while going up;
     * onExtendEnd comes when a fast scroll starts.
     */
    public interface OnScrollExtendListener{
        void onExtendStart();
        void onExtendEnd();
    }

}
