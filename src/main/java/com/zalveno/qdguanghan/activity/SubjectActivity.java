/*
 * Shows the content list for one menu. The menu id and a background image URL come from saved
 * state or from the launching intent, and Glide draws the background. GetContentList then requests
 * the items, with caching on, and reports back through the AppBaseHandler callbacks. A successful
 * result is wrapped as MetroListData tagged with the menu id, handed to SubjectLayout, and focused
 * shortly after. Instance state writes both values back under the same keys so a recreated
 * activity can read them again.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.qdguanghan.page.SubjectLayout;

/**
 * 内容列表页面
 */
public class SubjectActivity extends ActivityBase implements IAppBaseCallback {
    private SubjectLayout subjectLayout;

    private AppBaseHandler appHandler;

    private String menuId;
    private String menuBackground;

    /**
     * Must run after setContentView because it looks up views. A non-null bundle wins over the
     * intent, so onNewIntent passes null to force the intent path. Each call builds a new handler
     * and issues a fresh content request.
     */
    private void initFromBundle(Bundle bundle) {
        subjectLayout = (SubjectLayout) findViewById(R.id.subject_layout);
        ImageView bgView = (ImageView) findViewById(R.id.bg_view);
        if(bundle != null) {
            menuId = bundle.getString("com.zalveno.qdguanghan.activity.MENU.ID");
            menuBackground = bundle.getString("com.zalveno.qdguanghan.activity.MENU.BACKGROUND");
        } else {
            menuId = getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.ID");
            menuBackground = getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.BACKGROUND");
        }
        if(!TextUtils.isEmpty(menuBackground)) {
            try {
                Glide.with(this).load(menuBackground).into(bgView);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        // The handler is created before loadContent because the request executes against it and
        // routes results to this activity's callbacks.
        appHandler = new AppBaseHandler(this);

        loadContent(menuId);
    }

    /**
     * Only one request of at most 100 items is made, with no paging, and a cached copy may be used
     * instead of the network.
     */
    private void loadContent(String menuId) {
        GetContentList ctl = new GetContentList(this, Config.getInstance());
        ctl.setMenuId(menuId)
                .setUseCache(true)
                .setPageSize(100)
                .execute(appHandler);
    }

    @Override
    protected String getPageName() {
        return "SubjectActivity";
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_subject);
        initFromBundle(bundle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first intent and the new menu extras
        // would be ignored.
        setIntent(intent);
        initFromBundle((Bundle)null);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initFromBundle(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Routes through the two-argument overload so both keys are written in one place; the
        // persistable bundle is unused there, so null is passed.
        onSaveInstanceState(outState, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putString("com.zalveno.qdguanghan.activity.MENU.ID", menuId);
        outState.putString("com.zalveno.qdguanghan.activity.MENU.BACKGROUND", menuBackground);
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if(protocol instanceof GetContentList) {
            GetContentListData data = (GetContentListData) protocol.getData();
            // A null result or an empty contents list leaves the layout showing whatever it had
            // before.
            if(null != data && !data.getContents().isEmpty()) {
                MetroListData pageData = new MetroListData(data);
                // The menu attached to the page data carries only the id; no other menu fields are
                // filled in.
                GetMenuData.Menu menu = new GetMenuData.Menu();
                menu.setId(menuId);
                pageData.setMenu(menu);
                subjectLayout.setPageData(pageData);
                // Focus is requested 200 ms later rather than immediately, after the layout has
                // received the new data.
                subjectLayout.postDelayed(() -> subjectLayout.requestFocus(), 200);
            }
        }
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {

    }

    @Override
    public void onHttpFailed(IProtocol protocol) {

    }
}
