/*
 * Base for the menu-service response models. After the parent parse succeeds, it reads the status
 * code and message shared by every response of this service.
 */
package com.zalveno.appbase.prj.gochinatv.model;

import com.zalveno.appbase.prj.Model;

import org.json.JSONObject;

/**
 * <pre>
 *      {
 *   "message": "获取菜单成功",
 *   "menuList": [
 *   ],
 *   "roleId": 0,
 *   "status": 1000
 * }
 * </pre>
 */
public class ModelBase extends Model {
    private String message = "";
    private int status = -1;

    @Override
    public boolean parseJson(JSONObject json_data) {
        if (super.parseJson(json_data)) {
            message = json_data.optString("message");
            // A missing status becomes 0 through optInt, replacing the initial -1.
            status = json_data.optInt("status");
            return true;
        }
        return false;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
