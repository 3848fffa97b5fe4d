/*
 * Answers login requests from clients connected to the server and writes each result back on the
 * requesting worker. Staff logins check these conditions in order: a duty period or work record is
 * open, the account exists, the password or card matches, and the account is not the one the cash
 * desk itself holds. Any other running client bound to that account is then logged out, and the
 * caller is bound to the account at level 1. Shared state lives in the static cateDB and cateSM,
 * which the constructor fills, together with cateSM's pad list, extension lock map and device UUID
 * map. The three staff login methods are static synchronized, so they run one at a time against
 * that state.
 */
package io.ixdenor.pc.cashdesk.core.socket;

import com.alibaba.fastjson.JSONObject;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketConfig;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.core.MixunWriteJson;
import com.drasatro.socket.server.MixunServerWorker;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;

public class ServerMessageWriter4Android

  extends MixunWriteJson<MixunServerWorker>
{

  public static final int ACTION_MESSAGE_LOGIN = 3;

  /**
   * Action code for messages that tell a client it has been logged out. These messages are built
   * fresh instead of being derived from a request.
   */
  public static final int ACTION_MESSAGE_LOGOUT = 4;

  public static CateDatabaseManager cateDB;

  private static CateSerializableManager cateSM;

  /**
   * The constructor only fills the static fields. Every static login method dereferences them, so
   * an instance must exist before any request is handled.
   */
  public ServerMessageWriter4Android()
  {
    cateDB = CateAppManager.getInstance().getCateTableManager();
    cateSM = CateSerializableManager.getInstance();
  }

  @Override
  public void doWithString(MixunServerWorker worker, String data, MixunSocketConfig config)
  {
    super.doWithString(worker, data, config);
  }

  private static void writeJsonData(MixunServerWorker worker, MixunSocketData<?> data)
  {
    worker.writeJsonData(data);
  }

  /**
   * Kitchen login has no password or capacity check. It binds the worker to the sent username at
   * level 1 and echoes the request back unchanged.
   */
  public static void loginKitchen(MixunServerWorker worker, MixunSocketData<String> socketData)
  {
    ActionMessageLogin kitchenLogin = JSONObject.parseObject(socketData.getData(), ActionMessageLogin.class);
    worker.setUniqueKey(kitchenLogin.getUsername());
    worker.setLevel(1);
    writeJsonData(worker, socketData);
  }

  public static void loginTv(MixunServerWorker worker, MixunSocketData<String> socketData)
  {
    ActionMessageLogin tvLogin = JSONObject.parseObject(socketData.getData(), ActionMessageLogin.class);
    // When the TV count is full, the worker stays unbound. In both branches the reply carries
    // tvLogin with its flag and message.
    if (CateAppManager.getInstance().getRestaurantWorker().isFullTvCount()){
      tvLogin.setLogined(false);
      tvLogin.setMessage("连接失败!TV连接数已满！");
    } else {
      worker.setUniqueKey(tvLogin.getUsername());
      worker.setLevel(1);
      tvLogin.setLogined(true);
      tvLogin.setMessage("TV连接成功！");
    }
    worker.writeJsonData(MixunSocketData.getNewInstance(socketData, new MixunSocketData().setData(tvLogin)));
  }

  /**
   * Results go into the parsed request object, which is written back once at the end, unless an
   * earlier branch has already replied and returned.
   */
  public static synchronized void login(MixunServerWorker worker, MixunSocketData<String> socketData){
    ActionMessageLogin actionMessageLogin = JSONObject.parseObject(socketData.getData(), ActionMessageLogin.class);
    // A null result means an unknown account. That case is handled only after the duty checks
    // pass.
    StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findStaffAccountByAccount(actionMessageLogin.getUsername());

    // In multi-shift mode a duty period must be open, otherwise a work record must exist. If it is
    // missing, an unbound worker gets a plain failure reply. A worker already bound is reset to
    // level 0 and its base key, and gets a logout-action message instead.
    if (cateSM.isMultiShif()) {
      if (cateSM.getWorkDutyTimeData() == null) {
        // A uniqueKey equal to the baseKey means the worker holds no account yet.
        if (worker.getUniqueKey().equals(worker.getBaseKey()))
        {
          actionMessageLogin.setLogined(false);
          actionMessageLogin.setMessage("收银系统还没上班，请先上班再登录收银系统");
          worker.writeJsonData(MixunSocketData.getNewInstance(socketData, new MixunSocketData().setData(actionMessageLogin)));
        } else {
          worker.setLevel(0);
          worker.setUniqueKey(worker.getBaseKey());
          actionMessageLogin.setLogined(false).setMessage("收银系统还没上班，请先上班再登录收银系统");
          worker.writeJsonData(new MixunSocketData().setAction(ACTION_MESSAGE_LOGOUT).setData(actionMessageLogin));
        }
        return;
      }
    } else if (cateSM.getWorkRecordData() == null) {
      if (worker.getUniqueKey().equals(worker.getBaseKey()))
      {
        actionMessageLogin.setLogined(false);
        actionMessageLogin.setMessage("收银系统还没上班，请先上班再登录收银系统");
        worker.writeJsonData(MixunSocketData.getNewInstance(socketData, new MixunSocketData().setData(actionMessageLogin)));
      } else {
        worker.setLevel(0);
        worker.setUniqueKey(worker.getBaseKey());
        actionMessageLogin.setLogined(false).setMessage("收银系统还没上班，请先上班再登录收银系统");
        worker.writeJsonData(new MixunSocketData().setAction(ACTION_MESSAGE_LOGOUT).setData(actionMessageLogin));
      }

      return;
    }
    if (staffAccountData != null) {
      if (staffAccountData.getPwd().equals(actionMessageLogin.getPassword())) {
        // The account the cash desk currently holds cannot be taken. For example, with current
        // staff "A", a login as "A" reaches the else branch and fails.
        if ((cateSM.getCurStaffAccountData() == null) || (!cateSM.getCurStaffAccountData().getAccount().equals(actionMessageLogin.getUsername()))) {
          // Device type 2 is refused here when the pad count is full, before any other client is
          // touched. The same check is repeated after the loop.
          if ((actionMessageLogin.getDeviceType() == 2) && CateAppManager.getInstance().getRestaurantWorker().isFullPadCount()) {
            actionMessageLogin.setLogined(false);
            actionMessageLogin.setMessage("登录失败！已经超过登录个数。");
            worker.writeJsonData(MixunSocketData.getNewInstance(socketData, new MixunSocketData().setData(actionMessageLogin)));
            return;
          }
          // The break after the first match means at most one running, logged-in client with this
          // account is handled.
          for (MixunServerWorker clientWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
            if ((clientWorker.getLevel() > 0) && (clientWorker.isRunning()) && (clientWorker.getUniqueKey().equals(actionMessageLogin.getUsername()))) {
              // an extension logged in with this account can only be kicked off while it is locked
              Boolean extentionLoginedStatus = cateSM.getExtentionLockStatus().get(clientWorker.getUniqueKey());
              // A locked extension is marked unlocked, sent a logout and reset to unbound. An
              // unlocked one, or one with no map entry, makes this login fail and return at once.
              if ((extentionLoginedStatus != null) && (extentionLoginedStatus.booleanValue())) {
                cateSM.getExtentionLockStatus().put(clientWorker.getUniqueKey(), false);
                ActionMessageLogin aml = new ActionMessageLogin();
                aml.setUsername(staffAccountData.getAccount());
                aml.setLogined(false);
                aml.setMessage("您的账号在其他地方登录，您已经被强制下线！");
                clientWorker.writeJsonData(new MixunSocketData().setData(aml).setAction(ACTION_MESSAGE_LOGOUT));
                clientWorker.setLevel(0);
                clientWorker.setUniqueKey(clientWorker.getBaseKey());
              } else {
                actionMessageLogin.setLogined(false);
                actionMessageLogin.setMessage("登陆失败！当前账号已经登录收银系统，不能强制下线！");
                worker.writeJsonData(MixunSocketData.getNewInstance(socketData, new MixunSocketData().setData(actionMessageLogin)));
                return;
              }
              break;
            }
          }
          // Device type 2 is added to the pad list once, with duplicates skipped. Other devices
          // are removed from it, and their lock status (false) and device UUID are recorded under
          // the account.
          if (actionMessageLogin.getDeviceType() == 2) {
            if (CateAppManager.getInstance().getRestaurantWorker().isFullPadCount()){
              actionMessageLogin.setLogined(false);
              actionMessageLogin.setMessage("登录失败！已经超过登录个数。");
            } else {
              actionMessageLogin.setLogined(true);
              actionMessageLogin.setMessage("登陆成功！");
              worker.setUniqueKey(actionMessageLogin.getUsername());
              worker.setLevel(1);
              if (!cateSM.getPadLoginedList().contains(worker.getUniqueKey())){
                cateSM.getPadLoginedList().add(worker.getUniqueKey());
              }
            }
          } else {
            actionMessageLogin.setLogined(true);
            actionMessageLogin.setMessage("登陆成功！");
            worker.setUniqueKey(actionMessageLogin.getUsername());
            worker.setLevel(1);
            if (cateSM.getPadLoginedList().contains(worker.getUniqueKey())){
              cateSM.getPadLoginedList().remove(worker.getUniqueKey());
            }
            cateSM.getExtentionLockStatus().put(worker.getUniqueKey(), false);
            cateSM.getExtentionDeviceUUIDMap().put(worker.getUniqueKey(), actionMessageLogin.getDeviceUUID());
          }
        }
        else
        {
          actionMessageLogin.setLogined(false);
          actionMessageLogin.setMessage("登陆失败！当前账号已经登录收银系统，不能强制下线！");
        }
      } else {
        actionMessageLogin.setLogined(false);
        actionMessageLogin.setMessage("登陆失败！输入密码错误！");
      }
    } else {
      actionMessageLogin.setLogined(false);
      actionMessageLogin.setMessage("登陆失败！没有该用户");
    }
    worker.writeJsonData(MixunSocketData.getNewInstance(socketData, new MixunSocketData().setData(actionMessageLogin)));
  }

  /**
   * Card login has no password check. It kicks every matching logged-in client with no lock check
   * and no break, and it does not look at device type or pad capacity.
   */
  public static synchronized void loginByCard(MixunServerWorker worker, MixunSocketData<String> socketData)
  {
    ActionMessageLogin actionMessageLogin = JSONObject.parseObject(socketData.getData(), ActionMessageLogin.class);
    StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findStaffAccountByCard(actionMessageLogin.getCard());

    // If the duty check fails for an unbound worker, execution falls through to the shared reply
    // at the end. Only a bound worker returns early after its logout message.
    if (cateSM.isMultiShif() ? (cateSM.getWorkDutyTimeData() == null) : (cateSM.getWorkRecordData() == null)) {
      if (worker.getUniqueKey().equals(worker.getBaseKey()))
      {
        actionMessageLogin.setLogined(false);
        actionMessageLogin.setMessage("收银系统还没上班，请先上班再登录收银系统");
      } else {
        worker.setLevel(0);
        worker.setUniqueKey(worker.getBaseKey());
        actionMessageLogin.setLogined(false).setMessage("收银系统还没上班，请先上班再登录收银系统");
        worker.writeJsonData(new MixunSocketData().setAction(ACTION_MESSAGE_LOGOUT).setData(actionMessageLogin));return;
      }
      
    }
    else if (staffAccountData != null) {
      if ((cateSM.getCurStaffAccountData() == null) || (!cateSM.getCurStaffAccountData().getAccount().equals(staffAccountData.getAccount()))) {
        for (MixunServerWorker clientWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
          if ((clientWorker.getLevel() > 0) && (clientWorker.isRunning()) && (clientWorker.getUniqueKey().equals(staffAccountData.getAccount()))) {
            ActionMessageLogin aml = new ActionMessageLogin();
            aml.setUsername(staffAccountData.getAccount());
            aml.setLogined(false);
            aml.setMessage("您的账号在其他地方登录，您已经被强制下线！");
            clientWorker.writeJsonData(new MixunSocketData().setData(aml).setAction(ACTION_MESSAGE_LOGOUT));
            clientWorker.setLevel(0);
            clientWorker.setUniqueKey(clientWorker.getBaseKey());
          }
        }
        actionMessageLogin.setLogined(true);
        actionMessageLogin.setMessage("登陆成功！");
        worker.setUniqueKey(staffAccountData.getAccount());
        // The username is filled from the account record, so the reply names the account the card
        // matched.
        actionMessageLogin.setUsername(staffAccountData.getAccount());
        worker.setLevel(1);
        if (cateSM.getPadLoginedList().contains(worker.getUniqueKey())) {
          cateSM.getPadLoginedList().remove(worker.getUniqueKey());
        }
      } else {
        actionMessageLogin.setLogined(false);
        actionMessageLogin.setMessage("登陆失败！当前账号已经登录收银系统，不能强制下线！");
      }
    } else {
      actionMessageLogin.setLogined(false);
      actionMessageLogin.setMessage("登陆失败！没有该用户");
    }
    // The single reply for every path that did not return early, including the failed duty check
    // on an unbound worker.
    worker.writeJsonData(MixunSocketData.getNewInstance(socketData, new MixunSocketData().setData(actionMessageLogin)));
  }

  /**
   * Like login, except every matching client is kicked regardless of extension lock status, and
   * there is no pad check before the kick loop. Lock status and device UUID are not recorded.
   */
  public static synchronized void forceLogin(MixunServerWorker worker, MixunSocketData<String> socketData) {
    ActionMessageLogin actionMessageLogin = JSONObject.parseObject(socketData.getData(), ActionMessageLogin.class);
    StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findStaffAccountByAccount(actionMessageLogin.getUsername());
    // This is the same duty rule as in login, written as one condition on the mode.
    if (cateSM.isMultiShif() ? (cateSM.getWorkDutyTimeData() == null) : (cateSM.getWorkRecordData() == null)) {
      if (worker.getUniqueKey().equals(worker.getBaseKey()))
      {
        actionMessageLogin.setLogined(false);
        actionMessageLogin.setMessage("收银系统还没上班，请先上班再登录收银系统");
      } else {
        worker.setLevel(0);
        worker.setUniqueKey(worker.getBaseKey());
        actionMessageLogin.setLogined(false).setMessage("收银系统还没上班，请先上班再登录收银系统");
        worker.writeJsonData(new MixunSocketData().setAction(ACTION_MESSAGE_LOGOUT).setData(actionMessageLogin));return;
      }
      
    }
    else if (staffAccountData != null) {
      if (staffAccountData.getPwd().equals(actionMessageLogin.getPassword())) {
        if ((cateSM.getCurStaffAccountData() == null) || (!cateSM.getCurStaffAccountData().getAccount().equals(actionMessageLogin.getUsername()))) {
          // Unlike the loop in login, this one has no break, so every running, logged-in client
          // bound to the username is logged out and reset to its base key.
          for (MixunServerWorker clientWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
            if ((clientWorker.getLevel() > 0) && (clientWorker.isRunning()) && (clientWorker.getUniqueKey().equals(actionMessageLogin.getUsername()))) {
              ActionMessageLogin aml = new ActionMessageLogin();
              aml.setUsername(actionMessageLogin.getUsername());
              aml.setLogined(false);
              aml.setMessage("您的账号在其他地方登录，您已经被强制下线！");
              clientWorker.writeJsonData(new MixunSocketData().setData(aml).setAction(ACTION_MESSAGE_LOGOUT));
              clientWorker.setLevel(0);
              clientWorker.setUniqueKey(clientWorker.getBaseKey());
            }
          }
          // Pad capacity is checked only after the kick loop, so a pad refused here has already
          // caused the other sessions to be logged out.
          if (actionMessageLogin.getDeviceType() == 2) {
            if (CateAppManager.getInstance().getRestaurantWorker().isFullPadCount()){
              actionMessageLogin.setLogined(false);
              actionMessageLogin.setMessage("登录失败！已经超过登录个数。");
            } else {
              actionMessageLogin.setLogined(true);
              actionMessageLogin.setMessage("登陆成功！");
              worker.setUniqueKey(actionMessageLogin.getUsername());
              worker.setLevel(1);
              if (!cateSM.getPadLoginedList().contains(worker.getUniqueKey())){
                cateSM.getPadLoginedList().add(worker.getUniqueKey());
              }
            }
          } else {
            actionMessageLogin.setLogined(true);
            actionMessageLogin.setMessage("登陆成功！");
            worker.setUniqueKey(actionMessageLogin.getUsername());
            worker.setLevel(1);
            if (cateSM.getPadLoginedList().contains(worker.getUniqueKey())){
              cateSM.getPadLoginedList().remove(worker.getUniqueKey());
            }
          }
        }
        else {
          actionMessageLogin.setLogined(false);
          actionMessageLogin.setMessage("登陆失败！当前账号已经登录收银系统，不能强制下线！");
        }
      } else {
        actionMessageLogin.setLogined(false);
        actionMessageLogin.setMessage("登陆失败！输入密码错误！");
      }
    } else {
      actionMessageLogin.setLogined(false);
      actionMessageLogin.setMessage("登陆失败！没有该用户");
    }
    // The result built by the branches above is written back here, after the early return for a
    // bound worker in the duty check.
    worker.writeJsonData(MixunSocketData.getNewInstance(socketData, new MixunSocketData().setData(actionMessageLogin)));
  }
}
