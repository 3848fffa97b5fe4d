/*
 * Shows one coupon's details in a dialog, works out whether the current order may use it, and
 * hands the chosen benefit to a registered listener. initData needs the product flow manager that
 * onCreate builds. It fills the labels and checks module, minimum spend, stacking, store, date
 * range and weekly time windows, collecting each failed reason in the status label. onConfirm
 * closes the dialog, asks for confirmation and then, by card type, passes the cash amount, the
 * discount or the selected gift product to the listener. The date and time result held in
 * isUesTimeFull only changes the confirm prompt; it does not hide the confirm button.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.flowcell.CouponProductCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.CouponData;
import io.ixdenor.pc.cashdesk.model.table.GiftProduct;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.UseTimeData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.FlowPane;

/**
 * 优惠券详情及使用对话框
 * **/
public class CouponPaperController extends MXDialogController {

	/**
	 * Resource path from which this dialog's layout is loaded.
	 */
	public static String PANE_NAME = "dialog/coupon_paper";

	@FXML
    private Label lbCardMain;			//卡券内容
	@FXML
	private Label lbCardType;			//卡券类型
	@FXML
    private Label lbCardTitle;			//卡券标题
	@FXML
	private Label lbCardKeyWord;
	@FXML
	private Label lbVerifyAble;			//可以使用或者不可以使用
	@FXML
	private Label lbChooseProduct;		//兑换券的时候，选择商品
	@FXML
	private Label lbDetailOne;
	@FXML
	private Label lbDetailTwo;
	@FXML
	private Label lbDetailThree;
	@FXML
	private Label lbDetailFour;
	@FXML
	private Button buttonConfirm;
	@FXML
	private ScrollPane sl_product;					//兑换产品列表
	@FXML
	private FlowPane flowProduct;					//兑换产品列表
	/**
	 * Builds one cell per gift product inside flowProduct; its click handler keeps track of which
	 * cell is selected.
	 */
	private MXPaneCellManager<ProductData> productFlowManager;	//流布局信息
	/**
	 * Controller of the gift cell the user last clicked; it is null until a click and is reset on
	 * every show, so a GIFT coupon always needs a fresh choice.
	 */
	private CouponProductCellController curProduceCellcontroller;

	/**
	 * Controls whether the confirm button is shown; it is reset to true in onStartRepeat and then
	 * only lowered by the checks in initData.
	 */
	private boolean isUseful = true;		//优惠券是否可用
	private CouponPaperConfirmListener listener;
	private CouponData curCouponData;
	/**
	 * isDateUsefull and isTimeUsefull are combined into isUesTimeFull in initData, and onConfirm
	 * reads only isUesTimeFull.
	 */
	boolean isDateUsefull = true;
	boolean isTimeUsefull = true;
	boolean isUesTimeFull = true;

	@Override
	protected void onCreate() {
		sl_product.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		flowProduct.setOrientation(Orientation.HORIZONTAL);
		// Deselects the previous cell before taking the clicked node's user data as its cell
		// controller and selecting it, so at most one gift is highlighted at a time.
		productFlowManager = new MXPaneCellManager<ProductData>(flowProduct, "flowcell/coupon_product_flow_cell",event -> {
			if (curProduceCellcontroller != null)
				curProduceCellcontroller.initUnSelected();
			curProduceCellcontroller = (CouponProductCellController) ((Node) event.getSource()).getUserData();
			curProduceCellcontroller.initSelected();
		});
	}

	@Override
	protected void onStartRepeat() {
		// The dialog instance is reused, so clearing the selection keeps a product picked for an
		// earlier coupon from being sent with this one.
		isUseful = true;
		curProduceCellcontroller = null;
	}

	@FXML
	public void onConfirm() {
		// This dialog is already closed when the prompt appears; the prompt is still opened with
		// getDialog() as its parent.
		close();
		if (listener != null) {
			String message = "";
			if (isUesTimeFull) {
				message = "是否使用该优惠券？";
			} else {
				message = "当前时间不能核实，是否强制使用？";
			}
			CateDialogHelper.showConfirmDialog(getDialog(), message, new ConfirmController.ConfirmListener() {
				@Override
				public void onSubmit() {
					// Each branch passes exactly one non-null argument to the listener; for MEMBER
					// or any other card type, no listener call is made.
					switch (curCouponData.getCardType()) {
						case "DISCOUNT":
							listener.onCouponPaperConfirm(null, curCouponData.getDiscount(), null);
							break;
						case "GIFT":
							// When no gift is selected, a toast is shown and the method returns
							// without notifying the listener.
							if (curProduceCellcontroller == null) {
								CateDialogHelper.showToastDialog("请选择兑换商品", 1);
								return;
							}
							ProductData product = curProduceCellcontroller.getData();
							if (product != null) {
								listener.onCouponPaperConfirm(null, null, product);
							}
							break;
						case "CASH":
							listener.onCouponPaperConfirm(curCouponData.getCashAmount(), null, null);
							break;
					}
				}
			});
		}
	}

	@FXML
	public void onCancel() {
		close();
	}

	/***
	 * @param moduleKey 当前模块（比如外卖，堂食等）
	 * @param checkAmount 当前单形成金额
	 * @param couponData 当前点击展示的卡券信息
	 * @param isUseCoupons 当前单是否已经使用过其他优惠券
	 * @return this
	 */
	public CouponPaperController initData(String moduleKey, BigDecimal checkAmount, CouponData couponData, boolean isUseCoupons){
		curCouponData = couponData;
		// The module match is the starting value; every later check can only set it to false.
		isUseful = moduleKey.equals(couponData.getModuleKey());                //判断是否当前模块可以使用
		StringBuilder usefullLabel = new StringBuilder();
		lbCardTitle.setText(couponData.getTitle());
		// compareTo returns -1, 0 or 1, so the keyword label is set only when the least cost is
		// zero or more; otherwise it keeps its earlier text.
		if (couponData.getLimitLeastCost().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
			lbCardKeyWord.setText(String.format("满%s元可用", couponData.getLimitLeastCost()));
		}
		// A result of -1 means the order total is below the minimum: a total of 80 with a limit of
		// 100 adds a reason and blocks the coupon, while 100 against 100 passes.
		if (checkAmount.compareTo(couponData.getLimitLeastCost()) == -1) {                //判断本单是否符合最低消费
			usefullLabel.append("不满消费 ");
			isUseful = false;
		}
		if (couponData != null) {
			switch (couponData.getCardType()){
				case "MEMBER":
					break;
				case "DISCOUNT":
					lbCardType.setText("折扣券");
					// The stored discount is multiplied by 10 for display; for example, 0.85
					// becomes 8.50 and is then formatted by bigDecimal2String_1 before the
					// discount suffix is added.
					lbCardMain.setText(String.format("%s折", MXUtilsBigDecimal.bigDecimal2String_1(couponData.getDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("10")))));
					break;
				case "GIFT":
					lbCardType.setText("兑换券");
					// The gift list is parsed as a JSON array of Long ids, and only its size is
					// used: three ids give a "choose 1 of 3" text.
					List<Long> giftIdList = JSON.parseArray(couponData.getGiftProductList(),Long.class);
					lbCardMain.setText(String.format("%s选1",giftIdList.size()));
					break;
				case "CASH":
					lbCardType.setText("现金券");
					lbCardMain.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(couponData.getCashAmount())));
					break;
			}
			switch (couponData.getSystemType()){
				case "CHANGE":
					break;
				case "COMMON":
					break;
				case "MEMBER":
					break;
			}

			// lbDetailOne is set only for these three module keys; any other key leaves its
			// earlier text.
			switch (couponData.getModuleKey()){
				case "takeOut":
					lbDetailOne.setText(String.format(" 1.可外卖使用"));
					break;
				case "eatIn":
					lbDetailOne.setText(String.format(" 1.可堂食使用"));
					break;
				case "appoint":
					lbDetailOne.setText(String.format(" 1.可自取使用"));
					break;
			}
			// A limitSuperposed value of TRUE marks the coupon as not stackable, and the coupon is
			// blocked only if the order already uses another coupon.
			if (isUseCoupons && couponData.getLimitSuperposed() == MixunTableData.TRUE) {                                        //判断是否已经有使用过优惠券，并这张券属不属于不可叠加
				usefullLabel.append("不可叠加 ");
				isUseful = false;
			}
			// A null or empty store limit allows every store; otherwise the current store id, as
			// text, must be contained in limitSubbranch.
			if(couponData.getLimitSubbranch()!=null&&!couponData.getLimitSubbranch().isEmpty()){
				if(!couponData.getLimitSubbranch().contains(String.valueOf(CateSerializableManager.getInstance().getCurSubbranchData().getId()))){
					usefullLabel.append("门店不适用 ");
					isUseful = false;
				}
			}

			lbDetailTwo.setText(couponData.getLimitSuperposed() == MixunTableData.TRUE ? " 2.不可叠加使用" : " 2.可叠加使用");
			lbDetailThree.setText(String.format(" 3.使用期限：%s至%s", couponData.getCouponStartTime(), couponData.getCouponExpireTime()));

			long curDate = System.currentTimeMillis();
			long startTime = MXUtilsDateTime.string2LongDate(couponData.getCouponStartTime());
			// The start date is parsed with the default format, while " 23:59:59" is appended to
			// the expiry date so that the whole last day counts.
			long endTime = MXUtilsDateTime.string2LongDate(String.format("%s 23:59:59", couponData.getCouponExpireTime()), "yyyy-MM-dd HH:mm:ss");
			isDateUsefull = true;
			if (curDate < startTime || curDate >endTime) {
				isDateUsefull = false;
			}

			isTimeUsefull = true;
			// The rule passes if any UseTimeData entry lists today's weekday (0 is Sunday) and the
			// HHmm value lies within its start and end times, both inclusive. For example, on a
			// Monday at 18:05 an entry with date [1] and 1700–2100 matches, because 1805 lies in
			// that range.
			if(!couponData.getLimitUseTime().isEmpty()) {                //判断优惠券是否在使用时间范围内
				boolean checkTimeUsefull = false;
				StringBuilder useTime = new StringBuilder("  ");
				List<UseTimeData> useTimeList = JSON.parseArray(couponData.getLimitUseTime(),UseTimeData.class);
				int curWeekDay = getWeekOfDate(new Date());
				int curTime = getHourMinute();
				for (UseTimeData useTimeData : useTimeList){
					if (useTimeData.getDate().contains(curWeekDay) && curTime >= useTimeData.getStartTime() && curTime <= useTimeData.getEndTime()){
						checkTimeUsefull = true;
					}
				}
				// The displayed lines come from getLimitUseTimeText, not from the parsed list
				// above.
				for (String limitUseTime : couponData.getLimitUseTimeText()){
					useTime.append(String.format(" %s\n", limitUseTime));
				}
				lbDetailFour.setText(useTime.toString());
				lbDetailFour.setVisible(true);
				isTimeUsefull = checkTimeUsefull;
			} else {
				lbDetailFour.setVisible(false);
			}

			isUesTimeFull = true;
			// A date or time failure adds a reason and changes the confirm prompt, but leaves
			// isUseful, and so the button, unchanged.
			if (!isDateUsefull || !isTimeUsefull) {				//日期和时间都必须符合用户的条件
				isUesTimeFull = false;
				usefullLabel.append("使用期限不符 ");
			}

			// Each gift is looked up by product id, with a fallback to the product table by name;
			// a product found by name gets its order-detail property and package data created
			// first. Only products on sale are listed.
			if(couponData.getGiftList() != null && couponData.getGiftList().size() != 0) {
				sl_product.setVisible(true);
				lbChooseProduct.setVisible(true);
                ArrayList<ProductData> productList = new ArrayList<>();
				for (GiftProduct gp : couponData.getGiftList()) {
					ProductData data = CateSerializableManager.getInstance().getProductMap().get(gp.getProductId());
					if(data == null){
						data = CateAppManager.getInstance().getCateTableManager().getProductTable().findDataByProductName(gp.getName());
						if(data !=null) {
							data.createOrderDetailPropertyData();
							data.createOrderDetailPackage();
						}
					}
					if(data!=null&& data.getStatus() ==ProductData.STATUS_ONSELL){
						productList.add(data);
					}
				}
				productFlowManager.initDatas(productList);
				// If no gift product resolves to an on-sale item, the coupon cannot be used.
				if(productList.size() ==0){
					isUseful = false;
					usefullLabel.append("无可选商品 ");
				}
			} else {
				sl_product.setVisible(false);
				lbChooseProduct.setVisible(false);
			}
		}
		// Calling setManaged together with setVisible removes the button from the layout instead
		// of leaving an empty gap.
		buttonConfirm.setManaged(isUseful);
		buttonConfirm.setVisible(isUseful);
		// The status label reads usable only when both the general checks and the date and time
		// checks pass; otherwise the collected reasons are followed by the unusable text, and the
		// background style changes to match.
		if(isUseful && isUesTimeFull){
			usefullLabel.append("可使用");
			lbVerifyAble.setStyle("-fx-background-color: #53B448;");
		}else {
			usefullLabel.append("不可使用");
			lbVerifyAble.setStyle("-fx-background-color: rgb(118.0,118.0,118.0);");
		}
		lbVerifyAble.setText(usefullLabel.toString());
		return this;
	}

	/***
	 * 获取日期是星期几(0-6，周日为0)
	 */
	public int getWeekOfDate(Date dt)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0–6;
		// Wednesday, for example, gives 4 − 1 = 3.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return w;
	}

	/***
	 * 当前系统时间，按HHmm拼成整数（如18:05->1805）
	 */
	public int getHourMinute(){
		Calendar calendar = new GregorianCalendar();
		// The hour is not padded but the minute is zero-padded, so 9:05 gives 905 and 18:05 gives
		// 1805, and these numbers compare in time order within one day.
		String hm = String.format("%d%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		return Integer.valueOf(hm);
	}

	public void setCouponPaperConfirmListener(CouponPaperConfirmListener listener){
		this.listener = listener;
	}

	//==========================================================================   监听器  ========================================================================================//
	public interface CouponPaperConfirmListener {
		/**
		 * When called from onConfirm, exactly one of the three arguments is non-null, and it shows
		 * which kind of benefit applies.
		 */
		void onCouponPaperConfirm(BigDecimal cash, BigDecimal discount, ProductData product);
	}
}
