/*
 * Displays one saved delivery address as a focusable row and opens AddressActivity to edit it when
 * the row is clicked. setData fills the name, phone and address fields, shows the default marker,
 * and stores the data object as the view's tag. onClick reads that tag back, so a row launches the
 * editor only after setData has been given non-null data.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.AddressActivity;

public class ItemPersonalAddress extends RelativeLayout implements
        View.OnClickListener {

    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private ImageView defaultImage;

    public ItemPersonalAddress(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setFocusable(true);
        setBackgroundResource(R.drawable.item_bg_selector);
        // Inflates with attachToRoot true so the layout's views become children of this row, which
        // is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.item_personal_address,
                this, true);
        setMinimumHeight(getResources().getDimensionPixelOffset(
                R.dimen.d_130dp));
        nameView = (TextView) findViewById(R.id.address_name_tv);
        phoneView = (TextView) findViewById(R.id.address_phone_number_tv);
        addressView = (TextView) findViewById(R.id.address_tv);
        defaultImage = (ImageView) findViewById(R.id.address_default_imgv);
        // The row listens to its own clicks, so v in onClick is this row and its tag is the one
        // setData stored.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tag is whatever setData last stored; while it is null or of any other type, the
        // click does nothing.
        Object tag = v.getTag();
        if (tag instanceof UserInfoData.DeliverToList) {
            Context context = getContext();
            UserInfoData.DeliverToList editData = (UserInfoData.DeliverToList) tag;
            Intent intent = new Intent(context, AddressActivity.class);
            // 添加要修改的数据
            intent.putExtra("address_edit", editData);
            context.startActivity(intent);
        }
    }

    /**
     * Clears every field first so a reused row never keeps the previous address; null data leaves
     * the row blank and does not replace the existing tag.
     */
    public void setData(UserInfoData.DeliverToList deliver) {
        // 界面显示初始化
        nameView.setText("");
        phoneView.setText("");
        addressView.setText("");
        defaultImage.setVisibility(GONE);

        if (deliver == null) {
            return;
        }
        nameView.setText(deliver.getName());
        phoneView.setText(deliver.getPhone());
        addressView.setText(deliver.getAddress());
        if (deliver.isDefault()) {
            defaultImage.setVisibility(VISIBLE);
        }
        // 保存数据
        setTag(deliver);
    }
}
