/*
 * Abstract base that only hands the item view to Win8ViewHolder; subclasses supply everything
 * else.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.view.View;

import com.zalveno.widget.Win8ViewHolder;

/**
 * Base of the app's page holders: a Win8ViewHolder that binds one model at a position.
 */
public abstract class ViewHolderBase extends Win8ViewHolder {
	public ViewHolderBase(View itemView) {
		super(itemView);
	}
}
