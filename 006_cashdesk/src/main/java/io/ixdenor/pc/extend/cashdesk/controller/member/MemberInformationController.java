/*
 * Shows one member's profile, card state and wallet records on a cashier pane, and sends member
 * changes to the server through the "cate" socket client. initInfoData loads the member from
 * CateSerializableManager into curMember, showInfo writes it into the labels and chooses which
 * card buttons appear, and initRecrod sends a record query for whichever toggle is selected.
 * initConsumeData and initRechargeData fill the lists from the manager's cached record lists and
 * page them locally, fifteen rows per page. Guarded actions check the logged-in staff's permission
 * list and otherwise ask another staff member to verify in a dialog; confirmed actions either
 * change curMember or build an action object, then write it as JSON with an action code. The
 * toggle-group listener is added in initInfoData and must be removed before leaving the pane.
 */
package io.ixdenor.pc.extend.cashdesk.controller.member;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.AddEntityCardController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.MemberInfoUpdateController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.MemberResetPassDialogController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.MergeMemberController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ShowAndConfirmInfoController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMemberEntitiyCard;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMemberPayCancel;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryWalletRecordTimely;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberWalletRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;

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

    public static String PANE_NAME = "member/member_information";

    /**
     * Member shown on this pane, loaded in initInfoData. The card, password and delete actions
     * change this object directly before sending it, so the local copy holds the new values
     * whatever the server replies.
     */
    public MemberInfoData curMember;

    @FXML private Label labelMemberName;//姓名
    @FXML private Label lbCardNumber;//实体卡号
    @FXML private Label lbWxNumber;//微信编号
    @FXML private Label lbSex;//性别
    @FXML private Label lbCreateTime;//创建时间
    @FXML private Label labelMemberLevel;//会员等级
    @FXML private Label labelMemberWallet;//会员钱包
    @FXML private Label labelMemberIntegral;//会员积分
    @FXML private Label labelMemberPhone;//会员电话
    @FXML private Label labelMemberBrithday;//会员生日


    @FXML private Label labelMemberConsumption;//会员消费
    @FXML private Label labelMemberStatus;//会员状态

    /**
     * Format string read from the resource bundle in initData; showInfo puts the member's level
     * name into it.
     */
    private String labelMemberLevelText;

    @FXML private ToggleButton tgbSalesRecord;//消费记录
    @FXML private ToggleButton tgbRechargeRecord;//充值记录
    /**
     * Groups the two record toggles so only one can be selected. groupChangeListener watches this
     * group to switch lists and reload records.
     */
    private ToggleGroup group;
    private ChangeListener<Toggle> groupChangeListener;

    @FXML private GridPane gdSalesRecord;//消费记录
    @FXML private GridPane gdRechargeRecord;//充值记录

    @FXML private Button buttonReturn;//撤销充值
    @FXML private Button btnLast;//上一页
    @FXML private Button btnNext;//下一页

    /**
     * Page shown in the record list. It starts at 1 and is reset to 1 each time initRecrod runs.
     */
    private int curPage = 1;
    /**
     * Page count from the last initConsumeData or initRechargeData call; onNext and initPageAction
     * compare curPage against it.
     */
    private int maxPage = 1;
    private int pageSize = 15;
    @FXML private ListView<MemberWalletRecordData> listViewConsumptionRecord;//消费记录ListView
    @FXML private Button buttonrSetCard;//发放实体卡
    @FXML private Button buttonrCombineCard;//合并卡
    @FXML private Button buttonrReportLoss;//挂失
    @FXML private Button buttonrRemakeCard;//补卡
    private ObservableList<MemberWalletRecordData> consumptionRecordObList;
    @FXML private ListView<MemberWalletRecordData>  listViewRechargeRecord;//充值记录ListView
    private ObservableList<MemberWalletRecordData> rechargeRecordObList;

    /**
     * Recharge record last selected in the recharge list. goReturn cancels this record. It is
     * cleared when the toggle changes, and the list reloaders use it to select the same record
     * again by id.
     */
    private MemberWalletRecordData curRechargeWalletRecordData;


    private ResourceBundle rb;

    /**
     * Each time the framework calls this hook, it re-sends the record query for the selected tab
     * and resets the page to 1.
     */
    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        initRecrod();
    }

    /**
     * The listener has to be attached before setSelected(true) so that the change it fires reaches
     * initRecrod. If the sales toggle is already selected, selecting it again fires no change, so
     * initRecrod is called directly instead.
     */
    public void initInfoData(){
        addAllListener();

        curMember = CateSerializableManager.getInstance().getCurMemberInfoData();
        showInfo(curMember);

        if (tgbSalesRecord.isSelected()){
            initRecrod();
        }else {
            tgbSalesRecord.setSelected(true);
        }
    }

    /**
     * Shows the given member's data but does not assign it to curMember, so initRecrod still
     * queries records for the member held in curMember. A null argument does nothing.
     */
    public void refreshData(MemberInfoData data){
        if (data != null){
            showInfo(data);
            //刷新消费记录
            initRecrod();
        }
    }

    public void refreshData(){
        if (curMember != null) {
            showInfo(curMember);
            //刷新消费记录
            initRecrod();
        }
    }

    /**
     * 初始化消费记录列表数据
     */
    public void initConsumeData() {
        initConsumeData(curPage);
    }

    /**
     * Builds one page of the consumption list from a copy of the cached consume list. Example: 31
     * records give 31/15 = 2 with remainder 1, so maxPage is 3; page 3 covers indexes 30 to 45,
     * and 45 is cut down to 31. An empty cache gives maxPage 0 and an empty page.
     */
    public void initConsumeData(int page) {
        ArrayList<MemberWalletRecordData> dataList = new ArrayList<>();
        dataList.addAll(CateSerializableManager.getInstance().getMemberConsumeList());

        maxPage = dataList.size() / pageSize;
        if (dataList.size() % pageSize > 0) {
            maxPage++;
        }

        int startIndex = (page - 1) * pageSize;
        int endIndex = page * pageSize;
        if (endIndex > dataList.size()) {
            endIndex = dataList.size();
        }

        // Any exception from subList, such as a start index past the end of the list, is caught
        // and discarded, and the list stays empty.
        consumptionRecordObList.clear();
        try {
            consumptionRecordObList.addAll(dataList.subList(startIndex, endIndex));
        }catch (Exception e){

        }
        listViewConsumptionRecord.setItems(consumptionRecordObList);
        // After a reload the rows can be new objects. Matching by id swaps in the list's own
        // instance so that select() finds it. If no row matches, the old reference is selected as
        // it stands.
        if (curRechargeWalletRecordData != null) {
            for (MemberWalletRecordData memberWalletRecordData : listViewConsumptionRecord.getItems()) {
                if (memberWalletRecordData == null) continue;
                if (memberWalletRecordData.getId() == curRechargeWalletRecordData.getId()) {
                    curRechargeWalletRecordData = memberWalletRecordData;
                    break;
                }
            }
            listViewConsumptionRecord.getSelectionModel().select(curRechargeWalletRecordData);
        }

    }

    /**
     * 初始化充值记录列表数据
     */
    public void initRechargeData() {
        initRechargeData(curPage);
    }

    /**
     * Same paging as initConsumeData, using the cached recharge list. maxPage is recomputed here,
     * so it always reflects the tab that was loaded last.
     */
    public void initRechargeData(int page) {

        ArrayList<MemberWalletRecordData> dataList = new ArrayList<>();
        dataList.addAll(CateSerializableManager.getInstance().getMemberRechargeList());

        maxPage = dataList.size() / pageSize;
        if (dataList.size() % pageSize > 0) {
            maxPage++;
        }

        int startIndex = (page - 1) * pageSize;
        int endIndex = page * pageSize;
        if (endIndex > dataList.size()) {
            endIndex = dataList.size();
        }

        rechargeRecordObList.clear();
        rechargeRecordObList.addAll(dataList.subList(startIndex, endIndex));
        listViewRechargeRecord.setItems(rechargeRecordObList);
        if (curRechargeWalletRecordData != null) {
            for (MemberWalletRecordData memberWalletRecordData : listViewRechargeRecord.getItems()) {
                if (memberWalletRecordData == null) continue;
                if (memberWalletRecordData.getId() == curRechargeWalletRecordData.getId()) {
                    curRechargeWalletRecordData = memberWalletRecordData;
                    break;
                }
            }
            // Selecting the item fires the selection listener from onControl, which sets the row's
            // selected flag and refreshes the cells.
            listViewRechargeRecord.getSelectionModel().select(curRechargeWalletRecordData);
        }

    }

    @Override
    protected void onCreate() {
        // The bundle has to be loaded before initData, because initData reads the level format
        // string from it.
        rb = MXUtilsResources.getDefaultResourceBundle();
        initData();
    }

    @Override
    protected void onControl() {

        // Each list draws its rows through MXListCell with its own cell layout resource.
        listViewConsumptionRecord.setCellFactory(MXListCell.forListView(MemberWalletRecordData.class, "listcell/member_info_consumption_record_list_cell"));
        listViewRechargeRecord.setCellFactory(MXListCell.forListView(MemberWalletRecordData.class, "listcell/member_info_recharge_record_list_cell"));

        // Keeps exactly one recharge row flagged as selected: the old row's flag is cleared, the
        // new row is flagged, and refresh() redraws the cells so they show the flags. A null new
        // value, as when the items are cleared, is ignored, so the remembered record is kept.
        listViewRechargeRecord.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                if (oldValue != null) {
                    oldValue.setSelected(false);
                }
                curRechargeWalletRecordData = newValue;
                curRechargeWalletRecordData.setSelected(true);
                listViewRechargeRecord.refresh();
            }
        });

        // Switching tabs drops the chosen recharge record and reloads records. If newValue is
        // null, the selected toggle was clicked off, so it is selected again and one tab always
        // stays active.
        groupChangeListener = (observable, oldValue, newValue) -> {
            if (newValue != null){
                curRechargeWalletRecordData = null;
                initRecrod();
            }else {
                oldValue.setSelected(true);
            }
        };
    }

    /**
     * Shows the grid for the selected tab and sends the query for its records. The undo-recharge
     * button is shown only on the recharge tab. This only sends the request; the lists themselves
     * are filled by the init*Data methods.
     */
    protected void initRecrod(){
        curPage = 1;
        if (tgbSalesRecord.isSelected()){
            buttonReturn.setVisible(false);
            gdSalesRecord.setVisible(true);
            gdRechargeRecord.setVisible(false);
            initSalesRecord(curMember);
        }else {
            gdSalesRecord.setVisible(false);
            gdRechargeRecord.setVisible(true);
            buttonReturn.setVisible(true);
            initRechargeRecord(curMember);
        }
    }

    /**
     * 获取充值记录
     */
    private void initRechargeRecord(MemberInfoData data){
        if(data == null)
            return;
        ActionQueryWalletRecordTimely queryWalletRecordTimelyTwo = new ActionQueryWalletRecordTimely();
        queryWalletRecordTimelyTwo.getPage().setPageCurrent(1);
        queryWalletRecordTimelyTwo.getPage().setPageNum(50);
        queryWalletRecordTimelyTwo.getSearch().setMemberId(String.valueOf(data.getId()));
        queryWalletRecordTimelyTwo.getSearch().setRecordType(1);
        queryWalletRecordTimelyTwo.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3004).setData(queryWalletRecordTimelyTwo));
    }

    /**
     * 获取消费记录
     */
    private void initSalesRecord(MemberInfoData data){
        if(data == null)
            return;
        ActionQueryWalletRecordTimely queryWalletRecordTimelyOne = new ActionQueryWalletRecordTimely();
        queryWalletRecordTimelyOne.getPage().setPageCurrent(1);
        queryWalletRecordTimelyOne.getPage().setPageNum(50);
        queryWalletRecordTimelyOne.getSearch().setMemberId(String.valueOf(data.getId()));
        queryWalletRecordTimelyOne.getSearch().setRecordType(2);
        queryWalletRecordTimelyOne.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3004).setData(queryWalletRecordTimelyOne));
    }

    /**
     * Called from onCreate. It binds both toggles to one group and creates the observable lists
     * that the paging methods clear and refill.
     */
    private void initData() {
        group = new ToggleGroup();
        tgbSalesRecord.setToggleGroup(group);
        tgbRechargeRecord.setToggleGroup(group);

        labelMemberLevelText = rb.getString("format_member_level_name");

        consumptionRecordObList = FXCollections.observableArrayList();
        rechargeRecordObList = FXCollections.observableArrayList();
    }

    /**
     * Expects createTime, birthday and chipNumber to be non-null. A sex value of 1 shows male; any
     * other value shows female. If no level is found in the map, the level label keeps its earlier
     * text.
     */
    private void showInfo(MemberInfoData member) {
        lbSex.setText(String.format("性别：%s",member.getSex() == 1 ? "男" : "女"));
        lbCreateTime.setText(String.format("创建日期：%s",MXUtilsDateTime.date2String(member.getCreateTime().getTime(),"yyyy-MM-dd")));
        labelMemberName.setText(member.getName());
        lbCardNumber.setText(String.format("实体卡：%s",member.getCardNumber()));
        lbWxNumber.setText(String.format("微信编号：%s",member.getNumber()));
        MemberLevelData memberLevelData = CateSerializableManager.getInstance().getMemberLevelDataHashMap().get(member.getMemberLevelId());
        if (memberLevelData != null) {
            labelMemberLevel.setText(String.format(labelMemberLevelText, memberLevelData.getLevelName()));
        }
        labelMemberWallet.setText(String.format(rb.getString("format_rmb"), MXUtilsBigDecimal.bigDecimal2String_2(member.getRemainAmount())));
        labelMemberIntegral.setText(MXUtilsBigDecimal.bigDecimal2String_2(member.getRemainPoint()));
        labelMemberPhone.setText(member.getPhone());

        // Birthdays before 1900-01-01 are shown as "暂无" (none), so a birthday that was never set
        // does not appear as a real date.
        if (member.getBirthday().before(Timestamp.valueOf("1900-01-01 00:00:00"))) {
            labelMemberBrithday.setText("生日：暂无");
        } else {
            labelMemberBrithday.setText(String.format("生日：%s",MXUtilsDateTime.date2String(member.getBirthday().getTime(),"yyyy-MM-dd")));
        }

        labelMemberConsumption.setText(String.format(rb.getString("format_rmb"), MXUtilsBigDecimal.bigDecimal2String_2(member.getSpentAmount())));
        // This activation text remains only when cardStatus is not 1, 2, 3 or 6; each of those
        // cases overwrites the label. With any other status, the card buttons also keep whatever
        // visibility they had before.
        labelMemberStatus.setText(member.getMemberStatus() == 1 ? MXUtilsResources.getDefaultResourceBundle().getString("label_activation") : MXUtilsResources.getDefaultResourceBundle().getString("label_unactivation"));

        switch (member.getCardStatus()) {
            case 1://未发卡
                labelMemberStatus.setText("未发卡");
                // The style classes are cleared before one colour class is added, so colours from
                // an earlier member do not pile up. Hidden buttons are also set unmanaged, so they
                // take no layout space.
                labelMemberStatus.getStyleClass().clear();
                labelMemberStatus.getStyleClass().add("lb-card-status-red");

                if(member.getWxUserId() != 0){//绑定微信，显示合并卡按钮，隐藏发放实体卡
                    buttonrSetCard.setVisible(false);//发放实体卡
                    buttonrSetCard.setManaged(false);
                    buttonrCombineCard.setVisible(true);//合并卡
                    buttonrCombineCard.setManaged(true);
                }else {//未绑定微信，隐藏合并卡按钮，显示发放实体按钮
                    buttonrSetCard.setVisible(true);//发放实体卡
                    buttonrSetCard.setManaged(true);
                    buttonrCombineCard.setVisible(false);//合并卡
                    buttonrCombineCard.setManaged(false);
                }
                buttonrRemakeCard.setVisible(false);//补卡
                buttonrRemakeCard.setManaged(false);

                // With no card issued, reporting a loss is offered only when a chip number is
                // stored.
                if(member.getChipNumber().isEmpty()){
                    buttonrReportLoss.setVisible(false);//挂失
                    buttonrReportLoss.setManaged(false);
                }else {
                    buttonrReportLoss.setVisible(true);//挂失
                    buttonrReportLoss.setManaged(true);
                }
                break;
            case 2://使用中
                buttonrSetCard.setVisible(false);//发放实体卡
                buttonrSetCard.setManaged(false);
                buttonrCombineCard.setVisible(false);//合并卡
                buttonrCombineCard.setManaged(false);
                labelMemberStatus.setText("使用中");
                labelMemberStatus.getStyleClass().clear();
                labelMemberStatus.getStyleClass().add("lb-card-status-green");
                buttonrReportLoss.setVisible(true);//挂失
                buttonrReportLoss.setManaged(true);
                buttonrRemakeCard.setVisible(false);//补卡
                buttonrRemakeCard.setManaged(false);
                break;
            case 3://已挂失
                buttonrSetCard.setVisible(false);//发放实体卡
                buttonrSetCard.setManaged(false);
                buttonrCombineCard.setVisible(false);//合并卡
                buttonrCombineCard.setManaged(false);
                labelMemberStatus.setText("已挂失");
                labelMemberStatus.getStyleClass().clear();
                labelMemberStatus.getStyleClass().add("lb-card-status-deepblue");
                buttonrReportLoss.setVisible(false);//挂失
                buttonrReportLoss.setManaged(false);
                buttonrRemakeCard.setVisible(true);//补卡
                buttonrRemakeCard.setManaged(true);
                break;
            case 6://已退卡
                labelMemberStatus.setText("已退卡");
                labelMemberStatus.getStyleClass().clear();
                labelMemberStatus.getStyleClass().add("lb-card-status-deepblue");
                buttonrReportLoss.setVisible(false);//挂失
                buttonrReportLoss.setManaged(false);
                buttonrRemakeCard.setVisible(false);//补卡
                buttonrRemakeCard.setManaged(false);
                buttonrSetCard.setVisible(false);//发放实体卡
                buttonrSetCard.setManaged(false);
                buttonrCombineCard.setVisible(false);//合并卡
                buttonrCombineCard.setManaged(false);
                break;
        }

    }

    public MemberInfoData getItem() {
        return curMember;
    }

    /**
     * Removes the toggle listener before leaving, so this pane no longer reacts to toggle changes,
     * and sets a flag that asks for the member data to be refreshed.
     */
    @FXML
    public void buttonBack() {
        removeAllListener();
        CateSerializableManager.getInstance().setNeedRefreshMember(true);
        CateAppManager.getInstance().go2MainPane();
    }

    /**
     * If the staff member lacks member_pwd_reset, the verification dialog lets another staff
     * member sign in. That person's own permission list is then checked before the reset goes
     * ahead.
     */
    @FXML
    public void buttonRestPassword() {
        if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("member_pwd_reset")) {
            //执行修改会员支付密码
            resetPassword();
        } else {
            CateDialogHelper.showToastDialog("您没有修改会员支付密码权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData("member", "member_pwd_reset", null)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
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

    private void resetPassword() {
        CateDialogHelper.showDialog(MemberResetPassDialogController.class)
                .setConfirmListenner(new MemberResetPassDialogController.ConfirmListenner() {
                    @Override
                    public void onConfirm(String newPassword) {
                        // A blank or whitespace-only entry stores an empty password. Otherwise the
                        // stored value is the MD5 of the trimmed password with getMD5Key()
                        // appended, and the whole member is sent with action 3003.
                        curMember.setMemberPayPwd(newPassword.trim().isEmpty() ? "" : MXUtilsMD5.getMD5Code(String.format("%s%s", newPassword.trim(), getMD5Key())));
                        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3003).setData(curMember));
                    }
                });
    }

    /**
     * WeChat members (wxUserId not 0) are refused. A staff member whose permission list contains
     * prohibit_delete_member needs another staff member whose list does not contain it. Anyone
     * else goes straight to the confirmation dialog. A null curMember does nothing.
     */
    @FXML
    public void buttonDelMember() {
        if(curMember != null){
            if (curMember.getWxUserId() != 0L) {
                CateDialogHelper.showToastDialog("不能删除微信会员!", 1);
            } else if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("prohibit_delete_member")) {
                CateDialogHelper.showToastDialog("您没有删除会员权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class)
                        .initData("member", "prohibit_delete_member", null)
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                    @Override
                    public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                        if (!staffAccountData.getPermissionList().contains("prohibit_delete_member")) {
                            deleteMember();
                        } else {
                            CateDialogHelper.showToastDialog("您没有删除会员权限！", 1);
                        }
                    }
                });
            } else {
                deleteMember();
            }
        }
    }

    private void deleteMember() {
        CateDialogHelper.showDialog(ShowAndConfirmInfoController.class)
                .showInfo("删除会员",
                        curMember.getName().isEmpty() ? "" : String.format("【%s】：", curMember.getName()),
                        "是否删除当前会员",
                        "确定",
                        "取消")
                .setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {
                    @Override
                    public void onConfirm() {
                        // The listener is removed and the pane navigates away before the member is
                        // marked with isDelete 1 and sent with action 3003.
                        removeAllListener();
                        CateAppManager.getInstance().go2MainPane();
                        curMember.setIsDelete(1);
                        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3003).setData(curMember));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @FXML
    public void buttonSetCard() {
        if (curMember == null) {
            CateDialogHelper.showToastDialog("当前会员数据异常，请返回再重新操作", 1);
            return;
        }
        if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("member_add_card")) {
            //发放实体卡
            setCard();
        } else {
            CateDialogHelper.showToastDialog(rb.getString("tips_not_admission"), 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData("member", "member_add_card", null)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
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

    /**
     * The dialog passes the chip number first and the card number second. Both are sent with the
     * member id and the staff account using action 3008.
     */
    private void setCard() {
        CateDialogHelper.showDialog(AddEntityCardController.class).initTitle("发放实体卡")
                .setConfirmListenner(new AddEntityCardController.ConfirmListenner() {
                    @Override
                    public void onConfirm(String cihpNumber, String carNumber) {
                        ActionMemberEntitiyCard actionMemberEntitiyCard = new ActionMemberEntitiyCard();
                        actionMemberEntitiyCard.setMemberId(curMember.getId());
                        actionMemberEntitiyCard.setCardNumber(carNumber);
                        actionMemberEntitiyCard.setChipNumber(cihpNumber);
                        actionMemberEntitiyCard.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3008).setData(actionMemberEntitiyCard));
                    }
                });
    }

    @FXML
    public void buttonCombineCard() {
        if (curMember == null) {
            CateDialogHelper.showToastDialog("当前会员数据异常，请返回再重新操作", 1);
            return;
        }
        // No permission check is made here. The card and chip numbers of the member chosen in the
        // dialog are sent for curMember's id using action 3009.
        CateDialogHelper.showDialog(MergeMemberController.class).setConfirmListener(new MergeMemberController.ConfirmListener() {
            @Override
            public void onConfirm(MemberInfoData member) {
                ActionMemberEntitiyCard actionMemberEntitiyCard = new ActionMemberEntitiyCard();
                actionMemberEntitiyCard.setMemberId(curMember.getId());
                actionMemberEntitiyCard.setCardNumber(member.getCardNumber());
                actionMemberEntitiyCard.setChipNumber(member.getChipNumber());
                actionMemberEntitiyCard.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3009).setData(actionMemberEntitiyCard));
            }
        });
    }


    @FXML
    public void buttonrReportLoss() {
        if (curMember == null) {
            CateDialogHelper.showToastDialog("当前会员数据异常，请返回再重新操作", 1);
            return;
        }
        CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                .setSimpleMessage("是否确定挂失？",new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                    @Override
                    public void onListener(boolean isConfirm) {
                        if (isConfirm) {
                            // Sets the card status to 3, which the showInfo switch treats as
                            // reported lost, then sends the whole member with action 3003.
                            curMember.setCardStatus(3);
                            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3003).setData(curMember));
                        }
                    }
                });
    }

    @FXML
    public void buttonrRemakeCard() {
        if (curMember == null) {
            CateDialogHelper.showToastDialog("当前会员数据异常，请返回再重新操作", 1);
            return;
        }
        CateDialogHelper.showDialog(AddEntityCardController.class).initTitle("补卡").setConfirmListenner(new AddEntityCardController.ConfirmListenner() {
            @Override
            public void onConfirm(String chipNumber, String cardNumber) {
                // A replacement card sets the status back to 2 (in use) and stores the new chip
                // and card numbers before the member is sent.
                curMember.setCardStatus(2);
                curMember.setChipNumber(chipNumber);
                curMember.setCardNumber(cardNumber);
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3003).setData(curMember));
            }
        });
    }

    @FXML
    public void onEdit() {
        CateDialogHelper.showDialog(MemberInfoUpdateController.class);
    }

    /**
     * When the logged-in staff has member_pay_cancel, goReturn receives null. When another staff
     * member approves through the dialog, their authorization record is passed on and sent with
     * the cancel request.
     */
    @FXML
    public void onReturn() {
        if(CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("member_pay_cancel")) {
            goReturn(null);
        }else {
            CateDialogHelper.showToastDialog("您没有该权限。", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData("member", "member_pay_cancel", null, false)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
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
     * The checks run in this order: a record must be selected, it must be at least 2*1000*60 =
     * 120000 ms (two minutes) old, and if a shift record exists the recharge must not be earlier
     * than the shift start.
     */
    private void goReturn(StaffAuthorizationRecordsData recordsData){
        if(curRechargeWalletRecordData == null){
            CateDialogHelper.showToastDialog("请选择充值记录", 1);
            return;
        }
        if(System.currentTimeMillis() - curRechargeWalletRecordData.getCreateTime().getTime() < 2*1000*60){
            CateDialogHelper.showToastDialog("充值成功后正在同步数据，两分钟内不能撤销", 1);
            return;
        }
        if(CateSerializableManager.getInstance().getCurWorkRecordData() != null && curRechargeWalletRecordData.getCreateTime().getTime() < CateSerializableManager.getInstance().getCurWorkRecordData().getStartTime().getTime()){
            CateDialogHelper.showToastDialog("只能撤销当班充值记录", 1);
            return;
        }
        // BigDecimal.compareTo returns 1 when the left value is greater. Example: base 100 plus
        // gift 20 against a balance of 110 gives 120 > 110, so the undo is refused. Equal amounts
        // are allowed.
        if(curRechargeWalletRecordData.getBaseCash().add(curRechargeWalletRecordData.getGiftCash()).compareTo(curMember.getRemainAmount()) == 1){
            CateDialogHelper.showToastDialog("会员余额小于充值金额，不能撤销", 1);
            return;
        }
        // Records whose fromType is 10 cannot be undone from this pane.
        if(curRechargeWalletRecordData.getFromType() == 10){
            CateDialogHelper.showToastDialog("当前记录不能撤销", 1);
            return;
        }

        CateDialogHelper.showDialog(ShowAndConfirmInfoController.class)
                .showInfo("撤销充值","","是否撤销当前充值记录，一旦撤销无法还原。","撤销","取消")
                .setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {
                    @Override
                    public void onConfirm() {
                        // The request holds the record id, its trade id and the staff id, real
                        // name and account, plus any authorization record, and is sent with action
                        // 3006.
                        ActionMemberPayCancel actionMemberPayCancel = new ActionMemberPayCancel();
                        actionMemberPayCancel.setRecordId(curRechargeWalletRecordData.getId());
                        actionMemberPayCancel.setTradeId(curRechargeWalletRecordData.getTradeId());
                        actionMemberPayCancel.setUserId(CateSerializableManager.getInstance().getStaffAccount().getId());
                        actionMemberPayCancel.setUsername(CateSerializableManager.getInstance().getStaffAccount().getRealName());
                        actionMemberPayCancel.setUserAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                        actionMemberPayCancel.setAuthorizationData(recordsData);
                        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3006).setData(actionMemberPayCancel));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }


    /**
     * On the first page a toast is shown, while onNext just returns silently on the last page.
     * Both rely on the maxPage left by the last list load.
     */
    @FXML
    public void onLast() {
        if (curPage <= 1) {
            CateDialogHelper.showToastDialog("已经到第一页了",1);
            return;
        }
        curPage--;
        initPageData(curPage);
    }

    @FXML
    public void onNext() {
        if (curPage >= maxPage) {
            return;
        }
        curPage++;
        initPageData(curPage);
    }

    /**
     * Loads the requested page for the selected tab, then updates the arrow styles. This is the
     * only path that restyles the paging buttons.
     */
    public void initPageData(int page){
        if (tgbSalesRecord.isSelected()){
            initConsumeData(page);
        }else {
            initRechargeData(page);
        }
        initPageAction();
    }

    /**
     * Each button's style classes are cleared and one enabled or disabled class is added. With
     * maxPage 0 or 1, both arrows get the disabled style.
     */
    private void initPageAction(){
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
    }

    private void addAllListener(){
        group.selectedToggleProperty().addListener(groupChangeListener);
    }

    public void removeAllListener(){
        group.selectedToggleProperty().removeListener(groupChangeListener);
    }

    /**
     * Returns the fixed suffix that resetPassword appends to the trimmed password before hashing.
     */
    private String getMD5Key() {
        return "MD5_KEY_PLACEHOLDER";
    }

}
