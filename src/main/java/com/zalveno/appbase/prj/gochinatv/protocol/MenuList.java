/*
 * Requests the menu list for one role. The role id set through setRoleId is sent as a form field
 * in a POST to the menuList path under the configured base URL, and the response is parsed into a
 * single MenuListData instance.
 */
package com.zalveno.appbase.prj.gochinatv.protocol;

import android.content.Context;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.prj.gochinatv.model.MenuListData;

import java.util.Map;

/**
 * 按用户角色获取菜单列表，结果解析为 MenuListData
 */
public class MenuList extends ProtocolBase {


    private MenuListData menuData = new MenuListData();

    /**
     * Stays 0 when setRoleId is never called, and that 0 is then sent as the roleId.
     */
    private int roleId;

    public MenuList(Context context, IProtocolConfig config) {
        super(context, config);
    }

    public MenuList setRoleId(int roleId) {
        this.roleId = roleId;
        return this;
    }

    @Override
    public String getApiUrl() {
        // The path is appended directly to the configured base URL. A base URL ending in a slash
        // would give a doubled slash.
        return getConfig().getBaseUrl() + "/menu/menuList";
    }

    @Override
    public Map<String, String> getFormParams() {
        Map<String, String> params = super.getFormParams();
        params.put("roleId", String.valueOf(roleId));
        return params;
    }

    @Override
    public IModel getModel() {
        return menuData;
    }

    @Override
    public Parser.ParserClient.HttpMethod getHttpMethod() {
        return Parser.ParserClient.HttpMethod.POST;
    }

}
