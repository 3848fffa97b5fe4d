/*
 * Looks up a member by physical card number, phone number or a 10-character swiped chip, and shows
 * the member with the market discount available for each payment method. Lookups are only sent, as
 * MEMBER_QUERY_EXACTLY requests on the "server" socket client; the public initMemberInfo shows
 * whatever member it is given. show() stores the order list and payable amount that initMemberInfo
 * later uses for the discount lookups. The accepted member lives in memberInfoData: onSure hands
 * it to the listener only when set, and onCancel hands it over with isCancel true.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.labelfield.MixunLabelFieldInteger;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberExactly;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class FindMemberInfoController extends MXDialogController {

	public static String PANE_NAME = "dialog/find_member_info";

	@FXML
	private ToggleButton tbEntityCard;
	@FXML
	private ToggleButton tbTelPhone;
	@FXML
	private ToggleButton tbSwipingCard;
	/**
	 * Makes the three mode buttons mutually exclusive; its selection listener in onControl
	 * switches the input between typed and swiped.
	 */
	private ToggleGroup group;

	@FXML
	private MixunLabelFieldInteger lfInput;

	@FXML
	private Button buttonFind;

	@FXML
	private Label lbMemberLevel;

	@FXML
	private Label lbMemberName;

	@FXML
	private Label lbEntityNumber;

	@FXML
	private Label lbPhone;

	@FXML
	private Label lbPoint;

	@FXML
	private Label lbBalance;
	/**
	 * Supplies the "format_rmb" pattern used for every money label.
	 */
	private ResourceBundle rb;
	/**
	 * 订单
	 */
	private ArrayList<OrderInfoData> curOrderList;
	/**
	 * Set by show and passed to each findUsefulMarketDiscount call.
	 */
	private BigDecimal payableAmount;
	@FXML
	private TextField tfSwingCard;

	/**
	 * Set only after a member passes the lost-card check in initMemberInfo; while it is null,
	 * onSure refuses to confirm.
	 */
	private MemberInfoData memberInfoData;
	/**
	 * Called by onSure and onCancel, in both cases after the dialog is closed.
	 */
	private FindMemberInfoConfirmListener listener;

	//支付方式
	@FXML
	private Label lbDiscountPayWayNone;
	@FXML
	private Label lbDiscountMinNone;
	@FXML
	private Label lbDiscountPriceNone;
	@FXML
	private Label lbDiscountPayWayWx;
	@FXML
	private Label lbDiscountMinWx;
	@FXML
	private Label lbDiscountPriceWx;
	@FXML
	private Label lbDiscountPayWayAlia;
	@FXML
	private Label lbDiscountMinAlia;
	@FXML
	private Label lbDiscountPriceAlia;
	@FXML
	private Label lbDiscountPayWayMember;
	@FXML
	private Label lbDiscountMinMember;
	@FXML
	private Label lbDiscountPriceMember;
	@FXML
	private Label lbDiscountPayWayCash;
	@FXML
	private Label lbDiscountMinCash;
	@FXML
	private Label lbDiscountPriceCash;

	@Override
	protected void onCreate() {

		rb= MXUtilsResources.getDefaultResourceBundle();
		//初始化toggleButton分组
		group=new ToggleGroup();
		tbEntityCard.setToggleGroup(group);
		tbTelPhone.setToggleGroup(group);
		tbSwipingCard.setToggleGroup(group);

	}

	@Override
	protected void onStartRepeat() {
		//设置 实体卡号为默认单选
		tbEntityCard.setSelected(true);

		lbMemberName.setText("");
		lbEntityNumber.setText("");
		lbPhone.setText("");
		lbPoint.setText("");
		lbBalance.setText("");
		lbMemberLevel.setText("");

		// Starts each showing with only the "None" discount row visible.
		discount();

	}
	/**
	 * Resets the discount table: the "None" row is shown and the four payment-method rows are
	 * hidden until initMemberInfo finds a discount for them.
	 */
	private void discount(){
		//支付方式
		setManagedAndVisible(lbDiscountPayWayNone,true);
		setManagedAndVisible(lbDiscountMinNone,true);
		setManagedAndVisible(lbDiscountPriceNone,true);
		setManagedAndVisible(lbDiscountPayWayWx,false);
		setManagedAndVisible(lbDiscountMinWx,false);
		setManagedAndVisible(lbDiscountPriceWx,false);
		setManagedAndVisible(lbDiscountPayWayAlia,false);
		setManagedAndVisible(lbDiscountMinAlia,false);
		setManagedAndVisible(lbDiscountPriceAlia,false);
		setManagedAndVisible(lbDiscountPayWayMember,false);
		setManagedAndVisible(lbDiscountMinMember,false);
		setManagedAndVisible(lbDiscountPriceMember,false);
		setManagedAndVisible(lbDiscountPayWayCash,false);
		setManagedAndVisible(lbDiscountMinCash,false);
		setManagedAndVisible(lbDiscountPriceCash,false);
	}
	/**
	 * Toggles managed as well as visible, so a hidden row also gives up its layout space instead
	 * of leaving a gap.
	 */
	private void setManagedAndVisible(Label label,boolean isManaged){
		label.setManaged(isManaged);
		label.setVisible(isManaged);
	}

	@Override
	protected void onControl() {

		group.selectedToggleProperty().addListener((observable, oldValue, newValue)-> {

			// A null new value means the user clicked the selected button and the group deselected
			// it; the old button is reselected so one mode always stays active.
			if (newValue != null) {
				lfInput.setVisible(true);
				lfInput.setManaged(true);
				buttonFind.setDisable(false);
				if (newValue == tbEntityCard) {
					lfInput.getTextField().setPromptText("请输入实体卡号");
					lfInput.getTextField().requestFocus();
				} else if (newValue == tbTelPhone) {
					lfInput.getTextField().setPromptText("请输入手机号码");
					lfInput.getTextField().requestFocus();
				}else{
					lfInput.setVisible(false);
					lfInput.setManaged(false);
					buttonFind.setDisable(true);
					tfSwingCard.requestFocus();
				}
				// The input is emptied on every mode change, so a card number is never sent as a
				// phone number.
				lfInput.getTextField().setText("");
				lfInput.getTextField().selectEnd();
			} else {
				oldValue.setSelected(true);
			}
		});
		//刷卡监听
		tfSwingCard.textProperty().addListener(
				(observable, oldValue, newValue) -> {

					try{
						// A query is sent only when the field holds exactly 10 characters; that
						// text is sent as the chip number.
						if (newValue.length() == 10) {
							ActionQueryMemberExactly data =new ActionQueryMemberExactly();
							data.getSearch().setChipNumber(newValue);
							MixunSocketMain
									.getInstance()
									.getClient("server")
									.getWorker()
									.writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(data));
							// Clearing is deferred until the current change notification ends; the
							// resulting empty text has length 0, so it sends no query.
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									tfSwingCard.setText("");
								}
							});
						}
					}catch (Exception e){
						// The field is cleared as after a sent query, so the next swipe is read.
						Platform.runLater(() -> tfSwingCard.setText(""));
						CateDialogHelper.showToastDialog("刷卡查询会员失败，请重试",1);
					}

				});
		//手机号
		lfInput
				.getTextField()
				.textProperty()
				.addListener(
						(observable, oldValue, newValue) -> {

							try{
								// In phone mode an edit that makes the text longer than 11
								// characters is undone: typing a 12th digit restores the 11-digit
								// text, which then passes this check.
								if (newValue != null && !newValue.isEmpty()
										&& tbTelPhone.isSelected() && newValue.length()>11) {
									lfInput.getTextField().setText(oldValue);
								}
							}catch (Exception e){

							}

						});

	}



	/**
	 * 打开会员卡详情
	 * @param member 会员信息
	 */
	public void show(MemberInfoData member, BigDecimal memberAmount, ArrayList<OrderInfoData> orderList) {

		// Cleared first, so a member from an earlier showing cannot be confirmed by mistake.
		this.memberInfoData = null;
		curOrderList = orderList;
		payableAmount=memberAmount;

		// Without a member the form is reset; with one it is shown directly, including its
		// discounts.
		if(member == null){
			onStartRepeat();
		}else{
			initMemberInfo(member);
		}

	}

	public void initMemberInfo(MemberInfoData memberInfoData){
		if(memberInfoData != null) {
			// A card reported lost shows a toast and returns before memberInfoData or any label is
			// changed.
			if (memberInfoData.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS) {
				CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
				return;
			}
			this.memberInfoData = memberInfoData;

			lbMemberName.setText(memberInfoData.getName());
			lbEntityNumber.setText(memberInfoData.getCardNumber());
			lbPhone.setText(memberInfoData.getPhone());
			lbPoint.setText(MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint()));
			lbBalance.setText(String.format(rb.getString("format_rmb"),MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount())));
			// The level name comes from the local member level table; if no level matches, the
			// label keeps its previous text.
			MemberLevelData memberLevelData=CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().findDataById(memberInfoData.getMemberLevelId());
			if(memberLevelData!=null){
				lbMemberLevel.setText(memberLevelData.getLevelName());
			}

			discount();
			// Discounts are only worked out when an order list was supplied through show.
			if (curOrderList != null) {
				// Details from all orders are pooled, so a discount is judged against every item
				// being paid for.
				ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
				for (OrderInfoData order : curOrderList) {
					orderDeitalList.addAll(order.getOrderDetailDatas());
				}
				int discountCount=0;

				//微信折扣
				MarketDiscountData wxDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(payableAmount, memberInfoData.getMemberLevelId(), curOrderList.get(0).getModuleKey(), "wx",orderDeitalList);
				if (wxDiscountData != null) {
					discountCount++;
					setManagedAndVisible(lbDiscountPayWayWx,true);
					setManagedAndVisible(lbDiscountMinWx,true);
					setManagedAndVisible(lbDiscountPriceWx,true);
					lbDiscountMinWx.setText(String.format(rb.getString("format_rmb"),MXUtilsBigDecimal.bigDecimal2String_2(wxDiscountData.getLimitLeastCost())));
					// A discount of 1 means full price and is shown as no discount; otherwise it
					// is shown times ten with 折, so 0.85 becomes 8.5折.
					if(wxDiscountData.getDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1"))==0){
						lbDiscountPriceWx.setText("无折扣");
					}else{
						lbDiscountPriceWx.setText(String.format("%s折",MXUtilsBigDecimal.bigDecimal2String_1(wxDiscountData.getDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("10")))));
					}
				}

				//阿里折扣
				MarketDiscountData aliaDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(payableAmount, memberInfoData.getMemberLevelId(), curOrderList.get(0).getModuleKey(), "alipay",orderDeitalList);
				if (aliaDiscountData != null) {
					discountCount++;
					setManagedAndVisible(lbDiscountPayWayAlia,true);
					setManagedAndVisible(lbDiscountMinAlia,true);
					setManagedAndVisible(lbDiscountPriceAlia,true);
					lbDiscountMinAlia.setText(String.format(rb.getString("format_rmb"),MXUtilsBigDecimal.bigDecimal2String_2(aliaDiscountData.getLimitLeastCost())));
					if(aliaDiscountData.getDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1"))==0){
						lbDiscountPriceAlia.setText("无折扣");
					}else{
						lbDiscountPriceAlia.setText(String.format("%s折",MXUtilsBigDecimal.bigDecimal2String_1(aliaDiscountData.getDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("10")))));
					}
				}

				//会员折扣
				MarketDiscountData memberDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(payableAmount, memberInfoData.getMemberLevelId(), curOrderList.get(0).getModuleKey(), "member_wallet",orderDeitalList);
				if (memberDiscountData != null) {
					discountCount++;
					setManagedAndVisible(lbDiscountPayWayMember,true);
					setManagedAndVisible(lbDiscountMinMember,true);
					setManagedAndVisible(lbDiscountPriceMember,true);

					lbDiscountMinMember.setText(String.format(rb.getString("format_rmb"),MXUtilsBigDecimal.bigDecimal2String_2(memberDiscountData.getLimitLeastCost())));
					if(memberDiscountData.getDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1"))==0){
						lbDiscountPriceMember.setText("无折扣");
					}else{
						lbDiscountPriceMember.setText(String.format("%s折",MXUtilsBigDecimal.bigDecimal2String_1(memberDiscountData.getDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("10")))));
					}
				}

				//现金折扣
				MarketDiscountData cashDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(payableAmount, memberInfoData.getMemberLevelId(), curOrderList.get(0).getModuleKey(), "cash",orderDeitalList);
				if (cashDiscountData != null) {
					discountCount++;
					setManagedAndVisible(lbDiscountPayWayCash,true);
					setManagedAndVisible(lbDiscountMinCash,true);
					setManagedAndVisible(lbDiscountPriceCash,true);

					lbDiscountMinCash.setText(String.format(rb.getString("format_rmb"),MXUtilsBigDecimal.bigDecimal2String_2(cashDiscountData.getLimitLeastCost())));
					if(cashDiscountData.getDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1"))==0){
						lbDiscountPriceCash.setText("无折扣");
					}else{
						lbDiscountPriceCash.setText(String.format("%s折",MXUtilsBigDecimal.bigDecimal2String_1(cashDiscountData.getDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("10")))));
					}
				}
				// The "None" row is shown only when none of the four methods returned a discount.
				if(discountCount==0) {
					setManagedAndVisible(lbDiscountPayWayNone, true);
					setManagedAndVisible(lbDiscountMinNone, true);
					setManagedAndVisible(lbDiscountPriceNone, true);
				}else{
					setManagedAndVisible(lbDiscountPayWayNone, false);
					setManagedAndVisible(lbDiscountMinNone, false);
					setManagedAndVisible(lbDiscountPriceNone, false);
				}
			}
		}else{
			// A null member means the lookup found nothing; focus goes back to the swipe field so
			// another card can be swiped at once.
			tfSwingCard.requestFocus();
			CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_member_card_inexistence"), 1);

		}

	}
	/**
	 * 确定查找到会员
	 */
	@FXML
	public void onSure(){
		// The dialog closes before the listener is called, so the listener works with the dialog
		// already gone.
		if(memberInfoData!=null){
			close();
			if(listener!=null){
				listener.onFindMemberInfoConfirm(memberInfoData,false);
			}
		}else {
			CateDialogHelper.showToastDialog("查找不到会员信息，请查找会员！",1);

			// In swipe mode the swipe field gets focus back, so the next swipe is read.
			if(tbSwipingCard.isSelected()){
				tfSwingCard.requestFocus();
			}
		}

	}
	/**
	 * 清空数据
	 */
	@FXML
	public void onClear(){
		// onStartRepeat resets the labels but not the member, so the member is cleared here.
		memberInfoData=null;
		onStartRepeat();
	}

	/**
	 * 关闭
	 */
	@FXML
	public void onCancel(){
		close();
		if(listener!=null){
			// Passes the current member, which may be null, with isCancel set to true.
			listener.onFindMemberInfoConfirm(memberInfoData,true);
		}

	}

	/**
	 * 查找
	 */
	@FXML
	public void onFind(){
		// Swipe mode has no branch below; Find is disabled in that mode, and swipes send their
		// query from the swipe field listener.
		if(lfInput.getTextField().getText().isEmpty()){
			CateDialogHelper.showToastDialog("查询内容不能为空",1);
			return;
		}
		if(tbEntityCard.isSelected()){
			ActionQueryMemberExactly data =new ActionQueryMemberExactly();
			// Trimmed, so stray spaces around the typed number are not sent.
			data.getSearch().setCardNumber(lfInput.getTextField().getText().trim());

			MixunSocketMain
					.getInstance()
					.getClient("server")
					.getWorker()
					.writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(data));

		}else if(tbTelPhone.isSelected()){
			ActionQueryMemberExactly data =new ActionQueryMemberExactly();
			data.getSearch().setPhone(lfInput.getTextField().getText().trim());

			MixunSocketMain
					.getInstance()
					.getClient("server")
					.getWorker()
					.writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(data));

		}

	}

	/**
	 * 设置查找会员确认监听器
	 */
	public void setFindMemberInfoConfirmListener(
			FindMemberInfoConfirmListener listener) {
		this.listener = listener;
	}
	/**
	 * 查找会员确认监听器
	 */
	public  interface FindMemberInfoConfirmListener {
		/**
		 * @param isCancel 是否点击了取消
		 */
		public void onFindMemberInfoConfirm(MemberInfoData memberInfoData,boolean isCancel);
	}
}
