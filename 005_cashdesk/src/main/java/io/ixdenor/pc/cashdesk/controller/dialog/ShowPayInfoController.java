/*
 * Read-only dialog showing a finished payment. showInfo picks a pay-type icon from substrings of
 * key, then shows the amount, table name, order id and creation time of the given order. The
 * single button only closes the dialog.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ShowPayInfoController extends MXDialogController {
    public static String PANE_NAME = "dialog/show_info";

    @FXML
    private ImageView imgPayType;
    @FXML
    private Label lbPayAmount;
    @FXML
    private Label lbTableName;
    @FXML
    private Label lbOrderId;
    @FXML
    private Label lbCreateTime;

    /**
     * orderInfoData and its create time must be non-null, or the calls below fail.
     */
    public void showInfo(String key, String payAmount, OrderInfoData orderInfoData) {
        // Checked in order alipay, wx, member_wallet, and the first match wins; a key matching
        // none leaves the image as it was.
        if (key.contains("alipay")) {
            imgPayType.setImage(new Image(MXResourcesManager.getDataImageURL("ali_pay.png").toExternalForm()));
        } else if (key.contains("wx")) {
            imgPayType.setImage(new Image(MXResourcesManager.getDataImageURL("wx_pay.png").toExternalForm()));
        } else if (key.contains("member_wallet")) {
            imgPayType.setImage(new Image(MXResourcesManager.getDataImageURL("qianbao_pay.png").toExternalForm()));
        }

        // The amount string is shown as given, after a ￥ sign.
        lbPayAmount.setText(String.format("￥%s", payAmount));
        lbTableName.setText(orderInfoData.getTableName());
        lbOrderId.setText(String.format("订单编号:%s", orderInfoData.getId()));
        // The create time's getTime() value is formatted as year-month-day hour:minute.
        lbCreateTime.setText(String.format("下单时间:%s", MXUtilsDateTime.date2String(orderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
    }

    @FXML
    public void sure() {
        close();
    }
}
