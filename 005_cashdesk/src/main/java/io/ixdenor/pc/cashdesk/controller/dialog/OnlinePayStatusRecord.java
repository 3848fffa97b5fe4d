/*
 * A dialog that shows one online payment's order number and payable amount. It lists that
 * payment's query records and lets the cashier query the status again or retry the payment.
 * `showInfo` must run first, because `rePay` and `reQuery` read the `curCheckoutData` and
 * `curPayData` it stores. `intRecordData` and `intNetErr` switch between the record list and the
 * network-error panel. `freshRecordData` writes a query result's status text onto the matching
 * listed record. `rePay` closes the dialog and reports the failed scan payment. It then either
 * reopens a payment entry on whichever checkout screen is active, or repays a credit record by
 * WeChat or Alipay.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.main.MainCollectionController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.ActionQueryOrderRes;
import io.ixdenor.pc.cashdesk.model.data.ActionQueryPayRecord;
import io.ixdenor.pc.cashdesk.model.data.OnlinePayData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.PayRecordData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;

public class OnlinePayStatusRecord extends MXDialogController {
	public static String PANE_NAME = "dialog/online_pay_record";

	@FXML
	private Label lbOrderNum;
	@FXML
	private Label lbPayableAmount;

	@FXML
	private ListView<PayRecordData> lvPayRecord;
	@FXML
	private VBox vbRecord;
	@FXML
	private VBox vbErr;

	private OnlinePayData curPayData;
	private VoidCheckoutData curCheckoutData;

	@Override
	protected void onCreate() {
		// Each `PayRecordData` in the list is drawn with the `pay_record_list_cell` layout.
		lvPayRecord.setCellFactory(MXListCell.forListView(PayRecordData.class, "listcell/pay_record_list_cell"));
		super.onCreate();
	}

	/**
	 * Overridden empty without calling super, so showing the dialog again resets nothing here; the
	 * labels and list keep whatever `showInfo` and `intRecordData` last set.
	 */
	@Override
	protected void onStartRepeat() {
	}
	
	/**
	 * 状态已修改成失败，直接调收款结果接口。（需要调本地微信、支付宝）
	 * */
	@FXML
	public void rePay(){
		// The dialog closes in every case, even when `curCheckoutData` is null and nothing else
		// happens.
		close();
		if (curCheckoutData==null) {
			return;
		}
		// The failure is reported before `curPayData` is checked, so it is recorded even when the
		// cashier is only told to scan again.
		CateAppManager.getInstance().getRestaurantWorker().onlineScanCodePayFail(curCheckoutData);
		if (null == curPayData) {
			CateDialogHelper.showToastDialog("请重新扫码支付", 1);
			return;
		}
		
		// With no credit record this is an ordinary checkout, so payment entry is reopened on the
		// active screen.
		if(curCheckoutData.getCreditRecordData() == null){
			ArrayList<PayModelData> payModelDatas = CateAppManager.getInstance().getCateTableManager().getPayModelTable().getAllDataListNotDelete();
			// Counts the non-deleted pay models whose type is `wx` or `alipay`; one of each gives
			// 2.
			int combine = 0;
			for(PayModelData data:payModelDatas){
				if (data.getPayType().equals("wx")||data.getPayType().equals("alipay")) {
					combine = combine + 1;
				}
			}
			
			PayEatCheckoutController payEatCheckoutController = MXController.getController(PayEatCheckoutController.class);
			MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
			MainCollectionController mainCollectionController = MXController.getController(MainCollectionController.class);
			
			// When the combine switch is on, Alipay is enabled and the count is exactly 2, the
			// single combined `wxOrAlipay` entry is opened, and the return skips the per-type
			// branches below.
			if(CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine",false)&&CateSerializableManager.getInstance().getCurSubbranchSettingData().getIsUseAlipay()== ApplicationConfig.IS_USE_ALIPAY_OPEN && combine == 2){//开关开启且微信、支付宝验证码开通+处于柜台收银
				if(MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController ){
					MXController.getController(CheckoutController.class).wxOrAlipay();
				}
				// These screen checks are not exclusive: this one tests only `isShowing`, so it
				// can fire along with a root-screen match.
				if(payEatCheckoutController!=null&&payEatCheckoutController.isShowing()){//处于点餐收银
					payEatCheckoutController.wxOrAlipay();
				}
				
				if(mainPaneController!=null&&MXAppManager.getRootController() instanceof MainPaneController&&mainPaneController.isCollection()){//处于扫码付款
					if(mainCollectionController!=null){
						mainCollectionController.wxOrAlipay();
					}
				}
				return;
			}
			
			// A pay type other than `wx`, `alipay` or `union_online` matches no branch, and
			// nothing is reopened.
			if (curPayData.getPayType().equals("wx")){
				if(MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController ){
					MXController.getController(CheckoutController.class).wx();
				}
				if(payEatCheckoutController!=null&&payEatCheckoutController.isShowing()){//处于点餐收银
					payEatCheckoutController.wx();
				}
				
				if(mainPaneController!=null&&MXAppManager.getRootController() instanceof MainPaneController&&mainPaneController.isCollection()){//处于扫码付款
					if(mainCollectionController!=null){
						mainCollectionController.wx();
					}
				}
			}else if(curPayData.getPayType().equals("alipay")){
				if(MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController ){
					MXController.getController(CheckoutController.class).alipay();
				}
				if(payEatCheckoutController!=null&&payEatCheckoutController.isShowing()){//处于点餐收银
					payEatCheckoutController.alipay();
				}
				
				if(mainPaneController!=null&&MXAppManager.getRootController() instanceof MainPaneController&&mainPaneController.isCollection()){//处于扫码付款
					if(mainCollectionController!=null){
						mainCollectionController.alipay();
					}
				}
			}else if(curPayData.getPayType().equals("union_online")){
				if(MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController ){
					MXController.getController(CheckoutController.class).unionOnline();
				}
				if(payEatCheckoutController!=null&&payEatCheckoutController.isShowing()){//处于点餐收银
					payEatCheckoutController.unionOnline();
				}
				
				if(mainPaneController!=null&&MXAppManager.getRootController() instanceof MainPaneController&&mainPaneController.isCollection()){//处于扫码付款
					if(mainCollectionController!=null){
						mainCollectionController.unionOnline();
					}
				}
			}
			
		}else{
			// With a credit record, the credit is repaid directly through the worker using the pay
			// total; only `wx` and `alipay` are handled, so other types do nothing.
			if (curPayData.getPayType().equals("wx")){
					CateAppManager.getInstance().getRestaurantWorker()
					.creditBackWxPay(MXUtilsBigDecimal.getBigDecimal(curPayData.getWxPayTotal()),
					curCheckoutData.getAllAmount(),
					MXUtilsBigDecimal.bigDecimal2String_2(curCheckoutData.getCurDiscount()),
					curCheckoutData.getCreditRecordData(), curCheckoutData.getRecordsData());
			}else if(curPayData.getPayType().equals("alipay")){
					CateAppManager.getInstance().getRestaurantWorker()
					.creditBackAliPay(MXUtilsBigDecimal.getBigDecimal(curPayData.getWxPayTotal()),
					curCheckoutData.getAllAmount(),
					MXUtilsBigDecimal.bigDecimal2String_2(curCheckoutData.getCurDiscount()),
					curCheckoutData.getCreditRecordData(), curCheckoutData.getRecordsData());
			}
		}
	}

	@FXML
	public void reQuery() {
		// Nothing is sent until `showInfo` has stored pay data.
		if (curPayData != null) {
			ActionQueryPayRecord data = new ActionQueryPayRecord();
			data.setOrderId(curPayData.getOrderId());
			data.setPayType(curPayData.getPayType());
			data.setModuleKey(curPayData.getModuleKey());
			data.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());
			// The query is written as JSON through the socket client named "server".
			MixunSocketMain.getInstance().getClient("server").getWorker()
					.writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.ACTION_QUERY_PAY_RECORD).setData(data));
		}
	}

	/**
	 * 刷新查询记录内容，查询记录状态
	 * 
	 * @param actionQueryOrderRes
	 */
	public void freshRecordData(ActionQueryOrderRes actionQueryOrderRes) {
		if (actionQueryOrderRes == null) {
			return;
		}
		// Only the first record with an equal trade id gets the status text; if none matches, the
		// list is just redrawn.
		for (PayRecordData data : lvPayRecord.getItems()) {
			if (data.getTradeId() == actionQueryOrderRes.getTradeId()) {
				data.setTipsStr(actionQueryOrderRes.getTradeStatusZh());
				break;
			}
		}
		// Redraws the cells so the tip text changed in place becomes visible.
		lvPayRecord.refresh();
	}

	/**
	 * `payData` must not be null, because its order id is read at once for the label.
	 */
	public void showInfo(VoidCheckoutData checkoutData,OnlinePayData payData) {
		this.curCheckoutData = checkoutData;
		curPayData = payData;
		lbOrderNum.setText(String.format("订单编号：%s", payData.getOrderId()));
		// The amount shown is `getWxPayTotal` whatever the pay type.
		lbPayableAmount.setText(String.format("应付金额：￥%s", payData.getWxPayTotal()));
		
	}
	
	/**
	 * 初始化查询记录内容
	 * */
	public void intRecordData(ArrayList<PayRecordData> recordList){
		// `setManaged` goes with `setVisible` so the hidden panel also gives up its layout space.
		vbRecord.setVisible(true);
		vbRecord.setManaged(true);
		vbErr.setVisible(false);
		vbErr.setManaged(false);
		// Clearing first makes the new records replace the old ones instead of being appended.
		lvPayRecord.getItems().clear();
		lvPayRecord.getItems().addAll(recordList);
	}
	
	/**
	 * 初始化网络查询通信失败
	 * */
	public void intNetErr(){
		// Only the panels swap; the list items stay in place for a later `intRecordData`.
		vbRecord.setVisible(false);
		vbRecord.setManaged(false);
		vbErr.setVisible(true);
		vbErr.setManaged(true);
	}

}
