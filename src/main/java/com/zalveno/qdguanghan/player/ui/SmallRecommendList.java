/*
 * Shows a bottom strip of recommended items over the player near the end of playback, and lets the
 * user start one of them. Items come either from the current play info's episodes, rebuilt in
 * onStart, or from a content list passed to setRecommendList. Each item becomes a view from the
 * page item factory, with a click handler that switches playback through the play controller.
 * onTimeChanged asks the mask to show this child once per playback when under ten seconds remain,
 * and onShow then selects the item matching the playing id. Key handlers restart the auto-hide
 * timer on navigation and give focus back to the mask's default view when back closes the strip.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayInfoArray;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.TongJi;

import java.util.List;

public class SmallRecommendList extends PlayMaskChildBase implements
		OnChildViewSelectedListener {

	private FocusLinearLayout recommendList;
	private HorizontalScrollView scrollView;
	/**
	 * Set once the strip has been shown for the current playback, so the end-of-play check fires
	 * at most once per playback; onStart clears it.
	 */
	private boolean recommendShown = false;
	public PlayViewV2 playView;

	public SmallRecommendList(Context context) {
		super(context);
		initViews(context);
		this.initFocusIds();
	}

	private void initViews(Context context) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(lp);

		// Inflates the layout with this view as parent, so the list and scroll view looked up
		// below are children of this mask child.
		LayoutInflater.from(context).inflate(R.layout.layout_recommend_list,
				this);

		recommendList = (FocusLinearLayout) this
				.findViewById(R.id.recommend_list);
		recommendList.setOnChildViewSelectedListener(this);
		recommendList.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
		recommendList.setFocusScale(1.05f, 1.05f);
		recommendList.setFocusMovingDuration(100);
		scrollView = (HorizontalScrollView) this.findViewById(R.id.scroll_view);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		// The scroll view itself never takes focus; focus goes to the list's children, so the list
		// handles selection and highlight.
		scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		scrollView.setFocusable(false);
		scrollView.setFocusableInTouchMode(false);

		// Starts hidden; the mask shows it by id from onTimeChanged.
		this.setVisibility(View.GONE);
	}

	private void initFocusIds() {

		// The scroll view gets its id here. The second group of calls then points every direction
		// of the list at the list itself, and those values are the ones left in effect.
		scrollView.setId(R.id.recommendr_maskroot);
		recommendList.setNextFocusDownId(scrollView.getId());
		recommendList.setNextFocusUpId(scrollView.getId());
		recommendList.setNextFocusLeftId(scrollView.getId());
		recommendList.setNextFocusRightId(scrollView.getId());
		recommendList.setId(R.id.recommendr_mask);
		recommendList.setNextFocusDownId(recommendList.getId());
		recommendList.setNextFocusUpId(recommendList.getId());
		recommendList.setNextFocusLeftId(recommendList.getId());
		recommendList.setNextFocusRightId(recommendList.getId());
	}

	/**
	 * Rebuilds the list from the playing item's episodes. It does nothing when there is no
	 * controller or play info. It skips null episodes and those whose extra is not a content
	 * record, so a child's index can be lower than its episode index.
	 */
	private void loadRecommendItems() {

		if (getPlayController() == null) {
			return;
		}
		IPlayInfo iPlayInfo = getPlayController().getPlayInfo();
		if (iPlayInfo == null) {
			return;
		}

		recommendList.removeAllViews();

		List<IPlayInfo> episodes = iPlayInfo.getEpisodes();
		for (int i = 0; episodes != null && i < episodes.size(); i++) {

			IPlayInfo plinfo = episodes.get(i);
			if (plinfo == null) {
				continue;
			}
			Object extra = plinfo.getExtra();
			if (extra == null || !(extra instanceof GetContentListData.Content)) {
				continue;
			}

			GetContentListData.Content content = (GetContentListData.Content) extra;
			PageItemFactory factory = PageItemFactory.getInstance();
			factory.setRecommendPending(true);

			View view = factory.createItem(content, getContext()).getView(1, null);

			if (view != null) {

				// Read before addView, so it equals this view's final position among the children:
				// with episodes 0 and 2 valid and episode 1 skipped, episode 2 gets index 1.
				final int index = recommendList.getChildCount();
				// The tag holds the episode play info so selectCurrentItem can match it by id.
				view.setTag(plinfo);

				// The branch is chosen at load time. If the playing info is an IPlayInfoArray, a
				// click calls selectRateIndex with the item's index on whatever info is playing at
				// click time and replays it. Otherwise a click builds a fresh play info from the
				// item's content, rebuilds the mask's views for it and switches playback to it.
				view.setOnClickListener(iPlayInfo instanceof IPlayInfoArray ? v ->{

                    IPlayInfo info = getPlayController().getPlayInfo();
                    if (info != null) {
                        info.selectRateIndex(index);
                        getPlayController().setPlayInfo(info, false);
                    }

                }: v -> {

                    IPlayInfo iPlayInfo2 = PlayInfoFactory.getInstance().createInfoForContent(getContext(), content);
                    getPlayMask().createView(getPlayController(), iPlayInfo2);
                    getPlayController().setPlayInfo(iPlayInfo2, false);
                });

                recommendList.addView(view);
			}
		}
	}

	@Override
	public void onTimeChanged(int iCurrentPosition, int iTotalDuration,
			int iProgress) {
		super.onTimeChanged(iCurrentPosition, iTotalDuration, iProgress);

		// Shows the strip once when fewer than ten seconds remain. With a total of 600000 ms and a
		// position of 591000 ms, 9000 < 10000, so it fires. A zero position or duration never
		// triggers it.
		boolean showRecommendList = false;
		if (!recommendShown && iCurrentPosition > 0 && iTotalDuration > 0
				&& (iTotalDuration - iCurrentPosition) < 10 * 1000) {
			recommendShown = true;
			showRecommendList = true;
		}

		if (showRecommendList) {

			IPlayMask.MaskType bt = getMaskType();

			// In window mode nothing is shown, but recommendShown is already set, so this playback
			// will not try again.
			if (bt == IPlayMask.MaskType.MASK_TYPE_WINDOW) {
				return;
			}
			getPlayMask().show(getId());
			// The hide timer lets the strip close by itself if the user does nothing.
			startHideTimer();
		}
	}

	@Override
	public void onChildViewSelected(View selectedChild, boolean hasFocus) {
		// Passes the selection on to a child that also listens, then scrolls when the focused
		// child comes within 100 px of either visible edge.
		if (selectedChild instanceof OnChildViewSelectedListener) {
			((OnChildViewSelectedListener) selectedChild).onChildViewSelected(selectedChild,
					hasFocus);
		}
		if (hasFocus) {
			// Margins are measured in visible coordinates. With a width of 1000, scrollX 1500 and
			// a child spanning 1550 to 1850, marginLeft is 50. The view then scrolls to 1850 + 100
			// - 1000 = 950, and the child sits at 600 to 900 on screen.
			int marginLeft = selectedChild.getLeft() - scrollView.getScrollX();
			int marginRight = scrollView.getWidth() - (selectedChild.getRight() - scrollView.getScrollX());
			if (marginLeft < 100) { // 选择item出现在左侧边缘
				scrollView.smoothScrollTo(
						selectedChild.getRight() + 100 - scrollView.getWidth(),
						0);
			} else if (marginRight < 100) { // 选择item出现在右侧边缘
				// This puts the child's left edge 100 px from the left side of the visible area.
				scrollView.smoothScrollTo(selectedChild.getLeft() - 100, 0);
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// Reports back as handled whenever the list holds at least one item, and as not handled
		// when it is empty.
		if (recommendList != null && recommendList.getChildCount() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown2(KeyEvent event) {
		boolean ret = false;

		switch (event.getKeyCode()) {
		// Down restarts the hide timer and records a statistics event before being reported as
		// handled.
		case KeyEvent.KEYCODE_DPAD_DOWN:
			startHideTimer();
			TongJi.onEvent(this.getContext(), "showRecommendFromPlayer");
			ret = true;
			break;
		}
		return ret;
	}

	@Override
	public void onShow() {

		// When the mask is a MainPagePlayerMask, hides its small seekbar controller first, then
		// selects the item for what is playing.
		if (this.getPlayMask() instanceof MainPagePlayerMask) {
			getPlayMask().hide(
					((MainPagePlayerMask) getPlayMask()).getSmallSeekbarControllerId());
		}
		selectCurrentItem();
	}

	@Override
	public boolean onKeyUp2(KeyEvent event) {
		boolean ret = false;
		// Every key release restarts the hide timer, including the back release that then cancels
		// it.
		startHideTimer();
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:

			cancelTimer();
			getPlayMask().hide(getId());
			ret = true;
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BUTTON_A:
			ret = true;
			break;
		}
		return ret;
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onStart(MediaPlayer mp) {
		super.onStart(mp);
		// Loads items for the new playback, and the next line rearms the end-of-play check.
		loadRecommendItems();
		recommendShown = false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.i("SmallRecommandList", "QMSG:dispatchKeyEvent: " + event);

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			// Back on key down closes the strip, drops the list's focus and highlight, and gives
			// focus to the mask's default view. The cast requires the mask to be a
			// MainPagePlayerMask.
			case KeyEvent.KEYCODE_BACK:
				cancelTimer();
				getPlayMask().hide(getId());

				this.clearFocus();
				this.recommendList.refreshFocusHighlight();
				this.recommendList.clearFocus();
				((MainPagePlayerMask) getPlayMask()).defaultFocusView.requestFocus();
				return true;

			// Navigation keys keep the strip open by restarting the timer, and still pass on to
			// the list through super.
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
	public void onAutoHide() {
		// After the timer hides the strip, focus returns to the mask's default view, with the same
		// MainPagePlayerMask requirement.
		super.onAutoHide();
		((MainPagePlayerMask) getPlayMask()).defaultFocusView.requestFocus();
	}

	@Override
	public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
		return ViewAnimatorEx.AnimationDirection.UP;
	}

	@Override
	public int getMaskGravity() {
		return Gravity.BOTTOM;
	}

	/**
	 * Selects the child whose tagged play info id equals the playing id, ignoring case, and
	 * refreshes the highlight. With no match, an empty id or no play info, it selects the first
	 * child and requests focus for the list. An empty list is left alone.
	 */
	public void selectCurrentItem() {

		IPlayInfo info = getPlayController().getPlayInfo();
		if (info != null) {
			String id = info.getId();
			if (!TextUtils.isEmpty(id)) {

				for (int i = 0; i < recommendList.getChildCount(); ++i) {
					// Children from setRecommendList are tagged with content records rather than
					// play info, so they never match here and the first item is chosen.
					Object tag = recommendList.getChildAt(i).getTag();
					if (tag != null && tag instanceof IPlayInfo) {
						IPlayInfo childInfo = (IPlayInfo) tag;
						if (id.equalsIgnoreCase(childInfo.getId())) {
							recommendList.setSelectedViewIndex(i);
							recommendList.refreshFocusHighlight();
							return;
						}
					}
				}
			}
		}

		if (recommendList.getChildCount() > 0) {
			recommendList.setSelectedViewIndex(0);
			recommendList.requestFocus();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.i("SmallRecommandList", "QMSG:onKeyDown: " + event);
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:

				// hide
				cancelTimer();
				getPlayMask().hide(getId());

				this.clearFocus();
				return true;

			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				startHideTimer();
				break;
			// Center closes the strip and consumes the event on key down, so it does not reach
			// super from here.
			case KeyEvent.KEYCODE_DPAD_CENTER:
				cancelTimer();
				getPlayMask().hide(getId());
				this.clearFocus();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStopPlaying() {
		super.onStopPlaying();
		// Clears the items when playback stops; onStart loads them again.
		this.recommendList.removeAllViews();
	}

	public void setPlayView(final PlayViewV2 playView) {
		this.playView = playView;
	}

	// 设置猜你喜欢的列表
	public void setRecommendList(List<GetContentListData.Content> list) {
		// Replaces the items with the given list, which must not be null. As in the non-array
		// branch of loadRecommendItems, each click builds a play info for its content, rebuilds
		// the mask's views and switches playback.
		recommendList.removeAllViews();
		for (GetContentListData.Content content : list) {
			View view = PageItemFactory.getInstance()
					.createItem(content, getContext()).getView(1, null);

			if (view != null) {

				// Tagged with the content record, not a play info, so selectCurrentItem falls back
				// to the first item for these.
				view.setTag(content);

				view.setOnClickListener(view1 -> {

                    IPlayInfo iPlayInfo = PlayInfoFactory.getInstance().createInfoForContent(getContext(), content);
                    getPlayMask().createView(getPlayController(), iPlayInfo);
                    getPlayController().setPlayInfo(iPlayInfo, false);

                });
                recommendList.addView(view);
			}
		}
	}

	@Override
	public void setMaskType(IPlayMask.MaskType type) {
		super.setMaskType(type);
		// Switching to window mode stops the timer and hides the strip at once.
		if (type == IPlayMask.MaskType.MASK_TYPE_WINDOW) {
			cancelTimer();
			getPlayMask().hide(getId());
		}
	}

}
