/*
 * Runs the cash-desk member screen: a paged, filterable member list, a strip of member-level
 * filters, and a recharge panel with an on-screen keypad. onCreate builds the collections and the
 * row-selection listener, onControl wires the widget listeners, and onStartRepeat chooses between
 * rebuilding the levels, re-querying members, or redisplaying the members already held in
 * CateSerializableManager. Member queries and recharges go out as JSON actions through the "cate"
 * socket client; the list shown is read from the manager's member map. Recharge either uses a
 * preset plan picked in labelcomboboxTopUp or uses custom amounts. Whether that combo box is
 * visible is the mode switch that most handlers test.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.AddMemberController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.MemberTopUp;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.MemberTopUpResult;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ReadCardController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.MemberLevelFloorCellController;
import io.ixdenor.pc.extend.cashdesk.controller.member.MemberInformationController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMemberRecharge;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryMemberTimely;
import io.ixdenor.pc.extend.cashdesk.model.data.PageBean;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberTypeName;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.resident.MessageDialog;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

/**
 * Overrides the MXController hooks onCreate, onControl and onStartRepeat. The fields below hold
 * the selection, paging and keypad state that those hooks and the FXML handlers share.
 */
public class MainMemberManageController extends MXController {

	/**
	 * Resource name of this screen, in the same form as the cell resource names passed to
	 * MXPaneCellManager and MXListCell.
	 */
	public static final String PANE_NAME = "main/main_member_manage";

	@FXML
	private ListView<MemberInfoData> listviewMembersInformation;
	/**
	 * A single list instance is reused: onStartRepeat clears and refills it from the manager's
	 * member map instead of replacing it.
	 */
	private ObservableList<MemberInfoData> memberInfoObList;
	/**
	 * Kept in a field so initCurMemberLevelData can detach this exact instance and attach it
	 * again.
	 */
	private ChangeListener<MemberInfoData> memberInfoListener;
	private CateSerializableManager cateSM;
	/**
	 * Selected level filter. Id 0 is the all-members entry built in initMemberLevelData, and
	 * showMember sends no level filter for it.
	 */
	private MemberTypeName curMemberType;
	/**
	 * 1-based page of the member list sent in every showMember request. PAGENUM is the number of
	 * rows asked for per request.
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
	@FXML
	private FlowPane flowMemberLevel;
	private MXPaneCellManager<MemberTypeName> memberLevelFlowManager;// 左侧流式条目管理器
	private ArrayList<MemberTypeName> memberTypeList;
	private ArrayList<MemberLevelData> memberLeverList;
	/**
	 * Rebuilt on each freshMemberLevelData call. curFloorPage is the 1-based page of the level
	 * strip, and MAX_FLOOR_NUM, the entries per strip page, is replaced by doWithScreenSize.
	 */
	private PageBean floorPageBean;
	private int curFloorPage = 1;
	private int MAX_FLOOR_NUM = 8;
	@FXML
	private Button btnFloorUp, btnFloorDown;
	@FXML
	private ComboBox<MemberRechargeSettingData> labelcomboboxTopUp;
	/**
	 * Set by the row-selection listener and cleared by refreshData. rechargePay refuses to
	 * continue with a toast while it is null.
	 */
	private MemberInfoData curMemberInfoData;
	private String keyboardValue;// 键盘输出值
	@FXML
	private Button btnDel;
	@FXML
	private Button btnPoint;
	/**
	 * The focus listeners keep exactly one of these four flags true, and onClick uses them to pick
	 * the field that keypad presses edit. The search field is the target at start.
	 */
	private boolean isSearch = true;// 输入框是否为搜索
	private boolean isAmount = false;// 输入框是否为金额
	private boolean isRechargeAmount = false;// 充值金额
	private boolean isRechargeGiftAmount = false;//充值赠送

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
	@FXML
	ComboBox<PayModelData> cbPayMothod;
	/**
	 * Filtered and ordered by initPayTypeData before it is placed in cbPayMothod.
	 */
	private ArrayList<PayModelData> payTypeDatas;

	@Override
	protected void onCreate() {
		// Must run before the level strip is paged, because freshMemberLevelData slices pages by
		// MAX_FLOOR_NUM.
		doWithScreenSize();
		payTypeDatas = new ArrayList<PayModelData>();
		memberLeverList = new ArrayList<MemberLevelData>();
		tfSearch.setPromptText("按卡号，手机号，会员编号搜索");
		memberTypeList = new ArrayList<MemberTypeName>();
		cateSM = CateSerializableManager.getInstance();
		// Acts only on non-null selections, so emptying the list keeps the last member. The plans
		// are reloaded because initRechargeSetting filters them by the selected member's level.
		memberInfoListener = new ChangeListener<MemberInfoData>() {

			@Override
			public void changed(ObservableValue<? extends MemberInfoData> observable, MemberInfoData oldValue,
					MemberInfoData newValue) {
				if (newValue != null) {
					curMemberInfoData = newValue;
					initRechargeSetting();
					iniCurMemberInfo();
					// 选择会员之后，切换回选择充值面额
					if (!labelcomboboxTopUp.isVisible()) {
						// onRechargeMethodNormal toggles the mode, so calling it while the combo
						// box is hidden switches back to plan mode.
						onRechargeMethodNormal();
					}
				}
			}
		};
		memberInfoObList = FXCollections.observableArrayList();
		// No member is selected yet, so this lists every plan.
		initRechargeSetting();
		initPayTypeData();
	}

	/**
	 * 根据屏幕尺寸 更改会员等级显示个数
	 */
	private void doWithScreenSize() {
		// Builds a key such as "s1366x768", which matches the 7-entry case. Any resolution that is
		// not listed falls to the default of 5 entries.
		int x = (int) MXAppConfig.getScreenWidth(), y = (int) MXAppConfig.getScreenHeight();
		String sizeText = String.format("s%sx%s", x, y);
		switch (sizeText) {
		case "s1920x1080":
			MAX_FLOOR_NUM = 8;
			break;
		case "s1366x768":
		case "s1360x768":
		case "s1280x800":
		case "s1440x900":
			MAX_FLOOR_NUM = 7;
			break;
		case "s1280x1024":
			MAX_FLOOR_NUM = 6;
			break;
		case "s1680x1050":
			MAX_FLOOR_NUM = 8;
			break;
		case "s1024x768":
		default:
			MAX_FLOOR_NUM = 5;
			break;
		}
	}

	/** 初始化当前选中会员信息 **/
	protected void iniCurMemberInfo() {
		// Does nothing when no member is selected, so the labels keep their previous text.
		if (curMemberInfoData != null) {
			lbMemberName.setText(curMemberInfoData.getName());
			lbMemberPhone.setText(curMemberInfoData.getPhone());
			lbCardNumber.setText(String.format("实体卡：%s", curMemberInfoData.getCardNumber()));
			lbWxNumber.setText(String.format("微信编号：%s", curMemberInfoData.getNumber()));
		}
	}

	/** 获取当前选中会员信息 **/
	public MemberInfoData getMemberInfoData() {
		return curMemberInfoData;
	}

	@Override
	protected void onControl() {

		// The click handler reads the cell controller from the clicked node's user data. It clears
		// the flag on the previous level, marks the new one, and re-renders the strip, which also
		// re-queries members from page 1.
		memberLevelFlowManager = new MXPaneCellManager<MemberTypeName>(flowMemberLevel,
				"flowcell/member_level_flow_cell", obj -> {
					MemberLevelFloorCellController controller = (MemberLevelFloorCellController) ((Node) ((MouseEvent) obj)
							.getSource()).getUserData();
					if (curMemberType != null) {
						curMemberType.setSelected(false);
					}
					curMemberType = controller.getData();
					curMemberType.setSelected(true);
					freshMemberLevelData();
				});
		// Each filter box re-queries the current level. curPage is not reset here, so the request
		// keeps the current page number.
		chbIncludeCard.selectedProperty().addListener((a, b, c) -> {
			if (curMemberType != null) {
				showMember(curMemberType.getId());
			}
		});
		chbWithoutCard.selectedProperty().addListener((a, b, c) -> {
			if (curMemberType != null) {
				showMember(curMemberType.getId());
			}
		});
		chbNotEmptyBalance.selectedProperty().addListener((a, b, c) -> {
			if (curMemberType != null) {
				showMember(curMemberType.getId());
			}
		});

		// Choosing a plan sets the amount due and prefills the tendered field with the plan's base
		// cash, with change at 0.00.
		labelcomboboxTopUp.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<MemberRechargeSettingData>() {

			@Override
			public void changed(
					ObservableValue<? extends MemberRechargeSettingData> observable,
					MemberRechargeSettingData oldValue,
					MemberRechargeSettingData newValue) {
				if (newValue != null) {
					lbNeedPay.setText(String.format("应收金额：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(newValue.getBaseCash())));
					tfInputAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(newValue.getBaseCash()));
					lbChange.setText(String.format("找零:￥%s", "0.00"));
				}
			}
		});

		//应收 和找零金额赋值
		tfInputAmount.getTextField().textProperty().addListener((a, b, c) -> {
			// The whole handler is wrapped in a try, so text that does not parse is left as typed
			// and the labels are not updated.
			try {
				if (!c.isEmpty()) {
					// Typed text is rejected by restoring the previous value. That setText runs
					// this listener again with the old text.
					if (c.contains("-")) {
						tfInputAmount.getTextField().setText(b);
						return;
					}
					// compareTo == 1 means strictly greater, so 1000000 itself is accepted and
					// 1000000.01 is reverted.
					if (MXUtilsBigDecimal.getBigDecimal(c).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
						tfInputAmount.getTextField().setText(b);
						return;
					}
					// The amount due is the selected plan's base cash in plan mode, or the custom
					// recharge field in custom mode. It stays zero when neither gives a parseable
					// value.
					BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
					if (labelcomboboxTopUp.isVisible()) {
						MemberRechargeSettingData data = labelcomboboxTopUp.getSelectionModel().getSelectedItem();
						if (data != null) {
							amount = data.getBaseCash();
						}
					} else {
						if (!tfRechargeNormalAmount.getTextField().getText().trim().isEmpty()) {
							try {
								amount = MXUtilsBigDecimal.getBigDecimal(tfRechargeNormalAmount.getTextField().getText());
							} catch (Exception e) {
							}
						}
					}
					PayModelData payModelData = cbPayMothod.getSelectionModel().getSelectedItem();

					//非串城支付宝和微信，输入金额不能超过充值金额
					if (payModelData != null && (payModelData.getPayType().equals("alipay") || payModelData.getPayType().equals("wx")) && MXUtilsBigDecimal.getBigDecimal(c).compareTo(amount) == 1) {
						tfInputAmount.getTextField().setText(String.valueOf(amount));
						return;
					}
					// Change is tendered minus due and is shown only when positive. Tendering 150
					// on 100 shows 50, and tendering 80 shows 0.00.
					BigDecimal zhaoling = MXUtilsBigDecimal.getBigDecimal(c).subtract(amount);
					lbChange.setText(String.format("找零:￥%s",
							zhaoling.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0 ? zhaoling : "0.00"));
				} else {
					lbChange.setText(String.format("找零:￥%s", "0.00"));
				}
			} catch (Exception e) {
			}
		});

		listviewMembersInformation.setCellFactory(MXListCell.<MemberInfoData> forListView(MemberInfoData.class,
				"listcell/member_information_list_cell"));
		// This is the first attachment. initCurMemberLevelData detaches the listener and attaches
		// it again around each level query.
		listviewMembersInformation.getSelectionModel().selectedItemProperty().addListener(memberInfoListener);
		// These four focus listeners set the keypad flags whenever that field's focus property
		// changes.
		tfInputAmount.getTextField().focusedProperty().addListener((a, b, c) -> {
			isAmount = true;
			isSearch = false;
			isRechargeAmount = false;
			isRechargeGiftAmount = false;
		});
		tfSearch.focusedProperty().addListener((a, b, c) -> {
			isAmount = false;
			isSearch = true;
			isRechargeAmount = false;
			isRechargeGiftAmount = false;
		});
		tfRechargeNormalAmount.getTextField().focusedProperty().addListener((a, b, c) -> {
			isAmount = false;
			isSearch = false;
			isRechargeAmount = true;
			isRechargeGiftAmount = false;
		});
		tfRechargeGiftNormalAmount.getTextField().focusedProperty().addListener((a, b, c) -> {
			isAmount = false;
			isSearch = false;
			isRechargeAmount = false;
			isRechargeGiftAmount = true;
		});
		// A valid custom amount is copied into the amount due and into the tendered field. Setting
		// the tendered field runs its own listener, which computes change against this same
		// amount. Typing 200 gives 200.00 due, a tendered value of "200" and change of 0.00.
		tfRechargeNormalAmount.getTextField().textProperty().addListener((a, b, c) -> {
			try {
				if (c == null) {
					return;
				}
				if (c.contains("-")) {
					if (b != null) {
						tfRechargeNormalAmount.getTextField().setText(b);
					}else {
						tfRechargeNormalAmount.getTextField().clear();
					}
					return;
				}
				if (MXUtilsBigDecimal.getBigDecimal(c).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
					if (b != null) {
						tfRechargeNormalAmount.getTextField().setText(b);
					}else {
						tfRechargeNormalAmount.getTextField().clear();
					}
					return;
				}
				
				lbNeedPay.setText(String.format("应收金额：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.getBigDecimal(c))));
				lbChange.setText(String.format("找零:￥%s", "0.00"));
				tfInputAmount.getTextField().setText(c);
			} catch (Exception e) {
			}
		});
		// The gift amount is only held to the same minus and 1000000 limits. It never changes the
		// amount due or the tendered field.
		tfRechargeGiftNormalAmount.getTextField().textProperty().addListener((a, b, c) -> {
			try {
				if (c == null) {
					return;
				}
				if (c.contains("-")) {
					if (b != null) {
						tfRechargeGiftNormalAmount.getTextField().setText(b);
					}else {
						tfRechargeGiftNormalAmount.getTextField().clear();
					}
					return;
				}
				if (MXUtilsBigDecimal.getBigDecimal(c).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
					if (b != null) {
						tfRechargeGiftNormalAmount.getTextField().setText(b);
					}else {
						tfRechargeGiftNormalAmount.getTextField().clear();
					}
					return;
				}
			} catch (Exception e) {
			}
		});
	}

	@Override
	protected void onStartRepeat() {
		// 会员等级发生了变动，刷新会员等级
		if (cateSM.isNeedRefreshMemberLevel()) {
			cateSM.setNeedRefreshMemberLevel(false);
			initMemberLevelData();
		} // 一般会员相关数据发生了变化，比如充值之后
		else if (cateSM.isNeedRefreshMember()) {
			cateSM.setNeedRefreshMember(false);
			refreshData();
		} else {
			// Refills the same list from the manager's member map. setItems is handed that same
			// instance each time.
			memberInfoObList.clear();
			memberInfoObList.addAll(cateSM.getCurMemberMap().values());
			listviewMembersInformation.setItems(memberInfoObList);
		}
	}

	// 加载充值方式
	public void initRechargeSetting() {
		// Cleared first so that repeated calls from the selection listener do not add plans twice.
		labelcomboboxTopUp.getItems().clear();
		// 充值方案(如果绑定了会员等级，只显示该等级员的充值方案，否则 显示所有)
		if (curMemberInfoData != null) {
			for (MemberRechargeSettingData rechargeTypeData : cateSM.getMemberRechargeSettingDataHashMap().values()) {
				// A plan is listed when its level id equals the member's level or is 0. Plans with
				// a level id of 0 are therefore offered to every member.
				if (rechargeTypeData.getMemberLevelId() == curMemberInfoData.getMemberLevelId()
						|| rechargeTypeData.getMemberLevelId() == 0) {
					labelcomboboxTopUp.getItems().add(rechargeTypeData);
				} else {
					continue;
				}
			}
		} else {
			for (MemberRechargeSettingData memberRechargeSettingData : cateSM.getMemberRechargeSettingDataHashMap()
					.values()) {
				labelcomboboxTopUp.getItems().add(memberRechargeSettingData);
			}
		}
		
		// Selecting the first plan is deferred with runLater. The combo box listener then fills in
		// the amount due.
		Platform.runLater(() -> {
			if (labelcomboboxTopUp.getItems().size() > 0) {
				labelcomboboxTopUp.getSelectionModel().select(0);
			}
		});
	}

	// 加载支付方式列表集合
	public void initPayTypeData() {
		// Skips null entries, disabled entries, and the credit, free, member_wallet and
		// union_online types. In city mode alipay and wx are skipped as well.
		payTypeDatas.clear();
		for (PayModelData payModelData : cateSM.getPayModelDataHashMap().values()) {
			if (payModelData == null 
					|| payModelData.getIsUse() != MixunTableData.TRUE
					|| payModelData.getPayType().equals("credit")
					|| payModelData.getPayType().equals("free")
					|| payModelData.getPayType().equals("member_wallet")
					|| payModelData.getPayType().equals("union_online")
					|| (cateSM.isCateCity() && payModelData.getPayType().equals("alipay"))
					|| (cateSM.isCateCity() && payModelData.getPayType().equals("wx"))) {
				continue;
			}
			if (payModelData.getPayType().equals("cash")) {
				// Cash is put at index 0, and the default selection below is index 0, so cash is
				// preselected whenever it is enabled. Other types keep the map's iteration order.
				payTypeDatas.add(0, payModelData);
			}else {
				payTypeDatas.add(payModelData);
			}
		}
		cbPayMothod.setItems(FXCollections.observableArrayList(payTypeDatas));
		
		
		Platform.runLater(() -> {
			if (cbPayMothod.getItems().size() > 0) {
				cbPayMothod.getSelectionModel().select(0);
			}
		});
	}

	/** 刷新当前会员列表数据 **/
	public void refreshData() {
		// Clearing the selected member means a member must be picked again before recharging.
		// curPage is kept, which lets the page buttons use this method.
		curMemberInfoData = null;
		if (curMemberType != null) {
			showMember(curMemberType.getId());
		}
	}

	/** 初始化会员等级信息，更新条目 **/
	private void initMemberLevelData() {
		// Levels are sorted by MemberLevelData's natural order. The all-members entry with id 0
		// always comes first, so it is strip index 0.
		memberLeverList.clear();
		memberTypeList.clear();
		for (MemberLevelData level : cateSM.getMemberLevelDataHashMap().values()) {
			memberLeverList.add(level);
		}
		Collections.sort(memberLeverList);
		memberTypeList.add(
				new MemberTypeName(MXUtilsResources.getDefaultResourceBundle().getString("label_all_member"), 0L));
		for (MemberLevelData memberLevelData : memberLeverList) {
			memberTypeList.add(new MemberTypeName(memberLevelData.getLevelName(), memberLevelData.getId()));
		}
		freshMemberLevelData();
	}

	/** 刷新会员等级 **/
	private void freshMemberLevelData() {
		// The paging arrows are hidden and removed from layout when every entry fits on one strip
		// page.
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
		// Worked example: with a page size of 7 and 10 entries, page 2 gives firstIndex 7 and
		// toIndex 14, clamped to 10, so 3 entries are shown.
		floorPageBean = new PageBean(memberTypeList.size(), MAX_FLOOR_NUM);
		floorPageBean.setCurPage(curFloorPage);
		int pagesSize = floorPageBean.getPageSize();
		int firstIndex = (curFloorPage - 1) * pagesSize;
		int toIndex = (curFloorPage) * pagesSize;
		if (toIndex > memberTypeList.size()) {
			toIndex = memberTypeList.size();
		}
		// When the list has shrunk and the current strip page would be empty, the strip falls back
		// to page 1.
		if (firstIndex >= toIndex && curFloorPage > 1) {
			curFloorPage = 1;
			firstIndex = 0;
			toIndex = Math.min(pagesSize, memberTypeList.size());
			floorPageBean.setCurPage(1);
		}
		// subList returns a view backed by memberTypeList, which the next initMemberLevelData call
		// clears.
		List<MemberTypeName> floors = memberTypeList.subList(firstIndex, toIndex);
		// The first time through, the all-members entry becomes the filter. The pending member
		// refresh flag is cleared because initCurMemberLevelData below queries members anyway.
		if (curMemberType == null && memberTypeList.size() > 0) {
			cateSM.setNeedRefreshMember(false);
			curMemberType = memberTypeList.get(0);
			curMemberType.setSelected(true);
		}
		memberLevelFlowManager.initDatas(floors);
		initCurMemberLevelData();

		// Both buttons have their style classes cleared and then get exactly one class each: the
		// disabled variant at the first or last strip page.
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

	/** 加载对应会员信息 **/
	private void initCurMemberLevelData() {
		// A newly chosen level always starts the member list at page 1.
		curPage = 1;
		// Detached while the query is sent and attached again on a later pulse through runLater.
		// Selection changes raised in between do not reach memberInfoListener.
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
	 * 显示对应种类会员
	 * 
	 * @param managerId
	 *            会员种类id
	 */
	public void showMember(long managerId) {
		// Builds a request for the current page and level from the filter boxes. This method only
		// sends it and does not change the list itself.
		ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
		queryMemberTimely.setUsername(cateSM.getStaffAccount().getAccount());
		queryMemberTimely.getPage().setPageCurrent(curPage);
		queryMemberTimely.getPage().setPageNum(PAGENUM);
		// Card status mapping: only without-card gives "1", only include-card gives "2", and both
		// or neither give "" (no filter).
		if (chbWithoutCard.isSelected()) {
			queryMemberTimely.getSearch().setCardStatus("1");
			if (chbIncludeCard.isSelected()) {
				queryMemberTimely.getSearch().setCardStatus("");
			}
		} else {
			queryMemberTimely.getSearch().setCardStatus("");
			if (chbIncludeCard.isSelected()) {
				queryMemberTimely.getSearch().setCardStatus("2");
			}
		}
		// hasMoney is set only when the box is checked and is otherwise left at the request's
		// default.
		if (chbNotEmptyBalance.isSelected()) {
			queryMemberTimely.getSearch().setHasMoney("1");
		}
		// An id of 0 is the all-members entry, so no level filter is sent.
		if (managerId != 0) {
			queryMemberTimely.getSearch().setMemberLevelId(String.valueOf(managerId));
		}
		MixunSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new MixunSocketData().setAction(3001).setData(queryMemberTimely));
	}

	/** 按芯片号查询会员 **/
	public void queryMemberByChipNumber(String chipNumber) {
		// Chip lookups always ask for page 1 with no card, balance or level filters. curPage is
		// not changed.
		ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
		queryMemberTimely.getPage().setPageCurrent(1);
		queryMemberTimely.getPage().setPageNum(PAGENUM);
		queryMemberTimely.getSearch().setChipNumber(chipNumber);
		queryMemberTimely.setUsername(cateSM.getStaffAccount().getAccount());
		MixunSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new MixunSocketData().setAction(3001).setData(queryMemberTimely));
	}

	/** 按模糊查询会员 **/
	public void queryByLike(String like) {
		// The fuzzy search also asks for page 1 without filters, and it leaves curPage unchanged.
		ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
		queryMemberTimely.getPage().setPageCurrent(1);
		queryMemberTimely.getPage().setPageNum(PAGENUM);
		queryMemberTimely.getSearch().setLike(like);
		queryMemberTimely.setUsername(cateSM.getStaffAccount().getAccount());
		MixunSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new MixunSocketData().setAction(3001).setData(queryMemberTimely));
	}

	/** 切换到个人信息界面 **/
	public void go2Information(MemberInfoData memberInfoData) {
		// The member is stored in the shared manager before the information pane is loaded and
		// initInfoData is called.
		if (memberInfoData == null) {
			return;
		}
		cateSM.setCurMemberInfoData(memberInfoData);
		MemberInformationController controller = (MemberInformationController) CateAppManager.getInstance()
				.initRootPaneByFxmlName(MemberInformationController.PANE_NAME);
		if (controller != null) {
			controller.initInfoData();
		}
	}

	/**
	 * 查找会员
	 */
	@FXML
	public void readCard2FindMember() {
		// Only a successful card read starts a chip-number query. Failed reads are ignored.
		CateDialogHelper.showDialog(ReadCardController.class).setScanSuccessLintener(new ReadCardController.ScanLintener() {

			@Override
			public void onScanListener(String code, boolean isSuccess) {
				if (isSuccess) {
					queryMemberByChipNumber(code);
				}
			}
		});
	}

	/**
	 * 新建会员
	 */
	@FXML
	public void addMember() {
		CateDialogHelper.showDialog(AddMemberController.class).initData();
	}

	@FXML
	public void onLastPage() {
		if (curPage > 1) {
			curPage--;
			refreshData();
		} else {
			CateDialogHelper.showToastDialog("已经到第一页了", 1);
		}
	}

	@FXML
	public void onNextPage() {
		// The upper bound comes from cateSM.getCurMemberPageMax, not from anything computed here.
		if (curPage < cateSM.getCurMemberPageMax()) {
			curPage++;
			refreshData();
		} else {
			CateDialogHelper.showToastDialog("最后一页了", 1);
		}
	}

	@FXML
	public void onFloorUp() {
		if (curFloorPage > 1) {
			curFloorPage--;
			freshMemberLevelData();
		}
	}

	@FXML
	public void onFloorDown() {
		// Returns when no strip has been rendered yet, because the page count comes from
		// floorPageBean.
		if (floorPageBean == null) {
			return;
		}
		if (curFloorPage < floorPageBean.getPageCount()) {
			curFloorPage++;
			freshMemberLevelData();
		}
	}

	/**
	 * 充值
	 */
	@FXML
	public void commintRecharge() {
		// Custom mode requires a non-blank recharge amount. Plan mode skips all checks until
		// rechargePay.
		if (!labelcomboboxTopUp.isVisible() && tfRechargeNormalAmount.getTextField().getText().trim().isEmpty()) {
			CateDialogHelper.showToastDialog("请输入充值金额!", 1);
			return;
		}
		try {
			// compareTo < 1 rejects zero and negative amounts. Text that does not parse skips this
			// check.
			if (!labelcomboboxTopUp.isVisible()
					&& MXUtilsBigDecimal.getBigDecimal(tfRechargeNormalAmount.getTextField().getText().trim())
							.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
				CateDialogHelper.showToastDialog("充值金额必须大于0", 1);
				return;
			}
		} catch (Exception e) {
		}

		if (!labelcomboboxTopUp.isVisible()) {
			// Stored in fields because the verification callback below compares against them. Text
			// that does not parse becomes zero.
			baseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			giftAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			if (!tfRechargeNormalAmount.getTextField().getText().trim().isEmpty()) {
				try {
					baseAmount = MXUtilsBigDecimal.getBigDecimal(tfRechargeNormalAmount.getTextField().getText().trim());
				} catch (Exception e) {
				}
			}
			if (!tfRechargeGiftNormalAmount.getTextField().getText().trim().isEmpty()) {
				try {
					giftAmount = MXUtilsBigDecimal
							.getBigDecimal(tfRechargeGiftNormalAmount.getTextField().getText().trim());
				} catch (Exception e) {
				}
			}

			String tips = "";
			// The first failing rule sets the tip: missing permission, then the base cap, then the
			// gift cap. With a base cap of 500, a base of 600 fails.
			if (!cateSM.getStaffAccount().getPermissionList().contains("custom_amount_recharge")) {
				tips = "当前账号没有自定义充值权限";
			} else if (cateSM.getStaffAccount().getMaxRechargeBase().compareTo(baseAmount) < 0) {
				tips = String.format("当前账号自定义充值最大金额为%s元",
						MXUtilsBigDecimal.bigDecimal2String_2(cateSM.getStaffAccount().getMaxRechargeBase()));
			} else if (cateSM.getStaffAccount().getMaxRechargeGift().compareTo(giftAmount) < 0) {
				tips = String.format("当前账号自定义赠送最大金额为%s元",
						MXUtilsBigDecimal.bigDecimal2String_2(cateSM.getStaffAccount().getMaxRechargeGift()));
			}
			if (tips.isEmpty()) {
				rechargePay(null);
			} else {
				CateDialogHelper.showToastDialog(tips, 2);
				// Another account can authorize the recharge. That account faces the same three
				// checks, and its authorization record is passed on to rechargePay.
				CateDialogHelper.showDialog(PermissionVerificationController.class)
						.initData("member","custom_amount_recharge", null, false)
						.setConfirmListener(new PermissionVerificationController.PermissionListener() {

							@Override
							public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
								String tips = "";
								if (!staffAccountData.getPermissionList().contains("custom_amount_recharge")) {
									tips = "该账号没有自定义充值权限";
								} else if (staffAccountData.getMaxRechargeBase().compareTo(baseAmount) < 0) {
									tips = String.format("该账号自定义充值最大金额为%s元",
											MXUtilsBigDecimal.bigDecimal2String_2(staffAccountData.getMaxRechargeBase()));
								} else if (staffAccountData.getMaxRechargeGift().compareTo(giftAmount) < 0) {
									tips = String.format("该账号自定义赠送最大金额为%s元",
											MXUtilsBigDecimal.bigDecimal2String_2(staffAccountData.getMaxRechargeGift()));
								}
								if (tips.isEmpty()) {
									rechargePay(recordsData);
								} else {
									CateDialogHelper.showToastDialog(tips, 2);
								}
							}
						});
			}

		} else {
			// Plan recharges need no custom-amount permission.
			rechargePay(null);
		}
	}

	/**
	 * Shared between commintRecharge and its verification callback.
	 */
	private BigDecimal baseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal giftAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	private void rechargePay(StaffAuthorizationRecordsData customAmountrecordsData) {
		// Plan mode with an empty plan list cannot continue.
		if (labelcomboboxTopUp.isVisible() && labelcomboboxTopUp.getItems().size() < 1) {
			CateDialogHelper.showToastDialog("您没有设置充值类型，请于后台设置充值类型!", 2);
			return;
		}
		MemberRechargeSettingData memberRechargeSettingData = null;
		if (labelcomboboxTopUp.isVisible()) {
			memberRechargeSettingData = labelcomboboxTopUp.getSelectionModel().getSelectedItem();
		} else {
			// Custom mode uses a new plan object holding only the base cash. If parsing fails, its
			// base cash stays at the object's default.
			memberRechargeSettingData = new MemberRechargeSettingData();
			try {
				memberRechargeSettingData.setBaseCash(
						MXUtilsBigDecimal.getBigDecimal(tfRechargeNormalAmount.getTextField().getText().trim()));
			} catch (Exception e) {
			}
		}
		if (memberRechargeSettingData == null) {
			CateDialogHelper.showToastDialog("请选择充值面额", 1);
			return;
		}
		// The tendered amount must be present and at least the base cash. With 100 as base cash,
		// tendering 90 is refused.
		if (tfInputAmount.getTextField().getText().isEmpty()) {
			CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_cant_commit"),
					1);
		} else if (MXUtilsBigDecimal.getBigDecimal(tfInputAmount.getTextField().getText())
				.compareTo(memberRechargeSettingData.getBaseCash()) == -1) {
			CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_cant_commit"),
					1);
		} else {
			if (curMemberInfoData != null) {
				// Card status 3 and card status 6 each block the recharge with their own toast.
				if (curMemberInfoData.getCardStatus() == 3) {
					CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
					return;
				}
				if (curMemberInfoData.getCardStatus() == 6) {
					CateDialogHelper.showToastDialog("该会员卡已退卡，不能充值，如想继续使用请先发卡", 2);
					return;
				}
				PayModelData payModelData = cbPayMothod.getSelectionModel().getSelectedItem();
				// The pay type is captured when the dialog opens. The plan and the amounts are
				// read again from the screen when the dialog is confirmed.
				final String selectPayType = payModelData == null ? "" : payModelData.getPayType();
				CateDialogHelper.showDialog(MemberTopUp.class)
						.showData(curMemberInfoData, memberRechargeSettingData, payModelData)
						.setConfirmListener(new MemberTopUp.ConfirmListener() {

							@Override
							public void onConfirm(MemberInfoData member, StaffAuthorizationRecordsData recordsData) {
								// mrsData is rebuilt from the screen's current mode and fields,
								// not from the value checked before the dialog opened.
								MemberRechargeSettingData mrsData;
								if (labelcomboboxTopUp.isVisible()) {
									mrsData = labelcomboboxTopUp.getSelectionModel().getSelectedItem();
								}else {
									mrsData = new MemberRechargeSettingData();
									try {
										mrsData.setBaseCash(MXUtilsBigDecimal
												.getBigDecimal(tfRechargeNormalAmount.getTextField().getText().trim()));
									} catch (Exception e) {
									}
								}
								if (mrsData == null) {
									CateDialogHelper.showToastDialog("充值失败，请重试", 1);
									return;
								}
								if (selectPayType == null || selectPayType.isEmpty()) {
									CateDialogHelper.showToastDialog("请选择支付方式", 1);
								} else if (!cateSM.isCateCity()
										&& (selectPayType.equals("wx") || selectPayType.equals("alipay"))) {
									BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
									if (labelcomboboxTopUp.isVisible()) {
										amount = mrsData.getBaseCash();
									}else {
										try {
											amount = MXUtilsBigDecimal.getBigDecimal(tfRechargeNormalAmount.getTextField().getText().trim());
										} catch (Exception e) {
										}
									}
									CateDialogHelper.showDialog(ScanCodePayController.class)
											.setData(amount,
													selectPayType.equals("wx") ? "微信支付" : "支付宝支付", selectPayType,
													0L, "member")
											.setScanSuccessLintener(new ScanCodePayController.ScanLintener() {

												@Override
												public void onScanListener(String code, boolean isSuccess) {
													if (isSuccess) {
														// The first two characters of the scanned code must
														// be 10 to 15 for wx or 25 to 30 for alipay. For
														// example, "13…" passes for wx.
														if (selectPayType.equals("wx") && code.substring(0, 2)
																.matches("^((10)||(11)||(12)||(13)||(14)||(15))")
																|| selectPayType.equals("alipay")
																		&& code.substring(0, 2).matches(
																				"^((25)||(26)||(27)||(28)||(29)||(30))")) {
															ActionMemberRecharge actionMemberRecharge = new ActionMemberRecharge();
															actionMemberRecharge.setMemberId(member.getId());
															actionMemberRecharge
																	.setUserAccount(cateSM.getStaffAccount().getAccount());
															actionMemberRecharge
																	.setUserId(CateSerializableManager.getInstance()
																			.getStaffAccount().getId());
															actionMemberRecharge
																	.setUsername(CateSerializableManager.getInstance()
																			.getStaffAccount().getRealName());
															actionMemberRecharge.setPayType(selectPayType);
															actionMemberRecharge.setAuthorizationData(recordsData);
															// In plan mode the receive amount is base cash times
															// discount, so 100 × 0.9 gives "90.00". In custom
															// mode it equals the recharge amount text.
															if (labelcomboboxTopUp.isVisible()) {
																actionMemberRecharge
																.setReceiveAmount(MXUtilsBigDecimal.bigDecimal2String_2(
																		mrsData.getBaseCash().multiply(mrsData.getDiscount())));
																actionMemberRecharge.setMemberRechargeSettingId(mrsData.getId());
															}else {
																actionMemberRecharge
																.setRechargeAmount(tfRechargeNormalAmount.getTextField().getText().trim());
																actionMemberRecharge
																.setRechargeGiftAmount(tfRechargeGiftNormalAmount.getTextField().getText().trim());
																actionMemberRecharge
																.setReceiveAmount(actionMemberRecharge.getRechargeAmount());
															}
															actionMemberRecharge
																	.setAuthCode(code);
															// Shows a progress message. After 15000 ms the
															// callback opens the result dialog in its timeout
															// state for this member.
															MessageDialog.showTimeout("正在充值...",
																	() -> CateDialogHelper
																			.showDialog(MemberTopUpResult.class)
																			.initTimeout(member),
																	15000);
															// Scanned payments are sent as action 3019, while
															// the direct path sends action 3002.
															MixunSocketMain.getInstance().getClient("cate").getWorker()
																	.writeJsonData(new MixunSocketData()
																			.setAction(3019)
																			.setData(actionMemberRecharge));
															// A custom-amount authorization record is recorded
															// only after the recharge is sent.
															if (customAmountrecordsData != null) {
																CateAppManager.getInstance().getRestaurantWorker()
																		.addStaffAuthorizationRecords(
																				customAmountrecordsData);
															}
															// The custom fields are cleared. The tendered field
															// is cleared only in custom mode, so plan mode keeps
															// the plan's prefilled amount.
															tfRechargeGiftNormalAmount.getTextField().clear();
															tfRechargeNormalAmount.getTextField().clear();
															if (!labelcomboboxTopUp.isVisible()) {
																tfInputAmount.getTextField().clear();
															}
														} else {
															CateDialogHelper.showToastDialog(
																	"非正确的支付码，请确认支付码。", 2);
														}
													}
												}
											});
								} else {
									// Direct path: builds the same recharge fields, without an
									// auth code.
									ActionMemberRecharge actionMemberRecharge = new ActionMemberRecharge();
									actionMemberRecharge.setMemberId(member.getId());
									actionMemberRecharge.setUserId(
											CateSerializableManager.getInstance().getStaffAccount().getId());
									actionMemberRecharge.setUserAccount(cateSM.getStaffAccount().getAccount());
									actionMemberRecharge.setUsername(cateSM.getStaffAccount().getRealName());
									actionMemberRecharge.setPayType(selectPayType);
									actionMemberRecharge.setAuthorizationData(recordsData);
									if (labelcomboboxTopUp.isVisible()) {
										actionMemberRecharge
										.setReceiveAmount(MXUtilsBigDecimal.bigDecimal2String_2(
												mrsData.getBaseCash().multiply(mrsData.getDiscount())));
										actionMemberRecharge.setMemberRechargeSettingId(mrsData.getId());
									}else {
										actionMemberRecharge
										.setRechargeAmount(tfRechargeNormalAmount.getTextField().getText().trim());
										actionMemberRecharge
										.setRechargeGiftAmount(tfRechargeGiftNormalAmount.getTextField().getText().trim());
										
										actionMemberRecharge.setReceiveAmount(actionMemberRecharge.getRechargeAmount());
									}
									MessageDialog.showTimeout("正在充值...",
											() -> CateDialogHelper.showDialog(MemberTopUpResult.class)
													.initTimeout(member),
											15000);
									MixunSocketMain.getInstance().getClient("cate").getWorker()
											.writeJsonData(new MixunSocketData()
													.setAction(3002)
													.setData(actionMemberRecharge));
									if (customAmountrecordsData != null) {
										CateAppManager.getInstance().getRestaurantWorker()
												.addStaffAuthorizationRecords(customAmountrecordsData);
									}
									tfRechargeGiftNormalAmount.getTextField().clear();
									tfRechargeNormalAmount.getTextField().clear();
									if (!labelcomboboxTopUp.isVisible()) {
										tfInputAmount.getTextField().clear();
									}
								}
							}
						});

			} else {
				// Reached when the tendered checks pass but no member is selected.
				CateDialogHelper.showToastDialog("找不到会员，不能进行充值操作！", 1);
			}
		}
	}

	/**
	 * 键盘输入
	 * 
	 * @param btn
	 */
	@FXML
	public void onClick(ActionEvent btn) {
		// The flags decide which field the keypad edits. keyboardValue starts from that field's
		// trimmed text.
		if (isAmount) {
			keyboardValue = tfInputAmount.getTextField().getText().trim();
		} else if (isSearch) {
			keyboardValue = tfSearch.getText().trim();
		} else if (isRechargeAmount) {
			keyboardValue = tfRechargeNormalAmount.getTextField().getText().trim();
		} else if (isRechargeGiftAmount) {
			keyboardValue = tfRechargeGiftNormalAmount.getTextField().getText().trim();
		}
		// 获得点击的按钮
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		// Delete removes the last character, the point button appends ".", and any other button
		// appends its own label.
		if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else if (button == btnPoint) {
			keyboardValue = sb.append(".").toString();
		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		// The new text is written back, which runs that field's text listener with its validation
		// and amount updates.
		if (isAmount) {
			tfInputAmount.getTextField().setText(keyboardValue.trim());
			tfInputAmount.getTextField().requestFocus();
		} else if (isSearch) {
			tfSearch.setText(keyboardValue.trim());
			tfSearch.requestFocus();
			tfSearch.selectEnd();
		} else if (isRechargeAmount) {
			tfRechargeNormalAmount.getTextField().setText(keyboardValue.trim());
			tfRechargeNormalAmount.getTextField().selectEnd();
		} else if (isRechargeGiftAmount) {
			tfRechargeGiftNormalAmount.getTextField().setText(keyboardValue.trim());
			tfRechargeGiftNormalAmount.getTextField().selectEnd();
		}
	}

	@FXML
	public void onSearch() {
		String value = tfSearch.getText();
		// An empty search is ignored. The text is sent untrimmed.
		if (value.isEmpty()) {
			return;
		}
		queryByLike(value);
	}

	@FXML
	public void onRechargeMethodNormal() {
		// show is the combo box's visibility before the toggle. When it is true, the screen
		// switches to custom mode.
		boolean show = labelcomboboxTopUp.isVisible();
		gpRechargeCustomNormal.setVisible(show);
		gpRechargeCustomNormal.setManaged(show);
		labelcomboboxTopUp.setVisible(!show);
		labelcomboboxTopUp.setManaged(!show);
		btnRechargeMethodNormal.setText(!show ? "自定义充值面额" : "选择充值面额");
		lbRechargeMethod.setText(show ? "自定义充值面额：" : "选择充值面额：");
		//点击切换按钮，清空自定义充值金额文本框和赠送金额文本框
		if (!show) {
			// Switching to plan mode prefills the tendered field and the amount due from the
			// selected plan, or shows empty and 0.00 when there is none.
			MemberRechargeSettingData data = labelcomboboxTopUp.getSelectionModel().getSelectedItem();
			if (data != null) {
				tfInputAmount.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(data.getBaseCash()));
			}else {
				tfInputAmount.getTextField().clear();
			}
			lbNeedPay.setText(String.format("应收金额：￥%s", data == null ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(data.getBaseCash())));
		}else {
			// Switching to custom mode clears all three amount fields, so the amount due restarts
			// at 0.00.
			tfRechargeGiftNormalAmount.getTextField().clear();
			tfRechargeNormalAmount.getTextField().clear();
			tfInputAmount.getTextField().clear();
			lbNeedPay.setText("应收金额：￥0.00");
		}
	}

	/**
	 * Callback type that receives a single member row.
	 */
	public interface ItemClickListener {
		void onClick(MemberInfoData memberInfoData);
	}
}
