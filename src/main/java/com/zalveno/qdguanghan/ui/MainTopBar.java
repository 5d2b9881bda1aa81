/*
 * Top bar with a search entry, a logo and a network-status icon. init inflates the layout,
 * registers as an activity observer when the context is an ActivityBase, dims the button group,
 * sets the network icon, loads the logo from cached ad data and registers a connectivity receiver.
 * The receiver refreshes the icon on each connectivity broadcast and is unregistered when the
 * activity reports destruction; with any other context, nothing here unregisters it. Clicks on the
 * logo and the search area start AboutActivity and SearchActivity.
 */
package com.zalveno.qdguanghan.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.AboutActivity;
import com.zalveno.qdguanghan.activity.ActivityBase;
import com.zalveno.qdguanghan.activity.SearchActivity;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.widget.FocusRelativeLayout;

import net.wellenia.superutils.NetUtils;

public class MainTopBar  extends FocusRelativeLayout implements View.OnClickListener ,IActivityObserver{

    /**
     * Null means not registered; register and unregister both check it, so neither runs twice in a
     * row.
     */
    private BroadcastReceiver     networkReceiver  = null;

    private ImageView netStatusImage;
    private LinearLayout buttonGroup;


    public MainTopBar(Context context) {
        super(context);
        init(context);
    }

    public MainTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }



    private void updateButtonAlpha(){
        for (int i=0;i<buttonGroup.getChildCount();i++){
            // Each child of the button group is set to half opacity, once, from init.
            buttonGroup.getChildAt(i).setAlpha(0.5f);
        }
    }


    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.activity_main_top_bar,this);
        // The bar itself takes no focus; the search layout is made focusable instead.
        setFocusable(false);
        if (context instanceof ActivityBase) {
            ((ActivityBase) context).addActivityObserver(this);
        }
        setGravity(Gravity.CENTER_VERTICAL);

        setFocusHighlightDrawable(0);
        setKeepFocus(false);


        //search
        LinearLayout linearLayout = findViewById(R.id.search_layout);
        linearLayout.setFocusable(true);
        linearLayout.setOnClickListener(this);
        findViewById(R.id.logo_img).setOnClickListener(this);


        buttonGroup = findViewById(R.id.button_group);


        netStatusImage = findViewById(R.id.net_status_img);

        updateButtonAlpha();
        updateNetworkStatus();
        loadLogo();
        registerNetworkReceiver();
    }



    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateNetworkStatus();
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            // Listens for the connectivity-change broadcast by its action string.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getContext().registerReceiver(networkReceiver, intentFilter);
        }
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    // 网络类型 0: 无线, 1: 有线
    private void updateNetworkStatus() {
        // Any value other than the two listed above shows the disconnected icon.
        if(NetUtils.getConnectionType()==0){
            netStatusImage.setImageResource(R.drawable.newui_wifi_connected);
        }else if(NetUtils.getConnectionType()==1){
            netStatusImage.setImageResource(R.drawable.newui_local_connected);
        }else{
            netStatusImage.setImageResource(R.drawable.newui_wifi_disconnect);
        }
    }


    private void loadLogo(){
        ImageView logo = findViewById(R.id.logo_img);
        // Ad data is looked up by class name; if it is not cached yet, the logo from the layout
        // stays.
        GetADsData getADsData = (GetADsData) DataManager.getInstance().getData(GetADsData.class.getName());
        if(getADsData == null){
            return;
        }
        // A missing entry at this position, or an empty picture URL, keeps the default logo.
        GetADsData.Content content = getADsData.getContentByPosition("60");
        if(content!=null){
            String url = content.getPicUrl();
            if(TextUtils.isEmpty(url)){
                return;
            }
            try {
                GlideApp.with(getContext()).load(url).into(logo);
            } catch (Exception e) {
                // Exceptions thrown while starting the Glide load are printed and the default logo
                // stays.
                e.printStackTrace();
            }
        }
    }




    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only destruction does work here; the other lifecycle callbacks are empty.
        unregisterNetworkReceiver();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Stays null for any other view id, so no activity starts.
        Intent inten = null;
        switch (id){
            case R.id.logo_img:
                inten = new Intent(getContext(), AboutActivity.class);
                break;
            case R.id.search_layout:
                inten = new Intent(getContext(), SearchActivity.class);
                break;
        }

        if(inten!=null){
            getContext().startActivity(inten);
        }
    }
}
