/*
 * Focusable, click-to-open row that inflates its own layout and launches AddressActivity with no
 * extras.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.AddressActivity;

/**
 * Last row of the personal address list: "add address", which opens the address editor empty.
 */
public class ItemPersonalAddAddress extends RelativeLayout implements View.OnClickListener {

    public ItemPersonalAddAddress(Context context) {
        super(context);
        setFocusable(true);
        setBackgroundResource(R.drawable.item_bg_selector);
        LayoutInflater.from(context).inflate(R.layout.item_personal_add_address, this, true);
        // The minimum height keeps the row at least as tall as the d_130dp dimension even when the
        // inflated content is shorter.
        setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.d_130dp));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        // The row's context is expected to be an Activity; starting an activity from a
        // non-Activity context without FLAG_ACTIVITY_NEW_TASK throws.
        context.startActivity(new Intent(context, AddressActivity.class));
    }
}
