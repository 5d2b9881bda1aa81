/*
 * Shows the receiver's delivery details from the user info held by NumberKeyboard and lets the
 * user confirm a purchase. setNumberKeyboard registers two callbacks on the keyboard: arriving
 * user info refreshes the text and hides the progress bar, and a successful report opens the
 * keyboard's info view. Pressing confirm hides this panel, calls the keyboard's showInfoView with
 * an empty string, then notifies confirmBuyClickListener. The click handler uses the keyboard
 * passed to setNumberKeyboard.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.R;

import java.util.List;

@Deprecated
public class NumberKeyboardInfoConfirmView extends RelativeLayout {

    private TextView statusText;
    private ProgressBar progressBar;
    private Button confirmButton;
    private NumberKeyboard numberKeyboard;
    private UserInfoData userInfo;
    /**
     * Starts empty and is overwritten by each address that is found. When no address list exists,
     * it is shown on its own, so it keeps the last name seen.
     */
    private String receiverName = "";
    private OnConfirmBuyClickListener confirmBuyClickListener;

    public NumberKeyboardInfoConfirmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NumberKeyboardInfoConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NumberKeyboardInfoConfirmView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_number_keyboard_info_confirm_view, this);
        statusText = findViewById(R.id.number_keyboard_confirm_text_tv);
        progressBar = findViewById(R.id.number_keyboard_confirm_text_progressBar);
        confirmButton = findViewById(R.id.number_keyboard_confirm_btn);
        confirmButton.setOnClickListener(view -> {
            hide();
            numberKeyboard.showInfoView("");
            if (confirmBuyClickListener != null) {
                confirmBuyClickListener.onConfirmBuyClick();
            }
        });
    }

    private void clearText() {
        statusText.setText("");
    }

    /**
     * Picks the first entry flagged as default, or else the first entry. Returns null for a null
     * or empty list. Callers must ensure userInfo is non-null.
     */
    private UserInfoData.DeliverToList findDefaultDeliverTo() {
        List<UserInfoData.DeliverToList> list = userInfo.getDeliverToList();
        if (list == null || list.isEmpty()) {
            return null;
        }
        UserInfoData.DeliverToList selectedDeliverToList = null;
        for (UserInfoData.DeliverToList deliverToList : list) {
            if (deliverToList.isDefault()) {
                selectedDeliverToList = deliverToList;
                break;
            }
        }
        if (selectedDeliverToList == null) {
            selectedDeliverToList = list.get(0);
        }
        return selectedDeliverToList;
    }

    public void hide() {
        clearText();
        setVisibility(GONE);
    }

    public void updateInfoText() {
        // Focus moves to the confirm button so remote or D-pad input lands on it.
        confirmButton.requestFocus();
        // Builds the lines province, name, city+district, detail, phone, skipping empty parts. No
        // newline follows the city, so city and district share a line. For example, P, N, C, D, A,
        // 1 gives "P\nN\nCD\nA\n1".
        StringBuilder builder = new StringBuilder();
        String provinceName;
        String cityName;
        String countyName;
        if (userInfo != null) {
            UserInfoData.DeliverToList deliverToList = findDefaultDeliverTo();
            if (deliverToList == null) {
                statusText.setText(receiverName);
                return;
            }
            receiverName = deliverToList.getName();
            provinceName = deliverToList.getProvince();
            if (!TextUtils.isEmpty(provinceName)) {
                builder.append(provinceName);
                builder.append('\n');
            }
            builder.append(receiverName);
            builder.append('\n');
            cityName = deliverToList.getCity();
            if (!TextUtils.isEmpty(cityName)) builder.append(cityName);
            countyName = deliverToList.getDistrict();
            if (!TextUtils.isEmpty(countyName)) {
                builder.append(countyName);
                builder.append('\n');
            }
            String addressName = deliverToList.getAddressDetail();
            if (!TextUtils.isEmpty(addressName)) {
                builder.append(addressName);
                builder.append('\n');
            }
            String phoneName = deliverToList.getPhone();
            if (!TextUtils.isEmpty(phoneName)) builder.append(phoneName);
        } else {
            builder.append(receiverName);
        }
        statusText.setText(builder.toString());
    }

    public void setNumberKeyboard(NumberKeyboard numberKeyboard) {
        this.numberKeyboard = numberKeyboard;
        // The status argument is ignored; any arrival replaces userInfo and redraws the text.
        this.numberKeyboard.setOnUserInfoListener((status, info) -> {
            userInfo = info;
            updateInfoText();
            progressBar.setVisibility(GONE);
        });
        this.numberKeyboard.setOnReportMobileAndContentListener((ret, mob, props) -> {
            if (ret) {
                // On success, the props string returned with the report is what the keyboard's
                // info view shows.
                this.numberKeyboard.showInfoView(props);
            } else {
                Log.d("NumberKeyboardInfoConfirmView", "post user info failed");
            }
        });
    }

    public void setOnConfirmBuyClickListener(OnConfirmBuyClickListener listener) {
        this.confirmBuyClickListener = listener;
    }

    public interface OnConfirmBuyClickListener {
        void onConfirmBuyClick();
    }
}
