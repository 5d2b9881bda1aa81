/*
 * Base for these response models; parseJson reads the common "code" and "description" fields.
 * Subclasses that call it first read their own keys only when it returns true, so a false from
 * Model stops the whole chain.
 */
package com.zalveno.appbase.prj.upm.model;

import com.zalveno.appbase.prj.Model;

import org.json.JSONObject;

/**
 * "虚拟公众用户服务接口"相关接口的数据对象基类<br>
 * 对应请求的响应Data格式如下
 * <p><pre class="prettyprint" style="background-color:#FFFFDD;">{"code":1001,"description":"根据ClientMac未查询到SN码"}</pre></p>
 */
public class ModelBase extends Model {
    
    public interface Fields extends Model.Fields {}

    /**
     * Stays -1 when the response has no "code", so -1 means no status was given.
     */
    private int code = -1;                                                          // 状态码
    private String description = "";                                                // 错误描述

    @Override
    public boolean parseJson(JSONObject js) {
        if (super.parseJson(js)) {
            this.code = js.optInt("code", -1);
            // Absent key gives an empty string rather than null.
            this.description = js.optString("description");
            return true;
        }
        return false;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

}
