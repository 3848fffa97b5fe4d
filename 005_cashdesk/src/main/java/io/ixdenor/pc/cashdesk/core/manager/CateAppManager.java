/*
 * Holds the cash desk's app-wide state in a single instance made in a static block: the restaurant
 * worker, the database manager, the printer manager and the cloud connection flag. initialize
 * builds the worker and opens the database on a cached thread. go2MainPane, logout and exit switch
 * panes or shut things down. start2CreateServer opens the LAN socket server named "server".
 * start2ConnectServer starts a cloud client of the same name and polls it so that each new
 * connection logs in. allClientExit tells every logged-in LAN client to drop its login.
 */
package io.ixdenor.pc.cashdesk.core.manager;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsDES;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientController;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketConfig;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.server.MixunServerController;
import com.drasatro.socket.server.MixunServerWorker;

import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.DBConnectListener;
import io.ixdenor.pc.cashdesk.core.PosManage;
import io.ixdenor.pc.cashdesk.core.RestaurantWorker;
import io.ixdenor.pc.cashdesk.core.UploadDataController;
import io.ixdenor.pc.cashdesk.core.socket.ClientMessageReader4Internet;
import io.ixdenor.pc.cashdesk.core.socket.ClientMessageWriter4Internet;
import io.ixdenor.pc.cashdesk.core.socket.ServerMessageReader4Android;
import io.ixdenor.pc.cashdesk.core.socket.ServerMessageWriter4Android;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.ApplicationStatic;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.cashdesk.print.CatePrinterManager;
import io.ixdenor.pc.cashdesk.resident.MessageDialog;
import io.ixdenor.pc.cashdesk.resident.TimeoutListenner;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import javafx.application.Platform;

public class CateAppManager {
	
	/**
	 * Created in initialize; go2MainPane calls through it, so initialize must have run first.
	 */
	private RestaurantWorker restaurantWorker;
	/**
	 * Never created in this class; it stays null until setCatePrinterManager is called.
	 */
	private CatePrinterManager catePrinterManager;
	/**
	 * Null until initialize runs; exit checks for null before closing it.
	 */
	private CateDatabaseManager cateTableManager;
	/**
	 * Passed to CateDatabaseManager when initialize runs: the version its last upgrade block
	 * (oldVersion <= 12) leads to.
	 */
	private int databaseVersion = 13;
	/**
	 * Made eagerly in the static block, so the constructor and its config reads run when the class
	 * loads; setInstance can replace it.
	 */
	private static CateAppManager instance;
	static {
		instance = new CateAppManager();
	}
	/**
	 * Set true by the polling loop in start2ConnectServer when a new running worker appears, and
	 * set false by that client's broken listener.
	 */
	private boolean serverConnect = false;
	/**
	 * 80 printer beep, the "switch_print_voice" setting.
	 */
	private boolean usePrintVoice = CateXmlConfig.getUserConfig().getBoolean(ApplicationConfig.SWITCH_PRINT_VOICE, true);
	
	public boolean isServerConnect() {
		return serverConnect;
	}

	public void setServerConnect(boolean serverConnect) {
		this.serverConnect = serverConnect;
	}
	
	public CateAppManager() {
		// Falls back to versionCode 1 and versionName "3.0.0" when the app config lacks them;
		// these are static fields, so each new instance overwrites them.
		MXAppConfig.VERSION_CODE = CateXmlConfig.getAppConfig().getInt("versionCode", 1);
		MXAppConfig.VERSION_NAME = CateXmlConfig.getAppConfig().getString("versionName", "3.0.0");
		MXAppConfig.PACKAGE_NAME = "io.ixdenor.pc.cashdesk";
	}

	// the body runs on a cached thread through the aspect
	@MXRunOnCache
	public void initialize() {
		// The connect listener is attached before connect is called.
		restaurantWorker = new RestaurantWorker();
		cateTableManager = new CateDatabaseManager(databaseVersion);
		cateTableManager.setOnConnectListener(new DBConnectListener(cateTableManager));
		cateTableManager.connect("db", "");
	}
	
	private void copyGeneralSoundsFromAssertToSdcard(boolean isTest,String sound,String otherSound){}
	
	/**
	 * Needs restaurantWorker from initialize; if getRestaurantWorker returns null, the customer
	 * display step throws.
	 */
	public void go2MainPane(){
		// 统一初始化主界面
		initRootPaneByFxmlName(MainPaneController.PANE_NAME);
		// 客屏默认内容
		getRestaurantWorker().dualPanelOrder(null,"",0,null);
	}
	
	/**
	 * Returns whatever controller MXAppManager builds for the named pane, typed as the caller's T.
	 */
	public <T extends MXController> T initRootPaneByFxmlName(String fxmlName){
		return MXAppManager.initRootPaneByFxmlName(fxmlName);
	}
	
	public CateDatabaseManager getCateTableManager() {
		return cateTableManager;
	}
	
	public RestaurantWorker getRestaurantWorker() {
		return restaurantWorker;
	}
	
	public CatePrinterManager getCatePrinterManager() {
		return catePrinterManager;
	}
	
	public void setCatePrinterManager(CatePrinterManager catePrinterManager) {
		this.catePrinterManager = catePrinterManager;
	}

	public static CateAppManager getInstance(){
		return instance;
	}
	
	public static void setInstance(CateAppManager instance) {
		CateAppManager.instance = instance;
	}
	
	/**
	 * Lets LAN clients go before the login pane replaces the root; the main pane is sent home only
	 * if its controller can still be found.
	 */
	public void logout(){
		allClientExit();
		initRootPaneByFxmlName(LoginController.PANE_NAME);
		MainPaneController mainPane = MXController.getController(MainPaneController.class);
		if( mainPane!=null ){
			mainPane.goHome();
		}
	}
	
	public void allClientExit() {
		// One message object is shared by every client, while each client gets its own socket data
		// wrapper.
		ActionMessageLogin actionMessageLogin = new ActionMessageLogin();
		actionMessageLogin.setLogined(false).setMessage("全店退出退出登录！");
		MixunServerController server = MixunSocketMain.getInstance().getServer("server");
		if( server!=null ){
			for (MixunServerWorker socketWorker : server.getAllClients()) {
				// Only clients with a level above 0 are sent action 2122, reset to level 0, and
				// given back their base key. Nothing happens when no "server" server exists.
				if( socketWorker.getLevel()>0 ){
					socketWorker.setLevel(0);
					socketWorker.setUniqueKey(socketWorker.getBaseKey());
					MixunSocketData<ActionMessageLogin> socketData = new MixunSocketData<ActionMessageLogin>().setAction(SocketAction4Android.ACTION_MESSAGE_EXIT).setData(actionMessageLogin);
					socketWorker.writeJsonData(socketData);
				}
			}
		}
	}
	
	/**
	 * The two Platform.runLater calls only queue work on the FX thread; every other step runs on
	 * the calling thread in order, ending with System.exit(0).
	 */
	public void exit(){
		Platform.runLater(()->MXStateManager.exit());
		allClientExit();
		MixunClientController client = MixunSocketMain.getInstance().getClient("server");
		if( client!=null ){
			client.closeClient();
		}
		if( MXStateManager.findStage("dual_panel_state")!=null ){
			Platform.runLater(()->MXStateManager.findStage("dual_panel_state").close());
		}
		if( cateTableManager!=null ){
			cateTableManager.close();
		}
		MixunSocketMain.release();
		MXThreadManager.release();
		System.exit(0);
	}
	
	public void syncCurrentControl(){
		MXAppManager.refresh();
	}
	
	public int getDatabaseVersion() {
		return databaseVersion;
	}
	
	public int getOnlineMethod() {
		return CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod();
	}
	
	public void showTimeoutLoadingDialog(String message,TimeoutListenner timeoutListenner,int timeout){
		MessageDialog.showTimeout(message, timeoutListenner,timeout);
	}
	
	public void closeTimeoutLoadingDialogOnUIThread(){
		MessageDialog.closeTimeoutLoading();
	}
	
	/**
	 * Queues the toast on the FX thread, so any thread may call it.
	 */
	public void showToastDialogInRunnable(String string,int showSeconds){
		Platform.runLater(()->{
			CateDialogHelper.showToastDialog(string, showSeconds);
		});
	}
	
	public void showMessageDialog(String message){
		MessageDialog.show(message);
	}
	
	public void closeMessageDialog(){
		MessageDialog.close();
	}
	
	public MXController getCurrentController() {
		return MXAppManager.getRootController();
	}

	public boolean isUsePrintVoice() {
		return usePrintVoice;
	}

	public void setUsePrintVoice(boolean usePrintVoice) {
		this.usePrintVoice = usePrintVoice;
	}

	/**
	 * Starts the LAN server "server" for waiter pads, TV, kitchen screens and extension PCs.
	 */
	public void start2CreateServer() {
		MixunSocketMain.getInstance().startServer("server", new MixunSocketConfig(null, ApplicationConfig.ANDROID_SERVER_PORT),
				new ServerMessageReader4Android(), new ServerMessageWriter4Android());
	}

	/**
	 * Connects client "server" to the cloud: the host part of INTERNET_SERVER_IP on
	 * INTERNET_SERVER_PORT. The client reconnects by itself; each new connection logs in with the
	 * stored credentials (none before registration), and serverConnect follows the connection.
	 */
	public void start2ConnectServer() {
		// Only the part of INTERNET_SERVER_IP before the first colon is used as the host, e.g.
		// "host:9000" gives "host"; the port always comes from INTERNET_SERVER_PORT.
		MixunClientController client = MixunSocketMain.getInstance().startClient("server",
				new MixunSocketConfig(ApplicationStatic.INTERNET_SERVER_IP.split(":")[0], ApplicationConfig.INTERNET_SERVER_PORT),
				new ClientMessageReader4Internet(), new ClientMessageWriter4Internet());
		// A broken connection only clears the flag; the polling loop sets it again when the client
		// brings up a new worker.
		client.setBrokenListener((worker, throwable) -> setServerConnect(false));
		// loggedIn remembers the last worker that logged in, so each connection logs in once. For
		// example, worker A runs and logs in; after a break, a new worker B differs from A and
		// logs in again. The loop ends when getClient("server") no longer returns this client.
		MXThreadManager.executeCached(() -> {
			MixunClientWorker loggedIn = null;
			while (MixunSocketMain.getInstance().getClient("server") == client) {
				MixunClientWorker worker = client.getWorker();
				if (worker != loggedIn && worker != null && worker.isRunning()) {
					loggedIn = worker;
					setServerConnect(true);
					// The writer's static worker is pointed at the current connection before
					// login, so the login goes out on it.
					ClientMessageWriter4Internet.worker = worker;
					// The stored values are DES-decrypted with MXUtilsDES; login is skipped when
					// either app_id or app_secret decrypts to null.
					String appId = MXUtilsDES.decrypt(CateXmlConfig.getUserConfig().getString("app_id", ""), "APP_DES_KEY_PLACEHOLDER");
					String appSecret = MXUtilsDES.decrypt(CateXmlConfig.getUserConfig().getString("app_secret", ""), "APP_DES_KEY_PLACEHOLDER");
					if (appId != null && appSecret != null) {
						ClientMessageWriter4Internet.login(appId, appSecret);
					}
				}
				try {
					// Polls every 500 ms, so a new connection is noticed within about half a
					// second.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// An interrupt ends the polling thread.
					return;
				}
			}
		});
	}

	/**
	 * Runs once a shift exists (after login, or after the first shift is opened): the records
	 * still marked as not uploaded go to the cloud, and the UnionPay terminal's PosManage is made.
	 */
	public void startService() {
		UploadDataController.uploadAllData2Server();
		new PosManage();
	}
	
}
