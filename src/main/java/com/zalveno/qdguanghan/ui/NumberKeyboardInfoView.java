/*
 * Shows the message that follows a successful phone submission, with a button whose click action
 * the caller supplies. showSuccessInfo prefers the ad text at position "62" from the DataManager
 * cache. Otherwise it formats the phone number, plus the hotline when one is given, from string
 * resources. Filling the text does not change visibility; show() does that separately.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.DataManager;

public class NumberKeyboardInfoView extends LinearLayout {

    private TextView infoText;
    private Button knowButton;

    public NumberKeyboardInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NumberKeyboardInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NumberKeyboardInfoView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_number_keyboard_info_view, this, true);
        infoText = (TextView) findViewById(R.id.number_keyboard_info_view_tv);
        knowButton = (Button) findViewById(R.id.number_keyboard_info_view_know_btn);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void showSuccessInfo(String phoneNumber, String serviceHotLine) {
        boolean display = false;
        String bannerText = "";
        DataManager dataManager = DataManager.getInstance();
        // The cache is keyed by the class name, and the result is cast back to GetADsData.
        GetADsData getADsData = (GetADsData) dataManager.getData(GetADsData.class.getName());
        if (getADsData != null) {
            GetADsData.Content content = getADsData.getContentByPosition("62");
            if (content != null && !TextUtils.isEmpty(content.getText())) {
                bannerText = content.getText();
            }
        }
        if (!TextUtils.isEmpty(bannerText)) {
            display = true;
        }
        // Without banner text, an empty phone number leaves infoText unchanged. With both phone
        // number and hotline present, the hotline version is used.
        if (!display) {
            if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(serviceHotLine)) {
                infoText.setText(getResources().getString(R.string.number_keyboard_success_info_with_hot_line, phoneNumber, serviceHotLine));
            } else if (!TextUtils.isEmpty(phoneNumber)) {
                infoText.setText(getResources().getString(R.string.number_keyboard_success_info_without_hot_line, phoneNumber));
            }
        } else {
            infoText.setText(bannerText);
        }
    }

    public void setKnowButtonClickListener(View.OnClickListener listener) {
        knowButton.setOnClickListener(listener);
    }
}
