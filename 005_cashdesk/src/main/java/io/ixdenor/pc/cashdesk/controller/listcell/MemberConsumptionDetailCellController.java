/*
 * Renders one line of a member's consumption detail list from an OrderDetailData item: row number,
 * product name, ordered count, cancelled plus refunded count, privilege amount and base unit
 * price. A zero returned count or a zero privilege is shown as "--" rather than as a number.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberConsumptionDetailCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/member_consumption_detail_list_cell";

    @FXML
    private Label labelCode;

    @FXML
    private Label labelProductName;

    @FXML
    private Label labelCount;

    @FXML
    private Label labelBackCount;

    @FXML
    private Label labelCoupon;

    @FXML
    private Label labelUnit;


    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, OrderDetailData item, boolean empty) {

        labelCode.setText(String.valueOf(index + 1));

        labelProductName.setText(item.getProductName());

        labelCount.setText(String.valueOf(item.getCount()));

        // Cancelled and refunded counts are added before display, so 1 cancelled and 2 refunded
        // shows "3", and a sum of 0 shows "--".
        labelBackCount.setText((item.getCancelCount() + item.getRefundCount()) == 0 ?
                "--" :
                item.getCancelCount() + item.getRefundCount() + "");

        // compareTo is used instead of equals, so a zero with any scale, such as 0.00, still
        // counts as zero and shows "--".
        labelCoupon.setText(
                item.getPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                        "--" :
                        MXUtilsBigDecimal.bigDecimal2String_2(item.getPrivilege())
        );

        // The base price is printed through its own string form after the currency sign, without
        // the two-decimal helper used for the privilege.
        labelUnit.setText(String.format("￥%s", item.getBasePrice()));

    }




}
