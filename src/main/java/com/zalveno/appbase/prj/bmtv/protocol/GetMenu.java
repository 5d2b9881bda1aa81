/*
 * Queries a menu and the kind of content wanted under it. setMenuId and setContents fill the two
 * filters, buildParams sends them as menuid and contents, and the reply lands in the GetMenuData
 * made in the constructor.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;

import java.util.Map;

/**
 * 功能：查询栏目
 * 
 */
public class GetMenu extends ProtocolBase {
    private GetMenuData menuData;
    /**
     * 栏目ID
     */
    private String menuId;
    /**
     * 获取的内容类型
     */
    private String contents;

    public GetMenu(final Context context, IProtocolConfig config) {
        super(context, config);
        // Both filters start as null, so a request sent without calling the setters puts null
        // values under both keys.
        this.menuId = null;
        this.contents = null;
        this.menuData = new GetMenuData();
    }

    @Override
    protected String getProtocolName() {
        return "GetMenu";
    }

    public GetMenuData getMenuData() {
        return this.menuData;
    }

    @Override
    protected void buildParams(Map<String, String> params) {
        params.put("menuid", this.menuId);
        params.put("contents", this.contents);
    }

    @Override
    public IModel getModel() {
        return getMenuData();
    }

    public GetMenu setMenuId(String menuId) {
        this.menuId = menuId;
        return this;
    }

    public GetMenu setContents(String contents) {
        this.contents = contents;
        return this;
    }
}
