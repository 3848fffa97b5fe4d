/*
 * Shows one member's profile, card state and wallet records on a cashier pane, and lets staff act
 * on that member: issue, merge, report lost or reissue a card, reset the pay password, delete the
 * member, or cancel a recharge. Wallet records are requested from the "server" socket client by
 * initRecrod. initConsumeData and initRechargeData then page through the lists the serializable
 * manager already holds, 15 rows at a time. Shared state is curMember, which most actions change
 * in place and send back whole, plus the selected recharge record and the page counters.
 * initInfoData attaches the tab listener, and every path that leaves the pane (buttonBack, a
 * confirmed delete) detaches it with removeAllListener.
 */
package io.ixdenor.pc.cashdesk.controller.member;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.controller.dialog.AddEntityCardController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberInfoUpdateController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberResetPassDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.MergeMemberController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowAndConfirmInfoController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberEntitiyCard;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberPayCancel;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryWalletRecordTimely;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.cashdesk.model.table.MemberWalletRecordData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;

public class MemberInformationController extends MXController {

    /**
     * Pane name for this controller's layout. It is public static and not final, so it can be
     * reassigned at runtime.
     */
    public static String PANE_NAME = "member/member_information";
    /**
     * The member on screen. initInfoData and refreshData(data) replace it. Card, password, delete
     * and report-loss actions change fields on this object and then send the whole object to the
     * server.
     */
    public MemberInfoData curMember;

    @FXML
    private Label labelMemberName;
    @FXML
    private Label lbCardNumber;
    @FXML
    private Label lbWxNumber;
    @FXML
    private Label lbSex;
    @FXML
    private Label lbCreateTime;
    @FXML
    private Label labelMemberLevel;
    @FXML
    private Label labelMemberWallet;
    @FXML
    private Label labelMemberIntegral;
    @FXML
    private Label labelMemberPhone;
    @FXML
    private Label labelMemberBrithday;
    @FXML
    private Label labelMemberConsumption;
    @FXML
    private Label labelMemberStatus;
    /**
     * Format string read from the resource bundle in initData; showInfo fills its single argument
     * with the level name.
     */
    private String labelMemberLevelText;

    @FXML
    private ToggleButton tgbSalesRecord;
    @FXML
    private ToggleButton tgbRechargeRecord;
    private ToggleGroup group;
    /**
     * Built in onControl. It is attached only by addAllListener and must be detached by
     * removeAllListener, so that entering the pane again does not stack duplicate listeners.
     */
    private ChangeListener<Toggle> groupChangeListener;

    @FXML
    private GridPane gdSalesRecord;
    @FXML
    private GridPane gdRechargeRecord;
    @FXML
    private Button buttonReturn;
    @FXML
    private Button btnLast;
    @FXML
    private Button btnNext;
    @FXML
    private ListView<MemberWalletRecordData> listViewConsumptionRecord;
    @FXML
    private Button buttonrSetCard;
    @FXML
    private Button buttonrCombineCard;
    @FXML
    private Button buttonrReportLoss;
    @FXML
    private Button buttonrRemakeCard;
    /**
     * Created once in initData and reused; each page render clears it and refills it rather than
     * replacing it.
     */
    private ObservableList<MemberWalletRecordData> consumptionRecordObList;

    @FXML
    private ListView<MemberWalletRecordData> listViewRechargeRecord;
    private ObservableList<MemberWalletRecordData> rechargeRecordObList;
    /**
     * The recharge record picked in the recharge list and the target of goReturn. It is reset to
     * null on every tab switch. Paging restores it by id, because rendering a page can put new
     * objects into the list.
     */
    private MemberWalletRecordData curRechargeWalletRecordData;

    private ResourceBundle rb;

    /**
     * curPage is 1-based. maxPage is recomputed from the list size on every page render. pageSize
     * is the number of rows shown per page.
     */
    private int curPage = 1, maxPage = 1, pageSize = 15;


    /**
     * Each time the pane is shown again, it goes back to page 1 and asks the server again for the
     * records of the selected tab.
     */
    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        initRecrod();
    }

    /**
     * If the sales tab is already selected, setting it again would fire no change event, so
     * initRecrod is called directly. Otherwise selecting the sales tab fires groupChangeListener,
     * which calls initRecrod. That path only works because addAllListener has already run on the
     * line before.
     */
    public void initInfoData() {
        addAllListener();
        curMember = CateSerializableManager.getInstance().getCurMemberInfoData();
        showInfo(curMember);
        if (tgbSalesRecord.isSelected()) {
            initRecrod();
        } else {
            tgbSalesRecord.setSelected(true);
        }
    }

    /**
     * A null argument is ignored and the current member stays shown.
     */
    public void refreshData(MemberInfoData data) {
        if (null != data) {
            curMember = data;
            showInfo(data);
            initRecrod();
        }
    }

    /**
     * Redraws the cached curMember and requests its records again without reloading the member
     * from the manager.
     */
    public void refreshData() {
        if (null != curMember) {
            showInfo(curMember);
            initRecrod();
        }
    }

    /**
     * 初始化消费记录
     *
     * @param page
     */
    public void initConsumeData(int page) {
        // Copies the manager's list so that slicing works on a snapshot, not on the shared list.
        ArrayList<MemberWalletRecordData> dataList = new ArrayList<>();
        dataList.addAll(CateSerializableManager.getInstance().getMemberConsumeList());
        //获取最大页数
        maxPage = dataList.size() / pageSize;
        if (dataList.size() % pageSize > 0) maxPage++;
        //获取当前页展示索引
        int startIndex = (page - 1) * pageSize;
        int endIndex = page * pageSize;
        if (endIndex > dataList.size()) endIndex = dataList.size();
        consumptionRecordObList.clear();
        // For a page past the end, startIndex exceeds endIndex and subList throws. The exception
        // is swallowed here, so the list is simply left empty.
        try {
            consumptionRecordObList.addAll(dataList.subList(startIndex, endIndex));
        } catch (Exception ex) {
        }
        listViewConsumptionRecord.setItems(consumptionRecordObList);
        // Reselects the remembered record by matching its id against the new page items. If no id
        // matches, the old object itself is passed to select.
        if (null != curRechargeWalletRecordData) {
            for (MemberWalletRecordData memberWalletRecordData : listViewConsumptionRecord.getItems()) {
                if (null != memberWalletRecordData && memberWalletRecordData.getId() == curRechargeWalletRecordData.getId()) {
                    curRechargeWalletRecordData = memberWalletRecordData;
                    break;
                }
            }
            listViewConsumptionRecord.getSelectionModel().select(curRechargeWalletRecordData);
        }
    }

    /**
     * 初始化充值记录
     *
     * @param page
     */
    public void initRechargeData(int page) {
        // Same paging and reselection as initConsumeData, applied to the manager's recharge list
        // and the recharge ListView.
        ArrayList<MemberWalletRecordData> dataList = new ArrayList<>();
        dataList.addAll(CateSerializableManager.getInstance().getMemberRechargeList());
        //获取最大页数
        maxPage = dataList.size() / pageSize;
        if (dataList.size() % pageSize > 0) maxPage++;
        //获取当前页展示索引
        int startIndex = (page - 1) * pageSize;
        int endIndex = page * pageSize;
        if (endIndex > dataList.size()) endIndex = dataList.size();
        rechargeRecordObList.clear();
        try {
            rechargeRecordObList.addAll(dataList.subList(startIndex, endIndex));
        } catch (Exception ex) {
        }
        listViewRechargeRecord.setItems(rechargeRecordObList);
        if (null != curRechargeWalletRecordData) {
            for (MemberWalletRecordData memberWalletRecordData : listViewRechargeRecord.getItems()) {
                if (null != memberWalletRecordData && memberWalletRecordData.getId() == curRechargeWalletRecordData.getId()) {
                    curRechargeWalletRecordData = memberWalletRecordData;
                    break;
                }
            }
            listViewRechargeRecord.getSelectionModel().select(curRechargeWalletRecordData);
        }
    }

    @Override
    protected void onCreate() {
        // The bundle must be loaded before initData, because initData reads
        // format_member_level_name from it.
        rb = MXUtilsResources.getDefaultResourceBundle();
        initData();
    }

    @Override
    protected void onControl() {
        // Binds each list to its own cell layout; both lists hold MemberWalletRecordData.
        listViewConsumptionRecord.setCellFactory(MXListCell.forListView(MemberWalletRecordData.class,
                "listcell/member_info_consumption_record_list_cell"));
        listViewRechargeRecord.setCellFactory(MXListCell.forListView(MemberWalletRecordData.class,
                "listcell/member_info_recharge_record_list_cell"));
        // Moves the selected flag from the old record to the new one and refreshes the list so the
        // cells redraw the flag. A cleared selection (null) leaves the remembered record as it
        // was.
        listViewRechargeRecord.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (null != newValue) {
                if (null != oldValue) oldValue.setSelected(false);
                curRechargeWalletRecordData = newValue;
                curRechargeWalletRecordData.setSelected(true);
                listViewRechargeRecord.refresh();
            }
        });

        // On a tab change, the remembered recharge record is dropped so a cancel cannot target a
        // record from the other list, and the records are reloaded. Clicking the already-selected
        // tab deselects it and gives a null newValue. Selecting oldValue again keeps one tab
        // always on, and that reselection fires this listener again with a non-null value, which
        // reloads.
        groupChangeListener = (observable, oldValue, newValue) -> {
            if (null != newValue) {
                curRechargeWalletRecordData = null;
                initRecrod();
            } else {
                oldValue.setSelected(true);
            }
        };
    }


    /**
     * Resets to page 1, shows the grid for the chosen tab, and shows buttonReturn only on the
     * recharge tab. It then sends a request; it does not fill the lists itself.
     */
    protected void initRecrod() {
        curPage = 1;
        if (tgbSalesRecord.isSelected()) {
            buttonReturn.setVisible(false);
            gdSalesRecord.setVisible(true);
            gdRechargeRecord.setVisible(false);
            initSalesRecord(curMember);
        } else {
            gdSalesRecord.setVisible(false);
            gdRechargeRecord.setVisible(true);
            buttonReturn.setVisible(true);
            initRechargeRecord(curMember);
        }
    }

    /**
     * 初始化会员充值记录
     *
     * @param data
     */
    private void initRechargeRecord(MemberInfoData data) {
        // Asks for the first 50 wallet records of record type 1. With 15 rows per page, 50 records
        // give 3 full pages plus 5 rows, so 4 pages.
        if (null == data) return;
        ActionQueryWalletRecordTimely queryWalletRecordTimelyTwo = new ActionQueryWalletRecordTimely();
        queryWalletRecordTimelyTwo.getPage().setPageCurrent(1);
        queryWalletRecordTimelyTwo.getPage().setPageNum(50);
        queryWalletRecordTimelyTwo.getSearch().setMemberId(String.valueOf(data.getId()));
        queryWalletRecordTimelyTwo.getSearch().setRecordType(1);
        MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.ACTION_GET_MEMBER_WALLET_RECORD_TIMELY).setData(queryWalletRecordTimelyTwo));
    }

    /**
     * 初始化会员消费记录
     *
     * @param data
     */
    private void initSalesRecord(MemberInfoData data) {
        // Same request as initRechargeRecord, with record type 2, for the sales tab.
        if (null == data) return;
        ActionQueryWalletRecordTimely queryWalletRecordTimelyOne = new ActionQueryWalletRecordTimely();
        queryWalletRecordTimelyOne.getPage().setPageCurrent(1);
        queryWalletRecordTimelyOne.getPage().setPageNum(50);
        queryWalletRecordTimelyOne.getSearch().setMemberId(String.valueOf(data.getId()));
        queryWalletRecordTimelyOne.getSearch().setRecordType(2);
        MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.ACTION_GET_MEMBER_WALLET_RECORD_TIMELY).setData(queryWalletRecordTimelyOne));

    }

    private void initData() {
        // Putting both tabs in one group makes selecting one deselect the other. That is what lets
        // initRecrod decide the tab by checking tgbSalesRecord alone.
        group = new ToggleGroup();
        tgbSalesRecord.setToggleGroup(group);
        tgbRechargeRecord.setToggleGroup(group);
        labelMemberLevelText = rb.getString("format_member_level_name");
        consumptionRecordObList = FXCollections.observableArrayList();
        rechargeRecordObList = FXCollections.observableArrayList();
    }

    /**
     * 显示会员数据
     *
     * @param member
     */
    private void showInfo(MemberInfoData member) {
        // A null member leaves every label as it was. A status outside the four switch cases keeps
        // the activation text set below and leaves the card buttons as they were last set.
        if (null == member) return;

        // Any sex value other than SEX_MAN is shown as female.
        lbSex.setText(String.format("性别：%s", member.getSex() == ApplicationConfig.SEX_MAN ? "男" : "女"));
        lbCreateTime.setText(String.format("创建日期：%s", MXUtilsDateTime.date2String(member.getCreateTime().getTime(), "yyyy-MM-dd")));

        labelMemberName.setText(member.getName());
        lbCardNumber.setText(String.format("实体卡：%s", member.getCardNumber()));
        lbWxNumber.setText(String.format("会员编号：%s", member.getNumber()));

        // Looks up the level in the local level table. If no level is found, the level label keeps
        // its previous text.
        MemberLevelData memberLevelData = CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().findDataById(member.getMemberLevelId());
        if (null != memberLevelData)
            labelMemberLevel.setText(String.format(labelMemberLevelText, memberLevelData.getLevelName()));
        labelMemberWallet.setText(String.format(rb.getString("format_rmb"), MXUtilsBigDecimal.bigDecimal2String_2(member.getRemainAmount())));
        labelMemberIntegral.setText(MXUtilsBigDecimal.bigDecimal2String_2(member.getRemainPoint()));
        labelMemberPhone.setText(member.getPhone());

        // A birthday before 1900-01-01 is treated as not set, and a placeholder text is shown
        // instead of the date.
        if (member.getBirthday().before(Timestamp.valueOf("1900-01-01 00:00:00")))
            labelMemberBrithday.setText("生日：暂无");
        else
            labelMemberBrithday.setText(String.format("生日：%s", MXUtilsDateTime.date2String(member.getBirthday().getTime(), "yyyy-MM-dd")));

        labelMemberConsumption.setText(String.format(rb.getString("format_rmb"), MXUtilsBigDecimal.bigDecimal2String_2(member.getSpentAmount())));

        // For the four card statuses handled below, the switch overwrites this activation text
        // with the card status.
        labelMemberStatus.setText(member.getMemberStatus() == ApplicationConfig.MEMBER_STATUS_ACTIVE ? MXUtilsResources.getDefaultResourceBundle().getString("label_activation") : MXUtilsResources.getDefaultResourceBundle().getString("label_unactivation"));

        /*
        1:未发卡
        2:使用中
        3:已挂失
        6:已退卡
         */
        switch (member.getCardStatus()) {
            // Each case pairs setVisible with setManaged so that hidden buttons also give up their
            // layout space. For a card not yet issued, a member with a nonzero wx user id is
            // offered merge instead of issuing a card. Report-loss appears only when a chip number
            // is stored.
            case ApplicationConfig.MEMBER_CARD_STATUS_NOT_HANDED:
                //未发卡
                labelMemberStatus.setText("未发卡");
                labelMemberStatus.getStyleClass().clear();
                labelMemberStatus.getStyleClass().add("lb-card-status-red");
                //如果是未发卡的微信收银会员
                if (member.getWxUserId() != 0) {
                    buttonrSetCard.setVisible(false);
                    buttonrSetCard.setManaged(false);
                    buttonrCombineCard.setVisible(true);
                    buttonrCombineCard.setManaged(true);
                } else {
                    buttonrSetCard.setVisible(true);
                    buttonrSetCard.setManaged(true);
                    buttonrCombineCard.setVisible(false);
                    buttonrCombineCard.setManaged(false);
                }
                buttonrRemakeCard.setVisible(false);
                buttonrRemakeCard.setManaged(false);
                if (member.getChipNumber().isEmpty()) {
                    buttonrReportLoss.setVisible(false);
                    buttonrReportLoss.setManaged(false);
                } else {
                    buttonrReportLoss.setVisible(true);
                    buttonrReportLoss.setManaged(true);
                }

                break;
            // Card in use: only report-loss is offered.
            case ApplicationConfig.MEMBER_CARD_STATUS_HAS_HANDED:
                buttonrSetCard.setVisible(false);
                buttonrSetCard.setManaged(false);
                buttonrCombineCard.setVisible(false);
                buttonrCombineCard.setManaged(false);

                //使用中
                labelMemberStatus.setText("使用中");
                labelMemberStatus.getStyleClass().clear();
                labelMemberStatus.getStyleClass().add("lb-card-status-green");
                buttonrReportLoss.setVisible(true);
                buttonrReportLoss.setManaged(true);
                buttonrRemakeCard.setVisible(false);
                buttonrRemakeCard.setManaged(false);
                break;
            // Card reported lost: only reissue is offered.
            case ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS:
                buttonrSetCard.setVisible(false);
                buttonrSetCard.setManaged(false);
                buttonrCombineCard.setVisible(false);
                buttonrCombineCard.setManaged(false);

                //已挂失
                labelMemberStatus.setText("已挂失");
                labelMemberStatus.getStyleClass().clear();
                labelMemberStatus.getStyleClass().add("lb-card-status-deepblue");
                buttonrReportLoss.setVisible(false);
                buttonrReportLoss.setManaged(false);
                buttonrRemakeCard.setVisible(true);
                buttonrRemakeCard.setManaged(true);
                break;
            // Card returned: all four card buttons are hidden.
            case ApplicationConfig.MEMBER_CARD_STATUS_RETURN:
                //已退卡
                labelMemberStatus.setText("已退卡");
                labelMemberStatus.getStyleClass().clear();
                labelMemberStatus.getStyleClass().add("lb-card-status-deepblue");
                buttonrReportLoss.setVisible(false);
                buttonrReportLoss.setManaged(false);
                buttonrRemakeCard.setVisible(false);
                buttonrRemakeCard.setManaged(false);
                buttonrSetCard.setVisible(false);
                buttonrSetCard.setManaged(false);
                buttonrCombineCard.setVisible(false);
                buttonrCombineCard.setManaged(false);
                break;
        }
    }


    public MemberInfoData getItem() {
        return curMember;
    }


    /**
     * Detaches the tab listener before leaving, so initInfoData can attach it again without
     * duplicating it. It also flags the member data for refresh before switching to the main pane.
     */
    @FXML
    public void buttonBack() {
        removeAllListener();
        CateSerializableManager.getInstance().setNeedRefreshMember(true);
        CateAppManager.getInstance().go2MainPane();
    }

    /**
     * If the logged-in staff has member_pwd_reset, the reset proceeds at once. Otherwise a
     * verification dialog asks another staff member to authorize, and their permission list is
     * checked the same way.
     */
    @FXML
    public void buttonRestPassword() {
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("member_pwd_reset")) {
            resetPassword();
        } else {
            CateDialogHelper.showToastDialog("您没有修改会员支付密码权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData("member", "member_pwd_reset", null).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                    if (staffAccountData.getPermissionList().contains("member_pwd_reset")) {
                        resetPassword();
                    } else {
                        CateDialogHelper.showToastDialog("您没有修改会员支付密码权限！", 1);
                    }
                }
            });
        }
    }

    /**
     * Does nothing while the server is disconnected. A blank entry clears the pay password to an
     * empty string. Otherwise the MD5 of the trimmed password with getMD5Key appended is stored on
     * curMember, and the whole member is sent, before any server reply.
     */
    private void resetPassword() {
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) return;
        CateDialogHelper.showDialog(MemberResetPassDialogController.class).setConfirmListenner(new MemberResetPassDialogController.ConfirmListenner() {
            @Override
            public void onConfirm(String newPassword) {
                curMember.setMemberPayPwd(newPassword.trim().isEmpty() ? "" : MXUtilsMD5.getMD5Code(String.format("%s%s", newPassword.trim(), getMD5Key())));
                MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.UPDATE_MEMBER_TIMELY).setData(curMember));
            }
        });
    }

    /**
     * Members with a nonzero wx user id cannot be deleted. The permission is inverted: holding
     * prohibit_delete_member blocks deletion, and staff who lack it may delete.
     */
    @FXML
    public void buttonDelMember() {
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) return;
        if (null != curMember) {
            if (curMember.getWxUserId() == 0) {
                if (!CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("prohibit_delete_member")) {
                    deleteMember();
                } else {
                    CateDialogHelper.showToastDialog("您没有删除会员权限！", 1);
                    // The authorizing staff must also lack prohibit_delete_member for the deletion
                    // to go ahead.
                    CateDialogHelper.showDialog(PermissionVerificationController.class).initData("member", "prohibit_delete_member", null).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (!staffAccountData.getPermissionList().contains("prohibit_delete_member")) {
                                deleteMember();
                            } else {
                                CateDialogHelper.showToastDialog("您没有删除会员权限！", 1);
                            }
                        }
                    });
                }
            } else {
                CateDialogHelper.showToastDialog("不能删除微信会员!", 1);
            }
        }
    }

    private void deleteMember() {
        // The confirmation shows the member name as a prefix only when the name is non-empty.
        CateDialogHelper.showDialog(ShowAndConfirmInfoController.class)
                .showInfo("删除会员", curMember.getName().isEmpty() ? "" : String.format("【%s】：", curMember.getName()),
                        "是否删除当前会员", "确定", "取消")
                .setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {
                    @Override
                    public void onConfirm() {
                        // The listener is detached and the pane left before the update is sent.
                        // The delete itself only sets the isDelete flag on curMember and sends the
                        // member as an update.
                        removeAllListener();
                        CateAppManager.getInstance().go2MainPane();
                        curMember.setIsDelete(MixunTableData.TRUE);
                        MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.UPDATE_MEMBER_TIMELY).setData(curMember));
                    }
                });
    }

    /**
     * 发放实体卡
     */
    @FXML
    public void buttonSetCard() {
        // Checks run in order: server connection, then a loaded member, then the member_add_card
        // permission, either the logged-in staff's or that of a staff member authorizing in the
        // verification dialog.
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) return;
        if (null == curMember) {
            CateDialogHelper.showToastDialog("当前会员数据异常，请返回再重新操作", 1);
            return;
        }
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("member_add_card")) {
            setCard();
        } else {
            CateDialogHelper.showToastDialog(rb.getString("tips_not_admission"), 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData("member", "member_add_card", null).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                    if (staffAccountData.getPermissionList().contains("member_add_card")) {
                        setCard();
                    } else {
                        CateDialogHelper.showToastDialog(rb.getString("tips_not_admission"), 1);
                    }
                }
            });
        }
    }

    private void setCard() {
        // Sends the chip and card numbers from the dialog with the member id under
        // MEMBER_ADD_ENTITY_CARD. curMember is not changed here.
        CateDialogHelper.showDialog(AddEntityCardController.class).initTitle("发放实体卡").setConfirmListenner(new AddEntityCardController.ConfirmListenner() {
            @Override
            public void onConfirm(String cihpNumber, String carNumber) {
                ActionMemberEntitiyCard actionMemberEntitiyCard = new ActionMemberEntitiyCard();
                actionMemberEntitiyCard.setMemberId(curMember.getId());
                actionMemberEntitiyCard.setCardNumber(carNumber);
                actionMemberEntitiyCard.setChipNumber(cihpNumber);
                MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_ADD_ENTITY_CARD).setData(actionMemberEntitiyCard));
            }
        });
    }

    /**
     * 合并会员
     */
    @FXML
    public void buttonCombineCard() {
        // Needs a server connection and a loaded member. The merge sends the chosen member's card
        // and chip numbers with the current member's id under MEMBER_MERGE_ENTITY_CARD.
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) return;
        if (null == curMember) {
            CateDialogHelper.showToastDialog("当前会员数据异常，请返回再重新操作", 1);
            return;
        }
        CateDialogHelper.showDialog(MergeMemberController.class).setConfirmListener(new MergeMemberController.ConfirmListener() {
            @Override
            public void onConfirm(MemberInfoData member) {
                ActionMemberEntitiyCard actionMemberEntitiyCard = new ActionMemberEntitiyCard();
                actionMemberEntitiyCard.setMemberId(curMember.getId());
                actionMemberEntitiyCard.setCardNumber(member.getCardNumber());
                actionMemberEntitiyCard.setChipNumber(member.getChipNumber());
                MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_MERGE_ENTITY_CARD).setData(actionMemberEntitiyCard));
            }
        });
    }

    /**
     * 挂失
     */
    @FXML
    public void buttonrReportLoss() {
        // Needs a server connection and a loaded member. After confirmation, the card status on
        // curMember becomes REPORT_LOSS locally, and then the whole member is sent as an update.
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) return;
        if (null == curMember) {
            CateDialogHelper.showToastDialog("当前会员数据异常，请返回再重新操作", 1);
            return;
        }
        CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                .setSimpleMessage("是否确定挂失？", new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                    @Override
                    public void onListener(boolean isConfirm) {
                        if (isConfirm) {
                            curMember.setCardStatus(ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS);
                            MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.UPDATE_MEMBER_TIMELY).setData(curMember));
                        }
                    }
                });
    }

    /**
     * 补卡
     */
    @FXML
    public void buttonrRemakeCard() {
        // Needs a server connection and a loaded member. A reissue sets the status back to
        // HAS_HANDED and stores the new chip and card numbers on curMember, then sends the whole
        // member.
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) return;
        if (null == curMember) {
            CateDialogHelper.showToastDialog("当前会员数据异常，请返回再重新操作", 1);
            return;
        }
        CateDialogHelper.showDialog(AddEntityCardController.class).initTitle("补卡")
                .setConfirmListenner(new AddEntityCardController.ConfirmListenner() {
                    @Override
                    public void onConfirm(String chipNumber, String cardNumber) {
                        curMember.setCardStatus(ApplicationConfig.MEMBER_CARD_STATUS_HAS_HANDED);
                        curMember.setChipNumber(chipNumber);
                        curMember.setCardNumber(cardNumber);
                        MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.UPDATE_MEMBER_TIMELY).setData(curMember));
                    }
                });
    }


    /**
     * Only opens the edit dialog; nothing from it is handled here.
     */
    @FXML
    public void onEdit() {
        CateDialogHelper.showDialog(MemberInfoUpdateController.class);
    }

    /**
     * If the logged-in staff holds member_pay_cancel, goReturn gets null. Otherwise the
     * authorization record from the verification dialog is passed through, so it can travel with
     * the cancel request.
     */
    @FXML
    public void onReturn() {
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("member_pay_cancel")) {
            goReturn(null);
        } else {
            CateDialogHelper.showToastDialog("您没有该权限。", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData("member", "member_pay_cancel", null, false).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                    if (staffAccountData.getPermissionList().contains("member_pay_cancel")) {
                        goReturn(recordsData);
                    } else {
                        CateDialogHelper.showToastDialog("您没有该权限。", 1);
                    }
                }
            });
        }
    }

    /**
     * Each check ends with a toast and no request. The checks run in order: connection, a selected
     * record, record age, current shift, balance, record source, and last activation. Only when
     * all pass is the confirmation dialog shown.
     */
    private void goReturn(StaffAuthorizationRecordsData recordsData) {
        //判断是否连接服务器
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) return;
        if (null == curRechargeWalletRecordData) {
            CateDialogHelper.showToastDialog("请选择充值记录", 1);
            return;
        }
        //判断充值时间
        if (System.currentTimeMillis() - curRechargeWalletRecordData.getCreateTime().getTime()<2*60*1000) {
            CateDialogHelper.showToastDialog("充值成功后正在同步数据，两分钟内不能撤销", 1);
            return;
        }

        //判断是否当班，会员撤销只能撤销当班充值
        if (curRechargeWalletRecordData.getCreateTime().getTime() < CateSerializableManager.getInstance().getWorkRecordData().getStartTime().getTime()) {
            CateDialogHelper.showToastDialog("只能撤销当班充值记录", 1);
            return;
        }

        //判断会员当前余额是否充足
        if (curRechargeWalletRecordData.getBaseCash().add(curRechargeWalletRecordData.getGiftCash()).compareTo(curMember.getRemainAmount()) == 1) {
            CateDialogHelper.showToastDialog("会员余额小于充值金额，不能撤销", 1);
            return;
        }

        // Records whose source type is above 8 cannot be cancelled.
        if (curRechargeWalletRecordData.getFromType() > 8) {
            CateDialogHelper.showToastDialog("当前记录不能撤销", 1);
            return;
        }

        // Only in city mode, records created before the member's last activation time are refused.
        if (CateSerializableManager.getInstance().isCateCity() && curRechargeWalletRecordData.getCreateTime().getTime() < curMember.getLastActivateTime().getTime()) {
            CateDialogHelper.showToastDialog("此记录为上一次开卡充值记录，不能撤销充值", 2);
            return;
        }

        CateDialogHelper.showDialog(ShowAndConfirmInfoController.class)
                .showInfo("撤销充值", "", "是否撤销当前充值记录，一旦撤销无法还原。", "撤销", "取消")
                .setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {
                    @Override
                    public void onConfirm() {
                        // The request carries the record and trade ids, the logged-in staff's id
                        // and real name, and the authorization record, which is null when no
                        // verification was needed.
                        ActionMemberPayCancel actionMemberPayCancel = new ActionMemberPayCancel();
                        actionMemberPayCancel.setRecordId(curRechargeWalletRecordData.getId());
                        actionMemberPayCancel.setTradeId(curRechargeWalletRecordData.getTradeId());
                        actionMemberPayCancel.setUserId(CateSerializableManager.getInstance().getCurStaffAccountData().getId());
                        actionMemberPayCancel.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
                        actionMemberPayCancel.setAuthorizationData(recordsData);
                        MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_PAY_CANCEL).setData(actionMemberPayCancel));
                    }
                });
    }


    /**
     * Steps back one page within the records already loaded, with a toast when already on page 1.
     */
    @FXML
    public void onLast() {
        if (curPage <= 1) {
            CateDialogHelper.showToastDialog("已经到第一页了", 1);
            return;
        }
        curPage--;
        initPageData(curPage);
    }

    /**
     * Silently stays on the last page. With no records maxPage is 0, so this never advances.
     */
    @FXML
    public void onNext() {
        if (curPage >= maxPage) return;
        curPage++;
        initPageData(curPage);
    }


    /**
     * The page must be rendered before initPageAction, because rendering recomputes the maxPage
     * that the button states depend on.
     */
    public void initPageData(int page) {
        if (tgbSalesRecord.isSelected()) initConsumeData(page);
        else initRechargeData(page);
        initPageAction();
    }


    /**
     * With more than one page, both buttons are shown and their style class is replaced to show an
     * enabled or disabled look. For example, page 1 of 3 gets btn-last-disable and btn-next. The
     * handlers enforce the bounds, not the styles.
     */
    private void initPageAction() {
        if (maxPage > 1) {
            btnLast.setVisible(true);
            btnLast.setManaged(true);
            btnNext.setVisible(true);
            btnNext.setManaged(true);
            btnLast.getStyleClass().clear();
            btnNext.getStyleClass().clear();
            if (curPage > 1) {
                btnLast.getStyleClass().add("btn-last");
            } else {
                btnLast.getStyleClass().add("btn-last-disable");
            }
            if (curPage < maxPage) {
                btnNext.getStyleClass().add("btn-next");
            } else {
                btnNext.getStyleClass().add("btn-next-disable");
            }
        } else {
            btnLast.setVisible(false);
            btnLast.setManaged(false);
            btnNext.setVisible(false);
            btnNext.setManaged(false);
        }
    }


    private void addAllListener() {
        // Must run before the tab is changed in initInfoData, or the change would not trigger a
        // record load.
        group.selectedToggleProperty().addListener(groupChangeListener);
    }

    /**
     * Public so that code outside this class can detach the tab listener when it leaves the pane.
     */
    public void removeAllListener() {
        group.selectedToggleProperty().removeListener(groupChangeListener);
    }

    /**
     * Salt appended to the trimmed password before hashing in resetPassword.
     */
    private String getMD5Key() {
        return "MD5_KEY_PLACEHOLDER";
    }


}
