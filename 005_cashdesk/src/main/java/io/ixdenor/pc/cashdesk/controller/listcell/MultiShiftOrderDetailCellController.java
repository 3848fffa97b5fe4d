/*
 * Renders one order line in a multi-shift detail list: position, product name, count, privilege
 * and actual amount as two-decimal strings, plus creation time. Remark and cancel-reason text are
 * merged into one label, which is hidden and dropped from layout when both are blank. A gift
 * marker appears only when the coupon type is 2.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MultiShiftOrderDetailCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/multi_shift_order_detail_list_cell";

    @FXML
    private Label lbIndex;
    @FXML
    private Label lbName;
    @FXML
    private Label lbCount;
    @FXML
    private Label lbCoupon;
    @FXML
    private Label lbPrice;
    @FXML
    private Label lborderTime;

    /**
     * 备注与指定退菜原因
     */
    @FXML
    private Label lbMark;

    /**
     * 是否为赠品
     */
    @FXML
    private Label lbIsGift;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, OrderDetailData data, boolean empty) {

        lbIndex.setText(String.valueOf(index + 1));
        lbName.setText(data.getProductName());
        lbCount.setText(String.valueOf(data.getCount()));
        lbCoupon.setText(MXUtilsBigDecimal.bigDecimal2String_2(data.getPrivilege()));
        lbPrice.setText(MXUtilsBigDecimal.bigDecimal2String_2(data.getTrueAmount()));
        lborderTime.setText(MXUtilsDateTime.date2String(data.getCreateTime()));

        boolean isShowMark = false;

        StringBuilder mark = new StringBuilder();

        // The remark is tested without trimming, unlike the cancel reason below, so a remark of
        // only spaces still makes the label show.
        if (!data.getRemark().isEmpty()) {
            mark.append(data.getRemark());
            isShowMark = true;
        }

        if (!data.getCancelReasonText().trim().isEmpty()) {
            // A newline goes only between the two parts, e.g. remark "no ice" and reason "wrong
            // dish" give two lines.
            if (mark.length() > 0) {
                mark.append("\n");
            }
            mark.append(data.getCancelReasonText());
            isShowMark = true;
        }

        lbMark.setText(mark.toString());
        // Unmanaging as well as hiding lets the layout reclaim the label's space, so rows without
        // notes leave no gap.
        lbMark.setVisible(isShowMark);
        lbMark.setManaged(isShowMark);


        /*
        是否赠品
         */
        lbIsGift.setManaged(data.getCouponType() == 2);
        // Visibility and managed state both follow coupon type 2, so a non-gift row reserves no
        // space for the marker.
        lbIsGift.setVisible(data.getCouponType() == 2);
    }

}
