/*
 * Fills one row of a collection list from an OrderTradeData: the row number, the names of its pay
 * types, the total discount, the income and the creation time. Pay type ids are turned into names
 * through the pay model table. Any exception during that lookup shows a dash instead of breaking
 * the row.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CollectionTradeCellController implements MXListCellController<OrderTradeData> {
	public static final String PANE_NAME = "listcell/collection_trade_list_cell";

	@FXML Label lbIndex, lbPayType,lbCouponAmount,lbIncomeAmount,lbTime;

    @Override
	public void initView(int index, OrderTradeData item, boolean empty) {
        lbIndex.setText(String.valueOf(index+1));
        try{
            // getPayTypeList() is a comma-separated list of pay types. Each non-empty entry is
            // looked up, and a name is skipped if the joined text already lists it whole.
            if(item.getPayTypeList().contains(",")){
                String[] payTypes = item.getPayTypeList().split(",");
                StringBuilder sb = new StringBuilder();
                for(String payId : payTypes){
                    if(payId!= null && !payId.isEmpty()){
                        PayModelData payModelData = CateAppManager.getInstance().getCateTableManager().getPayModelTable().findPayModeByPayType(payId);
                        if(payModelData != null && !("," + sb.toString()).contains("," + payModelData.getPayName() + ",")){
                            sb.append(String.format("%s," ,payModelData.getPayName()));
                        }
                    }
                }

                // Only the trailing comma is removed; trimToSize changes capacity, not length. For
                // example, ids "1,2,1" that map to A, B, A build "A,B," and show "A,B". If no id
                // matched, a dash is shown.
                if(sb.length()>0){
                    sb.trimToSize();
                    sb.deleteCharAt(sb.length()-1);
                    lbPayType.setText(sb.toString());
                }else{
                    lbPayType.setText("——");
                }
            }else{
                // Without a comma, the whole string is treated as one pay type id; an empty string
                // or an unknown id shows a dash.
                if(!item.getPayTypeList().isEmpty()){
                    PayModelData payModelData = CateAppManager.getInstance().getCateTableManager().getPayModelTable().findPayModeByPayType(item.getPayTypeList());
                    if(payModelData != null){
                        lbPayType.setText(payModelData.getPayName());
                    }else{
                        lbPayType.setText("——");
                    }
                }else{
                    lbPayType.setText("——");
                }
            }
        }catch (Exception e){
            // Any exception from the lookups shows a dash for the pay type, including the one
            // thrown when the pay type list is null.
            lbPayType.setText("——");
        }
        // The discount shown is the order coupon amount plus the order discount amount, so 5 + 3.2
        // shows "已优惠 ￥8.20".
        lbCouponAmount.setText(String.format("已优惠 ￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getOrderCouponAmount().add(item.getOrderDiscountAmount()))));
        lbIncomeAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getIncomeAmount())));
        // The creation time is shown only to the minute.
        lbTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(),"yyyy-MM-dd HH:mm"));
	}


}
