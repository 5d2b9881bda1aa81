/*
 * Binds a subject row in two steps. A header image is sized from the first "placeholder" cell in
 * the list's focus info and loaded from that cell's URL. Then the MetroPageLayout receives the
 * whole list data and the row position.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zalveno.appbase.IModel;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.qdguanghan.page.item.MetroPageLayout;
import com.zalveno.utils.LayoutUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectMetroHolder extends ViewHolderBase {
	MetroPageLayout metroLayout;
	private ImageView imageView;

	public SubjectMetroHolder(View view) {
		super(view);
		this.metroLayout = (MetroPageLayout) view.findViewById(R.id.metroLayout);
		this.imageView = (ImageView) view.findViewById(R.id.imageView);
		view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
	}

	@Override
	public void bind(IModel model, int position) {
		MetroListData data = (MetroListData) model;
		JSONObject focusInfo = data.getContentList().getFocusInfo();
		JSONArray cells = focusInfo.optJSONArray("cells");
		Context context = this.metroLayout.getContext();
		// Without a cells array, the image keeps its previous size and picture.
		if ( cells != null ) {
			for ( int i = 0; i < cells.length(); i++ ) {
				
				try {
					JSONObject cell = cells.getJSONObject(i);
					// Only the first cell styled "placeholder" is used, because the loop breaks
					// after it. Its height is screen-adapted and becomes the image height at full
					// width: a cell with height 300 gives an image of
					// LayoutUtils.getAdapterHeight(context, 300) pixels.
					if ( "placeholder".equals(cell.optString("style")) ) {
						int adapterHeight = LayoutUtils.getAdapterHeight(context, cell.optInt("height"));
						// The cast requires the image's parent in holder_subject_layout to be a
						// LinearLayout.
						LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imageView.getLayoutParams();
						param.width = LinearLayout.LayoutParams.MATCH_PARENT;
						param.height = adapterHeight;
						imageView.setLayoutParams(param);
						String imagUrl = cell.optString("imgurl");
						// With an empty imgurl, the image is resized but nothing new is loaded
						// into it.
						if ( !TextUtils.isEmpty(imagUrl) ) {
							Glide.with(this.metroLayout.getContext())
							.load(imagUrl)
							.into(imageView);
						}
						break;
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e); 
				}

			}
		}
		
        metroLayout.setListData(data);
		metroLayout.setItemPosition(position);
	}
}
