/*
 * Collects a delivery address on a TV screen that has three tabs: a typed form, a QR code and a
 * customer-service phone number. The form checks its fields, splits the chosen region on spaces
 * and submits the address through AddDeliverToList. The QR tab asks GetAddressQrCode for a path
 * and token and draws them as a QR image. It requests again only after five minutes, or after a
 * failure resets the timestamp. Both requests run on the shared handler, and their results come
 * back through the three IAppBaseCallback methods. When an "address_edit" extra is present, the
 * form is prefilled with that address. Otherwise LocationActivity supplies the region.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetAddressQrCodeData;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.prj.bmtv.protocol.AddDeliverToList;
import com.zalveno.appbase.prj.bmtv.protocol.GetAddressQrCode;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.tools.QrCodeTools;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.utils.LoginInfoUtil;
import com.zalveno.utils.TongJi;

import java.util.List;

/**
 * 添加/编辑收货地址
 */
public class AddressActivity extends ActivityBase implements
        IAppBaseCallback{

    /**
     * Ties the LocationActivity result back to onActivityResult; any other request code is ignored
     * there.
     */
    private static final int REQUEST_CODE_ADD_LOCATION = 1000;

    // Models
    private GetAddressQrCodeData qrCodeData;

    // Protocols
    private GetAddressQrCode qrCodeProtocol;
    private AddDeliverToList addDeliverProtocol;

    /**
     * Created in onCreate with this activity as the callback, so results of both protocols come
     * back to onProtocolSucceed, onProtocolFailed or onHttpFailed.
     */
    private AppBaseHandler handler;
    private String loginPhone;
    /**
     * Flipped by the checkbox row, overwritten when an address is prefilled, and sent with the
     * address on save.
     */
    private boolean isDefaultAddress = false;

    private EditText nameInput, phoneInput, addressDetailInput;
    private TextView addressText, servicePhoneText;
    private View addressLayout;
    private View addressCheckbox;
    private ProgressBar progressBar;
    private ImageView qrCodeImage;

    /**
     * Starts as the form tab, so the first focus on that tab does not swap content; content
     * changes only when focus moves to a different tab.
     */
    private int focusedTabId = R.id.remoteAdd;
    /**
     * Milliseconds of the last QR request. Zero means no valid code, so the next visit to the QR
     * tab always fetches one.
     */
    private long lastQrRequestTime;

    @Override
    protected String getPageName() {
        return "AddressActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        lastQrRequestTime = 0;
        handler = new AppBaseHandler(this);
        loginPhone = LoginInfoUtil.getLoginPhoneNumber(this);
        // Must run before fillEditAddress, which writes into the views looked up here.
        initViews();
        fillEditAddress();
        TongJi.onEvent(this, "openPersonCenter");
    }

    private void initViews() {
        addressLayout = findViewById(R.id.addressLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        qrCodeImage = (ImageView) findViewById(R.id.qrCodeImageView);
        servicePhoneText = (TextView)findViewById(R.id.servicePhoneText);
        initAddressFields();
        initSaveButton();
        initCheckbox();
        initTabLayout();
        loadServicePhone();
    }

    private void initTabLayout() {
        FocusLinearLayout tabLayout = (FocusLinearLayout) findViewById(R.id.tabLayout);
        tabLayout.setFocusHighlightDrawable(R.drawable.tab_focus_line);
        tabLayout.setKeepFocus(true);

        // 切换tab动画
        tabLayout.setFocusMovingDuration(200);
        // Fires for every child focus change; hasFocus plus the id check limits content swaps to
        // real tab changes.
        tabLayout.setOnChildViewSelectedListener(
                (view, hasFocus) -> {
                    int id = view.getId();
                    if (hasFocus && focusedTabId != id) {
                        focusedTabId = id;
                        showTabContent(id);
                    }
        });
        tabLayout.requestFocus();
        tabLayout.setSelectedViewIndex(0);

        // 初始化二维码参数
        qrCodeProtocol = new GetAddressQrCode(this, Config.getInstance());
        // 5 * 60 * 1000 = 300000 ms, the same window showTabContent uses to decide whether to
        // request a new code.
        qrCodeProtocol.setExpireTime(5 * 60 * 1000);    //有效期5min
        qrCodeProtocol.setUserPhone(loginPhone);
    }

    private void initAddressFields() {
        nameInput = (EditText) findViewById(R.id.customerName);
        phoneInput = (EditText) findViewById(R.id.customerPhone);
        addressText = (TextView) findViewById(R.id.customerAddress);
        addressDetailInput = (EditText) findViewById(R.id.customerAddressDetail);
        // The region cannot be typed; clicking the text opens the picker, and the picked value
        // comes back through onActivityResult.
        addressText.setOnClickListener(view -> openLocationPicker());
    }

    private void initSaveButton() {
        Button view = (Button) findViewById(R.id.saveButton);
        view.setOnClickListener(view1 -> saveAddress());

        // 初始化添加地址协议参数
        addDeliverProtocol = new AddDeliverToList(this, Config.getInstance());
        addDeliverProtocol.setUserPhone(loginPhone);
    }

    private void initCheckbox() {
        View layout = findViewById(R.id.checkboxLayout);
        addressCheckbox = findViewById(R.id.addressCheckbox);
        // Each click inverts the flag and mirrors it onto the checkbox's selected state, so the
        // two never diverge.
        layout.setOnClickListener(view -> {
            isDefaultAddress = !isDefaultAddress;
            addressCheckbox.setSelected(isDefaultAddress);
        });
    }

    /**
     * Checks name, phone, region and detail in that order. It stops at the first empty field with
     * its own toast and sends nothing.
     */
    private void saveAddress() {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.customer_name_tips);
            return;
        }

        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.customer_phone_tips);
            return;
        }

        String location = addressText.getText().toString();
        if (TextUtils.isEmpty(location)) {
            showToast(R.string.customer_address_tips);
            return;
        }

        String addressDetail = addressDetailInput.getText().toString();
        if (TextUtils.isEmpty(addressDetail)) {
            showToast(R.string.customer_address_detail_tips);
            return;
        }

        // 所在地区
        String[] splits = location.split(" ");// 中间是空格

        // 协议参数对象
        UserInfoData.DeliverToList deliver = new UserInfoData.DeliverToList();
        deliver.setName(name);
        deliver.setPhone(phone);
        // The region text holds space-separated parts. Three parts fill province, city and
        // district; two parts leave district unset; one part sets only province.
        deliver.setProvince(splits[0]);
        if (splits.length > 1) {
            deliver.setCity(splits[1]);
        }
        if (splits.length > 2) {
            deliver.setDistrict(splits[2]);
        }
        deliver.setAddressDetail(addressDetail);
        // The current checkbox state is sent as the default flag.
        deliver.setDefault(isDefaultAddress);

        // 填入参数并提交
        addDeliverProtocol.setDeliverToList(deliver).execute(handler);
    }

    private void openLocationPicker() {
        Intent intent = new Intent(this, LocationActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADD_LOCATION);
    }

    /**
     * Hides all three panels before showing one, so exactly one is visible per tab.
     */
    private void show(View view) {
        addressLayout.setVisibility(View.INVISIBLE);
        qrCodeImage.setVisibility(View.INVISIBLE);
        servicePhoneText.setVisibility(View.INVISIBLE);
        view.setVisibility(View.VISIBLE);
    }

    private void showTabContent(int id) {
        switch (id) {
            case R.id.remoteAdd: {
                show(addressLayout);
                break;
            }

            case R.id.phoneAdd: {
                show(qrCodeImage);
                // Example: returning to the tab two minutes after a request keeps the shown code;
                // after more than 300000 ms, or when the stamp is 0, a new code is fetched.
                if(System.currentTimeMillis() - lastQrRequestTime > 5 * 60 * 1000){
                    // Clears the expired image so it is not shown while the new request is
                    // pending.
                    qrCodeImage.setImageBitmap(null);
                    // Stamped at request time; a failed request clears it so the next visit
                    // retries.
                    lastQrRequestTime = System.currentTimeMillis();
                    // 获取二维码
                    qrCodeProtocol.execute(handler);
                    // Hidden again by showQrCode or by either failure callback.
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            }

            case R.id.callAdd: {
                show(servicePhoneText);
                break;
            }

            // An unknown id hides every panel.
            default:
                addressLayout.setVisibility(View.INVISIBLE);
                qrCodeImage.setVisibility(View.INVISIBLE);
                servicePhoneText.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Reads qrCodeData, so it may only run after a successful GetAddressQrCode. The server URL
     * with "action.do" removed serves as the base, and the path, token and signature are appended
     * as query values.
     */
    private String buildQrCodeUrl() {
        String serverUrl = Config.getInstance().getServerUrl();
        String host = serverUrl.replace("action.do", "");
        String path = qrCodeData.getPath();
        String token = qrCodeData.getToken();
        // The signature key is Base64 encoded without line breaks and then escaped for use as a
        // URL query value.
        String sign = Uri.encode(Base64.encodeToString(TVRegistrationData.getSignatureKey().getBytes(), Base64.NO_WRAP));
        return host + path + "?token=" + token + "&signature=" + sign;
    }

    private void showQrCode() {
        progressBar.setVisibility(View.GONE);
        // 生成二维码
        String url = buildQrCodeUrl();
        // Renders the URL as a 300 x 300 pixel bitmap.
        Bitmap qrCodeBitmap = QrCodeTools.createQrCode(url, 300, 300);
        qrCodeImage.setImageBitmap(qrCodeBitmap);
    }

    private void loadServicePhone(){
        // 从广告列表中获取客服电话
        GetADsData adsData = (GetADsData) DataManager.getInstance().get(GetADsData.class.getName());
        if(null != adsData){
            List<GetADsData.Content> contents = adsData.getContents();
            // 客服电话
            for(GetADsData.Content c : contents){
                // The first content whose label equals "58" supplies the text; later matches are
                // skipped.
                if("58".equals(c.getLabel())){
                    servicePhoneText.setText(c.getText());
                    break;
                }
            }
        }
    }

    private void fillEditAddress() {
        // Without this extra the form stays empty for a new address.
        UserInfoData.DeliverToList deliver = (UserInfoData.DeliverToList) getIntent().getSerializableExtra("address_edit");
        if (deliver != null) {
            nameInput.setText(deliver.getName());
            phoneInput.setText(deliver.getPhone());

            String provice = deliver.getProvince();
            String city = deliver.getCity();
            String area = deliver.getDistrict();
            // Joins the non-empty parts with single spaces, the same format saveAddress splits and
            // onActivityResult builds.
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(provice)) {
                builder.append(provice);
            }

            if (!TextUtils.isEmpty(city)) {
                builder.append(' ');
                builder.append(city);
            }

            if (!TextUtils.isEmpty(area)) {
                builder.append(' ');
                builder.append(area);
            }
            // 地区选择
            addressText.setText(builder.toString());
            // 详细地址
            addressDetailInput.setText(deliver.getAddressDetail());
            // 是否设为默认
            isDefaultAddress = deliver.isDefault();
            // Keeps the checkbox in step with the flag taken from the edited address.
            addressCheckbox.setSelected(isDefaultAddress);
        }
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof AddDeliverToList) {
            ModelBase data = (ModelBase) protocol.getData();
            // A completed request can still carry a server error; only error code 0 counts as
            // success.
            int res = data.getErrorCode() == 0 ? R.string.add_address_tips_success
                    : R.string.add_address_tips_failed;
            showToast(res);
        } else if (protocol instanceof GetAddressQrCode){
            // Stored before showQrCode, because buildQrCodeUrl reads it.
            qrCodeData = (GetAddressQrCodeData) protocol.getData();
            showQrCode();
        }
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        if (protocol instanceof  AddDeliverToList) {
            showToast(R.string.add_address_tips_failed);
        } else if (protocol instanceof GetAddressQrCode){
            progressBar.setVisibility(View.GONE);
            // Resetting the stamp lets the next visit to the QR tab request again instead of
            // waiting five minutes.
            lastQrRequestTime = 0;
            showToast(R.string.get_address_qrcode_failed);
        }
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        // Covers both protocols; a QR network error hides the progress bar and allows a retry.
        if (protocol instanceof GetAddressQrCode) {
            progressBar.setVisibility(View.GONE);
            lastQrRequestTime = 0;
        }
        // Shown for both protocols; only the QR request needs its UI state reset.
        showToast(R.string.network_error_tips);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current region text unchanged.
        if (requestCode == REQUEST_CODE_ADD_LOCATION
                && resultCode == RESULT_OK) {
            String provice = data.getStringExtra("province");
            String city = data.getStringExtra("city");
            String area = data.getStringExtra("district");
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(provice)) {
                builder.append(provice);
            }

            if (!TextUtils.isEmpty(city)) {
                builder.append(' ');
                builder.append(city);
            }

            if (!TextUtils.isEmpty(area)) {
                builder.append(' ');
                builder.append(area);
            }

            addressText.setText(builder.toString());
        }
    }

}
