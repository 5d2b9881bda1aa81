/*
 * An ExpandableListView that acts as its own item-selected listener: it scales the selected
 * visible row up to 1.1 with a 200 ms fill-after animation and scales previously zoomed rows back
 * to 1. Rows carry a key_zoomed tag of "1" or "0" so that resetZoom can find the enlarged ones.
 * The last zoomed position is kept so that, when the list gains focus, focus is handed to that
 * row. Selection and focus changes are passed on to a CustomOnItemSelectListener, which must be
 * set before any selection event because both selection callbacks call it unconditionally.
 */
package net.wellenia.part;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.cvte.shop.R;

import net.wellenia.tools.OtherTools;

/**
 * 此控件的功能是在List选中时，将当前的项放大成1.1，同时将原先放大的项复原成1
 */
public class CustomExpandableListView extends ExpandableListView implements
		AdapterView.OnItemSelectedListener {

	/**
	 * Unlike the public constructors, this one does not register the selection listener, so it
	 * does no zooming.
	 */
	protected CustomExpandableListView() {
		super(null);
	}

	public CustomExpandableListView(android.content.Context context) {
		super(context);
		// Registering itself drives the zoom; setting another OnItemSelectedListener would replace
		// it, so callers use setCustomOnItemSelectListener instead.
		setOnItemSelectedListener(this);
	}

	public CustomExpandableListView(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(this);
	}

	private CustomOnItemSelectListener listener;
	/**
	 * Adapter position of the last zoomed row; it starts at 0.
	 */
	private int selectedPosition;

	/**
	 * 将原先被放大的项复原
	 */
	private void resetZoom() {
		// Only attached children are scanned, and an untagged row has a null tag and is skipped.
		for (int i = 0; i < getChildCount(); i++) {
			View itemView = getChildAt(i);
			String zoomed = (String) itemView.getTag(R.id.key_zoomed);
			if (zoomed != null && zoomed.equals("1")) {
				Animation animation = OtherTools.createScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, 200);
				animation.setFillAfter(true);
				itemView.startAnimation(animation);

				itemView.setTag(R.id.key_zoomed, "0");
			}
		}
	}

	public interface CustomOnItemSelectListener {
		void onChildFocusGained(View child); // 获得焦点时调用

		void onChildFocusLost(View child);

		// 选中时调用
		void onItemSelected(AdapterView<?> parent, View view, int position,
				long id);

		void onNothingSelected(AdapterView<?> parent);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		if (gainFocus) {
			// selectedPosition is mapped to a visible child index. When that row is off screen,
			// the default focus handling runs instead.
			View child = getChildAt(selectedPosition - getFirstVisiblePosition());
			// Returning skips the superclass, so the list's own focus handling does not run.
			if (child != null) {
				child.requestFocus();
				if (listener != null) {
					listener.onChildFocusGained(child);
				}
				return;
			}
		} else {
			View child = getChildAt(selectedPosition - getFirstVisiblePosition());
			// On focus loss the superclass is bypassed only when a listener is set.
			if (child != null && listener != null) {
				listener.onChildFocusLost(child);
				return;
			}
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		resetZoom();
		// The position is mapped to a visible child index. An off-screen row gets no zoom
		// and leaves selectedPosition unchanged.
		View itemView = getChildAt(position - getFirstVisiblePosition());
		if (itemView != null) {
			Animation animation = OtherTools.createScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, 200);
			animation.setFillAfter(true);
			itemView.startAnimation(animation);
			itemView.setTag(R.id.key_zoomed, "1");
			selectedPosition = position;
		}
		// The listener is notified even when the row was off screen and not zoomed.
		listener.onItemSelected(parent, view, position, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		resetZoom();
		listener.onNothingSelected(parent);
	}

	public void setCustomOnItemSelectListener(CustomOnItemSelectListener listener) {
		this.listener = listener;
	}
}
