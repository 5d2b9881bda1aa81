/*
 * Order confirmation panel that inflates its own layout and fills it in two ways.
 * setupWithDetailData writes the title, price and stored login phone, and a user-info callback
 * registered on LoginAndOrderInfoLayout writes the delivery address. setupWithDetailData decides
 * whether confirm is shown, and showOrderContent reads that to choose the focused button, so setup
 * must run first. Button clicks are forwarded to close and confirm listeners, which may be set at
 * any time.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.qdguanghan.R;
import com.zalveno.utils.LoginInfoUtil;

import java.util.Locale;

/**
 * Order confirmation of the phone order: product title, price and the signed-in number, with a
 * confirm and a close button. With no content it shows the data-error hint and only the close
 * button.
 */
public class OrderInfoView extends FrameLayout {
    private TextView titleView;
    private TextView priceView;
    private TextView phoneView;
    private TextView addressView;
    private Button confirmButton;
    private Button closeButton;
    private GetSaleDetailData.Content content;
    private LoginAndOrderInfoLayout loginAndOrderInfoLayout;
    private LoginAndOrderInfoLayout.OnCloseListener closeListener;
    private LoginAndOrderInfoLayout.OnConfirmBuyClickListener confirmBuyClickListener;

    public OrderInfoView(Context context) {
        super(context);
        init(context);
    }

    public OrderInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_order_info, this, true);
        titleView = (TextView) findViewById(R.id.order_info_title);
        priceView = (TextView) findViewById(R.id.order_info_price);
        phoneView = (TextView) findViewById(R.id.order_info_phone);
        addressView = (TextView) findViewById(R.id.order_info_address);
        confirmButton = (Button) findViewById(R.id.order_info_confirm);
        closeButton = (Button) findViewById(R.id.order_info_close);
        // Listeners are read at click time, so they may be set after init; a click with no
        // listener set does nothing.
        confirmButton.setOnClickListener(v -> {
            if (confirmBuyClickListener != null) {
                confirmBuyClickListener.onConfirmBuyClick();
            }
        });
        closeButton.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClose();
            }
        });
    }

    public void setLoginAndOrderInfoView(LoginAndOrderInfoLayout layout) {
        this.loginAndOrderInfoLayout = layout;
        // The signed-in user's default delivery address (else the first one) goes under the phone.
        layout.setOnUserInfoListener((success, info) -> {
            UserInfoData.DeliverToList address = null;
            if (success && info != null) {
                // The first entry is taken, then replaced by each entry marked default: with [A, B
                // default, C] the result is B, with no default it is A, and with several defaults
                // the last one wins.
                for (UserInfoData.DeliverToList a : info.getDeliverToList()) {
                    if (address == null || a.isDefault()) {
                        address = a;
                    }
                }
            }
            // On failure, a null info or an empty list, the address line is cleared, so an address
            // from an earlier callback does not remain.
            addressView.setText(address == null ? "" : address.getName() + " " + address.getAddress());
        });
    }

    public void setupWithDetailData(GetSaleDetailData.Content content) {
        this.content = content;
        // The phone is written even for null content, from the login info stored for this context.
        phoneView.setText(LoginInfoUtil.getLoginPhoneNumber(getContext()));
        if (content == null) {
            titleView.setText(R.string.data_error_tips);
            priceView.setText("");
            // GONE rather than INVISIBLE, so showOrderContent sees confirm as hidden and focuses
            // close instead.
            confirmButton.setVisibility(View.GONE);
            return;
        }
        titleView.setText(content.getTitle());
        // Locale.US keeps a dot as the decimal separator: a price of 12.5 shows as ¥12.50.
        priceView.setText(String.format(Locale.US, "\u00a5%.2f", content.getPrice()));
        // Visibility is restored because the view may have been set up with null content before.
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the panel and puts the focus on confirm (on close when there is nothing to buy).
     */
    public void showOrderContent() {
        setVisibility(View.VISIBLE);
        if (confirmButton.getVisibility() == View.VISIBLE) {
            confirmButton.requestFocus();
        } else {
            closeButton.requestFocus();
        }
    }

    public GetSaleDetailData.Content getContent() {
        return content;
    }

    public void setOnCloseListenerListener(LoginAndOrderInfoLayout.OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void setOnConfirmBuyClickListener(LoginAndOrderInfoLayout.OnConfirmBuyClickListener listener) {
        this.confirmBuyClickListener = listener;
    }
}
