/*
 * Builds a fixed-size focusable tile for one sale item, with a background image, product picture,
 * title, price and a buy prompt shown while selected. The constructor runs initViews, which sizes
 * the tile, calls the overridable inflateLayout and then fills a ViewStub with the title text
 * view. setContent only stores the item. refresh writes its name and price, loadImage fetches its
 * picture once, and reset clears everything so the view can take another item.
 */
package com.zalveno.qdguanghan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.tvui.widget.IFocusPos;

public class FlashSaleItemView extends RelativeLayout implements IMaskable, IFocusPos {
	public FlashSaleItemView(Context context) {
		super(context);
		initViews();
	}

	public void setContent(GetContentListData.Content content) {
		this.content = content;
	}

	private void inflateTitle() {
		viewStub.setLayoutResource(R.layout.layout_text_view);
		viewStub.inflate();
		titleView = (TextView) findViewById(R.id.text_view);
	}

	/**
	 * Returns the first non-empty value among the cover, image and wide image URLs. When all are
	 * empty, it returns the wide image value, which may itself be empty or null.
	 */
	protected String pickTitle(GetContentListData.Content content) {
		String title = content.getCoverUrl();
		if (TextUtils.isEmpty(title)) {
			title = content.getImageUrl();
			if (TextUtils.isEmpty(title)) {
				title = content.getWideImageUrl();
			}
		}
		return title;
	}

	protected void inflateLayout() {
		inflate(getContext(), R.layout.viewstub_flashsale_title, this);
	}

	public void setPromptEnabled(boolean promptEnabled) {
		this.promptEnabled = promptEnabled;
	}

	/**
	 * Runs from the constructor, so subclass overrides execute before the subclass's own field
	 * initializers and must not depend on them.
	 */
	protected void initViews() {
		setFocusable(true);
		setLayoutParams(new RelativeLayout.LayoutParams(
				LimitedShoppingRecyclerView.ITEM_WIDTH, LimitedShoppingRecyclerView.ITEM_HEIGHT));
		setPadding(LimitedShoppingRecyclerView.ITEM_PADDING,
				LimitedShoppingRecyclerView.ITEM_PADDING * 2,
				LimitedShoppingRecyclerView.ITEM_PADDING,
				LimitedShoppingRecyclerView.ITEM_PADDING * 2);
		inflateLayout();
		backImage = (ImageView) findViewById(R.id.flash_sale_back);
		image = (ImageView) findViewById(R.id.flash_sale_image);
		promptBuy = (TextView) findViewById(R.id.flash_sale_prompt_buy);
		viewStub = (ViewStub) findViewById(R.id.flash_sale_view_stub);
		// Inflating the stub replaces it in the view tree, so text_view can only be looked up
		// after this call.
		inflateTitle();
		priceView = (TextView) findViewById(R.id.flash_sale_price);
		mask = findViewById(R.id.flash_sale_mask);
	}

	@Override
	public String toString() {
		return (null == content ? "" : content.getName()) + "  "
				+ super.toString();
	}

	public void setMaskVisible(boolean visible) {
		mask.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	@Override
	public void reset() {
		content = null;
		loaded = false;
		promptBuy.setVisibility(GONE);
		image.setImageDrawable(null);
		titleView.setText("");
		priceView.setText("");
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void refresh() {
		if (null == content) {
			return;
		}
		titleView.setText(content.getName());
		// Shows two decimals after a currency sign; for example, a price of 12.5 is shown as the
		// sign followed by 12.50.
		priceView.setText(String.format("\u00a5%.2f", content.getPrice()));
	}

	@Override
	public void loadImage() {
		if (null == content) {
			return;
		}

		if (loaded) {
			return;
		}
		// The item is marked loaded before the URL check, so an item with no URL is not retried
		// until reset. Glide sizes the request to the image view's current width and height.
		loaded = true;
		String url = pickTitle(content);
		if (!TextUtils.isEmpty(url)) {
			Glide.with(getContext())
					.load(url)
					.apply(new RequestOptions().centerCrop().override(image.getWidth(),
							image.getHeight())).into(image);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (promptEnabled) {
			promptBuy.setVisibility(selected ? VISIBLE : GONE);
		}
	}

	@Override
	public View getFocusPosView() {
		return backImage;
	}

	@Override
	public int getRoundRadius() {
		return 0;
	}

	@Override
	public int getRoundFocusRes() {
		return 0;
	}

	private View mask;
	private ViewStub viewStub;
	private ImageView image;
	private ImageView backImage;
	private TextView promptBuy;
	private TextView titleView;
	private TextView priceView;
	private boolean loaded = false;
	private GetContentListData.Content content;
	private boolean promptEnabled = true;
}
