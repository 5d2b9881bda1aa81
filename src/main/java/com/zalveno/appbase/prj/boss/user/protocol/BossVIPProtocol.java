/*
 * Builds the bossVip request and keeps its parsed result. The chained setters store tvid and
 * userkey, and getFormParams adds them to the method parameter supplied by the base class.
 * parseJson fills the single BossVIPData that getModel returns.
 */
package com.zalveno.appbase.prj.boss.user.protocol;

import android.content.Context;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.user.model.BossVIPData;

import java.util.Map;

import org.json.JSONObject;

/**
 * <pre>
 * 通过boss判断用户是否会员
 * 参数:
 * userkey：用户统一登录平台的账号
 * tvid：用户机顶盒标识
 * </pre>
 */
public class BossVIPProtocol extends ProtocolBase
{
    private String tvid;
    private String userkey;
    /**
     * One instance serves every response this protocol handles, so getModel reflects the most
     * recent parse.
     */
    private BossVIPData dataModel = new BossVIPData();

    public BossVIPProtocol(Context context)
    {
        super(context);
    }

    public BossVIPProtocol setTvId(String tvid)
    {
        this.tvid = tvid;
        return this;
    }

    public BossVIPProtocol setUserKey(String userkey)
    {
        this.userkey = userkey;
        return this;
    }

    @Override
    public Map<String, String> getFormParams()
    {
        Map<String, String> params = super.getFormParams();
        // If a setter was never called, the key is still added with a null value, which HashMap
        // accepts.
        params.put("tvid", tvid);
        params.put("userkey", userkey);
        return params;
    }

    @Override
    protected String getMethodName()
    {
        return "bossVip";
    }

    @Override
    public void parseJson(JSONObject json)
    {
        dataModel.parseJson(json);
    }

    @Override
    public IModel getModel()
    {
        return dataModel;
    }
}
