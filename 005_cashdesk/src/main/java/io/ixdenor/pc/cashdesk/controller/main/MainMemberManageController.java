/*
 * Runs a cash-desk member screen with two layouts, chosen by cateSM.isCateCity(). One layout is a
 * paged member list with level floors, filter boxes, a numeric keypad and a top-up form. The other
 * is a card desk whose five toggle buttons switch between issuing, returning, recharging, querying
 * and settling. Every request goes out as JSON through the "server" socket client, and replies
 * come back through public methods such as readCardSucceed, cardOperationSucceed,
 * showSettlementData and initRechargeRecordData. Those methods update scene nodes, so JavaFX
 * requires them to run on the FX application thread. Handlers share curMemberInfoData, chipNumber,
 * isSelectRecharge, the keypad focus flags, and whether eventHandler is registered as a stage-wide
 * event filter.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.controller.dialog.AddMemberController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastMoneyPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberPrintSettingController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberTopUp;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberTopUpResult;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ReadCardController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowAndConfirmInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.TimeIntervalSelectController;
import io.ixdenor.pc.cashdesk.controller.flowcell.MemberLevelFloorCellController;
import io.ixdenor.pc.cashdesk.controller.member.MemberInformationController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.ActionCalculatePayDetail;
import io.ixdenor.pc.cashdesk.model.data.ActionMemberCalculate;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.data.RespInfoData;
import io.ixdenor.pc.cashdesk.model.data.UnionPaidInfoData;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberPayCancel;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberRecharge;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberExactly;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberTimely;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryWalletRecordTimely;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.cashdesk.model.table.MemberTypeName;
import io.ixdenor.pc.cashdesk.model.table.MemberWalletRecordData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.InputEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class MainMemberManageController extends MXController{

	public final static String PANE_NAME = "main/main_member_manage";
	
	@FXML
	private ListView<MemberInfoData> listviewMembersInformation;
	/**
	 * Backing list for the member ListView. onStartRepeat refills it from the values of cateSM's
	 * current member map when no refresh flag is pending.
	 */
	private ObservableList<MemberInfoData> memberInfoObList;
	
	/**
	 * Kept in a field so initCurMemberLevelData can detach it and attach it again around a level
	 * change. It does nothing in card-desk mode.
	 */
	private ChangeListener<MemberInfoData> memberInfoListener;
	private CateSerializableManager cateSM;
	
	/**
	 * Floor that is currently selected. Id 0 is the "all members" entry built first in
	 * initMemberLevelData, and showMember sends no level filter for it.
	 */
	private MemberTypeName curMemberType;
	/**
	 * 1-based page of the member list. Each member query sends PAGENUM as its page size;
	 * onNextPage caps this page at cateSM.getCurMemberPageMax().
	 */
	private int curPage = 1;
	private int PAGENUM = 15;
	
	@FXML
	private TextField tfSearch;
	@FXML
	private CheckBox chbWithoutCard;
	@FXML
	private CheckBox chbIncludeCard;
	@FXML
	private CheckBox chbNotEmptyBalance;
	
	//会员信息
	@FXML
	private TextFieldDecimalImagePane tfInputAmount;
	@FXML
	private Label lbMemberName;
	@FXML
	private Label lbMemberPhone;
	@FXML
	private Label lbCardNumber;
	@FXML
	private Label lbWxNumber;
	@FXML
	private Label lbNeedPay;
	@FXML
	private Label lbChange;
	
	//会员等级楼层菜单
	@FXML
	private FlowPane flowMemberLevel;
	private MXPaneCellManager<MemberTypeName> memberLevelFlowManager;
	
	private ArrayList<MemberTypeName> memberTypeList;
	/**
	 * Rebuilt on every freshMemberLevelData call from the floor count and MAX_FLOOR_NUM.
	 * onFloorDown reads its page count.
	 */
	private PageBean floorPageBean;

	//当前楼层菜单数据页面
	private int curFloorPage = 1;
	/**
	 * Starts at 8 but doWithScreenSize overwrites it from the screen resolution, with 5 for any
	 * size it does not list.
	 */
	private int MAX_FLOOR_NUM = 8;// 楼层实际展示数
	@FXML
	private Button btnFloorUp;
	@FXML
	private Button btnFloorDown;
	
	//充值金额下拉选项
	@FXML
	private ComboBox<MemberRechargeSettingData> labelcomboboxTopUp;

	private MemberInfoData curMemberInfoData;
	
	/**
	 * Scratch text for the on-screen keypad. onClick reloads it from whichever field the focus
	 * flags select, then writes the edited text back.
	 */
	private String keyboardValue;
	@FXML
	private Button btnDel;
	@FXML
	private Button btnPoint;
	
	/**
	 * Exactly one of these four flags is set to true by the focus listeners in onControl. The
	 * listeners ignore whether focus was gained or lost, so the last field whose focus changed
	 * decides where keypad input goes. Search is the target at start.
	 */
	private boolean isSearch = true;
	private boolean isAmount = false;
	private boolean isRechargeAmount = false;
	private boolean isRechargeGiftAmount = false;
	
	/*********************************************************************** 智慧点餐 ***********************************************************************/
	@FXML
	GridPane gpCateCity;
	@FXML
	GridPane gpNormal;
	@FXML
	Button btnAddMember;
	@FXML
	HBox hboxSearch;

	/**
	 * Empty means no card has been read yet. eventHandler sets it, and the card toggle listener
	 * clears it unless needClearMember is false. showCardPane and onCateCityOperation test it to
	 * enable inputs and to allow issuing.
	 */
	private String chipNumber = "";
	/**
	 * Registered on the main stage as an InputEvent filter in card-desk mode. When it reports a
	 * finished non-blank code, it stores the code and asks the server for the exact member by chip
	 * number. Codes are ignored while the settlement tab is selected.
	 */
	private MixunEventHandler eventHandler = new MixunEventHandler() {

		@Override
		public void isEnd(String code) {
			if (!code.trim().isEmpty()) {
				if(tbSettlement.isSelected()){
					return;
				}
				chipNumber = code;
				ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
				actionQueryMemberExactly.getSearch().setChipNumber(code);
				if(MixunSocketMain.getInstance().getClient("server").getWorker() != null){
					MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(
							new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(actionQueryMemberExactly));
				}
			}
		}
	};
	
	@FXML
	TextFieldIntegerImagePane tfCardNumber;
	@FXML
	TextFieldDecimalImagePane tfDepositAmount;
	@FXML
	TextFieldDecimalImagePane tfRechargeAmount;
	@FXML
	TextFieldDecimalImagePane tfRechargeGiftAmount;
	
	@FXML
	ToggleButton tbIssuingCard;
	@FXML
	ToggleButton tbReturnCard;
	@FXML
	ToggleButton tbRecharge;
	@FXML
	ToggleButton tbQuery;
	@FXML
	ToggleButton tbSettlement;
	/**
	 * Holds the five card-desk mode buttons. onControl listens to it so that every mode switch
	 * resets the pane.
	 */
	private ToggleGroup cardGroup;

	@FXML
	Label lbCardStatus;
	@FXML
	Label lbCardNum;
	@FXML
	Label lbDepositAmount;
	@FXML
	Label lbCardAmount;
	@FXML
	Label lbCardInfoStatus;
	@FXML
	Label lbLastActivateTime;
	@FXML
	Label lbRechargeAmount;
	@FXML
	Label lbSpentAmount;
	@FXML
	HBox hboxCardStatus;

	/**
	 * Recharge presets for the current member level, or all presets when no member is set.
	 * initRechargeSetting refills it and copies it into both preset combo boxes.
	 */
	private ArrayList<MemberRechargeSettingData> settingDatas;
	/**
	 * Pay methods offered in both pay combo boxes, filtered and ordered by initPayTypeData.
	 */
	private ArrayList<PayModelData> payTypeDatas;

	@FXML
	GridPane gpCardNumber;
	@FXML
	GridPane gpRechargeSelect;
	@FXML
	GridPane gpRechargeCustom;
	/**
	 * true means recharges use a preset from cbRechargeSetting, false means the custom
	 * tfRechargeAmount and tfRechargeGiftAmount fields. Only onRechargeMethod flips it, so it
	 * survives mode switches.
	 */
	private boolean isSelectRecharge = true;
	@FXML
	Button btnRechargeMethod;
	@FXML
	GridPane gpDeposit;
	@FXML
	GridPane gpPayMethod;

	@FXML
	VBox vboxCardInfo;
	@FXML
	HBox hboxOperateButton;

	@FXML
	Button btnGoRecharge;
	@FXML
	Button btnPrint;
	@FXML
	Button btnBack;
	@FXML
	Button btnRechargeRecord;
	@FXML
	Button btnOperation;
	@FXML
	Button btnPrintSetting;

	/**
	 * onCateCityRecharge sets this to false for a single toggle change, so that change keeps the
	 * member and chip. The toggle listener then sets it back to true.
	 */
	private boolean needClearMember = true;
	/**
	 * Cleared whenever a custom-amount or card-number field takes keyboard focus and the stage
	 * filter is removed. While false, the search field's focus-loss handler does not put the
	 * filter back. Each mode switch restores it to true.
	 */
	private boolean isNeddAddInputEvent = true;

	/************************** 结算界面 **************************/
	@FXML
	ScrollPane spSettlement;
	
	@FXML
	Label lbSubbranchName;
	@FXML
	Label lbCashier;
	@FXML
	Label lbStartTime;
	@FXML
	Label lbEndTime;
	@FXML
	Label lbOpenCardDeposit;
	@FXML
	Label lbReturnCardDeposit;
	@FXML
	Label lbActivationMsg;
	@FXML
	Label lbRechargeMsg;
	@FXML
	Label lbReturnMsg;
	
	@FXML
	GridPane gpSettlementPayType;
	@FXML
	GridPane gpSettlementOpenPayTypeDetail;
	
	@FXML
	ProgressIndicator progress;
	
	
	/**
	 * Last settlement reply passed to showSettlementData, or null while a query is pending. The
	 * settlement print in onCateCityOperation refuses to print when it is null.
	 */
	private ActionMemberCalculate actionMemberCalculate = null;
	
	/************************** 结算界面 **************************/

	/************************** 充值记录界面 **************************/
	@FXML
	ComboBox<MemberRechargeSettingData> cbRechargeSetting;
	@FXML
	ComboBox<PayModelData> cbPayType;
	@FXML
	ComboBox<PayModelData> cbPayMothod;
	@FXML
	GridPane gpRechargeRecord;
	@FXML
	Label lbRechargeRecordCardNum;
	@FXML
	FlowPane flowRechargeRecord;// 充值记录面板
	/**
	 * Shows one page of wallet records. Selecting a cell stores its data in curWalletRecordData,
	 * which onRechargeReturn and goReturn act on.
	 */
	private MXSelectedCellManager<MemberWalletRecordData> memberWalletRecordManager;
	/**
	 * Page size for wallet record queries. doWithScreenSize raises it to 7 only at 1280x1024.
	 */
	private int maxRecordNum = 5;
	private int curRecordPage = 1;
	/**
	 * Page count from the last wallet record reply. onRecordDown stops at it.
	 */
	private int recordPageTotal = 1;
	private MemberWalletRecordData curWalletRecordData;
	
	@FXML
	Button btnRecordUp;
	@FXML
	Button btnRecordDown;
	@FXML
	Button btnRechargeReturn;
	@FXML
	ProgressIndicator progressRecord;
	
	@FXML
	GridPane gpRecordInfo;
	
	@FXML
	GridPane gpLine;
	@FXML
	GridPane gpLine1;
	
	@FXML
	GridPane gpRecordReturn;
	@FXML
	Label lbReturnRechargeTime;
	@FXML
	Label lbReturnRechargeAmount;
	@FXML
	Label lbReturnAmount;
	@FXML
	Label lbReturnGiftAmount;
	@FXML
	Label lbReturnRemainAmount;
	
	/************************** 充值记录界面 **************************/

	@FXML
	Label lbRechargeMethod;
	@FXML
	Button btnRechargeMethodNormal;
	@FXML
	GridPane gpRechargeCustomNormal;
	@FXML
	TextFieldDecimalImagePane tfRechargeNormalAmount;
	@FXML
	TextFieldDecimalImagePane tfRechargeGiftNormalAmount;
	
	/**
	 * Custom base and gift amounts parsed just before the permission check. They are fields so
	 * that the permission dialog callbacks, which run later, compare the second account's limits
	 * against the same values.
	 */
	private BigDecimal baseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal giftAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	
	/**
	 * Wires the record cell manager, the member selection listener and the card toggle group. It
	 * loads presets and pay types, selects issuing mode and lays out the card pane in its unread
	 * state.
	 */
	@Override
	protected void onCreate() {
		doWithScreenSize();
		
		memberWalletRecordManager = MXSelectedCellManager.createInstance(flowRechargeRecord,
				"flowcell/recharge_record_flow_cell", new MXSelectedCellManager.OnSelectedListener<MemberWalletRecordData>() {
					
					@Override
					public void onSelected(Node node, MemberWalletRecordData data) {
						curWalletRecordData = data;
					}
				});
		
		tfSearch.setPromptText("按卡号，手机号，会员编号搜索");

		memberTypeList = new ArrayList<MemberTypeName>();

		cateSM = CateSerializableManager.getInstance();
		
		// Outside card-desk mode, picking a member reloads the presets for that member's level
		// before the labels are filled. If the custom-amount form is showing (the preset combo is
		// hidden), onRechargeMethodNormal switches back to preset mode, so each newly picked
		// member starts on presets.
		memberInfoListener = ((observable,oldValue,newValue)->{
			if (newValue != null && !cateSM.isCateCity()) {
				curMemberInfoData = newValue;
				initRechargeSetting();
				iniCurMemberInfo();
				if(!labelcomboboxTopUp.isVisible()){
					onRechargeMethodNormal();
				}
			}
		});
		
		memberInfoObList = FXCollections.observableArrayList();
		
		/************************** 智慧点餐 **************************/
		settingDatas = new ArrayList<MemberRechargeSettingData>();
		payTypeDatas = new ArrayList<PayModelData>();
		
		// curMemberInfoData is still null here, so every preset that is not deleted is loaded.
		initRechargeSetting();
		
		cardGroup = new ToggleGroup();
		tbIssuingCard.setToggleGroup(cardGroup);
		tbReturnCard.setToggleGroup(cardGroup);
		tbRecharge.setToggleGroup(cardGroup);
		tbQuery.setToggleGroup(cardGroup);
		tbSettlement.setToggleGroup(cardGroup);
		
		tbIssuingCard.setSelected(true);
		
		initPayTypeData();
		
		// Passing false sets the card status text to the "place card" prompt and hides the card
		// info and operation areas.
		showCardPane(false);
		/************************** 智慧点餐 **************************/
		
	}

	/**
	 * Builds a key such as "s1366x768" from the screen width and height truncated to int, and sets
	 * how many level floors fit on one page. For example, 1024x768 gives 5 floors and 1920x1080
	 * gives 8. Only 1280x1024 also raises the record page size from 5 to 7.
	 */
	private void doWithScreenSize() {
		int x = (int) MXAppConfig.getScreenWidth();
		int y = (int) MXAppConfig.getScreenHeight();
		String screenSize = String.format("s%sx%s", x, y);
		switch (screenSize) {
		case "s1024x768":
			MAX_FLOOR_NUM = 5;
			break;
		case "s1280x1024":
			MAX_FLOOR_NUM = 6;
			maxRecordNum = 7;
			break;
		case "s1366x768":
			MAX_FLOOR_NUM = 7;
			break;
		case "s1360x768":
			MAX_FLOOR_NUM = 7;
			break;
		case "s1280x800":
			MAX_FLOOR_NUM = 7;
			break;
		case "s1920x1080":
			MAX_FLOOR_NUM = 8;
			break;
		case "s1680x1050":
			MAX_FLOOR_NUM = 7;
			break;
		case "s1440x900":
			MAX_FLOOR_NUM = 7;
			break;
		default:
			MAX_FLOOR_NUM = 5;
			break;
		}
	}

	/**
	 * Does nothing when no member is selected, so the labels keep showing the previous member.
	 */
	protected void iniCurMemberInfo() {
		if (curMemberInfoData != null) {
			lbMemberName.setText(curMemberInfoData.getName());
			lbMemberPhone.setText(curMemberInfoData.getPhone());
			lbCardNumber.setText(String.format("实体卡：%s", curMemberInfoData.getCardNumber()));
			lbWxNumber.setText(String.format("微信编号：%s", curMemberInfoData.getNumber()));
		}
	}

	public MemberInfoData getMemberInfoData(){
		return this.curMemberInfoData;
	}
	
	/**
	 * Attaches the listeners that keep the screen consistent: floor clicks, filter boxes, amount
	 * validation and change calculation, table updates, keypad focus routing, the card mode
	 * switch, and bounds checks on each amount field.
	 */
	@Override
	protected void onControl() {

		// A floor click unmarks the old floor, marks the clicked one and rebuilds the floors. That
		// rebuild also reloads page 1 of members for the new level through initCurMemberLevelData.
		memberLevelFlowManager = new MXPaneCellManager<MemberTypeName>(flowMemberLevel,
				"flowcell/member_level_flow_cell", (event) -> {
					MemberLevelFloorCellController controller = (MemberLevelFloorCellController) ((Node) event
							.getSource()).getUserData();
					if (curMemberType != null) {
						curMemberType.setSelected(false);
					}
					curMemberType = controller.getData();
					curMemberType.setSelected(true);
					freshMemberLevelData();
				});
		
		// Each filter box re-queries the current level. curPage is not reset, so the query asks
		// for the page the user was already on.
		chbIncludeCard.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (curMemberType != null) {
				showMember(curMemberType.getId());
			}
		});
		
		chbWithoutCard.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (curMemberType != null) {
				showMember(curMemberType.getId());
			}
		});
		
		chbNotEmptyBalance.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (curMemberType != null) {
				showMember(curMemberType.getId());
			}
		});
		
		// Picking a preset sets both the amount due and the tendered amount to its base cash, so
		// change starts at 0.00.
		labelcomboboxTopUp.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> {
					if (newValue != null) {
						lbNeedPay.setText(String.format("应收金额：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(newValue.getBaseCash())));
						tfInputAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(newValue.getBaseCash()));
						lbChange.setText(String.format("找零:￥%s", "0.00"));
					}
				});
		
		// Tendered-amount rules. Text containing "-" or above 1,000,000 is rolled back to the old
		// value, and exactly 1,000,000 is still accepted. For example, with 100 due, tendering 150
		// shows 50 change, and tendering 80 shows 0.00 because negative change is never shown.
		// Text that fails to parse is left as typed and the change label is not updated.
		tfInputAmount.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if (!newValue.isEmpty()) {
					if(newValue.contains("-")) {
						tfInputAmount.getTextField().setText(oldValue);
						return;
					}
					if(MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1){
						tfInputAmount.getTextField().setText(oldValue);
						return;
					}
					BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
					// The amount due comes from the selected preset while the preset combo is
					// visible, and from the custom amount field otherwise. It stays zero when
					// neither holds a value.
					if (labelcomboboxTopUp.isVisible()) {
						MemberRechargeSettingData data = labelcomboboxTopUp.getSelectionModel().getSelectedItem();
						if (data != null) {
							amount = data.getBaseCash();
						}
					} else {
						if (!tfRechargeNormalAmount.getTextField().getText().trim().isEmpty()) {
							try {
								amount = MXUtilsBigDecimal
										.getBigDecimal(tfRechargeNormalAmount.getTextField().getText());
							} catch (Exception e) {

							}
						}
					}
					PayModelData payModelData = cbPayMothod.getSelectionModel().getSelectedItem();
					// For "alipay" and "wx" the tendered amount may not exceed the amount due.
					// With 100 due, typing 150 replaces the text with "100", which fires this
					// listener again and gives 0 change.
					if (payModelData != null && (payModelData.getPayType().equals("alipay") || payModelData.getPayType().equals("wx"))) {
						if(MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(amount) == 1){
							tfInputAmount.getTextField().setText(String.valueOf(amount));
							return;
						}
					}
					BigDecimal zhaoling = MXUtilsBigDecimal.getBigDecimal(newValue)
							.subtract(amount);
					lbChange.setText(String.format("找零:￥%s", zhaoling.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0 ? zhaoling : "0.00"));
				} else {
					lbChange.setText(String.format("找零:￥%s", "0.00"));
				}
			} catch (Exception e) {

			}
		});
		
		listviewMembersInformation.setCellFactory(MXListCell.forListView(MemberInfoData.class, "listcell/member_information_list_cell"));
		listviewMembersInformation.getSelectionModel().selectedItemProperty().addListener(memberInfoListener);

		// When the recharge setting table or the pay model table changes, the combo options are
		// rebuilt so the choices stay current.
		addObservable(CateAppManager.getInstance().getCateTableManager().getMemberRechargeSettingTable()
				.getTableObservable(), (observable) -> {
					initRechargeSetting();
				});
		
		addObservable(CateAppManager.getInstance().getCateTableManager().getPayModelTable()
				.getTableObservable(), (observable) -> {
					initPayTypeData();
				});
	
		tfInputAmount.getTextField().focusedProperty().addListener((observable,oldValue,newValue) ->{
			isAmount = true;
			isSearch = false;
			isRechargeAmount = false;
			isRechargeGiftAmount = false;
		});
		
		// In card-desk mode the stage-wide input filter is removed while the search box has focus,
		// so typing reaches the box. On focus loss the filter is put back only if no custom-amount
		// or card-number entry is waiting for typed input.
		tfSearch.focusedProperty().addListener((observable,oldValue,newValue) ->{
			isAmount = false;
			isSearch = true;
			isRechargeAmount = false;
			isRechargeGiftAmount = false;
			if (cateSM.isCateCity()) {
				if (newValue) {
					MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
				} else {
					if (isNeddAddInputEvent) {
						MXStateManager.findMainStage().addEventFilter(InputEvent.ANY, eventHandler);
					}
				}
			}
		});
		
		tfRechargeNormalAmount.getTextField().focusedProperty().addListener((observable,oldValue,newValue) ->{
			isAmount = false;
			isSearch = false;
			isRechargeAmount = true;
			isRechargeGiftAmount = false;
		});
		
		tfRechargeGiftNormalAmount.getTextField().focusedProperty().addListener((observable,oldValue,newValue) ->{
			isAmount = false;
			isSearch = false;
			isRechargeAmount = false;
			isRechargeGiftAmount = true;
		});
		
		// Clicking the selected toggle again makes the group report null. The old button is then
		// re-selected, so some mode always stays active. Unless onCateCityRecharge asked to keep
		// them, the member and chip are dropped and the card filter is registered again before the
		// pane is redrawn.
		cardGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue == null) {
				if (oldValue != null) {
					oldValue.setSelected(true);
				}
			}
			if(needClearMember){
				curMemberInfoData = null;
				chipNumber = "";
				MXStateManager.findMainStage().addEventFilter(InputEvent.ANY, eventHandler);
			}
			showCardPane(false);
			isNeddAddInputEvent = true;
			needClearMember = true;
			// showCardPane hides the progress indicator and shows empty settlement values, so the
			// spinner is turned on only afterwards. Today's data is then requested from 00:00:00
			// to 23:59:59.
			if(newValue == tbSettlement){
				actionMemberCalculate = null;
				showSettlementData(actionMemberCalculate);
				progress.setManaged(true);
				progress.setVisible(true);
				getSettlementData(String.format("%s 00:00:00", MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")),
						String.format("%s 23:59:59", MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")));
			}
			curWalletRecordData = null;
		});
		
		// Hiding the print button clears the cached print key, which makes onCateCityPrint refuse
		// to reprint.
		btnPrint.visibleProperty().addListener((observable, oldValue, newValue) -> {
			if(!newValue){
				cateSM.setCacheKey("");
			}
		});
		
		// Same bounds rule for the deposit, recharge and gift fields. Text with "-" or above
		// 1,000,000 is rolled back to the old text, or cleared when there was none. Parse failures
		// are ignored and the typed text stays.
		tfDepositAmount.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if(newValue == null){
					return;
				}else{
					if (!newValue.contains("-")) {
						if(MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1){
							if (oldValue != null) {
								tfDepositAmount.getTextField().setText(oldValue);
							} else {
								tfDepositAmount.getTextField().clear();
							}
						}
					} else {
						if (oldValue != null) {
							tfDepositAmount.getTextField().setText(oldValue);
						} else {
							tfDepositAmount.getTextField().clear();
						}
					}
				}
			} catch (Exception e) {
			}
		});
		
		tfRechargeAmount.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if(newValue == null){
					return;
				}else{
					if (!newValue.contains("-")) {
						if(MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1){
							if (oldValue != null) {
								tfRechargeAmount.getTextField().setText(oldValue);
							} else {
								tfRechargeAmount.getTextField().clear();
							}
						}
					} else {
						if (oldValue != null) {
							tfRechargeAmount.getTextField().setText(oldValue);
						} else {
							tfRechargeAmount.getTextField().clear();
						}
					}
				}
			} catch (Exception e) {
			}
		});
		
		tfRechargeGiftAmount.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if(newValue == null){
					return;
				}else{
					if (!newValue.contains("-")) {
						if(MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1){
							if (oldValue != null) {
								tfRechargeGiftAmount.getTextField().setText(oldValue);
							} else {
								tfRechargeGiftAmount.getTextField().clear();
							}
						}
					} else {
						if (oldValue != null) {
							tfRechargeGiftAmount.getTextField().setText(oldValue);
						} else {
							tfRechargeGiftAmount.getTextField().clear();
						}
					}
				}
			} catch (Exception e) {
			}
		});
		
		// Custom recharge amount on the member-list screen. A valid value also becomes the amount
		// due and the tendered amount, and change is reset. Copying into tfInputAmount triggers
		// that field's own listener as well.
		tfRechargeNormalAmount.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if(newValue == null){
					return;
				}else{
					if (!newValue.contains("-")) {
						if(MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1){
							if (oldValue != null) {
								tfRechargeNormalAmount.getTextField().setText(oldValue);
							} else {
								tfRechargeNormalAmount.getTextField().clear();
							}
						}else{
							lbNeedPay.setText(String.format("应收金额：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.getBigDecimal(newValue))));
							lbChange.setText(String.format("找零:￥%s", "0.00"));
							tfInputAmount.getTextField().setText(newValue);
						}
					} else {
						if (oldValue != null) {
							tfRechargeNormalAmount.getTextField().setText(oldValue);
						} else {
							tfRechargeNormalAmount.getTextField().clear();
						}
					}
				}
			} catch (Exception e) {
			}
		});
		
		tfRechargeGiftNormalAmount.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if(newValue == null){
					return;
				}else{
					if (!newValue.contains("-")) {
						if(MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1){
							if (oldValue != null) {
								tfRechargeGiftNormalAmount.getTextField().setText(oldValue);
							} else {
								tfRechargeGiftNormalAmount.getTextField().clear();
							}
						}
					} else {
						if (oldValue != null) {
							tfRechargeGiftNormalAmount.getTextField().setText(oldValue);
						} else {
							tfRechargeGiftNormalAmount.getTextField().clear();
						}
					}
				}
			} catch (Exception e) {
			}
		});
	}
	
	/**
	 * Sends the settlement query for the given period as plain strings. Nothing is sent when the
	 * client or its worker is missing, and the answer arrives later through showSettlementData.
	 */
	private void getSettlementData(String startTime,String endTime){
		ActionMemberCalculate actionMemberCalculate = new ActionMemberCalculate();
		actionMemberCalculate.setStartTime(startTime);
		actionMemberCalculate.setEndTime(endTime);
		if(MixunSocketMain.getInstance().getClient("server") != null && MixunSocketMain.getInstance().getClient("server").getWorker() != null){
			MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(
					new MixunSocketData().setAction(SocketAction4Internet.MEMBER_CALCULATE).setData(actionMemberCalculate));
		}
	}
	
	/**
	 * Handles the reply to a chip lookup. A null member while issuing means a fresh card and
	 * counts as success; in any other mode it means no member was found. A member whose card is
	 * already issued fails in issuing mode. Otherwise the card details are listed and the pane is
	 * redrawn with isReadCard true.
	 */
	public void readCardSucceed(MemberInfoData memberInfoData){
		curMemberInfoData = memberInfoData;
		if(memberInfoData != null){
			if(tbIssuingCard.isSelected() && memberInfoData.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_HAS_HANDED){
				lbCardStatus.setText("该卡已发卡!");
				cardStatusStyle("label-card-status-fail");
			}else{
				lbCardStatus.setText("读卡成功!");
				cardStatusStyle("label-card-status-succeed");
			}
			vboxCardInfo.getChildren().clear();
			vboxCardInfo.getChildren().addAll(lbCardNum,lbDepositAmount,lbCardAmount,hboxCardStatus,lbLastActivateTime,lbSpentAmount);
			lbCardNum.setText(String.format("卡面编号:%s", memberInfoData.getCardNumber()));
			lbDepositAmount.setText(String.format("押    金:%s元", memberInfoData.getLastDepositAmount()));
			lbCardAmount.setText(String.format("卡内余额:%s元", memberInfoData.getRemainAmount()));
			switch (memberInfoData.getCardStatus()) {
			case ApplicationConfig.MEMBER_CARD_STATUS_NOT_HANDED:
				lbCardInfoStatus.setText("未发卡");
				break;
			case ApplicationConfig.MEMBER_CARD_STATUS_HAS_HANDED:
				lbCardInfoStatus.setText("已发卡");
				break;
			case ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS:
				lbCardInfoStatus.setText("已挂失");
				break;
			case ApplicationConfig.MEMBER_CARD_STATUS_RETURN:
				lbCardInfoStatus.setText("已退卡");
				break;
			default:
				break;
			}
			// Activation times earlier than CateTableData.DEFAULT_TIME are treated as never
			// activated.
			if(memberInfoData.getLastActivateTime().before(CateTableData.DEFAULT_TIME)){
				lbLastActivateTime.setText("开卡时间:无");
			}else{
				lbLastActivateTime.setText(String.format("开卡时间:%s", MXUtilsDateTime.date2String(memberInfoData.getLastActivateTime())));
			}
			// Total recharged is shown as remaining balance plus amount spent. For example, 30
			// remaining and 70 spent shows 100.00.
			lbRechargeAmount.setText(String.format("充值金额:%s", MXUtilsBigDecimal.bigDecimal2String_2((memberInfoData.getRemainAmount().add(memberInfoData.getSpentAmount())))));
			lbSpentAmount.setText(String.format("消费金额:%s", MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getSpentAmount())));
			hboxOperateButton.getChildren().clear();
			hboxOperateButton.getChildren().addAll(btnGoRecharge,btnBack);
		}else{
			if(tbIssuingCard.isSelected()){
				lbCardStatus.setText("读卡成功!");
				cardStatusStyle("label-card-status-succeed");
			}else{
				lbCardStatus.setText("查找不到会员,请重新刷卡!");
				cardStatusStyle("label-card-status-fail");
			}
		}
		showCardPane(true);
	}
	
	/**
	 * Redraws the card desk for the selected mode. It first reloads presets for the current
	 * member. It then shows or hides each group, resets the input fields and sets which fields
	 * accept typing. Any call ends with the settlement spinner hidden and empty settlement values,
	 * so callers that need the spinner must turn it on after this call.
	 */
	private void showCardPane(boolean isReadCard){
		initRechargeSetting();
		
		// A read "fails" only in issuing mode when a member came back whose card is already
		// issued. In that case the issue form is hidden and the card details are shown instead.
		boolean isReadFail = tbIssuingCard.isSelected() && isReadCard && curMemberInfoData != null && curMemberInfoData.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_HAS_HANDED;
		
		gpCardNumber.setVisible(tbIssuingCard.isSelected() && !isReadFail);
		gpCardNumber.setManaged(tbIssuingCard.isSelected() && !isReadFail);
		gpRechargeSelect.setVisible(false);
		gpRechargeSelect.setManaged(false);
		gpRechargeCustom.setVisible(false);
		gpRechargeCustom.setManaged(false);
		
		boolean isShowRecharge = (tbIssuingCard.isSelected() && !isReadFail) || tbRecharge.isSelected();
		gpRechargeSelect.setVisible(isShowRecharge && isSelectRecharge);
		gpRechargeSelect.setManaged(isShowRecharge && isSelectRecharge);
		gpRechargeCustom.setVisible(isShowRecharge && !isSelectRecharge);
		gpRechargeCustom.setManaged(isShowRecharge && !isSelectRecharge);
		btnRechargeMethod.setText(isSelectRecharge ? "自定义充值面额" : "选择充值面额");
		btnRechargeMethod.setVisible(isShowRecharge);
		btnRechargeMethod.setManaged(isShowRecharge);
		
		gpDeposit.setVisible(tbIssuingCard.isSelected() && !isReadFail);
		gpDeposit.setManaged(tbIssuingCard.isSelected() && !isReadFail);
		
		gpPayMethod.setVisible(isShowRecharge);
		gpPayMethod.setManaged(isShowRecharge);

		// && binds tighter than ||. Card info therefore shows either for a member outside issuing
		// and settlement modes, or for a failed issue read.
		vboxCardInfo.setVisible(curMemberInfoData != null && (!tbIssuingCard.isSelected() && !tbSettlement.isSelected()) || isReadFail);
		vboxCardInfo.setManaged(curMemberInfoData != null && (!tbIssuingCard.isSelected() && !tbSettlement.isSelected()) || isReadFail);
		
		hboxOperateButton.setVisible((curMemberInfoData != null && tbQuery.isSelected()) || isReadFail);
		hboxOperateButton.setManaged((curMemberInfoData != null && tbQuery.isSelected()) || isReadFail);
		
		btnRechargeRecord.setVisible(curMemberInfoData != null && tbQuery.isSelected());
		btnRechargeRecord.setManaged(curMemberInfoData != null && tbQuery.isSelected());
		
		gpRechargeRecord.setVisible(false);
		gpRechargeRecord.setManaged(false);
		
		if(!isReadCard){
			lbCardStatus.setText("请将实体卡贴近刷卡处!");
			cardStatusStyle("label-card-status-unread");
		}

		if(isReadFail){
			hboxOperateButton.getChildren().clear();
			hboxOperateButton.getChildren().addAll(btnGoRecharge,btnBack);
		}
		
		// Fields are cleared before the card number is copied back from the member further down.
		// This order means a known card number survives the reset.
		tfCardNumber.getTextField().clear();
		tfDepositAmount.getTextField().clear();
		tfRechargeAmount.getTextField().clear();
		tfRechargeGiftAmount.getTextField().clear();
		
		// Inputs accept typing only after a chip has been read, and never for a card that is
		// already issued.
		boolean inputEditable = !chipNumber.isEmpty() && (curMemberInfoData == null || curMemberInfoData.getCardStatus() != ApplicationConfig.MEMBER_CARD_STATUS_HAS_HANDED);
		
		tfCardNumber.getTextField().setEditable(inputEditable);
		tfDepositAmount.getTextField().setEditable(inputEditable);
		tfRechargeAmount.getTextField().setEditable(inputEditable);
		tfRechargeGiftAmount.getTextField().setEditable(inputEditable);
		
		// With a member and chip in custom recharge mode, the stage filter is removed so the
		// keyboard reaches the amount field. Typing is kept there until the next mode switch. In
		// any mode other than issuing, the amount fields are read-only.
		if (tbRecharge.isSelected() && !chipNumber.isEmpty() && curMemberInfoData != null && !isSelectRecharge) {
			MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
			tfRechargeAmount.getTextField().setEditable(true);
			tfRechargeGiftAmount.getTextField().setEditable(true);
			tfRechargeAmount.getTextField().requestFocus();
			isNeddAddInputEvent = false;
		} else if(!tbIssuingCard.isSelected()){
			tfRechargeAmount.getTextField().setEditable(false);
			tfRechargeGiftAmount.getTextField().setEditable(false);
		}
		
		// After a readable chip in issuing mode, focus goes to the card number field and the card
		// filter is dropped for the same reason.
		if (tbIssuingCard.isSelected() && !chipNumber.isEmpty() && (curMemberInfoData == null || curMemberInfoData.getCardStatus() != ApplicationConfig.MEMBER_CARD_STATUS_HAS_HANDED)) {
			MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
			tfCardNumber.getTextField().requestFocus();
			isNeddAddInputEvent = false;
		}
		
		if (curMemberInfoData != null && !curMemberInfoData.getCardNumber().isEmpty()) {
			tfCardNumber.getTextField().setText(curMemberInfoData.getCardNumber());
		}	
		
		btnOperation.setVisible(!isReadFail && !tbQuery.isSelected());
		btnOperation.setManaged(!isReadFail && !tbQuery.isSelected());
		
		if(tbIssuingCard.isSelected()){
			btnOperation.setText("确定开卡");
		}else if (tbReturnCard.isSelected()) {
			btnOperation.setText("确定退卡");
		}else if (tbRecharge.isSelected()) {
			btnOperation.setText("确定充值");
		}else if(tbSettlement.isSelected()){
			btnOperation.setText("打印");
		}
		btnPrintSetting.setVisible(tbIssuingCard.isSelected());
		btnPrintSetting.setManaged(tbIssuingCard.isSelected());
		
		lbCardStatus.setVisible(!tbSettlement.isSelected());
		lbCardStatus.setManaged(!tbSettlement.isSelected());
		
		spSettlement.setManaged(tbSettlement.isSelected());
		spSettlement.setVisible(tbSettlement.isSelected());
		
		progress.setManaged(false);
		progress.setVisible(false);
		showSettlementData(null);
	}
	
	/**
	 * Shows the result of a successful issue, recharge or return. It hides every input group,
	 * lists the card details and offers print and back. A null member leaves the pane unchanged.
	 */
	public void cardOperationSucceed(MemberInfoData memberInfoData){
		curMemberInfoData = memberInfoData;
		if(memberInfoData != null){
			if(tbIssuingCard.isSelected()){
				lbCardStatus.setText("开卡成功!");
			}else if (tbRecharge.isSelected()) {
				lbCardStatus.setText("充值成功!");
			}else if (tbReturnCard.isSelected()) {
				lbCardStatus.setText("退卡成功!");
			}
			cardStatusStyle("label-card-status-issuing-card-succeed");
			gpCardNumber.setVisible(false);
			gpCardNumber.setManaged(false);
			gpRechargeSelect.setVisible(false);
			gpRechargeSelect.setManaged(false);
			gpRechargeCustom.setVisible(false);
			gpRechargeCustom.setManaged(false);
			gpDeposit.setVisible(false);
			gpDeposit.setManaged(false);
			gpPayMethod.setVisible(false);
			gpPayMethod.setManaged(false);
			vboxCardInfo.setVisible(true);
			vboxCardInfo.setManaged(true);
			hboxOperateButton.setVisible(true);
			hboxOperateButton.setManaged(true);
			vboxCardInfo.getChildren().clear();
			vboxCardInfo.getChildren().addAll(lbCardNum,lbDepositAmount,lbCardAmount,hboxCardStatus);
			lbCardNum.setText(String.format("卡面编号:%s", memberInfoData.getCardNumber()));
			lbDepositAmount.setText(String.format("押    金:%s元", memberInfoData.getLastDepositAmount()));
			lbCardAmount.setText(String.format("卡内余额:%s元", memberInfoData.getRemainAmount()));
			switch (memberInfoData.getCardStatus()) {
			case ApplicationConfig.MEMBER_CARD_STATUS_NOT_HANDED:
				lbCardInfoStatus.setText("未发卡");
				break;
			case ApplicationConfig.MEMBER_CARD_STATUS_HAS_HANDED:
				lbCardInfoStatus.setText("已发卡");
				break;
			case ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS:
				lbCardInfoStatus.setText("已挂失");
				break;
			case ApplicationConfig.MEMBER_CARD_STATUS_RETURN:
				lbCardInfoStatus.setText("已退卡");
				break;
			default:
				break;
			}
			hboxOperateButton.getChildren().clear();
			hboxOperateButton.getChildren().addAll(btnPrint,btnBack);
			btnOperation.setVisible(false);
			btnOperation.setManaged(false);
			btnRechargeMethod.setVisible(false);
			btnRechargeMethod.setManaged(false);
			gpRechargeRecord.setVisible(false);
			gpRechargeRecord.setManaged(false);
		}
	}
	
	/**
	 * After a return, shows success and prints a return slip. The slip uses curMemberInfoData, so
	 * the member from the card read must still be set when this is called.
	 */
	public void returnCardSucceed(){
		lbCardStatus.setText("退卡成功!");
		cardStatusStyle("label-card-status-issuing-card-succeed");
		gpCardNumber.setVisible(false);
		gpCardNumber.setManaged(false);
		gpRechargeSelect.setVisible(false);
		gpRechargeSelect.setManaged(false);
		gpRechargeCustom.setVisible(false);
		gpRechargeCustom.setManaged(false);
		gpDeposit.setVisible(false);
		gpDeposit.setManaged(false);
		gpPayMethod.setVisible(false);
		gpPayMethod.setManaged(false);
		vboxCardInfo.setVisible(false);
		vboxCardInfo.setManaged(false);
		hboxOperateButton.setVisible(true);
		hboxOperateButton.setManaged(true);
		btnOperation.setVisible(false);
		btnOperation.setManaged(false);
		btnRechargeMethod.setVisible(false);
		btnRechargeMethod.setManaged(false);
		gpRechargeRecord.setVisible(false);
		gpRechargeRecord.setManaged(false);
		hboxOperateButton.getChildren().clear();
		hboxOperateButton.getChildren().addAll(btnPrint,btnBack);
		CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(
				curMemberInfoData, curMemberInfoData.getUpdateTime(), null, "", cateSM.getCurStaffAccountData().getRealName(), "", 2);
	}
	
	/**
	 * Stores the reply for printing and fills the settlement panel. Null shows today's period with
	 * zero totals. Otherwise a pay-type grid and its divider are shown only when the reply has
	 * detail rows.
	 */
	public void showSettlementData(ActionMemberCalculate actionMemberCalculate){
		this.actionMemberCalculate = actionMemberCalculate;
		progress.setManaged(false);
		progress.setVisible(false);
		lbSubbranchName.setText(cateSM.getCurSubbranchData().getBusinessName());
		lbCashier.setText(cateSM.getCurStaffAccountData().getRealName());
		gpSettlementPayType.getChildren().clear();
		gpSettlementOpenPayTypeDetail.getChildren().clear();
		
		gpSettlementPayType.setVisible(false);
		gpSettlementPayType.setManaged(false);
		
		gpSettlementOpenPayTypeDetail.setVisible(false);
		gpSettlementOpenPayTypeDetail.setManaged(false);
		
		gpLine.setVisible(false);
		gpLine.setManaged(false);
		gpLine1.setVisible(false);
		gpLine1.setManaged(false);
		
		if(actionMemberCalculate != null){
			lbStartTime.setText(actionMemberCalculate.getStartTime());
			lbEndTime.setText(actionMemberCalculate.getEndTime());
			lbOpenCardDeposit.setText(String.format("￥%s", actionMemberCalculate.getOpenCardDeposit()));
			lbReturnCardDeposit.setText(String.format("￥%s", actionMemberCalculate.getReturnCardDeposit()));
			
			lbActivationMsg.setText(String.format("%s次/￥%s", actionMemberCalculate.getOpenNumber(),actionMemberCalculate.getOpenAmount()));
			lbRechargeMsg.setText(String.format("%s次/￥%s", actionMemberCalculate.getRechargeNumber(),actionMemberCalculate.getRechargeAmount()));
			lbReturnMsg.setText(String.format("%s次/￥%s", actionMemberCalculate.getReturnNumber(),actionMemberCalculate.getReturnAmount()));
			
			if(actionMemberCalculate.getPayTypeDetail() != null && actionMemberCalculate.getPayTypeDetail().size() > 0){
				gpLine.setVisible(true);
				gpLine.setManaged(true);
				gpSettlementPayType.setVisible(true);
				gpSettlementPayType.setManaged(true);
				
				// Rows with a null or empty pay type are skipped without using up a row index, so
				// the grid has no gaps.
				int rowIndex = 0;
				for(ActionCalculatePayDetail data: actionMemberCalculate.getPayTypeDetail()){
					if(data != null && data.getPayType() != null && !data.getPayType().isEmpty()){
						Label payName = new Label(String.format("%s:", data.getPayName()));
						payName.getStyleClass().add("label-settlement-style");
						
						Label rechargeAmount = new Label(String.format("￥%s", data.getRechargeAmount()));
						rechargeAmount.getStyleClass().add("label-settlement-style");
						
						gpSettlementPayType.add(payName, 0, rowIndex);
						gpSettlementPayType.add(rechargeAmount, 1, rowIndex);
						
						GridPane.setHgrow(rechargeAmount, Priority.ALWAYS);
						GridPane.setHalignment(rechargeAmount, HPos.RIGHT);
						rowIndex++;
					}
				}
			}
			
			if(actionMemberCalculate.getOpenPayTypeDetail() != null && actionMemberCalculate.getOpenPayTypeDetail().size() > 0){
				gpLine1.setVisible(true);
				gpLine1.setManaged(true);
				gpSettlementOpenPayTypeDetail.setVisible(true);
				gpSettlementOpenPayTypeDetail.setManaged(true);
				
				int rowIndex = 0;
				for(ActionCalculatePayDetail data: actionMemberCalculate.getOpenPayTypeDetail()){
					if(data != null && data.getPayType() != null && !data.getPayType().isEmpty()){
						Label payName = new Label(String.format("%s:", data.getPayName()));
						payName.getStyleClass().add("label-settlement-style");
						
						Label rechargeAmount = new Label(String.format("￥%s", data.getRechargeAmount()));
						rechargeAmount.getStyleClass().add("label-settlement-style");
						
						gpSettlementOpenPayTypeDetail.add(payName, 0, rowIndex);
						gpSettlementOpenPayTypeDetail.add(rechargeAmount, 1, rowIndex);
						
						GridPane.setHgrow(rechargeAmount, Priority.ALWAYS);
						GridPane.setHalignment(rechargeAmount, HPos.RIGHT);
						rowIndex++;
					}
				}
			}
		}else{
			lbStartTime.setText(String.format("%s 00:00:00", MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")));
			lbEndTime.setText(String.format("%s 23:59:59", MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")));
			lbOpenCardDeposit.setText("￥0.00");
			lbReturnCardDeposit.setText("￥0.00");
			
			lbActivationMsg.setText("0次/￥0.00");
			lbRechargeMsg.setText("0次/￥0.00");
			lbReturnMsg.setText("0次/￥0.00");
		}
	}

	/**
	 * Hides every card-desk group except the record panel. The page buttons stay hidden until
	 * initRechargeRecordData knows the page count. It does nothing without a member.
	 */
	private void showRechargeRecord(){
		if(curMemberInfoData == null){
			return;
		}
		gpCardNumber.setVisible(false);
		gpCardNumber.setManaged(false);
		gpRechargeSelect.setVisible(false);
		gpRechargeSelect.setManaged(false);
		gpRechargeCustom.setVisible(false);
		gpRechargeCustom.setManaged(false);
		gpDeposit.setVisible(false);
		gpDeposit.setManaged(false);
		gpPayMethod.setVisible(false);
		gpPayMethod.setManaged(false);
		vboxCardInfo.setVisible(false);
		vboxCardInfo.setManaged(false);
		hboxOperateButton.setVisible(false);
		hboxOperateButton.setManaged(false);
		btnRechargeRecord.setVisible(false);
		btnRechargeRecord.setManaged(false);
		btnOperation.setVisible(false);
		btnOperation.setManaged(false);
		btnRechargeMethod.setVisible(false);
		btnRechargeMethod.setManaged(false);
		
		gpRechargeRecord.setVisible(true);
		gpRechargeRecord.setManaged(true);
		
		lbRechargeRecordCardNum.setText(String.format("卡面编号:%s", curMemberInfoData.getCardNumber()));
		btnRecordUp.setVisible(false);
		btnRecordDown.setVisible(false);
	}
	
	/**
	 * Fills the record page from the reply. The progress indicator is hidden even when the reply
	 * is null, so onRechargeReturn's busy check clears. The first record is selected, and the page
	 * buttons are styled as disabled at either end.
	 */
	public void initRechargeRecordData(ActionQueryWalletRecordTimely actionQueryWalletRecordTimely) {
		progressRecord.setVisible(false);
		progressRecord.setManaged(false);
		
		if(actionQueryWalletRecordTimely == null){
			return;
		}
		
		if(actionQueryWalletRecordTimely.getWalletRecordList() != null){
			memberWalletRecordManager.initDatas(actionQueryWalletRecordTimely.getWalletRecordList());
			memberWalletRecordManager.select(0);
		}

		this.recordPageTotal = actionQueryWalletRecordTimely.getPage().getPageTotal();
		if (recordPageTotal == 1) { // 只有一页时隐藏翻页按钮
			btnRecordUp.setVisible(false);
			btnRecordDown.setVisible(false);
		} else {
			btnRecordUp.setVisible(true);
			btnRecordDown.setVisible(true);
			btnRecordUp.getStyleClass().clear();
			btnRecordDown.getStyleClass().clear();
			if (curRecordPage == 1) {
				btnRecordUp.getStyleClass().add("btn-last-disable");
			} else {
				btnRecordUp.getStyleClass().add("btn-last");
			}

			if (curRecordPage == recordPageTotal) {
				btnRecordDown.getStyleClass().add("btn-next-disable");
			} else {
				btnRecordDown.getStyleClass().add("btn-next");
			}
		}
		
	}
	
	/**
	 * Removes all four known status classes before adding the new one, so the label never carries
	 * two status styles.
	 */
	private void cardStatusStyle(String styleClass){
		lbCardStatus.getStyleClass().removeAll("label-card-status-unread");
		lbCardStatus.getStyleClass().removeAll("label-card-status-succeed");
		lbCardStatus.getStyleClass().removeAll("label-card-status-fail");
		lbCardStatus.getStyleClass().removeAll("label-card-status-issuing-card-succeed");
		lbCardStatus.getStyleClass().add(styleClass);
	}
	
	/**
	 * In card-desk mode, firing the selected toggle runs the toggle listener, which resets the
	 * pane and may register the card filter again. The filter is removed afterwards so it does not
	 * stay on the stage while this screen is hidden.
	 */
	@Override
	public void onHide() {
		super.onHide();
		if (cateSM.isCateCity()) {
			onCateCityBack();
			MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
		}
	}

	/**
	 * Each time the screen is shown again, at most one reload runs. A pending level refresh wins
	 * over a member refresh, and with neither pending the cached member map is shown. The two
	 * layouts are then switched by mode, and card-desk mode registers the card filter unless a
	 * field is waiting for typed input.
	 */
	@Override
	protected void onStartRepeat() {
		
		if(cateSM.isNeedRefreshMemberLevel()){
			cateSM.setNeedRefreshMemberLevel(false);
			initMemberLevelData();
		}else if(cateSM.isNeedRefreshMember()){
			cateSM.setNeedRefreshMember(false);
			refreshData();
		}else{
			memberInfoObList.clear();
			memberInfoObList.addAll(cateSM.getCurMemberMap().values());
			listviewMembersInformation.setItems(memberInfoObList);
		}
		
		gpCateCity.setManaged(cateSM.isCateCity());
		gpCateCity.setVisible(cateSM.isCateCity());
		gpNormal.setManaged(!cateSM.isCateCity());
		gpNormal.setVisible(!cateSM.isCateCity());
		btnAddMember.setManaged(!cateSM.isCateCity());
		btnAddMember.setVisible(!cateSM.isCateCity());
		
		if (cateSM.isCateCity() && isNeddAddInputEvent) {
			MXStateManager.findMainStage().addEventFilter(InputEvent.ANY, eventHandler);
		}
	}

	/************************************************************** 智慧点餐 **************************************************************/

	private void initRechargeSetting() {
		// Options are cleared and refilled for the current member's level, or with all presets
		// when no member is set. The first option of each combo is selected later through
		// Platform.runLater. Selecting in the top-up combo fires its listener, which resets the
		// amount due.
		labelcomboboxTopUp.getItems().clear();
		cbRechargeSetting.getItems().clear();
		settingDatas.clear();
		if (curMemberInfoData != null) {
			settingDatas.addAll(CateAppManager.getInstance().getCateTableManager().getMemberRechargeSettingTable()
					.findDataByMemberLevelId(curMemberInfoData.getMemberLevelId()));
		} else {
			settingDatas
					.addAll(CateAppManager.getInstance().getCateTableManager().getMemberRechargeSettingTable().getAllDataListNotDelete());
		}

		cbRechargeSetting.setItems(FXCollections.observableArrayList(settingDatas));
		labelcomboboxTopUp.setItems(FXCollections.observableArrayList(settingDatas));
		Platform.runLater(() -> {
			if (labelcomboboxTopUp.getItems().size() > 0) {
				labelcomboboxTopUp.getSelectionModel().select(0);
			}
			if (cbRechargeSetting.getItems().size() > 0) {
				cbRechargeSetting.getSelectionModel().select(0);
			}
		});
	}
	
	private void initPayTypeData() {
		payTypeDatas.clear();
		for (PayModelData data : CateAppManager.getInstance().getCateTableManager().getPayModelTable().getAllDataListNotDelete()) {
			// Only pay models marked as in use are kept, and credit, free, member_wallet and
			// union_online are dropped. In card-desk mode alipay and wx are dropped too. Cash is
			// moved to the front, so it is the default once index 0 is selected.
			if (data != null && data.getIsUse() == MixunTableData.TRUE && !data.getPayType().equals("credit")
					&& !data.getPayType().equals("free") && !data.getPayType().equals("member_wallet") && !data.getPayType().equals("union_online")
					&& (!cateSM.isCateCity() || !data.getPayType().equals("alipay"))
					&& (!cateSM.isCateCity() || !data.getPayType().equals("wx"))) {
				if(data.getPayType().equals("cash")){
					payTypeDatas.add(0, data);
				}else{
					payTypeDatas.add(data);
				}
			}
		}
		cbPayType.setItems(FXCollections.observableArrayList(payTypeDatas));
		cbPayMothod.setItems(FXCollections.observableArrayList(payTypeDatas));
		Platform.runLater(() -> {
			if (cbPayType.getItems().size() > 0) {
				cbPayType.getSelectionModel().select(0);
			}
			if (cbPayMothod.getItems().size() > 0) {
				cbPayMothod.getSelectionModel().select(0);
			}
		});
		
	}

	/**
	 * 刷新会员数据
	 */
	public void refreshData() {
		// Drops the selected member and asks the server again for the current level and page.
		curMemberInfoData = null;
		if (curMemberType != null) {
			showMember(curMemberType.getId());
		}
	}

	private void initMemberLevelData() {
		memberTypeList.clear();
		// The "all members" entry has id 0 and always comes first, followed by every level that is
		// not deleted.
		memberTypeList.add(new MemberTypeName(MXUtilsResources.getDefaultResourceBundle().getString("label_all_member"), 0));
		for (MemberLevelData memberLevelData : CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().getAllDataListNotDelete()) {
			memberTypeList.add(new MemberTypeName(memberLevelData.getLevelName(), memberLevelData.getId()));
		}
		freshMemberLevelData();
	}

	/**
	 * Shows one page of level floors and sets the floor page buttons. With a page size of 8 and 20
	 * floors, page 3 covers indexes 16 to 24, clamped to 20. If the list shrank so that the page
	 * is empty, the page falls back to 1.
	 */
	private void freshMemberLevelData() {
		if (memberTypeList.size() <= MAX_FLOOR_NUM) {
			btnFloorUp.setManaged(false);
			btnFloorUp.setVisible(false);
			btnFloorDown.setManaged(false);
			btnFloorDown.setVisible(false);
		} else {
			btnFloorUp.setManaged(true);
			btnFloorUp.setVisible(true);
			btnFloorDown.setManaged(true);
			btnFloorDown.setVisible(true);
		}

		floorPageBean = new PageBean(memberTypeList.size(), MAX_FLOOR_NUM);
		floorPageBean.setCurPage(curFloorPage);
		int pagesSize = floorPageBean.getPageSize();
		int firstIndex = ((curFloorPage - 1) * pagesSize);
		int toIndex = (curFloorPage * pagesSize);

		if (toIndex > memberTypeList.size()) {
			toIndex = memberTypeList.size();
		}
		if (firstIndex >= toIndex) {
			firstIndex = 0;
			toIndex = Math.min(pagesSize, memberTypeList.size());
			curFloorPage = 1;
			floorPageBean.setCurPage(1);
		}

		List<MemberTypeName> floors = memberTypeList.subList(firstIndex, toIndex);
		// On the first build the first floor (all members) becomes current, and the pending member
		// refresh flag is cleared because members are about to be loaded.
		if (curMemberType == null) {
			if (memberTypeList.size() > 0) {
				cateSM.setNeedRefreshMember(false);
				curMemberType = memberTypeList.get(0);
				curMemberType.setSelected(true);
			}
		}

		memberLevelFlowManager.initDatas(floors);
		initCurMemberLevelData();

		btnFloorUp.getStyleClass().clear();
		btnFloorDown.getStyleClass().clear();

		if (curFloorPage == 1) {
			btnFloorUp.getStyleClass().add("btn-last-disable");
		} else {
			btnFloorUp.getStyleClass().add("btn-last");
		}

		if (curFloorPage == floorPageBean.getPageCount()) {
			btnFloorDown.getStyleClass().add("btn-next-disable");
		} else {
			btnFloorDown.getStyleClass().add("btn-next");
		}
	}

	/**
	 * Goes back to page 1 and queries the current level. The selection listener is detached while
	 * the query is sent and attached again on a later FX pulse. curMemberType must be set before
	 * this is called.
	 */
	private void initCurMemberLevelData() {
		curPage = 1;
		listviewMembersInformation.getSelectionModel().selectedItemProperty().removeListener(memberInfoListener);
		showMember(curMemberType.getId());
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				listviewMembersInformation.getSelectionModel().selectedItemProperty().addListener(memberInfoListener);
			}
		});
	}

	/**
	 * Builds the paged member query from the filter boxes. WithoutCard alone sends card status
	 * "1", IncludeCard alone sends "2", and both or neither send "". Non-empty balance adds
	 * hasMoney "1", and a non-zero id adds the level filter. The reply is handled elsewhere, and
	 * nothing is sent without a server worker.
	 */
	public void showMember(long managerId) {
		ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
		queryMemberTimely.getPage().setPageCurrent(curPage);
		queryMemberTimely.getPage().setPageNum(PAGENUM);
		if (chbWithoutCard.selectedProperty().get()) {
			queryMemberTimely.getSearch().setCardStatus("1");
			if (chbIncludeCard.selectedProperty().get()) {
				queryMemberTimely.getSearch().setCardStatus("");
			}
		} else {
			queryMemberTimely.getSearch().setCardStatus("");
			if (chbIncludeCard.selectedProperty().get()) {
				queryMemberTimely.getSearch().setCardStatus("2");
			}
		}

		if (chbNotEmptyBalance.selectedProperty().get()) {
			queryMemberTimely.getSearch().setHasMoney("1");
		}

		if (managerId != 0) {
			queryMemberTimely.getSearch().setMemberLevelId(String.valueOf(managerId));
		}
		if(MixunSocketMain.getInstance().getClient("server") != null && MixunSocketMain.getInstance().getClient("server").getWorker() != null){
			MixunSocketMain.getInstance().getClient("server").getWorker()
					.writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.ACTION_GET_MEMBER_TIMELY).setData(queryMemberTimely));
		}
	}

	/**
	 * Chip and keyword searches always ask for page 1 with the normal page size. They ignore the
	 * level and filter boxes.
	 */
	public void queryMemberByChipNumber(String chipNumber) {
		ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
		queryMemberTimely.getPage().setPageCurrent(1);
		queryMemberTimely.getPage().setPageNum(PAGENUM);
		queryMemberTimely.getSearch().setChipNumber(chipNumber);
		if(MixunSocketMain.getInstance().getClient("server").getWorker() != null){
			MixunSocketMain.getInstance().getClient("server").getWorker()
					.writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.ACTION_GET_MEMBER_TIMELY).setData(queryMemberTimely));
		}
	}
	
	public void queryByLike(String like) {
		ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
		queryMemberTimely.getPage().setPageCurrent(1);
		queryMemberTimely.getPage().setPageNum(PAGENUM);
		queryMemberTimely.getSearch().setLike(like);
		if(MixunSocketMain.getInstance().getClient("server").getWorker() != null){
			MixunSocketMain.getInstance().getClient("server").getWorker()
					.writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.ACTION_GET_MEMBER_TIMELY).setData(queryMemberTimely));
		}
		
	}

	/**
	 * Stores the member in cateSM before opening the information pane, so that pane's initInfoData
	 * can read it.
	 */
	public void go2Information(MemberInfoData memberInfoData) {
		if (memberInfoData == null) {
			return;
		}
		cateSM.setCurMemberInfoData(memberInfoData);
		MemberInformationController controller = CateAppManager.getInstance()
				.initRootPaneByFxmlName(MemberInformationController.PANE_NAME);
		if (controller != null) {
			controller.initInfoData();
		}
	}

	/**
	 * Callback contract that receives the clicked member.
	 */
	public interface ItemClickListener {
		public void onClick(MemberInfoData member);
	}

	/************************* $onClick *************************/
	/**
	 * 刷卡查找会员按钮
	 */
	@FXML
	public void readCard2FindMember() {
		// Opens the card reader dialog and looks the member up by chip only when the scan reports
		// success.
		CateDialogHelper.showDialog(ReadCardController.class)
		.setScanSuccessLintener((code, isSuccess) -> {
			if(isSuccess){
				queryMemberByChipNumber(code);
			}
		});
	}

	/**
	 * 添加会员按钮
	 */
	@FXML
	public void addMember() {
		CateDialogHelper.showDialog(AddMemberController.class).initData();
	}

	/**
	 * 上一页按钮
	 */
	@FXML
	public void onLastPage() {
		// Paging moves curPage and re-queries through refreshData, which also drops the selected
		// member. A toast appears at either end.
		if (curPage > 1) {
			curPage--;
			refreshData();
		} else {
			CateDialogHelper.showToastDialog("已经到第一页了", 1);
		}
	}

	/**
	 * 下一页按钮
	 */
	@FXML
	public void onNextPage() {
		if (curPage < cateSM.getCurMemberPageMax()) {
			curPage++;
			refreshData();
		} else {
			CateDialogHelper.showToastDialog("最后一页了", 1);
		}
	}

	/**
	 * 楼层菜单上一页
	 */
	@FXML
	public void onFloorUp() {
		// Moves through the floor pages and rebuilds them. That rebuild reloads page 1 of members
		// for the current level.
		if (curFloorPage > 1) {
			curFloorPage--;
			freshMemberLevelData();
		}
	}

	/**
	 * 楼层菜单下一页
	 */
	@FXML
	public void onFloorDown() {
		if (floorPageBean != null) {
			if (curFloorPage < floorPageBean.getPageCount()) {
				curFloorPage++;
				freshMemberLevelData();
			}
		}
	}

	/**
	 * 充值按钮
	 */
	@FXML
	public void commintRecharge() {
		// Recharge from the member-list screen. Preset mode goes straight on. Custom mode needs a
		// positive amount and the custom_amount_recharge permission, with base and gift within the
		// staff limits. For example, with a base limit of 500, entering 800 fails. Another account
		// can then authorise through the verification dialog, and its record is passed on as
		// customAmountrecordsData.
		if(labelcomboboxTopUp.isVisible() || !tfRechargeNormalAmount.getTextField().getText().trim().isEmpty()){
			try {
				// A value that does not parse, or parses to 0 or less, is stopped here.
				if (!labelcomboboxTopUp.isVisible() && MXUtilsBigDecimal
						.getBigDecimal(tfRechargeNormalAmount.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
					CateDialogHelper.showToastDialog("充值金额必须大于0", 1);
					return;
				}
			} catch (Exception e) {
				CateDialogHelper.showToastDialog("请输入正确的充值金额", 1);
				return;

			}
			
			if(!labelcomboboxTopUp.isVisible()){
				baseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				giftAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				if(!tfRechargeNormalAmount.getTextField().getText().trim().isEmpty()){
					try {
						baseAmount = MXUtilsBigDecimal.getBigDecimal(tfRechargeNormalAmount.getTextField().getText().trim());
					} catch (Exception e) {

					}
					
				}
				
				if(!tfRechargeGiftNormalAmount.getTextField().getText().trim().isEmpty()){
					try {
						giftAmount = MXUtilsBigDecimal.getBigDecimal(tfRechargeGiftNormalAmount.getTextField().getText().trim());
					} catch (Exception e) {

					}
					
				}
				
				String tips = "";
				
				if(!cateSM.getCurStaffAccountData().getPermissionList().contains("custom_amount_recharge")){
					tips = "当前账号没有自定义充值权限";
				}else if(cateSM.getCurStaffAccountData().getMaxRechargeBase().compareTo(baseAmount) == -1){
					tips = String.format("当前账号自定义充值最大金额为%s元", MXUtilsBigDecimal.bigDecimal2String_2(cateSM.getCurStaffAccountData().getMaxRechargeBase()));
				}else if(cateSM.getCurStaffAccountData().getMaxRechargeGift().compareTo(giftAmount) == -1){
					tips = String.format("当前账号自定义赠送最大金额为%s元", MXUtilsBigDecimal.bigDecimal2String_2(cateSM.getCurStaffAccountData().getMaxRechargeGift()));
				}
				
				if(tips.isEmpty()){
					goRecharge(0, null);
				}else{
					CateDialogHelper.showToastDialog(tips, 2);
					CateDialogHelper.showDialog(PermissionVerificationController.class).initData(
							"member", "custom_amount_recharge", null, false)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {
						
						@Override
						public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
							String tips = "";
							if(!staffAccountData.getPermissionList().contains("custom_amount_recharge")){
								tips = "该账号没有自定义充值权限";
							}else if(staffAccountData.getMaxRechargeBase().compareTo(baseAmount) == -1){
								tips = String.format("该账号自定义充值最大金额为%s元", MXUtilsBigDecimal.bigDecimal2String_2(staffAccountData.getMaxRechargeBase()));
							}else if(staffAccountData.getMaxRechargeGift().compareTo(giftAmount) == -1){
								tips = String.format("该账号自定义赠送最大金额为%s元", MXUtilsBigDecimal.bigDecimal2String_2(staffAccountData.getMaxRechargeGift()));
							}
							if(tips.isEmpty()){
								goRecharge(0, recordsData);
							}else{
								CateDialogHelper.showToastDialog(tips, 2);
							}
						}
					});
					
				}
			}else{
				goRecharge(0, null);
			}
		}else{
			CateDialogHelper.showToastDialog("请输入充值金额!", 1);
			return;
		}
		
	}
	
	/**
	 * rechargeType 2 is the card-desk path, and every other value is the member-list path. The
	 * member-list path also requires a tendered amount at least equal to the preset's base cash;
	 * with 100 due, 99.50 is rejected. Lost and returned cards are refused. The top-up dialog
	 * opens with the chosen preset and pay method.
	 */
	private void goRecharge(int rechargeType, StaffAuthorizationRecordsData customAmountrecordsData) {
		if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
			CateDialogHelper.showToastDialog("当前与服务器连接失败，请稍微再试", 2);
			return;
		}

		if (rechargeType == 2) {
			if (isSelectRecharge && cbRechargeSetting.getItems().size() == 0) {
				CateDialogHelper.showToastDialog("当前没有充值类型，请于后台设置充值类型!", 2);
				return;
			}
		} else {
			if (labelcomboboxTopUp.isVisible() && labelcomboboxTopUp.getItems().size() < 1) {
				CateDialogHelper.showToastDialog("您没有设置充值类型，请于后台设置充值类型!", 2);
				return;
			}
		}

		MemberRechargeSettingData memberRechargeSettingData = null;
		
		if (rechargeType != 2) {
			if (labelcomboboxTopUp.isVisible()) {
				memberRechargeSettingData = labelcomboboxTopUp.getSelectionModel().getSelectedItem();
			} else {
				memberRechargeSettingData = new MemberRechargeSettingData();
				try {
					memberRechargeSettingData.setBaseCash(MXUtilsBigDecimal
							.getBigDecimal(tfRechargeNormalAmount.getTextField().getText().trim()));
				} catch (Exception e) {

				}
			}
		} else {
			if (isSelectRecharge) {
				memberRechargeSettingData = cbRechargeSetting.getSelectionModel().getSelectedItem();
			} else {
				memberRechargeSettingData = new MemberRechargeSettingData();
				memberRechargeSettingData
						.setBaseCash(MXUtilsBigDecimal.getBigDecimal(tfRechargeAmount.getTextField().getText().trim()));
			}
		}

		if (memberRechargeSettingData == null) {
			CateDialogHelper.showToastDialog("请选择充值面额", 1);
			return;
		}

		if (rechargeType != 2 && tfInputAmount.getTextField().getText().isEmpty()) {
			CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_cant_commit"), 1);
			return;
		}
		if (rechargeType != 2 && MXUtilsBigDecimal.getBigDecimal(tfInputAmount.getTextField().getText())
				.compareTo(memberRechargeSettingData.getBaseCash()) == -1) {
			CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_cant_commit"), 1);
			return;
		}

		if (curMemberInfoData != null) {
			if (curMemberInfoData.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS) {
				CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 2);
				return;
			}else if(curMemberInfoData.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_RETURN){
				CateDialogHelper.showToastDialog("该会员卡已退卡，不能充值，如想继续使用请先发卡", 2);
				return;
			}
			
			PayModelData payModelData = null;
			if (rechargeType == 2) {
				payModelData = cbPayType.getSelectionModel().getSelectedItem();
			} else {
				payModelData = cbPayMothod.getSelectionModel().getSelectedItem();
			}

			// The pay type is captured before the dialog opens. The preset itself is read again on
			// confirm, so the amount charged is whatever is selected when the dialog is confirmed.
			String selectPayType = payModelData != null ? payModelData.getPayType() : "";
			CateDialogHelper.showDialog(MemberTopUp.class)
					.showData(curMemberInfoData, memberRechargeSettingData, payModelData)
					.setConfirmListener(new MemberTopUp.ConfirmListener() {

						@Override
						public void onConfirm(MemberInfoData member, StaffAuthorizationRecordsData recordsData) {
							MemberRechargeSettingData rechargeSettingData;
							if (rechargeType != 2) {
								if (labelcomboboxTopUp.isVisible()) {
									rechargeSettingData = labelcomboboxTopUp.getSelectionModel().getSelectedItem();
								} else {
									rechargeSettingData = new MemberRechargeSettingData();
									try {
										rechargeSettingData.setBaseCash(MXUtilsBigDecimal
												.getBigDecimal(tfRechargeNormalAmount.getTextField().getText().trim()));
									} catch (Exception e) {

									}
								}
							} else {
								if (isSelectRecharge) {
									rechargeSettingData = cbRechargeSetting.getSelectionModel().getSelectedItem();
								} else {
									rechargeSettingData = new MemberRechargeSettingData();
									try {
										rechargeSettingData.setBaseCash(MXUtilsBigDecimal
												.getBigDecimal(tfRechargeAmount.getTextField().getText().trim()));
									} catch (Exception e) {

									}
								}
							}

							if (rechargeSettingData == null) {
								CateDialogHelper.showToastDialog("充值失败，请重试", 1);
								return;
							}

							if (selectPayType == null || selectPayType.isEmpty()) {
								CateDialogHelper.showToastDialog("请选择支付方式", 1);
								return;
							}
							// Outside card-desk mode, wx and alipay go through a scanned pay code.
							// The code's first two characters must be one of the fixed prefixes
							// listed for that pay type, or the code is refused.
							if (!cateSM.isCateCity() && (selectPayType.equals("wx") || selectPayType.equals("alipay"))) {
								BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
								if (labelcomboboxTopUp.isVisible()) {
									amount = rechargeSettingData.getBaseCash();
								} else {
									try {
										amount = MXUtilsBigDecimal.getBigDecimal(tfRechargeNormalAmount.getTextField().getText().trim());
									} catch (Exception e) {

									}
								}
								CateDialogHelper.showDialog(ScanCodePayController.class).setData(amount,
										selectPayType.equals("wx") ? "微信支付" : "支付宝支付", selectPayType, 0L, "member")
										.setScanSuccessLintener(new ScanCodePayController.ScanLintener() {

									@Override
									public void onScanListener(String code, boolean isSuccess) {
										if (isSuccess) {
											if (selectPayType.equals("wx") && code.substring(0, 2).matches("^((10)||(11)||(12)||(13)||(14)||(15))")
													|| selectPayType.equals("alipay") && code.substring(0, 2).matches("^((25)||(26)||(27)||(28)||(29)||(30))")) {
												onlinePay(curMemberInfoData, null, recordsData, rechargeSettingData,
														selectPayType, code, customAmountrecordsData);
											} else {
												CateDialogHelper.showToastDialog("非正确的支付码，请确认支付码。", 2);
											}
										}
									}
								});
							} else if (selectPayType.equals("union") && CateSerializableManager.getInstance().isUnionPos()) {
								String typeKuaiQian = CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "");
								if (typeKuaiQian.isEmpty()) {
									CateDialogHelper.showToastDialog("请先往堂食设置端口再进行刷卡!", 2);
									return;
								}
								CateDialogHelper.showDialog(FastMoneyPayController.class).payment(rechargeSettingData.getBaseCash())
										.setFastMoneyPayListener(new FastMoneyPayController.FastMoneyPayListener() {

											@Override
											public void onSucceed(String result, RespInfoData respInfoData) {
												UnionRecordData unionRecordData = new UnionRecordData();
												unionRecordData.setPayType("union");
												unionRecordData.setAmount(rechargeSettingData.getBaseCash());
												unionRecordData.setResult(result);
												unionRecordData.setIsPay(1);
												unionRecordData.setPhoneType("kuaiqian");
												unionRecordData.setFromType("pc_server");
												unionRecordData.setVoucher(respInfoData.getTrace());

												UnionPaidInfoData unionPaidInfoData = new UnionPaidInfoData();
												unionPaidInfoData.setModuleKey("member");
												unionPaidInfoData.setName(curMemberInfoData.getName());
												unionPaidInfoData.setPhone(curMemberInfoData.getPhone());
												unionPaidInfoData.setMemberNum(curMemberInfoData.getCardNumber());

												unionRecordData.setPaidInfo(JSON.toJSONString(unionPaidInfoData));
												CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
												pay(curMemberInfoData, unionRecordData, recordsData, rechargeSettingData, selectPayType,
														customAmountrecordsData);
											}
										});
							} else {
								pay(curMemberInfoData, null, recordsData, rechargeSettingData, selectPayType, customAmountrecordsData);
							}
						}
					});
		} else {
			CateDialogHelper.showToastDialog("找不到会员，不能进行充值操作！", 1);
			return;
		}
	}
	
	/**
	 * Builds and sends the recharge. For a preset, the amount received is base cash times
	 * discount, so 100 at 0.95 gives 95.00. For a custom amount, the typed amount is both the
	 * recharge and the amount received. Card-desk mode decides by isSelectRecharge and the
	 * member-list screen by combo visibility.
	 */
	private void pay(MemberInfoData member, UnionRecordData unionRecordData, StaffAuthorizationRecordsData recordsData,
			MemberRechargeSettingData mrsData, String payType,StaffAuthorizationRecordsData customAmountrecordsData) {
		ActionMemberRecharge actionMemberRecharge = new ActionMemberRecharge();
		actionMemberRecharge.setMemberId(member.getId());

		actionMemberRecharge.setUserId(CateSerializableManager.getInstance().getCurStaffAccountData().getId());
		actionMemberRecharge.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());

		actionMemberRecharge.setPayType(payType);
		actionMemberRecharge.setUnionRecordData(unionRecordData);
		actionMemberRecharge.setAuthorizationData(recordsData);

		if(cateSM.isCateCity()){
			if(isSelectRecharge){
				actionMemberRecharge
				.setReceiveAmount(MXUtilsBigDecimal.bigDecimal2String_2(mrsData.getBaseCash().multiply(mrsData.getDiscount())));
				actionMemberRecharge.setMemberRechargeSettingId(mrsData.getId());
			}else{
				actionMemberRecharge.setRechargeAmount(tfRechargeAmount.getTextField().getText().trim());
				actionMemberRecharge.setRechargeGiftAmount(tfRechargeGiftAmount.getTextField().getText().trim());
				actionMemberRecharge.setReceiveAmount(actionMemberRecharge.getRechargeAmount());
			}
		}else{
			if (labelcomboboxTopUp.isVisible()) {
				actionMemberRecharge
						.setReceiveAmount(MXUtilsBigDecimal.bigDecimal2String_2(mrsData.getBaseCash().multiply(mrsData.getDiscount())));
				actionMemberRecharge.setMemberRechargeSettingId(mrsData.getId());
			} else {
				actionMemberRecharge.setRechargeAmount(tfRechargeNormalAmount.getTextField().getText().trim());
				actionMemberRecharge.setRechargeGiftAmount(tfRechargeGiftNormalAmount.getTextField().getText().trim());
				actionMemberRecharge.setReceiveAmount(actionMemberRecharge.getRechargeAmount());
			}
		}
		
		// After 10 seconds without completion, the timeout result dialog is shown for the member.
		// The extra authorisation record is submitted once the request has been written.
		LoadingDialog.showTimeout("正在充值...", () -> CateDialogHelper.showDialog(MemberTopUpResult.class).initTimeout(member), 10000);
		MixunSocketMain.getInstance().getClient("server").getWorker()
				.writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_RECHARGE_TIMELY).setData(actionMemberRecharge));
		
		if (customAmountrecordsData != null) {
			CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(customAmountrecordsData);
		}
		
		// Custom fields are cleared after sending. The tendered amount is kept in preset mode,
		// where the combo listener sets it.
		tfRechargeGiftNormalAmount.getTextField().clear();
		tfRechargeNormalAmount.getTextField().clear();
		if(!labelcomboboxTopUp.isVisible()){
			tfInputAmount.getTextField().clear();
		}
	}
	
	/**
	 * Same request as pay, but it adds the scanned auth code and uses the online pay action. It
	 * always reads the member-list screen fields.
	 */
	private void onlinePay(MemberInfoData member, UnionRecordData unionRecordData, StaffAuthorizationRecordsData recordsData,
			MemberRechargeSettingData mrsData, String payType, String authCode,StaffAuthorizationRecordsData customAmountrecordsData) {
		ActionMemberRecharge actionMemberRecharge = new ActionMemberRecharge();
		actionMemberRecharge.setMemberId(member.getId());

		actionMemberRecharge.setUserId(CateSerializableManager.getInstance().getCurStaffAccountData().getId());
		actionMemberRecharge.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());

		actionMemberRecharge.setPayType(payType);
		actionMemberRecharge.setUnionRecordData(unionRecordData);
		actionMemberRecharge.setAuthorizationData(recordsData);
		if (labelcomboboxTopUp.isVisible()) {
			actionMemberRecharge
					.setReceiveAmount(MXUtilsBigDecimal.bigDecimal2String_2(mrsData.getBaseCash().multiply(mrsData.getDiscount())));
			actionMemberRecharge.setMemberRechargeSettingId(mrsData.getId());
		} else {
			actionMemberRecharge.setRechargeAmount(tfRechargeNormalAmount.getTextField().getText().trim());
			actionMemberRecharge.setRechargeGiftAmount(tfRechargeGiftNormalAmount.getTextField().getText().trim());
			actionMemberRecharge.setReceiveAmount(actionMemberRecharge.getRechargeAmount());
		}
		actionMemberRecharge.setAuthCode(authCode);
		
		LoadingDialog.showTimeout("正在充值...", () -> CateDialogHelper.showDialog(MemberTopUpResult.class).initTimeout(member), 10000);
		MixunSocketMain.getInstance().getClient("server").getWorker()
				.writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_ONLINE_PAY_TIMELY).setData(actionMemberRecharge));
		if (customAmountrecordsData != null) {
			CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(customAmountrecordsData);
		}
		tfRechargeGiftNormalAmount.getTextField().clear();
		tfRechargeNormalAmount.getTextField().clear();
		if(!labelcomboboxTopUp.isVisible()){
			tfInputAmount.getTextField().clear();
		}
	}

	/**
	 * @param btn 数字键盘
	 */
	@FXML
	public void onClick(ActionEvent btn) {
		// Keypad: Del drops the last character, the point key appends ".", and any other key
		// appends its label. For example, "12" becomes "12." and then "12" again after Del. The
		// point key does not check for an existing dot; the target field's own listener validates
		// the result.
		if (isAmount) {
			keyboardValue = tfInputAmount.getTextField().getText().trim();
		} else if (isSearch) {
			keyboardValue = tfSearch.getText().trim();
		}else if (isRechargeAmount) {
			keyboardValue = tfRechargeNormalAmount.getTextField().getText().trim();
		}else if (isRechargeGiftAmount) {
			keyboardValue = tfRechargeGiftNormalAmount.getTextField().getText().trim();
		}
		
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else if (button == btnPoint) {
			keyboardValue = sb.append(".").toString();
		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		
		if (isAmount) {
			tfInputAmount.getTextField().setText(keyboardValue.trim());
			tfInputAmount.getTextField().selectEnd();
		}else if(isSearch){
			tfSearch.setText(keyboardValue.trim());
			tfSearch.requestFocus();
			tfSearch.selectEnd();
		} else if(isRechargeAmount){
			tfRechargeNormalAmount.getTextField().setText(keyboardValue.trim());
			tfRechargeNormalAmount.getTextField().selectEnd();
		}else if(isRechargeGiftAmount){
			tfRechargeGiftNormalAmount.getTextField().setText(keyboardValue.trim());
			tfRechargeGiftNormalAmount.getTextField().selectEnd();
		}
	}

	/**
	 * 查找会员
	 */
	@FXML
	public void onSearch() {
		// An empty search box sends nothing.
		String value = tfSearch.getText();
		if (value.isEmpty()) {
			return;
		}
		queryByLike(value);
	}
	
	/**
	 * 智慧点餐
	 * 充值按钮
	 */
	@FXML
	public void onCateCityRecharge(){
		// Switches to recharge while keeping the member: needClearMember makes the toggle listener
		// skip the reset. The status is written after that listener's redraw, which replaced it
		// with the place-card prompt.
		if(!tbRecharge.isSelected()){
			needClearMember = false;
			tbRecharge.setSelected(true);
			lbCardStatus.setText("读卡成功!");
			cardStatusStyle("label-card-status-succeed");
		}
	}
	
	/**
	 * 智慧点餐
	 * 充值小票重打
	 */
	@FXML
	public void onCateCityPrint(){
		// Reprints from the cached key, which is cleared whenever the print button is hidden.
		if(cateSM.getCacheKey().isEmpty()){
			CateDialogHelper.showToastDialog("没有打印数据，不能打印", 1);
			return;
		}
		CateAppManager.getInstance().getCatePrinterManager().memberCardPrintAgain(cateSM.getCacheKey(),
				"recharge");
	}
	
	/**
	 * 智慧点餐
	 * 返回按钮
	 */
	@FXML
	public void onCateCityBack(){
		// ToggleButton.fire flips the selected button off, and the toggle listener then re-selects
		// it and resets the current mode.
		ToggleButton selectTB = (ToggleButton) cardGroup.getSelectedToggle();
		if(selectTB != null){
			selectTB.fire();
		}
	}
	
	/**
	 * 智慧点餐
	 * 执行操作
	 */
	@FXML
	public void onCateCityOperation(){
		// Runs the card-desk action for the current mode. Issuing needs a read chip, a preset or a
		// positive custom amount, a pay method and a card number, and custom amounts go through
		// the same permission and limit checks as recharge. Return is allowed only for issued
		// cards. Recharge uses goRecharge type 2, and settlement prints the last result.
		if(tbIssuingCard.isSelected()){
			if(chipNumber.isEmpty()){
				CateDialogHelper.showToastDialog("读卡异常，请重新刷卡", 1);
				onCateCityBack();
				return;
			}
			if(isSelectRecharge && cbRechargeSetting.getItems().size() == 0){
				CateDialogHelper.showToastDialog("当前没有充值类型，请于后台设置充值类型!", 2);
				return;
			}
			
			MemberRechargeSettingData memberRechargeSettingData = cbRechargeSetting.getSelectionModel().getSelectedItem();
			if(isSelectRecharge && memberRechargeSettingData == null){
				CateDialogHelper.showToastDialog("请选择充值面额", 1);
				return;
			}
			
			PayModelData payModelData = cbPayType.getSelectionModel().getSelectedItem();
			if(payModelData == null){
				CateDialogHelper.showToastDialog("请选择支付方式", 1);
				return;
			}
			
			if(tfCardNumber.getTextField().getText().trim().isEmpty()){
				CateDialogHelper.showToastDialog("请输入卡面编号", 1);
				return;
			}
			
			if(!isSelectRecharge && tfRechargeAmount.getTextField().getText().trim().isEmpty()){
				CateDialogHelper.showToastDialog("请输入充值金额", 1);
				return;
			}
			try {
				if (!isSelectRecharge && MXUtilsBigDecimal
						.getBigDecimal(tfRechargeAmount.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
					CateDialogHelper.showToastDialog("充值金额必须大于0", 1);
					return;
				}
			} catch (Exception e) {

			}
			
			if(!isSelectRecharge){
				baseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				giftAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				if(!tfRechargeAmount.getTextField().getText().trim().isEmpty()){
					try {
						baseAmount = MXUtilsBigDecimal.getBigDecimal(tfRechargeAmount.getTextField().getText().trim());
					} catch (Exception e) {

					}
				}
				
				if(!tfRechargeGiftAmount.getTextField().getText().trim().isEmpty()){
					try {
						giftAmount = MXUtilsBigDecimal.getBigDecimal(tfRechargeGiftAmount.getTextField().getText().trim());
					} catch (Exception e) {

					}
				}
				
				String tips = "";
				
				if(!cateSM.getCurStaffAccountData().getPermissionList().contains("custom_amount_recharge")){
					tips = "当前账号没有自定义充值权限";
				}else if(cateSM.getCurStaffAccountData().getMaxRechargeBase().compareTo(baseAmount) == -1){
					tips = String.format("当前账号自定义充值最大金额为%s元", MXUtilsBigDecimal.bigDecimal2String_2(cateSM.getCurStaffAccountData().getMaxRechargeBase()));
				}else if(cateSM.getCurStaffAccountData().getMaxRechargeGift().compareTo(giftAmount) == -1){
					tips = String.format("当前账号自定义赠送最大金额为%s元", MXUtilsBigDecimal.bigDecimal2String_2(cateSM.getCurStaffAccountData().getMaxRechargeGift()));
				}
				
				if(tips.isEmpty()){
					openCard(memberRechargeSettingData, payModelData, null);
				}else{
					CateDialogHelper.showToastDialog(tips, 2);
					CateDialogHelper.showDialog(PermissionVerificationController.class).initData(
							"member", "custom_amount_recharge", null, false)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {
						
						@Override
						public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
							String tips = "";
							if(!staffAccountData.getPermissionList().contains("custom_amount_recharge")){
								tips = "该账号没有自定义充值权限";
							}else if(staffAccountData.getMaxRechargeBase().compareTo(baseAmount) == -1){
								tips = String.format("该账号自定义充值最大金额为%s元", MXUtilsBigDecimal.bigDecimal2String_2(staffAccountData.getMaxRechargeBase()));
							}else if(staffAccountData.getMaxRechargeGift().compareTo(giftAmount) == -1){
								tips = String.format("该账号自定义赠送最大金额为%s元", MXUtilsBigDecimal.bigDecimal2String_2(staffAccountData.getMaxRechargeGift()));
							}
							if(tips.isEmpty()){
								openCard(memberRechargeSettingData, payModelData, recordsData);
							}else{
								CateDialogHelper.showToastDialog(tips, 2);
							}
						}
					});
				}
			}else{
				openCard(memberRechargeSettingData, payModelData, null);
			}
		}else if(tbReturnCard.isSelected()){
			if(curMemberInfoData == null){
				CateDialogHelper.showToastDialog("当前会员数据有误，请重新刷卡", 1);
				return;
			}
			
			if(curMemberInfoData.getCardStatus() != ApplicationConfig.MEMBER_CARD_STATUS_HAS_HANDED){
				CateDialogHelper.showToastDialog("只有已发卡的会员才能进行退卡操作", 1);
				return;
			}
			
			// On confirmation, only the member id and user id are sent, and the server's reply
			// drives the screen afterwards.
			CateDialogHelper.showConfirmDialog("一旦退卡，卡内的余额和押金则会退还给用户，是否继续？", () -> {
				ActionMemberRecharge actionMemberRecharge = new ActionMemberRecharge();
				actionMemberRecharge.setMemberId(curMemberInfoData.getId());
				actionMemberRecharge.setUserId(cateSM.getUserId());
				MixunSocketMain.getInstance().getClient("server").getWorker()
				.writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_RETURN_CARD).setData(actionMemberRecharge));
			});
		}else if(tbRecharge.isSelected()){
			if(!isSelectRecharge && tfRechargeAmount.getTextField().getText().trim().isEmpty()){
				CateDialogHelper.showToastDialog("请输入充值金额!", 1);
				return;
			}
			
			try {
				if (!isSelectRecharge && MXUtilsBigDecimal
						.getBigDecimal(tfRechargeAmount.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
					CateDialogHelper.showToastDialog("充值金额必须大于0", 1);
					return;
				}
			} catch (Exception e) {

			}
			
			if(!isSelectRecharge){
				baseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				giftAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				if(!tfRechargeAmount.getTextField().getText().trim().isEmpty()){
					try {
						baseAmount = MXUtilsBigDecimal.getBigDecimal(tfRechargeAmount.getTextField().getText().trim());
					} catch (Exception e) {

					}
					
				}
				
				if(!tfRechargeGiftAmount.getTextField().getText().trim().isEmpty()){
					try {
						giftAmount = MXUtilsBigDecimal.getBigDecimal(tfRechargeGiftAmount.getTextField().getText().trim());
					} catch (Exception e) {

					}
					
				}
				
				String tips = "";
				
				if(!cateSM.getCurStaffAccountData().getPermissionList().contains("custom_amount_recharge")){
					tips = "当前账号没有自定义充值权限";
				}else if(cateSM.getCurStaffAccountData().getMaxRechargeBase().compareTo(baseAmount) == -1){
					tips = String.format("当前账号自定义充值最大金额为%s元", MXUtilsBigDecimal.bigDecimal2String_2(cateSM.getCurStaffAccountData().getMaxRechargeBase()));
				}else if(cateSM.getCurStaffAccountData().getMaxRechargeGift().compareTo(giftAmount) == -1){
					tips = String.format("当前账号自定义赠送最大金额为%s元", MXUtilsBigDecimal.bigDecimal2String_2(cateSM.getCurStaffAccountData().getMaxRechargeGift()));
				}
				
				if(tips.isEmpty()){
					goRecharge(2, null);
				}else{
					CateDialogHelper.showToastDialog(tips, 2);
					CateDialogHelper.showDialog(PermissionVerificationController.class).initData(
							"member", "custom_amount_recharge", null, false)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {
						
						@Override
						public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
							String tips = "";
							if(!staffAccountData.getPermissionList().contains("custom_amount_recharge")){
								tips = "该账号没有自定义充值权限";
							}else if(staffAccountData.getMaxRechargeBase().compareTo(baseAmount) == -1){
								tips = String.format("该账号自定义充值最大金额为%s元", MXUtilsBigDecimal.bigDecimal2String_2(staffAccountData.getMaxRechargeBase()));
							}else if(staffAccountData.getMaxRechargeGift().compareTo(giftAmount) == -1){
								tips = String.format("该账号自定义赠送最大金额为%s元", MXUtilsBigDecimal.bigDecimal2String_2(staffAccountData.getMaxRechargeGift()));
							}
							if(tips.isEmpty()){
								goRecharge(2, recordsData);
							}else{
								CateDialogHelper.showToastDialog(tips, 2);
							}
						}
					});
				}
			}else{
				goRecharge(2, null);
			}
		}else if(tbSettlement.isSelected()){
			if(actionMemberCalculate != null){
				CateAppManager.getInstance().getCatePrinterManager().printSettlement(actionMemberCalculate,
						cateSM.getCurStaffAccountData().getRealName());
			}else{
				CateDialogHelper.showToastDialog("结算数据异常,请重新查询", 1);
			}
		}
	}
	
	/**
	 * 执行开卡操作
	 * @param memberRechargeSettingData 充值面额
	 * @param payModelData 支付方式
	 * @param recordsData 权限验证
	 */
	private void openCard(MemberRechargeSettingData memberRechargeSettingData,PayModelData payModelData,StaffAuthorizationRecordsData recordsData){
		// The confirmation text differs when no deposit was typed. Member id 0 is sent when the
		// chip matched no member. The typed card number, deposit and either the preset or custom
		// amounts travel with the chip.
		CateDialogHelper.showConfirmDialog(
				tfDepositAmount.getTextField().getText().trim().isEmpty() ? "当前开卡不需要押金，是否继续开卡？" : "是否确定发卡？", () -> {
					ActionMemberRecharge actionMemberRecharge = new ActionMemberRecharge();
					actionMemberRecharge.setMemberId(curMemberInfoData == null ? 0L : curMemberInfoData.getId());
					actionMemberRecharge.setChipNumber(chipNumber);
					actionMemberRecharge.setCardNumber(tfCardNumber.getTextField().getText().trim());
					if(isSelectRecharge){
						actionMemberRecharge.setMemberRechargeSettingId(memberRechargeSettingData.getId());
						actionMemberRecharge.setReceiveAmount(MXUtilsBigDecimal
								.bigDecimal2String_2(memberRechargeSettingData.getBaseCash().multiply(memberRechargeSettingData.getDiscount())));
					}else{
						actionMemberRecharge.setRechargeAmount(tfRechargeAmount.getTextField().getText().trim());
						actionMemberRecharge.setRechargeGiftAmount(tfRechargeGiftAmount.getTextField().getText().trim());
						actionMemberRecharge.setReceiveAmount(actionMemberRecharge.getRechargeAmount());
					}
					actionMemberRecharge.setUserId(cateSM.getUserId());
					actionMemberRecharge.setUsername(cateSM.getCurStaffAccountData().getRealName());
					actionMemberRecharge.setLastDepositAmount(tfDepositAmount.getTextField().getText().trim());
					actionMemberRecharge.setPayType(payModelData.getPayType());
					MixunSocketMain.getInstance().getClient("server").getWorker()
							.writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_ISSUING_CARD).setData(actionMemberRecharge));
					
					if (recordsData != null) {
						CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(recordsData);
					}
				});
	}
	
	/**
	 * 打印设置
	 */
	@FXML
	public void onPrintSetting(){
		CateDialogHelper.showDialog(MemberPrintSettingController.class).initData();
	}
	
	/**
	 * Both time pickers start from the period currently shown and only differ in the last flag. A
	 * confirmed period is requested again and the reply refills the panel.
	 */
	@FXML
	public void onSelectStartTime(){
		CateDialogHelper.showDialog(TimeIntervalSelectController.class).initData(lbStartTime.getText(), lbEndTime.getText(), true)
		.setTimeIntervalSelectListener(new TimeIntervalSelectController.TimeIntervalSelectListener() {
			
			@Override
			public void onConfirm(String startTime, String endTime) {
				getSettlementData(startTime, endTime);
			}
		});
	}
	
	@FXML
	public void onSelectEndTime(){
		CateDialogHelper.showDialog(TimeIntervalSelectController.class).initData(lbStartTime.getText(), lbEndTime.getText(), false)
		.setTimeIntervalSelectListener(new TimeIntervalSelectController.TimeIntervalSelectListener() {
			
			@Override
			public void onConfirm(String startTime, String endTime) {
				getSettlementData(startTime, endTime);
			}
		});
	}
	
	/**
	 * 选择充值方式
	 */
	@FXML
	public void onRechargeMethod(){
		// Flips between preset and custom amounts on the card desk. Entering custom mode with a
		// read member in recharge mode hands the keyboard to the amount field, as showCardPane
		// does.
		isSelectRecharge = !isSelectRecharge;
		gpRechargeSelect.setVisible(isSelectRecharge);
		gpRechargeSelect.setManaged(isSelectRecharge);
		gpRechargeCustom.setVisible(!isSelectRecharge);
		gpRechargeCustom.setManaged(!isSelectRecharge);
		btnRechargeMethod.setText(isSelectRecharge ? "自定义充值面额" : "选择充值面额");
		
		if (tbRecharge.isSelected() && !chipNumber.isEmpty() && curMemberInfoData != null && !isSelectRecharge) {
			MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
			tfRechargeAmount.getTextField().setEditable(true);
			tfRechargeGiftAmount.getTextField().setEditable(true);
			tfRechargeAmount.getTextField().requestFocus();
			isNeddAddInputEvent = false;
		}
	}
	
	/**
	 * 充值记录
	 */
	@FXML
	public void onRechargeRecord(){
		// Opens the record panel on its list view, drops any earlier selection and asks for page
		// 1.
		if(curMemberInfoData == null){
			CateDialogHelper.showToastDialog("会员数据异常，请重新刷卡!", 1);
			return;
		}
		gpRecordInfo.setVisible(true);
		gpRecordInfo.setManaged(true);
		gpRecordReturn.setVisible(false);
		gpRecordReturn.setManaged(false);
		
		curWalletRecordData = null;
		
		showRechargeRecord();
		
		curRecordPage = 1;
		getWalletRecordDataByPage(curRecordPage);
	}
	
	/**
	 * Shows the spinner until initRechargeRecordData hides it. Each request is for recharge
	 * records only (record type 1) of the current member, with isAll set, using maxRecordNum rows.
	 */
	private void getWalletRecordDataByPage(int page){
		progressRecord.setVisible(true);
		progressRecord.setManaged(true);
		
		ActionQueryWalletRecordTimely queryWalletRecordTimelyTwo = new ActionQueryWalletRecordTimely();
		queryWalletRecordTimelyTwo.getPage().setPageCurrent(page);
		queryWalletRecordTimelyTwo.getPage().setPageNum(this.maxRecordNum);
		queryWalletRecordTimelyTwo.getSearch().setMemberId(String.valueOf(curMemberInfoData.getId()));
		queryWalletRecordTimelyTwo.getSearch().setRecordType(1);
		queryWalletRecordTimelyTwo.getSearch().setIsAll(MixunTableData.TRUE);
		MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(
				new MixunSocketData().setAction(SocketAction4Internet.ACTION_GET_MEMBER_WALLET_RECORD_TIMELY).setData(queryWalletRecordTimelyTwo));
	}
	
	/**
	 * 充值记录上一页
	 */
	@FXML
	public void onRecordUp(){
		// Record paging is bounded by 1 and by the page count from the last reply.
		if(curRecordPage > 1){
			curRecordPage--;
			
			getWalletRecordDataByPage(curRecordPage);
		}
	}
	
	/**
	 * 充值记录下一页
	 */
	@FXML
	public void onRecordDown(){
		if(curRecordPage < recordPageTotal){
			curRecordPage++;
			getWalletRecordDataByPage(curRecordPage);
		}
	}
	
	/**
	 * 撤销所选充值记录
	 */
	@FXML
	public void onRechargeReturn(){
		// Checks that a cancel is possible before showing its preview. Data must not be loading, a
		// record must be chosen, it must not be cancelled already, and it must be newer than the
		// card's last activation. The balance after cancelling is remaining minus base minus gift,
		// floored at zero: 300 minus 200 minus 50 gives 50.00, while 200 would show 0.00.
		if(progressRecord.isVisible()){
			CateDialogHelper.showToastDialog("正在获取数据，请稍等...", 1);
			return;
		}
		
		if(curWalletRecordData == null){
			CateDialogHelper.showToastDialog("请选择一个充值记录", 1);
			return;
		}
		
		if(curWalletRecordData.getIsDelete() == MixunTableData.TRUE){
			CateDialogHelper.showToastDialog("已经撤销的不可以再次撤销充值", 1);
			return;
		}
		
		if(curWalletRecordData.getCreateTime().getTime() < curMemberInfoData.getLastActivateTime().getTime()){
			CateDialogHelper.showToastDialog("此记录为上一次开卡充值记录，不能撤销充值", 2);
			return;
		}
		
		gpRecordInfo.setVisible(false);
		gpRecordInfo.setManaged(false);
		gpRecordReturn.setVisible(true);
		gpRecordReturn.setManaged(true);
		
		lbReturnRechargeTime.setText(String.format("充值时间:%s", MXUtilsDateTime.date2String(curWalletRecordData.getCreateTime())));
		if(curWalletRecordData.getGiftCash() != null && curWalletRecordData.getGiftCash().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
			lbReturnRechargeAmount.setText(String.format("充值金额:充%s元送%s元", MXUtilsBigDecimal.bigDecimal2String_2(curWalletRecordData.getBaseCash()),
					MXUtilsBigDecimal.bigDecimal2String_2(curWalletRecordData.getGiftCash())));
		}else{
			lbReturnRechargeAmount.setText(String.format("充值金额:充%s元", MXUtilsBigDecimal.bigDecimal2String_2(curWalletRecordData.getBaseCash())));
		}
		
		lbReturnAmount.setText(String.format("退款金额:%s元", MXUtilsBigDecimal.bigDecimal2String_2(curWalletRecordData.getBaseCash())));
		lbReturnGiftAmount.setText(String.format("赠送回收:%s元", MXUtilsBigDecimal.bigDecimal2String_2(curWalletRecordData.getGiftCash())));
		
		BigDecimal returnAmount = curMemberInfoData.getRemainAmount().subtract(curWalletRecordData.getBaseCash()).subtract(curWalletRecordData.getGiftCash());
		lbReturnRemainAmount.setText(String.format("撤销后余额:%s元", MXUtilsBigDecimal.bigDecimal2String_2(returnAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : returnAmount)));
	}
	
	/**
	 * 撤销确认
	 */
	@FXML
	public void onReturnSure(){
		// Staff with member_pay_cancel go ahead directly. Otherwise another account must verify
		// that permission, and its record is attached to the request.
		if(cateSM.getCurStaffAccountData().getPermissionList().contains("member_pay_cancel")){
			goReturn(null);
		}else{
			CateDialogHelper.showToastDialog("您没有该权限。", 1);
			CateDialogHelper.showDialog(PermissionVerificationController.class).initData(
					"member", "member_pay_cancel", null, false)
			.setConfirmListener(new PermissionVerificationController.PermissionListener() {
				
				@Override
				public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
					if(staffAccountData.getPermissionList().contains("member_pay_cancel")){
						goReturn(recordsData);
					}else{
						CateDialogHelper.showToastDialog("您没有该权限。", 1);
					}
				}
			});
		}
	}
	
	/**
	 * Refuses to cancel when the server is disconnected, within two minutes of the record (2 * 60
	 * * 1000 = 120000 ms), or before the current shift started. It also refuses when base plus
	 * gift exceeds the balance or fromType is above 8. Only after a final confirmation is the
	 * cancel request sent.
	 */
	private void goReturn(StaffAuthorizationRecordsData recordsData){
		if(CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()){
			return;
		}
		if(curWalletRecordData == null){
			CateDialogHelper.showToastDialog("请选择充值记录", 1);
			return;
		}
		if(System.currentTimeMillis() - curWalletRecordData.getCreateTime().getTime() < 2 * 60 * 1000){
			CateDialogHelper.showToastDialog("充值成功后正在同步数据，两分钟内不能撤销", 1);
			return;
		}
		if(curWalletRecordData.getCreateTime().getTime() < cateSM.getWorkRecordData().getStartTime().getTime()){
			CateDialogHelper.showToastDialog("只能撤销当班充值记录", 1);
			return;
		}
		if(curWalletRecordData.getBaseCash().add(curWalletRecordData.getGiftCash()).compareTo(curMemberInfoData.getRemainAmount()) == 1){
			CateDialogHelper.showToastDialog("会员余额小于充值金额，不能撤销", 1);
			return;
		}
		if(curWalletRecordData.getFromType() > 8){
			CateDialogHelper.showToastDialog("当前记录不能撤销", 1);
			return;
		}
		CateDialogHelper.showDialog(ShowAndConfirmInfoController.class)
		.showInfo("撤销充值", "","是否撤销当前充值记录，一旦撤销无法还原。", "撤销", "取消")
		.setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {
			
			@Override
			public void onConfirm() {
				ActionMemberPayCancel actionMemberPayCancel = new ActionMemberPayCancel();
				actionMemberPayCancel.setRecordId(curWalletRecordData.getId());
				actionMemberPayCancel.setTradeId(curWalletRecordData.getTradeId());
				actionMemberPayCancel.setUserId(cateSM.getCurStaffAccountData().getId());
				actionMemberPayCancel.setUsername(cateSM.getCurStaffAccountData().getRealName());
				actionMemberPayCancel.setAuthorizationData(recordsData);
				MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(
						new MixunSocketData().setAction(SocketAction4Internet.MEMBER_PAY_CANCEL).setData(actionMemberPayCancel));
			}
		});
	}
	
	/**
	 * Stores the updated member, returns to the list view and reloads the same record page.
	 */
	public void rechargeReturnSucceed(MemberInfoData memberInfoData){
		this.curMemberInfoData = memberInfoData;
		
		gpRecordInfo.setVisible(true);
		gpRecordInfo.setManaged(true);
		gpRecordReturn.setVisible(false);
		gpRecordReturn.setManaged(false);
		getWalletRecordDataByPage(curRecordPage);
	}
	
	/**
	 * 撤销界面返回按钮
	 */
	@FXML
	public void onReturnBack(){
		gpRecordInfo.setVisible(true);
		gpRecordInfo.setManaged(true);
		gpRecordReturn.setVisible(false);
		gpRecordReturn.setManaged(false);
	}
	
	/**
	 * 切换充值方式（选择面额 / 自定义面额）
	 */
	@FXML
	public void onRechargeMethodNormal(){
		// Flips the member-list screen between the preset combo and the custom fields. Going to
		// presets fills the tendered and due amounts from the selected preset, or 0.00 when none
		// is selected. Going to custom clears all three amount fields.
		boolean show = labelcomboboxTopUp.isVisible();
		gpRechargeCustomNormal.setVisible(show);
		gpRechargeCustomNormal.setManaged(show);
		labelcomboboxTopUp.setVisible(!show);
		labelcomboboxTopUp.setManaged(!show);
		
		btnRechargeMethodNormal.setText(!show ? "自定义充值面额" : "选择充值面额");
		lbRechargeMethod.setText(show ? "自定义充值面额：" : "选择充值面额：");
		if(!show){
			MemberRechargeSettingData data = labelcomboboxTopUp.getSelectionModel().getSelectedItem();
			if(data != null){
				tfInputAmount.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(data.getBaseCash()));
			}else{
				tfInputAmount.getTextField().clear();
			}
			lbNeedPay.setText(String.format("应收金额：￥%s", 
					data == null ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(data.getBaseCash())));
		}else{
			tfRechargeGiftNormalAmount.getTextField().clear();
			tfRechargeNormalAmount.getTextField().clear();
			tfInputAmount.getTextField().clear();
			lbNeedPay.setText("应收金额：￥0.00");
		}
	}
	// ************************* $onClick *************************/
}
