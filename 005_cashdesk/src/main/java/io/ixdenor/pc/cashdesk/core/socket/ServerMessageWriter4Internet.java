/*
 * Handles login requests that arrive as JSON over server-side socket connections and answers each
 * one on the same worker. Each handler parses the request text into an ActionMessageLogin, checks
 * it against the staff account table, and marks a successful worker with the username as its
 * unique key and level 1. The handlers share the static database and serialization managers set up
 * by the constructor, so an instance must be built before any of them runs. The password path
 * treats a worker with level above 0 that is still running and whose key matches the username as
 * already holding that account.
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

/**
 * 服务器端的消息写入
 */
public class ServerMessageWriter4Internet extends MixunWriteJson<MixunServerWorker> {	
	public static final int ACTION_MESSAGE_LOGIN = 3;
	/**
	 * Assigned only in the constructor and read by the static handlers, so it is null until an
	 * instance exists.
	 */
	public static CateDatabaseManager cateDB;
	private static CateSerializableManager cateSM;
	
	
	public ServerMessageWriter4Internet() {
		cateDB = CateAppManager.getInstance().getCateTableManager();
		cateSM = CateSerializableManager.getInstance();
	}
	
	@Override
	public void doWithString(MixunServerWorker worker,String data, MixunSocketConfig config) {
		// Adds nothing to the base handling of incoming text.
		super.doWithString(worker,data, config);
	}
	
	private static void writeJsonData(MixunServerWorker worker, MixunSocketData<?> data){
		worker.writeJsonData(data);
	}
	/**
	 * Trusts the sent username without a table lookup, tags the worker as logged in, and sends the
	 * original packet back unchanged rather than a filled-in login result.
	 */
	public static void loginKitchen(MixunServerWorker worker,MixunSocketData<String> socketData){
		ActionMessageLogin kitchenLogin = JSONObject.parseObject(socketData.getData(), ActionMessageLogin.class);
		worker.setUniqueKey(kitchenLogin.getUsername());
		worker.setLevel(1);
		writeJsonData(worker, socketData);
	}
	/**
	 * Static synchronized, so this, loginByCard and forceLogin lock the same class and cannot
	 * interleave their checks and key updates.
	 */
	public synchronized static void login(MixunServerWorker worker, MixunSocketData<String> socketData) {
		ActionMessageLogin actionMessageLogin = JSONObject.parseObject(socketData.getData(), ActionMessageLogin.class);
		// No matching account leads to the no-such-user failure at the end.
		StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findStaffAccountByAccount(actionMessageLogin.getUsername());
		if(staffAccountData != null){
			if(staffAccountData.getPwd().equals(actionMessageLogin.getPassword())){
				// Refuses when the account equals the staff account currently held by cateSM, even
				// if no other client holds it.
				if(cateSM.getCurStaffAccountData()==null || !cateSM.getCurStaffAccountData().getAccount().equals(actionMessageLogin.getUsername())){
					MixunServerWorker [] allClients = MixunSocketMain.getInstance().getServer("server").getAllClients();
					// 账号已在其他客户端登录时拒绝本次登录
					for (MixunServerWorker clientWorker : allClients) {
						// Workers at level 0 or no longer running are ignored, so a dropped
						// connection does not block a new login.
						if (clientWorker.getLevel() > 0 && clientWorker.isRunning()) {
							if(clientWorker.getUniqueKey().equals(actionMessageLogin.getUsername())){
								actionMessageLogin.setLogined(false);
								actionMessageLogin.setMessage("登陆失败！当前账号已经登录收银系统，不能强制下线！");
								// Replies and returns at once, so the shared reply below is not
								// sent a second time.
								worker.writeJsonData(MixunSocketData.getNewInstance(socketData, new MixunSocketData().setData(actionMessageLogin)));
								return;
							}
						}
					}
					
					actionMessageLogin.setLogined(true);
					actionMessageLogin.setMessage("登陆成功！");
					// The key and level set here are what the scans in login and forceLogin later
					// match against.
					worker.setUniqueKey(actionMessageLogin.getUsername());
					worker.setLevel(1);
				}else{
					actionMessageLogin.setLogined(false);
					actionMessageLogin.setMessage("登陆失败！当前账号已经登录收银系统，不能强制下线！");
				}
			}else{
				actionMessageLogin.setLogined(false);
				actionMessageLogin.setMessage("登陆失败！输入密码错误！");
			}
		}else{
			actionMessageLogin.setLogined(false);
			actionMessageLogin.setMessage("登陆失败！没有该用户");
		}
		// Every branch that did not return earlier reaches this single reply, carrying the logined
		// flag and message set above.
		worker.writeJsonData(MixunSocketData.getNewInstance(socketData, new MixunSocketData().setData(actionMessageLogin)));
	}
	/**
	 * Looks the account up by card with no password or duplicate-login check, and on success takes
	 * the username from the stored account.
	 */
	public synchronized static void loginByCard(MixunServerWorker worker, MixunSocketData<String> socketData) {
		ActionMessageLogin actionMessageLogin = JSONObject.parseObject(socketData.getData(), ActionMessageLogin.class);
		StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findStaffAccountByCard(actionMessageLogin.getCard());
		if(staffAccountData != null){
			actionMessageLogin.setLogined(true);
			actionMessageLogin.setMessage("登陆成功！");
			actionMessageLogin.setUsername(staffAccountData.getAccount());
			worker.setUniqueKey(actionMessageLogin.getUsername());
			worker.setLevel(1);
		}else{
			actionMessageLogin.setLogined(false);
			actionMessageLogin.setMessage("登陆失败！没有该用户");
		}
		worker.writeJsonData(MixunSocketData.getNewInstance(socketData, new MixunSocketData().setData(actionMessageLogin)));
	}
	
	
	/**
	 * Same checks as login, but a matching client is logged out instead of blocking this login;
	 * for example, if username a is held by a running level-1 worker, that worker gets a logout
	 * and this worker takes a.
	 */
	public synchronized static void forceLogin(MixunServerWorker worker, MixunSocketData<String> socketData){
		ActionMessageLogin actionMessageLogin = JSONObject.parseObject(socketData.getData(), ActionMessageLogin.class);
		StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findStaffAccountByAccount(actionMessageLogin.getUsername());
		if(staffAccountData != null){
			if(staffAccountData.getPwd().equals(actionMessageLogin.getPassword())){
				if(cateSM.getCurStaffAccountData()==null || !cateSM.getCurStaffAccountData().getAccount().equals(actionMessageLogin.getUsername())){
					MixunServerWorker [] allClients = MixunSocketMain.getInstance().getServer("server").getAllClients();
					// 将已登录该账号的其他客户端强制下线
					for (MixunServerWorker clientWorker : allClients) {
						if (clientWorker.getLevel() > 0 && clientWorker.isRunning()) {
							if(clientWorker.getUniqueKey().equals(actionMessageLogin.getUsername())){
								ActionMessageLogin aml = new ActionMessageLogin();
								aml.setUsername(actionMessageLogin.getUsername());
								aml.setLogined(false);
								aml.setMessage("您的账号在其他地方登录，您已经被强制下线！");
								// The kicked client is told through a new packet with the logout
								// action, not as a reply to its own request.
								clientWorker.writeJsonData(new MixunSocketData().setData(aml).setAction(ServerMessageWriter4Android.ACTION_MESSAGE_LOGOUT));
								clientWorker.setLevel(0);
								// Level 0 and the worker's base key make the kicked client
								// invisible to later duplicate-login scans.
								clientWorker.setUniqueKey(clientWorker.getBaseKey());
							}
						}
					}
					actionMessageLogin.setLogined(true);
					actionMessageLogin.setMessage("登陆成功！");
					worker.setUniqueKey(actionMessageLogin.getUsername());
					worker.setLevel(1);
				}else{
					actionMessageLogin.setLogined(false);
					actionMessageLogin.setMessage("登陆失败！当前账号已经登录收银系统，不能强制下线！");
				}
			}else{
				actionMessageLogin.setLogined(false);
				actionMessageLogin.setMessage("登陆失败！输入密码错误！");
			}
		}else{
			actionMessageLogin.setLogined(false);
			actionMessageLogin.setMessage("登陆失败！没有该用户");
		}
		worker.writeJsonData(MixunSocketData.getNewInstance(socketData, new MixunSocketData().setData(actionMessageLogin)));
	}
	
}
