/*
 * Draws a focus frame over the focused LimitedShoppingLabelItemView after the children are drawn.
 * The frame covers the item's full width and its content height (getCoreHeight), widened by the
 * drawable's own padding on each side. Its position is found by adding up the offsets of the
 * item's ancestors until this layout is reached.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalveno.qdguanghan.R;

public class LimitedShoppingHeadView extends RelativeLayout {
	private Drawable	focusDrawable;

	public LimitedShoppingHeadView(Context context) {
		super(context);
		loadFocusDrawable();
	}

	public LimitedShoppingHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadFocusDrawable();
	}

	public LimitedShoppingHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadFocusDrawable();
	}

	private void loadFocusDrawable() {
		focusDrawable = getResources().getDrawable(R.drawable.limited_shopping_item_focus);
	}

	/**
	 * Adds each view's left and top to rect while walking up the parents, which gives the position
	 * in this layout's coordinates. The view must be this layout or one of its descendants, or the
	 * walk never reaches this.
	 */
	private void offsetRectToRoot(View view, Rect rect) {
		if (view == this) {
			return;
		}
		rect.left += view.getLeft();
		rect.top += view.getTop();
		offsetRectToRoot((View) view.getParent(), rect);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View focusView = findFocus();
		if (focusView != null && focusView instanceof LimitedShoppingLabelItemView) {
			LimitedShoppingLabelItemView itemView = (LimitedShoppingLabelItemView) focusView;
			Rect padding = new Rect();
			focusDrawable.getPadding(padding);
			Rect bounds = new Rect();
			offsetRectToRoot(focusView, bounds);
			bounds.right = bounds.left + focusView.getWidth();
			// Uses the core height instead of the full view height, so the frame wraps only the
			// content layout.
			bounds.bottom = bounds.top + itemView.getCoreHeight();
			Rect newBounds = new Rect();

			// For example, an item at (100, 20) that is 200 wide, with a core height of 60 and
			// padding of 10 on every side, gives a frame of 90, 10, 310, 90.
			newBounds.left = bounds.left - padding.left;
			newBounds.top = bounds.top - padding.top;
			newBounds.right = bounds.right + padding.right;
			newBounds.bottom = bounds.bottom + padding.bottom;

			focusDrawable.setBounds(newBounds);
			focusDrawable.draw(canvas);
			// Requests another redraw of the frame area each time it is drawn, so drawing keeps
			// repeating while a label item has focus.
			postInvalidate(newBounds.left, newBounds.top, newBounds.right, newBounds.bottom);
		}
	}

}
