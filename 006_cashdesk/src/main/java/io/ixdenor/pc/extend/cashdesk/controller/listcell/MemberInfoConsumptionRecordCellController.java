/*
 * Renders one member wallet record as a numbered row and, on request, asks the server for the
 * order behind it. initView stores the record and fills the index, amount, type, people count and
 * time labels; the people count comes from the trade map cached in CateSerializableManager.
 * moreDetail works on the record last stored by initView, so initView must run before it.
 * moreDetail shows a waiting dialog, then writes a query with action code 3005 to the "cate"
 * socket client; the reply is not read in this method.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryMemberComsume;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberWalletRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 会员消费记录详情页面列表控制器
 */
public class MemberInfoConsumptionRecordCellController implements MXListCellController<MemberWalletRecordData>{

    public static final String PANE_NAME = "listcell/member_info_consumption_record_list_cell";

    @FXML
    private Label labelConsumptionRecordListCode;
    @FXML
    private Label labelConsumptionRecordListAmount;
    @FXML
    private Label labelConsumptionRecordListType;
    @FXML
    private Label labelConsumptionRecordListPeopleCount;
    @FXML
    private Label labelConsumptionRecordListTime;

    /**
     * Labels by record source type, indexed by fromType minus one: fromType 1 reads entry 0 and
     * fromType 15 reads the last entry.
     */
    private String[] status = new String[] {
            "支付宝/微信充值", //1 支付宝/微信充值
            "收银系统充值", //2 收银系统充值
            "手机充值", //3 手机充值
            "网页充值", //4 网页充值
            "堂食消费", //5 堂食消费
            "外卖消费", //6 外卖消费
            "预约消费", //7 预约消费
            "排队消费", //8 排队消费
            "退款到余额 ", //9 退款到余额
            "后台修改\n增加余额 ", //10 后台修改增加余额
            "后台修改\n减少余额 ", //11 后台修改减少余额
            "会员导入余额", //12 会员导入余额
            "会员升级赠送余额", //13 会员升级赠送余额
            "挂账还款", //14 挂账还款
            "退卡" //15 退卡
    }; 

    /**
     * Set by initView and read by moreDetail to choose which trade to query.
     */
    private MemberWalletRecordData curMemberWalletRecordData;

    @FXML
    public void moreDetail() {
        // A trade id of 0 means no order is linked, so a toast is shown and no request is sent.
        if (curMemberWalletRecordData.getTradeId()==0L) {
            CateDialogHelper.showToastDialog("无法获取到该条消费订单的订单详情！", 1);
            return;
        }
        CateAppManager.getInstance().showMessageDialog("正在获取订单详情...");
        ActionQueryMemberComsume actionQueryMemberComsume = new ActionQueryMemberComsume();
        actionQueryMemberComsume.setTradeId(curMemberWalletRecordData.getTradeId());
        // The query carries the logged-in staff account name along with the trade id.
        actionQueryMemberComsume.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3005).setData(actionQueryMemberComsume));
    }

    public void initialize(URL location, ResourceBundle resources) {
    }
    
    @Override
    public void initView(int index, MemberWalletRecordData item, boolean empty) {
        curMemberWalletRecordData = item;
        // Row numbers start at 1, so index 0 shows "1". The amount below depends on fromType:
        // types 1 to 4 show only the base cash, and any other type shows base plus gift as one
        // sum. For example, fromType 5 with base 50 and gift 10 shows 60 formatted by
        // bigDecimal2String_2.
        labelConsumptionRecordListCode.setText(String.valueOf(index + 1));

        // 判断余额变化方
        if (item.getFromType()==1 || item.getFromType()==2 || item.getFromType()==3 || item.getFromType()==4) {
            // 充值类型仅显示实际充值金额 BaseCash
            labelConsumptionRecordListAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(item.getBaseCash()));
        } else {
            // 其他状态 余额变化 显示实际金额 + 赠送金额
            labelConsumptionRecordListAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(item.getBaseCash().add(item.getGiftCash())));
        }
        // fromType 3 shows status[2], and any fromType above 15 shows a dash instead.
        if (item.getFromType()<=status.length) {
            labelConsumptionRecordListType.setText(status[item.getFromType()-1]);
        } else {
            labelConsumptionRecordListType.setText("——");
        }
        // The people count is read from the locally cached trade map keyed by trade id; when no
        // trade is cached, a dash is shown.
        OrderTradeData trade = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(item.getTradeId());
        if (trade==null) {
            labelConsumptionRecordListPeopleCount.setText("——");
        } else {
            labelConsumptionRecordListPeopleCount.setText(String.valueOf(trade.getPeopleCount()));
        }
        // createTime is shown as year-month-day hour:minute:second.
        labelConsumptionRecordListTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss"));
    }

}
