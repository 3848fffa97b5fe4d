package io.ixdenor.pc.extend.cashdesk.core.manager;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientController;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.server.MixunServerController;
import com.drasatro.socket.server.MixunServerWorker;

import io.ixdenor.pc.extend.cashdesk.MXAspectj;
import io.ixdenor.pc.extend.cashdesk.controller.LoginController;
import io.ixdenor.pc.extend.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.DBConnectListener;
import io.ixdenor.pc.extend.cashdesk.core.RestaurantWorker;
import io.ixdenor.pc.extend.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.extend.cashdesk.print.CatePrinterManager;
import io.ixdenor.pc.extend.cashdesk.resident.MessageDialog;
import io.ixdenor.pc.extend.cashdesk.resident.TimeoutListenner;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.lang.annotation.Annotation;

import javafx.application.Platform;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * Application-wide singleton that owns the restaurant worker, printer manager and database
 * manager.
 */
public class CateAppManager {
	
	private RestaurantWorker restaurantWorker;
	private CatePrinterManager catePrinterManager;
	private CateDatabaseManager cateTableManager;
	/**
	 * Passed to CateDatabaseManager when initialize runs.
	 */
	private int databaseVersion = 2;
	private static CateAppManager instance;
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static Annotation ajc$anno$0;
	static {
		// The join point static part is built before the instance exists, so ajc$tjp_0 is set
		// before any call to initialize.
		ajc$preClinit();
		instance = new CateAppManager();
	}
	private boolean serverConnect = false;
	
	public boolean isServerConnect() {
		return serverConnect;
	}

	public void setServerConnect(boolean serverConnect) {
		this.serverConnect = serverConnect;
	}
	
	public CateAppManager() {
		// Version code and name come from the app config, with defaults of 1 and "3.0.0".
		MXAppConfig.VERSION_CODE = CateXmlConfig.getAppConfig().getInt("versionCode", 1);
		MXAppConfig.VERSION_NAME = CateXmlConfig.getAppConfig().getString("versionName", "3.0.0");
		MXAppConfig.PACKAGE_NAME = "io.ixdenor.pc.extend.cashdesk";
	}

	// the body runs on a cached thread through the aspect
	@MXRunOnCache
	public void initialize() {
		try{
			// The state array order, this first and then the join point, must match what
			// CateAppManager$AjcClosure1 casts.
			JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
			MXAspectj aspectj = MXAspectj.aspectOf();
			Object[] os = new Object[2];
			os[0] = this;
			os[1] = point;
			ProceedingJoinPoint proceedingPoint = ((AroundClosure) new CateAppManager$AjcClosure1(os)).linkClosureAndJoinPoint(69648);
			Annotation annotation = ajc$anno$0;
			// The annotation is looked up by reflection only on the first call. Later calls reuse
			// the cached value.
			if( annotation==null ){
				annotation = CateAppManager.class.getDeclaredMethod("initialize").getAnnotation(MXRunOnCache.class);
				ajc$anno$0 = annotation;
			}
			aspectj.runOnCachedThread(proceedingPoint, (MXRunOnCache) annotation);
		}catch(Throwable thrown){
			// Rethrows checked throwables unchanged, without wrapping them.
			throw rethrow(thrown);
		}
	}
	
	private void copyGeneralSoundsFromAssertToSdcard(boolean isTest,String sound,String otherSound){}
	
	public void go2MainPane(){
		// 统一初始化主界面
		initRootPaneByFxmlName(MainPaneController.PANE_NAME);
		// 客屏默认内容
		getRestaurantWorker().dualPanelOrder(null,"",0,null);
	}
	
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
	
	public void logout(){
		// Clients are logged out before the login pane replaces the root. goHome runs only if a
		// main pane controller exists.
		allClientExit();
		initRootPaneByFxmlName(LoginController.PANE_NAME);
		MainPaneController mainPane = (MainPaneController) MXController.getController(MainPaneController.class);
		if( mainPane!=null ){
			mainPane.goHome();
		}
	}
	
	public void allClientExit() {
		ActionMessageLogin actionMessageLogin = new ActionMessageLogin();
		actionMessageLogin.setLogined(false).setMessage("全店退出退出登录！");
		MixunServerController server = MixunSocketMain.getInstance().getServer("cate");
		if( server!=null ){
			for (MixunServerWorker socketWorker : server.getAllClients()) {
				// Only clients with a level above 0 are sent action 2122, reset to level 0, and
				// given back their base key. Nothing happens when no "cate" server exists.
				if( socketWorker.getLevel()>0 ){
					socketWorker.setLevel(0);
					socketWorker.setUniqueKey(socketWorker.getBaseKey());
					MixunSocketData<ActionMessageLogin> socketData = new MixunSocketData<ActionMessageLogin>().setAction(2122).setData(actionMessageLogin);
					socketWorker.writeJsonData(socketData);
				}
			}
		}
	}
	
	public void exit(){
		// Stage shutdown is queued on the FX thread. The sockets, database and threads are
		// released on the calling thread, and System.exit(0) comes last.
		Platform.runLater(()->MXStateManager.exit());
		allClientExit();
		MixunClientController client = MixunSocketMain.getInstance().getClient("cate");
		if( client!=null ){
			client.closeClient();
		}
		if( MXStateManager.findStage("dual_panel_state")!=null ){
			// The stage is looked up again when the queued task runs, not at the time of the check
			// above.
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
		return CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod();
	}
	
	public void showTimeoutLoadingDialog(String message,TimeoutListenner timeoutListenner,int timeout){
		MessageDialog.showTimeout(message, timeoutListenner,timeout);
	}
	
	public void closeTimeoutLoadingDialogOnUIThread(){
		MessageDialog.closeTimeoutLoading();
	}
	
	/**
	 * Can be called off the FX thread because the toast is shown through runLater.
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
	
	/**
	 * Body of initialize, run through the closure on a cached thread. The connect listener is
	 * attached before connect is called.
	 */
	static final void initialize_aroundBody0(CateAppManager self, JoinPoint point) {
		self.restaurantWorker = new RestaurantWorker();
		self.cateTableManager = new CateDatabaseManager(self.databaseVersion);
		self.cateTableManager.setOnConnectListener(new DBConnectListener(self.cateTableManager));
		self.cateTableManager.connect("db", "");
	}
	
	/**
	 * Builds the static join point describing initialize, which Factory.makeJP uses on each call.
	 */
	private static void ajc$preClinit() {
		Factory factory = new Factory("CateAppManager.java", CateAppManager.class);
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "initialize", "io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager", "",
				"", "", "void"), 61);
	}
	
	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
