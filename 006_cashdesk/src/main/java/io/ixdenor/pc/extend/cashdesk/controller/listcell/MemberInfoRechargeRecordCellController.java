/*
 * Renders one member wallet record as a numbered row in the recharge history, with a toggle that
 * reflects the record's selected flag. initView does all the work: it fills the index, amount,
 * type and time labels from the record and keeps no reference to it afterwards.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.MemberWalletRecordData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

/**
 * 会员充值详情页面加载会员充值记录及列表控制器
 */
public class MemberInfoRechargeRecordCellController implements MXListCellController<MemberWalletRecordData>{

	public static final String PANE_NAME = "listcell/member_info_recharge_record_list_cell";
	
	@FXML
    private Label labelRechargeRecordListCode;
    @FXML
    private Label labelRechargeRecordListAmount;
    @FXML
    private Label labelRechargeRecordListType;
    @FXML
    private Label labelRechargeRecordListTime;
    @FXML
    private ToggleButton tgbIsSelect;

    /**
     * Indexed by fromType minus one, with the same layout as the consumption row's table: fromType
     * 1 reads entry 0.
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

	public void initialize(URL location, ResourceBundle resources) {
	}
	
	@Override
	public void initView(int index, MemberWalletRecordData item, boolean empty) {
		// The toggle only mirrors item.isSelected(); nothing here writes the flag back to the
		// record.
		tgbIsSelect.setSelected(item.isSelected());
		labelRechargeRecordListCode.setText(String.valueOf(index + 1));

        // 判断余额变化方
        if (item.getFromType()==1 || item.getFromType()==2 || item.getFromType()==3 || item.getFromType()==4) {
            // 充值类型显示充值金额，有赠送时一并显示赠送金额
        	if (item.getGiftCash() != null && item.getGiftCash().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                // Recharge types 1 to 4 with a gift above zero show two lines. For example, base
                // 100 and gift 20 show "充" with 100 on the first line and "赠送" with 20 on the
                // second.
                labelRechargeRecordListAmount.setText(String.format("充%s\n赠送%s", 
                		MXUtilsBigDecimal.bigDecimal2String_2(item.getBaseCash()),
                		MXUtilsBigDecimal.bigDecimal2String_2(item.getGiftCash())));
            } else {
                // A null or zero gift shows only the base amount. Types outside 1 to 4 skip this
                // branch and show base plus gift as a single sum.
                labelRechargeRecordListAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(item.getBaseCash()));
            }
        } else {
            // 其他状态 余额变化 显示实际金额 + 赠送金额
            labelRechargeRecordListAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(item.getBaseCash().add(item.getGiftCash())));
        }
        // fromType 4 shows status[3], and values above 15 show a dash.
        if (item.getFromType()<=status.length) {
        	labelRechargeRecordListType.setText(status[item.getFromType()-1]);
        } else {
        	labelRechargeRecordListType.setText("——");
        }
        // createTime is shown as year-month-day hour:minute:second.
        labelRechargeRecordListTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss"));
	}

}
