/*
 * Builds a horizontal row of tiles from the current play info's episodes and shows it once near
 * the end of playback. onStart rebuilds the tiles and clears the one-shot flag, and onTimeChanged
 * shows the mask when under ten seconds remain. onShow moves focus to the tile whose id matches
 * the playing content, or to the first tile. Selection changes scroll the row to keep a 100-pixel
 * margin, and a tile click selects that episode's rate index and passes the play info back to the
 * controller. onStopPlaying hides the mask and clears the tiles.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayInfoArray;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.TongJi;

import java.util.List;

public class RecommendList extends PlayMaskChildBase implements
		OnChildViewSelectedListener {
	private FocusLinearLayout recommendList;
    private HorizontalScrollView scrollView;

	/**
	 * Set once the row has been shown for the current playback so later time ticks do not show it
	 * again; onStart clears it.
	 */
	private boolean impressionSent = false;

	public RecommendList(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		LayoutInflater.from(context).inflate(R.layout.layout_recommend_list, this);

		recommendList = (FocusLinearLayout) this.findViewById(R.id.recommend_list);
		recommendList.setOnChildViewSelectedListener(this);
        recommendList.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
        recommendList.setFocusScale(1.02f,1.02f);
        recommendList.setFocusMovingDuration(100);

        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // The scroll view never takes focus itself, so D-pad focus lands on the tiles and
        // scrolling is driven by onChildViewSelected instead.
        scrollView.setFocusable(false);
        scrollView.setFocusableInTouchMode(false);
	}

	private void loadRecommendations() {
		final IPlayController playController = getPlayController();
		if (playController == null) {
			return;
		}

		IPlayInfo playInfo = playController.getPlayInfo();
		if (playInfo == null) {
			return;
		}

		// Old tiles are cleared first, so each onStart rebuilds the row rather than appending to
		// it.
		recommendList.removeAllViews();
		List<IPlayInfo> episodes = playInfo.getEpisodes();
		// A null episodes list yields an empty row; null entries and entries whose extra is not a
		// content record are skipped and leave no tile.
		for (int index = 0; episodes != null && index < episodes.size(); ++index) {
			IPlayInfo rateInfo = episodes.get(index);
			if (null == rateInfo) {
				continue;
			}
			Object extra = rateInfo.getExtra();
			if (extra == null || !(extra instanceof GetContentListData.Content)) {
				continue;
			}
			GetContentListData.Content content = (GetContentListData.Content) extra;
            PageItemFactory.getInstance().setRecommendPending(true);
            View view = PageItemFactory.getInstance().createItem(content, getContext()).getView(1, null);
			if (view != null) {
				// Captures the episode's loop index, not the tile's position among added children,
				// because skipped episodes leave no tile.
				final int episodeIndex = index;
				// The tag lets focusPlayingItem match tiles against the playing content id.
				view.setTag(rateInfo);
				// Click handling is attached only when the play info is an array type; otherwise
				// tiles are shown but clicking them does nothing here.
				if (playInfo instanceof IPlayInfoArray) {
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// The play info is read again at click time rather than captured, so
							// the click acts on whatever the controller holds when it happens.
							IPlayInfo oldPlayInfo = getPlayController().getPlayInfo();
							if (oldPlayInfo == null) {
								return;
							}
							oldPlayInfo.selectRateIndex(episodeIndex);
							getPlayController().setPlayInfo(oldPlayInfo, false);
						}
					});
				}
				recommendList.addView(view);
			}
		}
	}

	@Override
	public void onTimeChanged(int currentPosition, int duration, int buffer) {
		super.onTimeChanged(currentPosition, duration, buffer);
		// Example: duration 600000 ms and position 591000 ms leave 9000 ms, under 10000, so the
		// mask shows once. A position of 0 never triggers it.
		if (!impressionSent && currentPosition > 0 && duration > 0
				&& duration - currentPosition < 10 * 1000) {
			impressionSent = true;
			getPlayMask().show(this.getId());
			startHideTimer();
		}
	}

	@Override
	public void onChildViewSelected(View view, boolean selected) {
        // Tiles that listen for selection get the event forwarded before the row scrolls.
        if (view instanceof OnChildViewSelectedListener) {
            ((OnChildViewSelectedListener) view).onChildViewSelected(view, selected);
        }
		if (selected) {
			int padding = 100;
			// viewLeft is the gap between the tile and the visible left edge; viewRight is the gap
			// between the tile and the visible right edge.
			int viewLeft = view.getLeft() - scrollView.getScrollX();
			int viewRight = scrollView.getWidth() - (view.getRight() - scrollView.getScrollX());
 			if (viewLeft < padding) { // 如果焦点移动方向为从右到左，当要移动焦点的View跟视野左边缘的距离小于padding时，滚动视图
	            // Example: scrollX 0, width 1000, tile at 50..300 gives viewLeft 50, so the target
	            // is 300+100-1000 = -600.
	            scrollView.smoothScrollTo(view.getRight() + padding - scrollView.getWidth(), 0);
	        } else if (viewRight < padding){ // 如果焦点移动方向为从左到右，当要移动焦点的View跟视野右边缘的距离小于padding时，滚动视图
	            // Example: scrollX 0, width 1000, tile at 850..1050 gives viewRight -50, so the
	            // row scrolls to 750 and the tile sits 100 px from the left edge.
	            scrollView.smoothScrollTo(view.getLeft() - padding , 0);
	        }
		}
	}

	@Override
	public boolean onBackPressed() {
		if (recommendList != null && recommendList.getChildCount() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown2(KeyEvent event) {
		// Down consumes the key, keeps the row up longer and logs an analytics event.
		if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
			startHideTimer();
			TongJi.onEvent(getContext(), "showRecommendFromPlayer");
			return true;
		}
		return false;
	}

	@Override
	public void onShow() {
		focusPlayingItem();
	}

	@Override
	public boolean onKeyUp2(KeyEvent event) {
		// The hide timer restarts on every key release, even for keys that fall to default and
		// return false.
		startHideTimer();
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				break;
			case KeyEvent.KEYCODE_BACK: {
				cancelTimer();
				getPlayMask().hide(this.getId());
			}
			break;
			default:
				return false;
		}
		return true;
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onStart(MediaPlayer mp) {
		super.onStart(mp);
		loadRecommendations();
		// The flag is cleared after the rebuild, so the new playback can show the row again.
		impressionSent = false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// This runs before the event reaches the focused tile. A center release hides the mask
		// ahead of the tile's own handling, and arrow releases keep the row on screen longer.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
					cancelTimer();
					getPlayMask().hide(this.getId());
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					startHideTimer();
					break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
		return ViewAnimatorEx.AnimationDirection.UP;
	}

	@Override
	public int getMaskGravity() {
		return Gravity.BOTTOM;
	}

	public void focusPlayingItem() {
		IPlayInfo playInfo = getPlayController().getPlayInfo();
		if (playInfo == null) {
			return;
		}
		String contentId = playInfo.getId();
		if (TextUtils.isEmpty(contentId)) {
			return;
		}

		// 先设置当前选中的index，再改变焦点，当第一个item就是选中的item时用来触发定居的动画
		for (int i = 0; i < recommendList.getChildCount(); ++i) {
			View view = recommendList.getChildAt(i);
			if (view.getTag() instanceof IPlayInfo) {
				IPlayInfo info = (IPlayInfo) view.getTag();
				// Ids are compared ignoring case, and the first matching tile wins.
				if (contentId.equalsIgnoreCase(info.getId())) {
					recommendList.setSelectedViewIndex(i);
					recommendList.focusSelectedView();
					return;
				}
			}
		}
		// When no tile matches, focus goes to the row and the first tile is selected.
		if (recommendList.getChildCount() > 0) {
			recommendList.requestFocus();
			recommendList.setSelectedViewIndex(0);
		}
	}

	@Override
	public void onStopPlaying() {
		super.onStopPlaying();
		getPlayMask().hide(this.getId());
		// Tiles are dropped so a stopped playback leaves nothing to focus until the next onStart
		// rebuilds them.
		recommendList.removeAllViews();
	}
}
