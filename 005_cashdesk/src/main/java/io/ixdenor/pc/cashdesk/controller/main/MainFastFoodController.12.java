package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutOrderFoodBackController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastFoodMemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.main.child.PosPayRecordController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.CouponData;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.resident.CheckoutProgressDialog;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

public class MainFastFoodController extends MXController{

	
	@FXML private LabelTextFieldImagePane lfPayment;
	private MemberInfoData payMember;
	/**
	 * Percent base, so 100 means no discount. The member and card discounts below are factors
	 * where 1 means no discount.
	 */
	private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
	private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;;
	private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;;
	private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
	private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
	private HashMap<String, BigDecimal> paidDataMap;
	private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	@FXML private CheckBox checkBoxPay;
	@FXML private ListView<OrderDetailData> lvProduct;
	private ArrayList<OrderInfoData> orderInfoDatas;
	private OrderInfoData curOrderInfoData;
	private CateAppManager cateApp;	
    private CateSerializableManager cateSM;
    private ArrayList<PayModelData> payModelDatas;

	@FXML
    public void onBackFood() {
		// Only staff holding "eat_product_cancel" can open the return dialog directly. Everyone
		// else must pass permission verification by a staff account that holds it.
		if(cateSM.getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")){
        	ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        	ArrayList<OrderDetailData> unOrderDetails = new ArrayList<>();
        	for(OrderDetailData data : curOrderInfoData.getOrderDetailDatas()){
        		if (data.getOrderId() == 0 || data.getCount() == 0) {
					unOrderDetails.add(data);
				}
        	}
        	// This edits the current order's own detail list. It drops lines not yet submitted
        	// (orderId 0) and lines with zero count, so only ordered dishes can be returned.
        	curOrderInfoData.getOrderDetailDatas().removeAll(unOrderDetails);
        	if (curOrderInfoData.getOrderDetailDatas().size() == 0) {
				CateDialogHelper.showToastDialog("当前没有已点菜品，不能退菜", 1);
				return;
			}
        	
			orderInfoDatas.add(curOrderInfoData);
	        CateDialogHelper.showDialog(CheckoutOrderFoodBackController.class).setOrderData(orderInfoDatas).setFoodBackListenner(new CheckoutOrderFoodBackController.FoodBackListenner() {
				@Override
				public void onConfirm(ArrayList<OrderDetailData> orderDetailDatas) {
					if (orderDetailDatas.size()> 0) {
						// Returned lines are put at the top of the product list, and then the
						// totals are redrawn.
						lvProduct.getItems().addAll(0,orderDetailDatas);
					}
				showCheckoutData();
				}
			});
			return;
        }
       CateDialogHelper.showToastDialog("您没有退菜权限！", 1);
       CateDialogHelper.showDialog(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
           @Override
           public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData){
               if(staffAccountData.getPermissionList().contains("eat_product_cancel")){
               	ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
               	ArrayList<OrderDetailData> unOrderDetails = new ArrayList<>();
               	for(OrderDetailData data : curOrderInfoData.getOrderDetailDatas()){
                		// The authorised path drops only unsubmitted lines. Zero-count lines stay
                		// in the list.
                		if (data.getOrderId() == 0) {
							unOrderDetails.add(data);
						}
                }
               	curOrderInfoData.getOrderDetailDatas().removeAll(unOrderDetails);
               	orderInfoDatas.add(curOrderInfoData);
				if (curOrderInfoData.getOrderDetailDatas().size() == 0) {
					CateDialogHelper.showToastDialog("当前没有已点菜品，不能退菜", 1);
					return;
				}
   	        CateDialogHelper.showDialog(CheckoutOrderFoodBackController.class).setOrderData(orderInfoDatas).setFoodBackListenner(new CheckoutOrderFoodBackController.FoodBackListenner() {
   				@Override
   				public void onConfirm(ArrayList<OrderDetailData> orderDetailDatas) {
						if (orderDetailDatas.size()> 0) {
							lvProduct.getItems().addAll(0,orderDetailDatas);
						}
   					showCheckoutData();
   				}
   			});
                   return;				
               }
               CateDialogHelper.showToastDialog("您没有退菜权限！", 1);
           }
       });		
	
    }	

	private void isHybridPay(boolean isPay) {
		if (!isPay) {
			clearPaymentDatas();
		}
	}
	@FXML
	public void onClearPayModel() {
		CateDialogHelper.showConfirmDialog("确定则会清除所有已经支付的选择！是否继续进行？", new ConfirmController.ConfirmListener() {
			@Override
			public void onSubmit() {
				// Clears both the paid map and each pay model's amount, so the totals shown start
				// again from nothing paid.
				paidDataMap.clear();
	            for(PayModelData data : payModelDatas){
	            	data.setPayAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
	            }
	            showCheckoutData();				
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	
	}
	public HashMap<String, BigDecimal> getPaidDataMap() {
		return paidDataMap;
	}	
	  @FXML
	    public void onClearCoupon(){
	        CateDialogHelper.showConfirmDialog("确定清空所有纸质优惠券？", new ConfirmController.ConfirmListener(){
	            @Override
	            public void onSubmit(){
	                // Coupon lines must leave the product list before the shared list is cleared,
	                // or removeAll would have nothing to match.
	                lvProduct.getItems().removeAll(cateSM.getCouponOrderDetails());
	                cateSM.getCouponOrderDetails().clear();
	                cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	            cateSM.getUsedCouponHahsMap().clear();
	            cateSM.setCurCouponsData(null);
	            showCouponData();
	            aboutPrice();
	            }
	            @Override
	            public void onCancel(){
	            	
	            }
	        });
	    }

	  public void plusCoupon(CouponData item) {
		  CouponsData couponsData = cateSM.getCurCouponsData();
		  // Coupon data is created on first use and stored, so later coupons add to the same
		  // lists.
		  if (couponsData == null) {
			  couponsData = new CouponsData();
              cateSM.setCurCouponsData(couponsData);
		  }
		  // CASH adds an amount and DISCOUNT adds a rate. Any other type changes no list but is
		  // still counted below.
		  switch (item.getCardType()) {
		  case "CASH":
				couponsData.getCouponList().add(item.getCashAmount());
				aboutPrice();
				break;
		  case "DISCOUNT":
				couponsData.getDiscountList().add(item.getDiscount());
				break;
		  default:
			  break;
		 }
		  aboutPrice();
		// This records how many times each coupon id has been applied, starting at 1.
		if (cateSM.getUsedCouponHahsMap().get(item.getId()) == null) {
			cateSM.getUsedCouponHahsMap().put(item.getId(), 1);
		}else {
			Integer count = cateSM.getUsedCouponHahsMap().get(item.getId());
			count = count +1 ;
			cateSM.getUsedCouponHahsMap().put(item.getId(), count);
		}
		showCouponData();
	  }
	
	
	@FXML
	public void onCheckMember(){
		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
		if (curOrderInfoData.getOrderDetailDatas() != null) {
			orderDeitalList.addAll(curOrderInfoData.getOrderDetailDatas());
		}
		// Payments are cleared first when mixed payment is off, and aboutPrice refreshes
		// shouldAmount before it is passed on.
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
		if (curOrderInfoData != null && curOrderInfoData.getOrderDetailDatas() != null) {
			orderInfoDatas.add(curOrderInfoData);
		}
		// The amount offered is what remains unpaid (shouldAmount minus havePaid). The privilege
		// is coupon plus card coupon plus maLing. The discount is the percent base times the
		// member and card factors, rounded half up to a whole percent: 100 × 0.9 × 0.95 = 85.5
		// becomes 86.
		CateDialogHelper.showDialog(FastFoodMemberPayController.class)
				.initMemberInfoData(shouldAmount.subtract(havePaid),checkBoxPay.isSelected(),
						curOrderInfoData.getModuleKey(),orderInfoDatas,couponPrivilege.
						add(cardCouponPrivilege).add(maLingPrivilege), payMember, paidDataMap.containsKey("member_wallet"), curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0,RoundingMode.HALF_UP))
				.setScanMemberPaySuccessLintener(new FastFoodMemberPayController.FastFoodMemberPayLintener() {
					@Override
					public void onFastFoodListener(MemberInfoData member, BigDecimal payAmount, BigDecimal curMemberDiscountPercent,
							boolean paySuccessFlag) {
						// On success the member discount factor is kept for later price
						// calculations and the payment field is locked. On failure the previous
						// pay model is selected again.
						if (paySuccessFlag) {
							curMemberDiscount = curMemberDiscountPercent;
							useWalletPay(member,payAmount,checkBoxPay.isSelected());
							lfPayment.getTextField().setEditable(false);;
						}else {
							selectOLdPayModel();
							}
						}
				});
	}
	
	// Checks whether the ordered quantity still fits into the remaining stock of the product
	private boolean isStock(OrderDetailData data,ArrayList<OrderDetailData> orderDetailList,boolean isAdd,int count){
    	if(data.getProductData() == null || data.getProductData().getIsStock() == 0) return true;
    	HashMap<Long,Integer> submitProductCountMap = new HashMap<>();
    		for(OrderDetailData orderDetailData : orderDetailList){
    			if (orderDetailData.getOrderId() != 0 || orderDetailData.getProductData() == null ||
    					orderDetailData.getProductData().getIsStock() != 1) {
					continue;
				}else {
					if (submitProductCountMap.containsKey(orderDetailData.getProductData().getId())) {
						submitProductCountMap.put(orderDetailData.getProductData().getId(),
								submitProductCountMap.get(orderDetailData.getProductData().getId()) + orderDetailData.getCount());
					}else {
						submitProductCountMap.put(orderDetailData.getProductData().getId(), orderDetailData.getCount());
					}
				}
    		}
    		// The product is looked up by the line's productId, and the pending sum is read back
    		// under that same id.
    		ProductData curProduct = cateSM.getProductMap().get(data.getProductId());
    		int curProductCount = 0;
    		if(submitProductCountMap.get(data.getProductId()) != null){
				if(isAdd){
					curProductCount = curProduct.getSaleNum() + submitProductCountMap.get(data.getProductId())+ data.getCount();
				}else{
					curProductCount = curProduct.getSaleNum() + submitProductCountMap.get(data.getProductId())+ data.getCount()-count;
				}
				if(curProductCount > curProduct.getStockNum()){
					CateDialogHelper.showToastDialog(String.format("【%s】点餐数量超过剩余库存数量:%s ", curProduct.getName(), curProduct.getStockNum() - curProduct.getSaleNum()), 2);
					return false;
				}
        	}else{
				if(isAdd){
					curProductCount = curProduct.getSaleNum()+ data.getCount();
				}else{
					curProductCount = curProduct.getSaleNum()+ data.getCount()-count;
				}
				if(curProductCount > curProduct.getStockNum()){
					CateDialogHelper.showToastDialog(String.format("【%s】点餐数量超过剩余库存数量:%s ", curProduct.getName(), curProduct.getStockNum() - curProduct.getSaleNum()), 2);
					return false;
				}        		
        	}
    		return true;
	}
	
    @FXML
    public void onPosRecord(){
        cateApp.initRootPaneByFxmlName(PosPayRecordController.PANE_NAME);
    }	

    /**
     * The progress dialog is closed before leaving, and the checkout view is marked to refresh
     * when it is shown again.
     */
    private void afterCheckout() {
		 CheckoutProgressDialog.close();
		 cateSM.setNeedRefreshCheckout(true);
	    cateApp.go2MainPane();
	}	
	
}
