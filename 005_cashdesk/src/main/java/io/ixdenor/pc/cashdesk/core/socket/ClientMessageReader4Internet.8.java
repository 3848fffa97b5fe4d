package io.ixdenor.pc.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import com.drasatro.socket.server.MixunServerWorker;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputTakeoutInfoDialog;
import io.ixdenor.pc.cashdesk.controller.dialog.PopupDialogController;
import io.ixdenor.pc.cashdesk.controller.main.MainMemberManageController;
import io.ixdenor.pc.cashdesk.controller.main.child.OrderInfoController;
import io.ixdenor.pc.cashdesk.controller.member.MemberInformationController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.ActionWxPay;
import io.ixdenor.pc.cashdesk.model.data.MemberPayData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.data.server.ActionLoadMemberInfoAddress;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberPay;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberPayCancel;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberComsume;
import io.ixdenor.pc.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;
import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.application.Platform;

public class ClientMessageReader4Internet extends MixunReadInject<MixunClientWorker> {

    CateDatabaseManager cateTableManager;//数据库管理器

    CateSerializableManager cateSM;//序列化管理器
    
    /**
     * 会员充值退款
     */
    @MixunReadLogic(6008)
    public void memberPayCancel(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        
        // A null or empty payload parses to null, which the guard below turns into a silent
        // return.
        ActionMemberPayCancel actionMemberPayCancel = JSON.parseObject(data.getData(), ActionMemberPayCancel.class);
        
        if (actionMemberPayCancel == null || actionMemberPayCancel.getMemberInfoData() == null) {
            return;
        }
        
        MemberRechargeSettingData memberRechargeSettingData = new MemberRechargeSettingData();
        
        // In the city mode, negative amounts are printed as their absolute value. For example, a
        // payCash of "-50.00" is printed as 50.00. The other branch keeps the sign as received.
        if (cateSM.isCateCity()) {
            
            // A missing amount counts as "0.00".
            BigDecimal baseCashAmount = MXUtilsBigDecimal.getBigDecimal(actionMemberPayCancel.getPayCash() == null ? "0.00" : actionMemberPayCancel.getPayCash());
            
            if (baseCashAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                baseCashAmount = baseCashAmount.abs();
            }
            
            memberRechargeSettingData.setBaseCash(baseCashAmount);
            
            BigDecimal giftCashAmount = MXUtilsBigDecimal.getBigDecimal(actionMemberPayCancel.getGiftCash() == null ? "0.00" : actionMemberPayCancel.getGiftCash());
                                                            
            if (giftCashAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                giftCashAmount = giftCashAmount.abs();
            }
                
            memberRechargeSettingData.setGiftCash(giftCashAmount);
            
            CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(actionMemberPayCancel.getMemberInfoData(), actionMemberPayCancel.getMemberInfoData().getUpdateTime(), 
                                                                                        memberRechargeSettingData, 
                                                                                        "退款", cateSM.getCurStaffAccountData().getRealName(), "", 4);
        } else {
            
            memberRechargeSettingData.setBaseCash(MXUtilsBigDecimal.getBigDecimal(actionMemberPayCancel.getPayCash() == null ? "0.00" : actionMemberPayCancel.getPayCash()));
            memberRechargeSettingData.setGiftCash(MXUtilsBigDecimal.getBigDecimal(actionMemberPayCancel.getGiftCash() == null ? "0.00" : actionMemberPayCancel.getGiftCash()));
            
            CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(actionMemberPayCancel.getMemberInfoData(), actionMemberPayCancel.getMemberInfoData().getUpdateTime(), 
                                                                                    memberRechargeSettingData, 
                                                                                    "退款", cateSM.getCurStaffAccountData().getRealName(), "");
        }
        
        
        // The cached current member is replaced only when the ids match, so a refund for another
        // member leaves the open one untouched.
        if (cateSM.getCurMemberInfoData() != null && cateSM.getCurMemberInfoData().getId() == actionMemberPayCancel.getMemberInfoData().getId()) {
            cateSM.setCurMemberInfoData(actionMemberPayCancel.getMemberInfoData());
        }
        
        // Only the delete flag is copied from the server onto the local trade row. The
        // authorization record is linked to the local trade id, and only when that row exists
        // locally.
        if (actionMemberPayCancel.getTradeData() != null) {
            OrderTradeData tradeData = (OrderTradeData) cateTableManager.getOrderTradeTable().findDataById(actionMemberPayCancel.getTradeData().getId());
            
            if (tradeData != null) {
                tradeData.setIsDelete(actionMemberPayCancel.getTradeData().getIsDelete());
                
                cateTableManager.getOrderTradeTable().update(tradeData);
            
                if (actionMemberPayCancel.getAuthorizationData() != null) {
                    actionMemberPayCancel.getAuthorizationData().setTradeId(tradeData.getId());
                    CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(actionMemberPayCancel.getAuthorizationData());
                }
            }
        }
        
        // This list must be non-null. Null entries and detail rows not found locally are skipped.
        ArrayList<OrderTradeDetailData> cashDetailList = actionMemberPayCancel.getCashDetailList();
        
        for (OrderTradeDetailData orderTradeDetailData : cashDetailList) {
            
            if (orderTradeDetailData != null) {
                
                OrderTradeDetailData tradeDetailData = (OrderTradeDetailData) cateTableManager.getOrderTradeDetailTable().findDataById(orderTradeDetailData.getId());
                
                if (tradeDetailData != null) {
                    tradeDetailData.setIsDelete(orderTradeDetailData.getIsDelete());
                    
                    cateTableManager.getOrderTradeDetailTable().update(tradeDetailData);
                }
            }
        }
        
        // A non-empty account means the request came from a client of the local "server". The
        // result is forwarded as 3006 to the first running client whose unique key equals that
        // account; if none matches, nothing is sent. An empty account means a local request, so
        // the message is shown here and the current view is synced. The account must not be null.
        if(!actionMemberPayCancel.getUserAccount().isEmpty()) {
            for(MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if(socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberPayCancel.getUserAccount())){
                    socketWorker.writeJsonData(new MixunSocketData()
                            .setAction(3006)
                            .setData(actionMemberPayCancel));
                    break;
                }
            }
        } else {
            // UI calls go through Platform.runLater because this handler runs on the socket
            // thread.
            Platform.runLater(() -> {
                CateDialogHelper.showToastDialog(actionMemberPayCancel.getErrMsg(), 1);
            });
            
            CateAppManager.getInstance().syncCurrentControl();
        }
        
        // The member screen is refreshed only in city mode, while the main pane is the root and
        // shows the member view.
        Platform.runLater(() -> {
            
            MainPaneController mainPaneController = (MainPaneController) MXController.getController(MainPaneController.class);
            MainMemberManageController memberManageController = (MainMemberManageController) MXController.getController(MainMemberManageController.class);
            
            if (cateSM.isCateCity() && mainPaneController != null && (MXAppManager.getRootController() instanceof MainPaneController) && 
                    mainPaneController.isMember() && memberManageController != null) {
                
                memberManageController.rechargeReturnSucceed(actionMemberPayCancel.getMemberInfoData());
            }
        });
    }
    
    /**
     * 加载会员信息及地址
     */
    @MixunReadLogic(6009)
    public void loadMember(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
            
        ActionLoadMemberInfoAddress loadMemberInfoAddress = JSON.parseObject(data.getData(), ActionLoadMemberInfoAddress.class);
        
        // The reply is used only while the takeout info dialog is open. Otherwise it is dropped.
        if (MXController.getController(InputTakeoutInfoDialog.class) != null) {
            
            Platform.runLater(new Runnable() {
                
                @Override
                public void run() {
                    
                    // A missing member and a member with id 0 both show the not-found toast.
                    if (loadMemberInfoAddress.getMemberData() == null) {
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_found_member_info"), 1);
                    } else if (loadMemberInfoAddress.getMemberData().getId() == 0L) {
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_found_member_info"), 1);
                    } else {
                        ((InputTakeoutInfoDialog) (Object) MXController.getController(InputTakeoutInfoDialog.class)).loadMemberInfo(loadMemberInfoAddress.getMemberData(), 
                                                loadMemberInfoAddress.getAddressList());
                    }
                }
            });
            
        }
    }
    
    /**
     * 查询会员消费记录
     */
    @MixunReadLogic(6010)
    public void queryMemberConsumption(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
                        
    	// The popup is closed on the FX thread whatever the reply holds. Parsing continues here
    	// without waiting for it.
    	Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				
				if (MXController.getController(PopupDialogController.class) != null) {
					
					((PopupDialogController) (Object) MXController.getController(PopupDialogController.class)).close();
				}
			}
		});
    	
    	
    	ActionQueryMemberComsume actionQueryMemberComsume = JSON.parseObject(data.getData(), ActionQueryMemberComsume.class);
        
        // A non-empty username means the query came from a client of the local "server". It is
        // forwarded as 3005 and nothing is shown here.
        if (!actionQueryMemberComsume.getUsername().isEmpty()) {
            
            for(MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if(socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryMemberComsume.getUsername())){
                    socketWorker.writeJsonData(new MixunSocketData()
                            .setAction(3005)
                            .setData(actionQueryMemberComsume));
                    break;
                }
            }
            return;
        }
        
        // The order screen opens only when a trade exists and the detail list has entries. The
        // details are attached to the order before it is handed over.
        if (actionQueryMemberComsume.getTradeData() != null && actionQueryMemberComsume.getOrderDetailList().size() > 0) {
            actionQueryMemberComsume.getOrderData().setOrderDetailDatas(actionQueryMemberComsume.getOrderDetailList());
            
            Platform.runLater(new Runnable() {
                
                @Override
                public void run() {
                    // The pane must be loaded first so that its controller exists for the calls
                    // below.
                    CateAppManager.getInstance().initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
                    
                    ((OrderInfoController) MXController.getController(OrderInfoController.class)).setOrderInfoData(actionQueryMemberComsume.getOrderData(), 
                            actionQueryMemberComsume.getTradeData());
                    
                    ((OrderInfoController) MXController.getController(OrderInfoController.class)).setBackPane(MemberInformationController.PANE_NAME);
                }
            });
            
        }
    }
    
    /**
     * 会员支付
     */
    @MixunReadLogic(6006)
    public void memberPay(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        
        ActionMemberPay actionMemberPay = JSON.parseObject(data.getData(), ActionMemberPay.class);
        
        boolean succeed = false;
        
        VoidCheckoutData voidCheckoutData = null;
        
        // An error code of 0 means success. An empty module key or "eatIn" goes to
        // memberPaySuccess, and "credit" goes to creditMemberPaySuccess. Any other key leaves
        // voidCheckoutData null.
        if (actionMemberPay.getErrCode() == 0) {
            succeed = true;
            
            if (actionMemberPay.getModuleKey().isEmpty() || actionMemberPay.getModuleKey().equals("eatIn")) {
                voidCheckoutData = CateAppManager.getInstance().getRestaurantWorker().memberPaySuccess(actionMemberPay.getTradeId(), 
                        actionMemberPay.getRemainAmount(), 
                        actionMemberPay.getUsername(), true, actionMemberPay.getUserAccount());
            } else if (actionMemberPay.getModuleKey().equals("credit")) {
                voidCheckoutData = CateAppManager.getInstance().getRestaurantWorker().creditMemberPaySuccess(actionMemberPay.getTradeId(), 
                        actionMemberPay.getRemainAmount(), 
                        actionMemberPay.getUsername());
            }
            
            // For a local payment, the collected amount is reported. This relies on
            // voidCheckoutData having been set by one of the two branches above.
            if (actionMemberPay.getUserAccount().isEmpty()) {
                CateAppManager.getInstance().getRestaurantWorker()
                        .wxReportByCollection(String.format("会员钱包收款%s元", voidCheckoutData.getShouldAmount()));
            }
            
        } else {
            succeed = false;
            
            CateAppManager.getInstance().getRestaurantWorker().memberPayFail(actionMemberPay.getTradeId());
        }
        
        // For a remote payment, a hybrid payment returns without replying. Otherwise two replies
        // go to the first running client matching the account: 3011 with MemberPayData, then 2150
        // with ActionWxPay. If the payment failed, both carry only the failure flag and the
        // message.
        if(!actionMemberPay.getUserAccount().isEmpty()) {
            
            if (voidCheckoutData != null) {
                
                if (voidCheckoutData.isHybridPay()) {
                    return;
                }
                
            }
            
            MemberPayData memberPayData = new MemberPayData();
            memberPayData.setSucceed(succeed);
            
            ActionWxPay actionWxPay = new ActionWxPay();
            actionWxPay.setSuccess(succeed);
            actionWxPay.setMessage(actionMemberPay.getErrMsg());
            
            if (voidCheckoutData != null) {
                // The remaining amount from the server overwrites the payer's balance before the
                // payer is copied into the replies.
                voidCheckoutData.getPayMember().setRemainAmount(MXUtilsBigDecimal.getBigDecimal(actionMemberPay.getRemainAmount()));
                memberPayData.setOrderTradeData(voidCheckoutData.getOrderTradeData());
                
                actionWxPay.setOrderTradeData(voidCheckoutData.getOrderTradeData());
                actionWxPay.setPayType(voidCheckoutData.getPayType());
                actionWxPay.setShouldAmount(MXUtilsBigDecimal.bigDecimal2String_2(voidCheckoutData.getShouldAmount()));
                
                // Credit payments send only the trade, pay type and amount. Order, table and
                // member details are filled only for the other modules. They are read from the
                // first order, so the order list must be non-empty.
                if (!actionMemberPay.getModuleKey().equals("credit")) {
                    // The table's active code is added only when the first order's table is in the
                    // subbranch map.
                    if (cateSM.getSubbranchTableDataMap().get(((OrderInfoData) voidCheckoutData.getOrderInfoDatas().get(0)).getTableId()) != null) {
                        actionWxPay.setActiveCode(((SubbranchTableData) cateSM.getSubbranchTableDataMap().get(((OrderInfoData) voidCheckoutData.getOrderInfoDatas().get(0)).getTableId())).getActiveCode());
                    }
                    
                    memberPayData.setHybridPay(voidCheckoutData.isHybridPay());
                    memberPayData.setIp(voidCheckoutData.getIp());
                    memberPayData.setPayMember(voidCheckoutData.getPayMember());
                    memberPayData.setOrderInfoDatas(voidCheckoutData.getOrderInfoDatas());
                    memberPayData.setRefundAmount(MXUtilsBigDecimal.bigDecimal2String_2(voidCheckoutData.getRefundAmount()));
                    memberPayData.setOrderDetailDatas(((OrderInfoData) voidCheckoutData.getOrderInfoDatas().get(0)).getOrderDetailDatas());
                    memberPayData.setTradeDetailList(cateTableManager.getOrderTradeDetailTable().findDataByTradeId(voidCheckoutData.getOrderTradeData().getId()));
                    
                    actionWxPay.setMemberInfoData(voidCheckoutData.getPayMember());
                    actionWxPay.setMemberRemainAmount(actionMemberPay.getRemainAmount());
                    actionWxPay.setOrderInfoData((OrderInfoData) voidCheckoutData.getOrderInfoDatas().get(0));
                    actionWxPay.setOrderDetailDataArrayList(((OrderInfoData) voidCheckoutData.getOrderInfoDatas().get(0)).getOrderDetailDatas());
                    actionWxPay.setTradeDetailList(memberPayData.getTradeDetailList());
                    actionWxPay.setIp(voidCheckoutData.getIp());
                    actionWxPay.setCollection(voidCheckoutData.isCollection());
                }
                
            }
            
            for(MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if(socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberPay.getUserAccount())){
                    socketWorker.writeJsonData(new MixunSocketData()
                            .setAction(3011)
                            .setData(memberPayData));
                    
                    socketWorker.writeJsonData(new MixunSocketData()
                            .setAction(2150)
                            .setData(actionWxPay));
                    
                    break;
                }
            }
        } else {
            
            // For a local payment, the timeout loading dialog is closed and the server message is
            // shown on the FX thread.
            LoadingDialog.closeTimeoutLoading();
            
            Platform.runLater(() -> {
                CateDialogHelper.showToastDialog(actionMemberPay.getErrMsg(), 1);
            });
        }
    }
}
