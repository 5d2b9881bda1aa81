/*
 * Builds a request for "/p" with message type 1104022 whose body contains only the config's tvId
 * and siteId, and parses the reply into MarketingPlanData. It has no setters and no injection
 * interfaces, so an instance is ready to use right after construction.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.MarketingPlanData;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAllMarketingPlan extends ProtocolBase {
    private MarketingPlanData planData = new MarketingPlanData();

    public GetAllMarketingPlan(Context context, IUpmProtocolConfig config) {
        super(context, config);
    }

    /**
     * 指定服务器地址
     *
     * @return 服务器地址
     */
    @Override
    public String getApiUrl() {
        return config.getServerUrl() + "/p";
    }

    /**
     * 返回消息类型
     *
     * @return 消息类型
     */
    @Override
    protected String getMsgType() {
        return "1104022";
    }

    /**
     * 填充请求消息体
     *
     * @param body 消息体对应的json对象
     */
    @Override
    protected void fillParams(JSONObject body) {
        try {
            // Both values are read from the config when the body is filled; a null from either
            // getter drops that key.
            body.put("tvId", config.getTvId());
            body.put("siteId", config.getSiteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 各协议相关的数据模型对象
     */
    @Override
    public IModel getModel() {
        return this.planData;
    }
}
