/*
 * Builds a request for "/p" with message type 1104023 whose body holds the config's tvId and
 * siteId plus a caller-set topNum, and parses the reply into MarketingPlanData. topNum is the only
 * value set on the object, through the chained setTopNum.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.MarketingPlanData;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPartMarketingPlan extends ProtocolBase {
    /**
     * topNum defaults to 0.
     */
    private int topNum;
    private MarketingPlanData planData = new MarketingPlanData();

    public GetPartMarketingPlan(Context context, IUpmProtocolConfig config) {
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
        return "1104023";
    }

    /**
     * 填充请求消息体
     *
     * @param body 消息体对应的json对象
     */
    @Override
    protected void fillParams(JSONObject body) {
        try {
            body.put("tvId", config.getTvId());
            body.put("siteId", config.getSiteId());
            // topNum is sent as given with no range check, e.g. setTopNum(5) puts 5, and a
            // negative number goes out unchanged.
            body.put("topNum", topNum);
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

    public GetPartMarketingPlan setTopNum(int topNum) {
        this.topNum = topNum;
        return this;
    }
}
