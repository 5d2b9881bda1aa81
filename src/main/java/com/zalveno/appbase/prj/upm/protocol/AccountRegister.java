/*
 * Gathers registration credentials through chained setters and writes them, with the config's tvId
 * and siteId, into a JSON body sent to "/um" under message type 1102015. The device id arrives
 * either through setDeviceId or through withDeviceId from the IRequreDeviceId interface. The reply
 * is parsed into one AccountRegisterData instance held for the object's lifetime.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.AccountRegisterData;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegister extends ProtocolBase implements IRequreDeviceId {
  private String account;
  private int accountType;
  private String passwd;
  private String deviceId;
  private String mac;
  private AccountRegisterData registerData = new AccountRegisterData();

  public AccountRegister(Context context, IUpmProtocolConfig config) {
    super(context, config);
  }

  /**
   * 指定服务器地址
   *
   * @return 服务器地址
   */
  @Override
  public String getApiUrl() {
    return config.getServerUrl() + "/um";
  }

  /**
   * 返回消息类型
   *
   * @return 消息类型
   */
  @Override
  protected String getMsgType() {
    return "1102015";
  }

  /**
   * 填充请求消息体
   *
   * @param body 消息体对应的json对象
   */
  @Override
  protected void fillParams(JSONObject body) {
    // Unset string fields are null and JSONObject.put drops their keys, while accountType is an
    // int and always appears, as 0 if never set.
    try {
      body.put("account", account);
      body.put("accountType", accountType);
      body.put("passwd", passwd);
      body.put("deviceId", deviceId);
      body.put("tvId", config.getTvId());
      body.put("mac", mac);
      body.put("siteId", config.getSiteId());
    } catch (JSONException e) {
      // A JSONException is only printed; keys put before it stay in the body and the caller sees
      // no error.
      e.printStackTrace();
    }
  }

  /**
   * @return 各协议相关的数据模型对象
   */
  @Override
  public IModel getModel() {
    return this.registerData;
  }

  public AccountRegister setDeviceId(String deviceId) {
    this.deviceId = deviceId;
    return this;
  }

  /**
   * Forwards to setDeviceId and returns this same instance typed as IProtocol, for callers that
   * only see IRequreDeviceId.
   */
  @Override
  public IProtocol withDeviceId(String deviceId) {
    return setDeviceId(deviceId);
  }

  public AccountRegister setAccount(String account) {
    this.account = account;
    return this;
  }

  public AccountRegister setAccountType(int accountType) {
    this.accountType = accountType;
    return this;
  }

  public AccountRegister setPasswd(String passwd) {
    this.passwd = passwd;
    return this;
  }

  public AccountRegister setMac(String mac) {
    this.mac = mac;
    return this;
  }
}
