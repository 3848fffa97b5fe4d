/*
 * Renders one order-detail line into a list cell. It builds the product name, with any package
 * members listed beneath it, and shows the count. From the item's fields it switches marker,
 * weight, method, property and remark labels on or off, and each hidden label is also unmanaged so
 * it leaves no gap. An edit box opens the weigh-info dialog for the item, depending on its module
 * key, its product type and its order, which is found among the tables held by
 * CateSerializableManager. initialize must run before the first initView, since initView reuses
 * the label texts it captures.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.EditWeighInfoController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * 菜品列表Item
 *
 */
public class EatFirstOrderDetailCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/eat_first_order_detail_list_cell";

    @FXML
    private Label lbEatODProductName;

    @FXML
    private Label lbEatODCount;

    @FXML
    private Label lbIsPaclage;

    @FXML
    private Label lbIsGift;

    @FXML
    private Label lbIsHage;

    @FXML
    private Label lbIsTemp;

    @FXML
    private Label lbIsTimePrice;

    @FXML
    private Label lbIsUndo;

    @FXML
    private Label lbWeightPrice;

    @FXML
    private Label lbWeight;

    @FXML
    private Label lbMothod;

    @FXML
    private Label lbProperty;

    /**
     * 备注
     */
    @FXML
    private Label lbRemark;

    @FXML
    private HBox hboxEdit;

    /**
     * Original FXML texts of lbMothod and lbProperty, used as String.format templates with one %s;
     * they are stored because initView overwrites the labels, so re-reading them would format an
     * already filled string.
     */
    private String lbMothodText;
    private String lbPropertyText;

    public void initialize(URL location, ResourceBundle resources) {
        lbMothodText = lbMothod.getText();

        lbPropertyText = lbProperty.getText();
    }

    @Override
    public void initView(int index, OrderDetailData data, boolean empty) {
        StringBuilder allName = new StringBuilder();
        // Type 7 lines get a two-space indent before the name.
        if (data.getProductType() == 7) {
            allName.append(String.format("  %s", data.getProductName()));
        } else {
            allName.append(data.getProductName());
        }
        // Each package member is appended on its own indented line as name, x, count; for example,
        // a member Rice with count 2 adds a line reading Ricex2. A null member list leaves only
        // the package name.
        if (data.getIsPackage() == MixunTableData.TRUE && data.getOrderDetailDatas() != null) {
            for (OrderDetailData packageOrderDetailData : data.getOrderDetailDatas()) {
                allName.append("\n  ")
                        .append(packageOrderDetailData.getProductName())
                        .append("x")
                        .append(String.valueOf(packageOrderDetailData.getCount()));
            }
        }

        lbEatODProductName.setText(allName.toString());
        lbEatODCount.setText(String.valueOf(data.getCount()));

        // Each marker depends on one field: couponType 2, isPackage, productType 3 or 2, status 3,
        // and lbIsUndo when the line is not a print split order.
        lbIsGift.setManaged(data.getCouponType() == 2);
        lbIsGift.setVisible(data.getCouponType() == 2);

        lbIsPaclage.setManaged(data.getIsPackage() == MixunTableData.TRUE);
        lbIsPaclage.setVisible(data.getIsPackage() == MixunTableData.TRUE);

        lbIsTemp.setManaged(data.getProductType() == 3);
        lbIsTemp.setVisible(data.getProductType() == 3);

        lbIsTimePrice.setManaged(data.getProductType() == 2);
        lbIsTimePrice.setVisible(data.getProductType() == 2);

        lbIsHage.setManaged(data.getStatus() == 3);
        lbIsHage.setVisible(data.getStatus() == 3);

        lbIsUndo.setManaged(!data.isPrintSplitOrder());
        lbIsUndo.setVisible(!data.isPrintSplitOrder());

        // Both weight labels are hidden first so a reused cell drops the weight of its previous
        // item; the two blocks below may show them again.
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);

        lbWeight.setManaged(false);
        lbWeight.setVisible(false);

        // compareTo returns 1 only above zero, so a null or zero timePrice keeps weight and price
        // hidden; for example, 38 with unit kg shows 38元/kg.
        if (data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeightPrice.setText(String.format("%s元/%s", data.getTimePrice(), data.getWeightUnit()));
            lbWeight.setText(String.format("%s%s", data.getWeight(), data.getWeightUnit()));

        }
        // A pick product always shows its weight, replacing any text set above with an approximate
        // form in 【约…】 brackets.
        if (data.getIsPickProduct() == 1) {
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", data.getWeight(), data.getWeightUnit()));

        }

        // A blank method text hides the label; package member lines (packageId not 0) get four
        // extra leading spaces.
        if (!data.getMethodText().trim().equals("")) {
            String methodText = String.format(lbMothodText, data.getMethodText());
            if (data.getPackageId() != 0) {
                methodText = String.format("    %s", methodText);
            }
            lbMothod.setText(methodText);
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        } else {
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        }

        if (!data.getPropertyText().trim().equals("")) {
            String propertyText = String.format(lbPropertyText, data.getPropertyText());
            if (data.getPackageId() != 0) {
                propertyText = String.format("    %s", propertyText);
            }
            lbProperty.setText(propertyText);
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        } else {
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        }


        // The edit box starts hidden and is shown for eatIn lines of type 4, or of type 3 with a
        // positive timePrice; the order check below runs last, so its hide wins.
        hboxEdit.setVisible(false);
        hboxEdit.setManaged(false);
        if (data.getModuleKey() != null && data.getModuleKey().equals("eatIn") && data.getProductType() == 4) {
            hboxEdit.setVisible(true);
            hboxEdit.setManaged(true);
        }

        if (data.getModuleKey() != null && data.getModuleKey().equals("eatIn") && data.getProductType() == 3 && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            hboxEdit.setVisible(true);
            hboxEdit.setManaged(true);
        }

        // Rebuilt on each render from the current tables and keyed by order id; when two tables
        // hold the same order id, the later one in iteration replaces the earlier.
        HashMap<Long, OrderInfoData> orderInfoHashMap = new HashMap<>();

        for (SubbranchTableData table : CateSerializableManager.getInstance().getSubbranchTableMap().values()) {
            if (table.getOrderInfoData() != null) {
                orderInfoHashMap.put(table.getOrderInfoData().getId(), table.getOrderInfoData());
            }
        }

        // An order with a nonzero trade id that is not marked for re-checkout (isReCheckout 1)
        // hides editing; an order found in no table leaves the box as set above.
        if (orderInfoHashMap.get(data.getOrderId()) != null && orderInfoHashMap.get(data.getOrderId()).getTradeId() != 0 && orderInfoHashMap.get(data.getOrderId()).getIsReCheckout() != 1) {
            hboxEdit.setVisible(false);
            hboxEdit.setManaged(false);
        }

        // The handler is set again on each render and replaces the earlier one, so a click always
        // opens the dialog for the item now in this cell.
        hboxEdit.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                CateDialogHelper.showDialog(EditWeighInfoController.class)
                        .setOrderDetailData(data);
            }
        });

        // The remark text is always set, but the label only appears when the remark is non-empty.
        lbRemark.setText(String.format("备注：%s", data.getRemark()));
        lbRemark.setVisible(!data.getRemark().isEmpty());
        lbRemark.setManaged(!data.getRemark().isEmpty());
    }

}
