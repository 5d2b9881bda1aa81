/*
 * Shows the submenus of one menu as a row of grid pages, with a label indicator above them. The
 * current menu's id, parent id and title come from the saved state or the launching intent. The
 * menu tree comes from the HomeDataKeeper cache or from a GetMenu request, whose success path
 * builds the pages. When the indicator holds focus, the main layout slides back down; when it
 * releases focus, the layout slides up. Reaching a page edge shows a prompt with the neighbouring
 * page's title, and each page's focus changes update an index/total counter.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.page.GridPage;
import com.zalveno.qdguanghan.ui.LabelContainer;
import com.zalveno.qdguanghan.ui.LimitedShoppingLabelsView;
import com.zalveno.qdguanghan.ui.PagesContainer;
import com.zalveno.qdguanghan.ui.TextViewVertical;

import java.util.List;

public class CategoryActivity extends ActivityBase implements IAppBaseCallback,GridPage.OnChangeInfoListener {
	private LabelContainer pageIndicator;
	private PagesContainer pageContainer;

	private View mainLayout, headLayout;
	private View leftPrompt, leftArrow, rightPrompt, rightArrow;
	private TextViewVertical leftText, rightText;
	private TextView titleText, productCountText;

	private GetMenuData menuData;
	private GetMenuData.Menu currentMenu;
	private AppBaseHandler handler;

	/**
	 * Runs from onCreate, onNewIntent and onRestoreInstanceState, and each run resets the layout
	 * and rebinds every view. A non-null bundle supplies the menu; otherwise the intent extras do.
	 */
	private void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_category);

		initViews();

		currentMenu = new GetMenuData.Menu();
		if (savedInstanceState != null) {
			currentMenu.setId(savedInstanceState
					.getString("com.zalveno.qdguanghan.activity.MENU.ID"));
			currentMenu.setParentId(savedInstanceState
					.getString("com.zalveno.qdguanghan.activity.MENU.PARENTID"));
			currentMenu.setTitle(savedInstanceState
					.getString("com.zalveno.qdguanghan.activity.MENU.TITLE"));
		} else {
			currentMenu.setId(getIntent().getStringExtra(
					"com.zalveno.qdguanghan.activity.MENU.ID"));
			currentMenu.setParentId(getIntent().getStringExtra(
					"com.zalveno.qdguanghan.activity.MENU.PARENTID"));
			currentMenu.setTitle(getIntent().getStringExtra(
					"com.zalveno.qdguanghan.activity.MENU.TITLE"));
		}

		// A new handler per run, released in onDestroy.
		handler = new AppBaseHandler(this);

		// With no cache, the whole tree is requested from root "0". A cache lacking the current
		// menu triggers a request for that menu's id; otherwise pages are built directly.
		menuData = loadCachedMenuData();
		if (null == menuData) {
			fetchMenu("0");
		} else {
			if (menuData.getMenu(currentMenu.getId()) != null) {
				showGridPages();
			} else {
				fetchMenu(currentMenu.getId());
			}
		}

	}

	/**
	 * Each call builds a fresh GetMenu; its result arrives in onProtocolSucceed through the
	 * handler.
	 */
	private void fetchMenu(String menuId) {
		new GetMenu(getBaseContext(), Config.getInstance()).setMenuId(menuId)
				.execute(handler);
	}

	// 读取缓存的菜单数据，失败时返回null
	private GetMenuData loadCachedMenuData() {
		GetMenuData menuData=null;
		try {
			// Any exception from the cache is treated the same as no cache.
			menuData=HomeDataKeeper.getInstance(getApplicationContext()).getMenuData();
		} catch (Exception e) {
		}
		return menuData;
	}

	private void initViews() {
		mainLayout = findViewById(R.id.category_layout_main);
		headLayout = findViewById(R.id.category_layout_head);

		leftPrompt = findViewById(R.id.category_left_prompt);
		leftArrow = findViewById(R.id.category_left_arrow);
		rightPrompt = findViewById(R.id.category_right_prompt);
		rightArrow = findViewById(R.id.category_right_arrow);
		leftText = (TextViewVertical) findViewById(R.id.category_left_text);
		rightText = (TextViewVertical) findViewById(R.id.category_right_text);
		titleText = (TextView) findViewById(R.id.category_title);
		productCountText = (TextView) findViewById(R.id.category_product_count);

		pageIndicator = (LabelContainer) findViewById(R.id.category_page_indicator);
		pageIndicator
				.setOnHoldFocusListener(new LabelContainer.OnHoldFocusListener() {
					@Override
					public void onHoldFocusChanged(boolean holdFocus) {
						ViewPropertyAnimator animator = null;
						// Holding focus clears the edge prompts and moves the layout back to 0.
						// Releasing it moves the layout up by the d_71dp dimension, both over 300
						// ms.
						if (holdFocus) {
							// An all-zero rect matches neither edge branch, so this call only
							// hides the prompts.
							onEdgeReached(new Rect(0, 0, 0, 0));
							animator = mainLayout.animate().translationY(0);
						} else {
							int translateY = getResources()
									.getDimensionPixelOffset(R.dimen.d_71dp);
							animator = mainLayout.animate().translationY(
									-translateY);
						}
						animator.setDuration(300).start();
					}
				});

		pageContainer = (PagesContainer) findViewById(R.id.category_page_container);
		pageContainer
				.setOnEventListener(new LimitedShoppingLabelsView.OnEventListener() {
					@Override
					public void onItemSelected(int position, int dir) {
						// Keeps the indicator label in step with the visible page.
						pageIndicator.selectLabel(position);
					}

					@Override
					public void onFocusLeave(int position, int direction) {
						// With the header visible, leaving up or in direction 4 hands focus to the
						// indicator label at the same position. Without the header, direction 4
						// closes the activity.
						if (headLayout.getVisibility() == View.VISIBLE
								&& (View.FOCUS_UP == direction || 4 == direction)) {
							pageIndicator.requestChildFocus(position);
						} else if (4 == direction) {
							finish();
						}
					}
				});
		pageIndicator.setPager(pageContainer);
	}

	/**
	 * Rebuilds pages and labels from scratch, one GridPage per submenu in list order, with each
	 * page index matching its label position.
	 */
	private void showGridPages() {
		pageIndicator.clearLabels();
		pageContainer.removeAllViews();

		titleText.setText(currentMenu.getTitle());
		List<GetMenuData.Menu> list = menuData.getMenus(currentMenu.getId());

		final int listSize = list.size();
		boolean isDataEmpty = false;
		// An empty submenu list gets the current menu appended as its single page. The header is
		// then hidden and the page is flagged as empty.
		if (listSize == 0) {
			list.add(currentMenu);
			isDataEmpty = true;
			headLayout.setVisibility(View.GONE);
			// Reassigning the field redirects later counter updates in onFocusChanged to this
			// alternate view.
			productCountText = (TextView) findViewById(R.id.category_product_count1);
			productCountText.setVisibility(View.VISIBLE);
		}
		int count = list.size();
		for (int i = 0; i < count; i++) {
			GridPage gridPage = new GridPage(this, i, list.get(i),isDataEmpty);
			gridPage.setOnChangeInfoListener(this);
			pageIndicator.addLabel(gridPage);
			pageContainer.addPage(i, gridPage);
		}
		pageContainer.refreshPages();
		// Runs 100 ms after the refresh. It focuses the first label when the header is shown;
		// otherwise it selects and focuses the first page.
		pageContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (headLayout.getVisibility() == View.VISIBLE) {
					pageIndicator.requestChildFocus(0);
				} else {
					pageContainer.setCurrentItem(0);
					pageContainer.getCurrentChild().requestFocus();
				}
			}
		}, 100);
	}

	@Override
	public void onEdgeReached(Rect direction) {
		// Both prompts are hidden first, so at most one shows after each call.
		leftPrompt.setVisibility(View.GONE);
		rightPrompt.setVisibility(View.GONE);

		GridPage gridPage = null;
		int index = pageContainer.getCurrentItem();

		// No prompt appears while the indicator holds focus.
		if (pageIndicator.isFocusHeld()) {
			return;
		} else if (1 == direction.left && pageContainer.getCurrentItem() > 0) {
			if (leftPrompt.getVisibility() != View.GONE) {
				return;
			}
			gridPage = pageContainer.getPage(index - 1);
			if (null == gridPage) {
				return;
			}
			leftPrompt.setVisibility(View.VISIBLE);
			leftArrow.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.blink));
			leftText.setText(getString(R.string.press_left_key_to)
					+ gridPage.getTitle());
		} else if (1 == direction.right && menuData.getMenus().size() - 1 > pageContainer.getCurrentItem()) {
			if (rightPrompt.getVisibility() != View.GONE) {
				return;
			}
			gridPage = pageContainer.getPage(index + 1);
			if (null == gridPage) {
				return;
			}
			rightPrompt.setVisibility(View.VISIBLE);
			rightArrow.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.blink));
			rightText.setText(getString(R.string.press_right_key_to)
					+ gridPage.getTitle());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.release();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so initContent(null) reads the new extras.
		setIntent(intent);
		initContent(null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		initContent(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Delegates to the two-argument overload, which writes the same three keys initContent
		// reads back.
		onSaveInstanceState(outState, null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle persistentState) {
		outState.putString("com.zalveno.qdguanghan.activity.MENU.ID", currentMenu.getId());
		outState.putString("com.zalveno.qdguanghan.activity.MENU.PARENTID", currentMenu.getParentId());
		outState.putString("com.zalveno.qdguanghan.activity.MENU.TITLE", currentMenu.getTitle());
	}

	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		if (protocol instanceof GetMenu) {
			menuData = ((GetMenu) protocol).getMenuData();
			// If root "0" has no submenus, the current menu is appended and pages are shown
			// without caching. Otherwise the tree is cached in DataManager. If it still lacks the
			// current menu, that menu is fetched by id before anything is shown.
			if (!(menuData.getMenus("0").size() > 0)) {
				menuData.getMenus().add(currentMenu);
			} else {
				DataManager.getInstance().put(GetMenuData.class.getName(), menuData);
				if (null == menuData.getMenu(currentMenu.getId())) {
					fetchMenu(currentMenu.getId());
					return;
				}
			}
			showGridPages();
		}
	}

	@Override
	protected boolean shouldHandleHomeKey() {
		return true;
	}

	@Override
	public void onProtocolFailed(IProtocol protocol) {

	}

	@Override
	public void onHttpFailed(IProtocol protocol) {

	}

	@Override
	protected String getPageName() {
		return "CategoryActivity";
	}

	@Override
	public void onFocusChanged(GridPage page, int index, int totalSize) {
		// Only the visible page updates the counter, e.g. index 3 of 12 shows "3/12".
		if (page.equals(pageContainer.getCurrentChild())) {
			StringBuffer sb = new StringBuffer().append(index).append("/")
					.append(totalSize);
			productCountText.setText(sb);
		}
	}
}
