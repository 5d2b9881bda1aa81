/*
 * Wraps a RecyclerView so that key handling, focus changes, focus drawing and child drawing order
 * are all passed to a LayoutFocusHelper. The helper's settings are exposed through setters.
 * setLayoutFocusHelper must be called before the view receives keys, focus or a draw, since each
 * of these paths uses the helper.
 */
package com.zalveno.qdguanghan.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.zalveno.tvui.LayoutFocusHelper;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.OnMovingFocusListener;

public class FocusRecyclerView extends RecyclerView {

	protected FocusRecyclerView() {
		super(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The helper gets the key first, and only keys it does not consume reach RecyclerView's
		// own handling.
		if (!focusHelper.onKeyDown(keyCode, event)) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!focusHelper.onKeyUp(keyCode, event)) {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children draw first, so the helper's focus drawing appears on top of them.
		super.dispatchDraw(canvas);
		focusHelper.drawFocus(canvas);
	}

	public void setLayoutFocusHelper(LayoutFocusHelper helper) {
		focusHelper = helper;
	}

	public void setFocusMovingDuration(long duration) {
		focusHelper.setFocusMovingDuration(duration);
	}

	public void setKeepFocus(boolean keepFocus) {
		focusHelper.setKeepFocus(keepFocus);
	}

	public void setOnChildViewSelectedListener(
			OnChildViewSelectedListener listener) {
		focusHelper.setOnChildViewSelectedListener(listener);
	}

	public void setOnMovingFocusListener(OnMovingFocusListener listener) {
		focusHelper.setOnMovingFocusListener(listener);
	}

	public void setFocusShadowDrawable(int id) {
		focusHelper.setFocusShadowDrawable(id);
	}

	public void setFocusHighlightDrawable(int id) {
		focusHelper.setFocusHighlightDrawable(id);
	}

	public int getSelectedViewIndex() {
		return focusHelper.getSelectedViewIndex();
	}

	public void setSelectedViewIndex(int index) {
		focusHelper.setSelectedViewIndex(index);
	}

	public View getSelectView() {
		return focusHelper.getSelectedView();
	}

	public void setExcludePadding(boolean b) {
		focusHelper.setExcludePadding(b);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		focusHelper.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		return focusHelper.getChildDrawingOrder(childCount, i);
	}

	private LayoutFocusHelper focusHelper;
}
