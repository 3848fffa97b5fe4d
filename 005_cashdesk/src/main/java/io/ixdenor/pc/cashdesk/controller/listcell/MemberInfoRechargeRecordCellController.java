/*
 * Renders one row of a member's recharge record list from a MemberWalletRecordData item: a toggle
 * mirroring the item's selected flag, row number, amount, type label and creation time. It uses
 * the same fromType label table as the consumption record cell, but for recharge types it shows
 * the paid and bonus parts separately.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.MemberWalletRecordData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class MemberInfoRechargeRecordCellController implements MXListCellController<MemberWalletRecordData> {

    public static final String PANE_NAME = "listcell/member_info_recharge_record_list_cell";

    @FXML  private Label labelRechargeRecordListCode;
    @FXML  private Label labelRechargeRecordListAmount;
    @FXML  private Label labelRechargeRecordListType;
    @FXML  private Label labelRechargeRecordListTime;
    @FXML  private ToggleButton tgbIsSelect;


    /**
     * Indexed by fromType minus one, in the same order as the table in the consumption record
     * cell.
     */
    private String[] status = new String[]{"支付宝/微信充值", "收银系统充值","手机充值", "网页充值",
            "堂食消费", "外卖消费", "预约消费", "排队消费", "退款到余额 ", "后台修改\n增加余额 ",
            "后台修改\n减少余额 ", "会员导入余额", "会员升级赠送余额", "挂账还款", "退卡"};

    public void initialize(URL location, ResourceBundle resources) {


    }

    @Override
    public void initView(int index, MemberWalletRecordData item, boolean empty) {

        // The toggle is set on every call so that a recycled cell shows this item's selection and
        // not the previous one's.
        tgbIsSelect.setSelected(item.isSelected());

        labelRechargeRecordListCode.setText(String.valueOf(index + 1));

        if (item.getFromType() == 1 || item.getFromType() == 2 || item.getFromType() == 3 || item.getFromType() == 4){ // 充值类记录
                // compareTo returning 1 means the gift is strictly above zero. Base 100 with gift
                // 20 prints two lines, the recharge amount and then the bonus; a zero or missing
                // gift shows only the base.
                if (null != item.getGiftCash()&& item.getGiftCash().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)  == 1){
                    labelRechargeRecordListAmount.setText(String.format("充%s\n赠送%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getBaseCash()),MXUtilsBigDecimal.bigDecimal2String_2(item.getGiftCash())));
                }else {
                    labelRechargeRecordListAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(item.getBaseCash()));
                }
        }else {
            // Non-recharge types show base plus gift, and a null gift leaves the base amount
            // unchanged.
            labelRechargeRecordListAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(null == item.getGiftCash() ? item.getBaseCash() : item.getBaseCash().add(item.getGiftCash())));
        }

        // A fromType beyond the label table shows "——".
        if (item.getFromType() <= status.length) {
            labelRechargeRecordListType.setText(status[item.getFromType() - 1]);
        }else{
            labelRechargeRecordListType.setText("——");
        }
        labelRechargeRecordListTime.setText(MXUtilsDateTime.date2String(
                item.getCreateTime().getTime(),
                "yyyy-MM-dd HH:mm:ss"));


    }



}
