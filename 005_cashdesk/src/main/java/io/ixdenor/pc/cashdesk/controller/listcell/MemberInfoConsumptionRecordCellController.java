/*
 * Shows one wallet record in a member's history and lets the cashier ask for the full order behind
 * it. initView stores the item and fills in the amount, a type label chosen by fromType, the
 * people count of the linked local trade and the creation time. The moreDetail handler later reads
 * the stored item. If the record has a trade id, it opens a waiting dialog and writes a
 * QUERY_MEMBER_CONSUMPTION request through the "server" socket client; this class does not read
 * the reply.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.controller.dialog.PopupDialogController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberComsume;
import io.ixdenor.pc.cashdesk.model.table.MemberWalletRecordData;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberInfoConsumptionRecordCellController implements MXListCellController<MemberWalletRecordData> {

    public static final String PANE_NAME = "listcell/member_info_consumption_record_list_cell";


    @FXML  private Label labelConsumptionRecordListCode;
    @FXML  private Label labelConsumptionRecordListAmount;
    @FXML  private Label labelConsumptionRecordListType;
    @FXML  private Label labelConsumptionRecordListPeopleCount;
    @FXML  private Label labelConsumptionRecordListTime;



    /**
     * Indexed by fromType minus one, so fromType 1 picks the first label and 15 picks the last;
     * the first four entries are the recharge kinds.
     */
    private String[] status = new String[]{"支付宝/微信充值", "收银系统充值","手机充值", "网页充值",
            "堂食消费", "外卖消费", "预约消费", "排队消费", "退款到余额 ", "后台修改\n增加余额 ",
            "后台修改\n减少余额 ", "会员导入余额", "会员升级赠送余额", "挂账还款", "退卡"};



    /**
     * Set by each initView call so that moreDetail, clicked on this row, acts on the record the
     * row currently shows.
     */
    private MemberWalletRecordData curMemberWalletRecordData;


    public void initialize(URL location, ResourceBundle resources) {


    }

    @Override
    public void initView(int index, MemberWalletRecordData item, boolean empty) {

        curMemberWalletRecordData = item;

        labelConsumptionRecordListCode.setText(String.valueOf(index + 1));

        // For recharge types 1 to 4 only baseCash is shown. Other types add giftCash, with a
        // missing gift counted as zero, so base 50 with gift 10 shows the sum 60.
        if (item.getFromType()  == 1 || item.getFromType()  == 2 || item.getFromType() == 3 || item.getFromType() == 4){
            labelConsumptionRecordListAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(item.getBaseCash()));
        }else {
            labelConsumptionRecordListAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(item.getBaseCash().add(item.getGiftCash() == null ? BigDecimal.ZERO : item.getGiftCash())));
        }

        // A fromType larger than the label table shows the "——" placeholder instead of a type
        // name.
        if (item.getFromType() <= status.length) {
            labelConsumptionRecordListType.setText(status[item.getFromType() - 1]);
        }else{
            labelConsumptionRecordListType.setText("——");
        }

        // The people count comes from the local trade table; when no trade with this tradeId is
        // stored locally, "——" is shown.
        if (CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(item.getTradeId()) == null){
            labelConsumptionRecordListPeopleCount.setText("——");
        }else {
            labelConsumptionRecordListPeopleCount.setText(String.valueOf(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(item.getTradeId()).getPeopleCount()));
        }

        labelConsumptionRecordListTime.setText(MXUtilsDateTime.date2String(
                item.getCreateTime().getTime(),
                "yyyy-MM-dd HH:mm:ss"));


    }

    @FXML
    public void moreDetail(){

        // A tradeId of 0 means the record has no linked order, so only a toast is shown and no
        // request is sent.
        if ( curMemberWalletRecordData.getTradeId() == 0) {
            CateDialogHelper.showToastDialog("无法获取到该条消费订单的订单详情！", 1);
        }else {

            CateDialogHelper.showDialog(PopupDialogController.class).setMessage("正在获取订单详情...");

            ActionQueryMemberComsume actionQueryMemberComsume = new ActionQueryMemberComsume();

            // The request carries the value findLastId returns for the record's trade id from the
            // local trade table, not the raw trade id itself.
            actionQueryMemberComsume.setTradeId(
                    CateAppManager.getInstance()
                            .getCateTableManager()
                            .getOrderTradeTable()
                            .findLastId(curMemberWalletRecordData.getTradeId()));

            // The request is serialized as JSON and written by the worker of the socket client
            // registered under "server".
            MixunSocketMain.getInstance()
                    .getClient("server")
                    .getWorker()
                    .writeJsonData(new MixunSocketData()
                            .setAction(SocketAction4Internet.QUERY_MEMBER_CONSUMPTION)
                            .setData(actionQueryMemberComsume));

        }

    }
}
