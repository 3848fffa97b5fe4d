/*
 * Fills one row of the eat-in table's order-detail list with a one-based index, the product name,
 * the count and the total. It also decides whether the row's edit box opens the
 * EditWeighInfoController dialog. The row type can open the box, and the parent order, fetched
 * through CateAppManager, can close it again.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.controller.dialog.EditWeighInfoController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * 堂食tab的点单详情列表
 */
public class EatinTableOrderDetailsCellController implements MXListCellController<OrderDetailData> {
    public static final String PANE_NAME = "listcell/eatin_table_order_details_list_cell";

    @FXML
    private Label labelIndex;
    @FXML
    private Label labelName;
    @FXML
    private Label labelMethodProperty;
    @FXML
    private Label labelCount;
    @FXML
    private Label labelTotal;

    @FXML
    private HBox hboxEdit;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, OrderDetailData item, boolean empty) {
        // The index is zero-based, so the first row shows 1.
        labelIndex.setText(String.valueOf(index + 1));
        // The method/property label is hidden on every call; nothing in initView fills it.
        labelMethodProperty.setManaged(false);
        labelMethodProperty.setVisible(false);
        if (item.getProductType() == ApplicationConfig.PRODUCT_TYPE_MORE_METHOD) {
            // getAllName supplies the name, and rows of the PRODUCT_TYPE_MORE_METHOD type get two
            // leading spaces in front of it.
            labelName.setText(String.format("  %s", item.getAllName()));
        } else {
            labelName.setText(item.getAllName());
        }
        labelCount.setText(String.valueOf(item.getCount()));
        // The total is the per-unit amount with privilege times the count, e.g. 12.5 × 2 shows
        // ￥25.00.
        labelTotal.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege()
                .multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(item.getCount()))))));
        // Hidden first so that only the checks below can open it; the order checks after them take
        // precedence.
        hboxEdit.setVisible(false);
        hboxEdit.setManaged(false);
        // The box opens for an eatIn row of the weight-price type, or for an eatIn temporary
        // product with a time price above zero.
        if (item.getModuleKey() != null && item.getModuleKey().equals("eatIn") && item.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
            hboxEdit.setVisible(true);
            hboxEdit.setManaged(true);
        }
        if (item.getModuleKey() != null && item.getModuleKey().equals("eatIn") && item.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP && item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            hboxEdit.setVisible(true);
            hboxEdit.setManaged(true);
        }
        // A nonzero trade id without re-checkout, or a cancel, waiting-list or refuse-ordered
        // deliver status, closes the edit box whatever the row type.
        OrderInfoData orderInfoData = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(item.getOrderId());

        if (orderInfoData.getTradeId() != 0 && orderInfoData.getIsReCheckout() != MixunTableData.TRUE) {
            hboxEdit.setVisible(false);
            hboxEdit.setManaged(false);
        }
        if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL || orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST ||
                orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED) {
            hboxEdit.setVisible(false);
            hboxEdit.setManaged(false);
        }
        // The handler is rebound on every call to the item currently shown.
        hboxEdit.setOnMouseClicked(event -> CateDialogHelper.showDialog(EditWeighInfoController.class).setOrderDetailData(item));
    }
}
