/*
 * Builds a login request from an app id, secret and device details and sends it as JSON through
 * one shared client worker. The two overrides only defer to the base writer. login sends through
 * the static worker, so that field has to be assigned before login is called.
 */
package io.ixdenor.pc.cashdesk.core.socket;

import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketConfig;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.core.MixunWriteJson;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.data.ServerLoginData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

public class ClientMessageWriter4Internet
  extends MixunWriteJson<MixunClientWorker>
{
  /**
   * Shared connection for every static send. It is not assigned in this class, so writeJsonData
   * fails if login runs while it is null.
   */
  public static MixunClientWorker worker;
  
  @Override
  public void doWithData(MixunClientWorker worker, byte[] data, MixunSocketConfig config)
  {
    super.doWithData(worker, data, config);
  }
  
  @Override
  public void doWithString(MixunClientWorker worker, String data, MixunSocketConfig config)
  {
    super.doWithString(worker, data, config);
  }
  
  public static void login(String username, String password)
  {
    // An empty username or password sends nothing and returns silently.
    if ((username.isEmpty()) || (password.isEmpty())) {
      return;
    }
    String deviceUUID = CateAppManager.getInstance().getRestaurantWorker().getDeviceUuid();
    ServerLoginData loginData = new ServerLoginData();
    // With no versionName key the version becomes "pc_v3(3.0.0)". The app type falls back to
    // "pc_server_v3".
    loginData.setAppId(username).setAppSecret(password).setVersionName(String.format("pc_v3(%s)", CateXmlConfig.getAppConfig().getString("versionName", "3.0.0"))).setAppType(CateXmlConfig.getLaunConfig().getString("appType", "pc_server_v3")).setDeviceUuid(deviceUUID);
    MixunSocketData<ServerLoginData> socketData = new MixunSocketData();
    socketData.setAction(ClientMessageReader4Internet.ACTION_MESSAGE_LOGIN);
    socketData.setData(loginData);
    writeJsonData(socketData);
  }
  
  private static void writeJsonData(MixunSocketData<?> data)
  {
    worker.writeJsonData(data);
  }
}
