/*
 * Renders one selectable option of a set-meal group in a list cell and turns clicks on it into
 * changes to the shared order data. initView draws the row from a PackageDetailData: its name,
 * count and extra price, and one details row per OrderDetailData whose chooseId equals the
 * option's id. The step buttons and the row click add, remove or toggle those entries, subject to
 * the option's min/max and the group's max. After each change, the open PackageManageController is
 * told to rebuild through initPackage and to highlight an entry. Product names and the per-option
 * entry templates are read from the CateSerializableManager product map.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.PackageManageController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.RemarkController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PackageDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * List cell controller for PackageDetailData items; initialize must run before initView, because
 * initView reads the product map through cateSM.
 */
public class PackageManageCellController implements MXListCellController<PackageDetailData> {

    public static final String PANE_NAME = "listcell/package_manage_list_cell";

    /*---------view---------*/
    @FXML private ImageView ivSelect;
    @FXML private Label lbName;
    @FXML private Label lbPackagePrice;
    /**
     * Shows how many entries this option holds; it stays empty for fixed options.
     */
    @FXML private Label lbCount;//支持选择多个单品时的数量
    @FXML private Button btnMunus;//减号 支持选择多个单品时才显示
    @FXML private Button btnAdd;//加号 支持选择多个单品时才显示

    /*---------data---------*/
    private CateSerializableManager cateSM;
    @FXML private GridPane rootPane;
    @FXML private VBox vboxDetails;
    /*---------init---------*/
    public void initialize(URL location, ResourceBundle resources) {
        // Caches the singleton product store; its product map is keyed by product id and is read
        // for names, status and entry templates.
        cateSM = CateSerializableManager.getInstance();
    }

    /**
     * Rebuilds every control of the cell from item and replaces the button and row handlers, so a
     * recycled cell drops the handlers of the previous item. Selected options get the focused
     * checkbox and a blue name. Fixed options show a single details row. Other options show one
     * numbered row per chosen entry. The isSelect parameter is not read; selection comes from
     * item.isSelect().
     */
    @Override
    public void initView(int index, PackageDetailData item, boolean isSelect) {
        if (item.isSelect()) {
            ivSelect.setImage(MXResourcesManager.getDataImage("check_box_focused_icon.png"));
            lbName.setStyle("-fx-text-fill: #0096FF;");
        } else {
            ivSelect.setImage(MXResourcesManager.getDataImage("check_box_default_icon.png"));
            lbName.setStyle("-fx-text-fill: #333333;");
        }
        // The product name is looked up by the item's productId, and the item count is appended; a
        // product named Rice with count 2 shows "Rice X2".
        lbName.setText(String.format("%s X%d", cateSM.getProductDataHashMap().get(item.getProductId()).getName(), item.getCount()));
        // The extra charge is shown with a plus and yuan prefix, formatted by bigDecimal2String_2.
        lbPackagePrice.setText(String.format("+￥%s",MXUtilsBigDecimal.bigDecimal2String_2(item.getAddPrice())));
        btnMunus.setVisible(item.getMin() == 0);
        btnAdd.setVisible(item.getMin() == 0);
        // For fixed options the fixed flag decides the step buttons' visibility; the non-fixed
        // branch below overrides it with the selection state.
        btnMunus.setVisible(!item.isFixed());
        btnAdd.setVisible(!item.isFixed());
        // The details box starts hidden and unmanaged, so it takes no layout space. Each branch
        // below shows it only when there is an entry to list.
        vboxDetails.setVisible(false);
        vboxDetails.setManaged(false);
        if (item.isFixed()){//固定搭配
            OrderDetailData orderDetailDataItem = null;
            // the last matching entry is used
            for (OrderDetailData orderDetailData : item.getOrderDetailData().getOrderDetailDatas()){
                // Ids are compared as numbers, and the loop keeps overwriting, so when several
                // entries match, the last one wins.
                if (item.getId() == orderDetailData.getChooseId()){
                    orderDetailDataItem = orderDetailData;
                }
            }
            // Without a matching entry the details box stays hidden and the method returns here,
            // before the step button and row click handlers further down are attached.
            if (orderDetailDataItem == null) return;
            OrderDetailData orderDetailData = orderDetailDataItem;
            lbCount.setText("");
            vboxDetails.setVisible(true);
            vboxDetails.setManaged(true);
            vboxDetails.getChildren().clear();
            StringBuffer sb = new StringBuffer();
            // The label reads "搭配:无" when the entry has no method and no property text. Otherwise
            // each non-empty text is appended with a trailing comma.
            if (orderDetailData.createMethodText().isEmpty() && orderDetailData.createPropertyText().isEmpty()){
                sb.append("搭配:无");
            } else {
                sb.append(String.format("搭配:"));
                if (!orderDetailData.createMethodText().isEmpty()) sb.append(String.format("%s,", orderDetailData.createMethodText()));
                if (!orderDetailData.createPropertyText().isEmpty()) sb.append(String.format("%s,", orderDetailData.createPropertyText()));
            }
            HBox hBox = new HBox();
            hBox.getStyleClass().add("hbox-details");
            Label label = new Label(sb.toString());
            label.getStyleClass().add("label-method-property");
            Button btnRemark = new Button("备注");
            btnRemark.getStyleClass().add("button-remark");
            Button btnEdit = new Button();
            btnEdit.getStyleClass().add("button-edit");
            hBox.getChildren().addAll(label, btnRemark, btnEdit);
            hBox.getStyleClass().removeAll("select-bg");
            // The dialog controller is looked up on every use and only consulted while it exists
            // and is showing. The row is highlighted when its entry is the very object the dialog
            // has selected (identity, not equals).
            if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing()){
                OrderDetailData selectOrderDetail = MXController.getController(PackageManageController.class).getSelectOrderDetail();
                if (orderDetailData == selectOrderDetail) hBox.getStyleClass().add("select-bg");
            }
            HBox.setHgrow(label, Priority.ALWAYS);
            btnRemark.setOnAction(event -> {
                // Opens the remark dialog on top of the package dialog, prefilled with the entry's
                // current remark. On confirm it stores the new remark on this entry and makes the
                // entry the dialog's selection again.
                CateDialogHelper.showDialog(RemarkController.class, MXController.getController(PackageManageController.class).getDialog()).setRemark(orderDetailData.getRemark()).setRemarkListener(new RemarkController.RemarkListener() {
                    @Override
                    public void onConfirm(String remark) {
                        if (orderDetailData != null){
                            orderDetailData.setRemark(remark);
                            if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing()) MXController.getController(PackageManageController.class).setSelectOrderDetail(orderDetailData);
                        }
                    }
                });
            });
            // Edit and a click on the row both only make this entry the dialog's selection; the
            // dialog decides what editing shows.
            btnEdit.setOnAction(event -> {
                if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing()) MXController.getController(PackageManageController.class).setSelectOrderDetail(orderDetailData);
            });
            hBox.setOnMouseClicked(event -> {
                if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing()) MXController.getController(PackageManageController.class).setSelectOrderDetail(orderDetailData);
            });
            vboxDetails.getChildren().add(hBox);
        } else {
            // Collects this option's entries out of the shared list, which also holds entries
            // chosen for other options.
            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
            for (OrderDetailData orderDetailData : item.getOrderDetailData().getOrderDetailDatas()){
                if (item.getId() == orderDetailData.getChooseId()) orderDetailDatas.add(orderDetailData);
            }
            // For non-fixed options the step buttons and the count appear only while the option is
            // selected.
            btnMunus.setVisible(item.isSelect());
            btnAdd.setVisible(item.isSelect());
            lbCount.setVisible(item.isSelect());
            // The count is the number of matching entries; two chosen copies show "2".
            lbCount.setText(String.valueOf(orderDetailDatas.size()));
            if (orderDetailDatas.size() > 0){
                vboxDetails.setVisible(true);
                vboxDetails.setManaged(true);
            }
            vboxDetails.getChildren().clear();
            for (OrderDetailData orderDetailData : orderDetailDatas){
                StringBuffer sb = new StringBuffer();
                if (orderDetailData.createMethodText().isEmpty() && orderDetailData.createPropertyText().isEmpty()){
                    // Rows are numbered from 1 by the entry's position in the collected list; the
                    // second entry with no texts reads "搭配2:无".
                    sb.append(String.format("搭配%d:无", orderDetailDatas.indexOf(orderDetailData) + 1));
                } else {
                    sb.append(String.format("搭配%d:", orderDetailDatas.indexOf(orderDetailData) + 1));
                    if (!orderDetailData.createMethodText().isEmpty()) sb.append(String.format("%s,", orderDetailData.createMethodText()));
                    if (!orderDetailData.createPropertyText().isEmpty()) sb.append(String.format("%s,", orderDetailData.createPropertyText()));
                }
                HBox hBox = new HBox();
                hBox.getStyleClass().add("hbox-details");
                Label label = new Label(sb.toString());
                label.getStyleClass().add("label-method-property");
                Button btnRemark = new Button("备注");
                btnRemark.getStyleClass().add("button-remark");
                Button btnEdit = new Button();
                btnEdit.getStyleClass().add("button-edit");
                Button btnDelete = new Button();
                btnDelete.getStyleClass().add("button-delete");
                // The first min entries have no delete button, so the required copies cannot be
                // removed from here. With min 1, row 1 gets remark and edit only, and row 2 also
                // gets delete.
                if (orderDetailDatas.indexOf(orderDetailData) < item.getMin()){
                    hBox.getChildren().addAll(label, btnRemark, btnEdit);
                } else {
                    hBox.getChildren().addAll(label, btnRemark, btnEdit, btnDelete);
                }
                hBox.getStyleClass().removeAll("select-bg");
                if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing()){
                    OrderDetailData selectOrderDetail = MXController.getController(PackageManageController.class).getSelectOrderDetail();
                    if (orderDetailData == selectOrderDetail) hBox.getStyleClass().add("select-bg");
                }
                HBox.setHgrow(label, Priority.ALWAYS);
                hBox.setOnMouseClicked(event -> {
                    if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing()) MXController.getController(PackageManageController.class).setSelectOrderDetail(orderDetailData);
                });
                btnRemark.setOnAction(event -> {
                    CateDialogHelper.showDialog(RemarkController.class, MXController.getController(PackageManageController.class).getDialog()).setRemark(orderDetailData.getRemark()).setRemarkListener(new RemarkController.RemarkListener() {
                        @Override
                        public void onConfirm(String remark) {
                            if (orderDetailData != null){
                                orderDetailData.setRemark(remark);
                                if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing()) MXController.getController(PackageManageController.class).setSelectOrderDetail(orderDetailData);
                            }
                        }
                    });
                });
                btnEdit.setOnAction(event -> {
                    if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing()) MXController.getController(PackageManageController.class).setSelectOrderDetail(orderDetailData);
                });
                btnDelete.setOnAction(event -> {
                    // Removes the entry from the shared list only if it is still there. The size
                    // check uses the list collected at render time, so deleting the only entry
                    // also deselects the option and drops its id from selectPackageIds.
                    if (item.getOrderDetailData().getOrderDetailDatas().contains(orderDetailData)){
                        item.getOrderDetailData().getOrderDetailDatas().remove(orderDetailData);
                        if (orderDetailDatas.size() == 1) {
                            item.setSelect(false);
                            // The cast to Long makes this call remove(Object) and remove the id
                            // value, not the element at that index.
                            if (item.getOrderDetailData().getSelectPackageIds().contains(item.getId())) item.getOrderDetailData().getSelectPackageIds().remove((Long)item.getId());
                        }
                    }
                    // After a delete the dialog rebuilds its package view and clears its selected
                    // entry.
                    if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing()) {
                        MXController.getController(PackageManageController.class).initPackage();
                        MXController.getController(PackageManageController.class).setSelectOrderDetail(null);
                    }
                });
                vboxDetails.getChildren().add(hBox);
            }
        }
        // Recounts the option's entries at click time instead of using the count from rendering,
        // since the shared list may have changed since then.
        btnMunus.setOnAction(event -> {
            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
            for (OrderDetailData orderDetailData : item.getOrderDetailData().getOrderDetailDatas()){
                if (item.getId() == orderDetailData.getChooseId()) orderDetailDatas.add(orderDetailData);
            }
            // Refuses to drop below the option's minimum; with min 1 and one entry, a toast
            // appears and nothing changes.
            if (orderDetailDatas.size() <= item.getMin()){
                CateDialogHelper.showToastDialog(String.format("数量不能小于必选数量%d", item.getMin()), 1);
                return;
            }

            // Removes the most recently added matching entry. When it was the last one, the option
            // is deselected and its id leaves selectPackageIds.
            item.getOrderDetailData().getOrderDetailDatas().remove(orderDetailDatas.get(orderDetailDatas.size() - 1));
            if (orderDetailDatas.size() == 1) {
                item.setSelect(false);
                if (item.getOrderDetailData().getSelectPackageIds().contains(item.getId())) item.getOrderDetailData().getSelectPackageIds().remove((Long)item.getId());
            }
            // The dialog rebuilds and clears its selection, because the removed entry may have
            // been the selected one.
            if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing()) {
                MXController.getController(PackageManageController.class).initPackage();
                MXController.getController(PackageManageController.class).setSelectOrderDetail(null);
            }
        });
        // Adding is limited twice: first by the group's total across all its options, then by this
        // option's own max.
        btnAdd.setOnAction(event -> {
            ArrayList<OrderDetailData> orderDetailDatas1 = new ArrayList<>();
            // Counts every chosen entry of every option in the group, this one included.
            for (PackageDetailData i : item.getPackageGroupData().getDetailList()){
                for (OrderDetailData orderDetailData : i.getOrderDetailData().getOrderDetailDatas()){
                    if (i.getId() == orderDetailData.getChooseId()) orderDetailDatas1.add(orderDetailData);
                }
            }

            // This is an equality test against the group max; with max 3 and three entries across
            // the group, the toast shows and no entry is added.
            if (item.getPackageGroupData().getMax() == orderDetailDatas1.size()){
                CateDialogHelper.showToastDialog(String.format("最多可选%d项", item.getPackageGroupData().getMax()), 1);
                return;
            }

            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
            for (OrderDetailData orderDetailData : item.getOrderDetailData().getOrderDetailDatas()){
                if (item.getId() == orderDetailData.getChooseId()) orderDetailDatas.add(orderDetailData);
            }
            // The option's own limit; with max 2 and two entries, the toast shows and no entry is
            // added.
            if (orderDetailDatas.size() >= item.getMax()){
                CateDialogHelper.showToastDialog(String.format("数量不能大于最多可选数量%d", item.getMax()), 1);
                return;
            }
            try {
                // The template entry comes from the group's product, keyed by this option's id. A
                // copy of it becomes the new entry.
                OrderDetailData orderDetailData = cateSM.getProductDataHashMap().get(item.getPackageGroupData().getProductId()).getPackageOrderDetailMap().get(item.getId());
                OrderDetailData newOrderDetailData = orderDetailData.clone();
                // The property and method lists are set to copies of the template's lists, so
                // later edits to the new entry's list membership leave the template's lists
                // unchanged.
                newOrderDetailData.setPropertyDataList((ArrayList) orderDetailData.getPropertyDataList().clone());
                newOrderDetailData.setMethodDataList((ArrayList) orderDetailData.getMethodDataList().clone());
                // The new entry's count is set from the template's package-detail count.
                newOrderDetailData.setCount(orderDetailData.getPackageDetailCount());
                item.getOrderDetailData().getOrderDetailDatas().add(newOrderDetailData);
                // The new entry becomes the dialog's selected entry, so it is highlighted after
                // the rebuild.
                if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing()) {
                    MXController.getController(PackageManageController.class).initPackage();
                    MXController.getController(PackageManageController.class).setSelectOrderDetail(newOrderDetailData);
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        });

        // Clicking the row toggles the whole option. It only works for non-fixed options with no
        // minimum, and clicks that land while the pointer is over the details box are ignored, so
        // the row buttons don't also toggle.
        rootPane.setOnMouseClicked(event -> {
            if (item.isFixed()) return;

            if (item.getMin() > 0) return;

            if (vboxDetails.isHover()) return;
            // Availability is checked only when selecting, never when deselecting. Status 2 gives
            // the sold-out toast, status 3 the off-shelf toast, and a product outside its offer
            // time the not-available toast.
            if (!item.isSelect()){
                ProductData productData = cateSM.getProductDataHashMap().get(item.getProductId());
                if (productData != null && productData.getStatus() == 2) {
                    CateDialogHelper.showToastDialog("该商品已售罄!", 1);
                    return;
                } else if (productData != null && productData.getStatus() == 3) {
                    CateDialogHelper.showToastDialog("该商品已下架!", 1);
                    return;
                } else if (productData != null && !CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
                    CateDialogHelper.showToastDialog("该商品暂无供应!", 1);
                    return;
                }
            }

            // The group total skips this option's own entries, so the check counts only what the
            // other options already hold. With group max 2 and two entries held elsewhere, the
            // click is refused.
            ArrayList<OrderDetailData> orderDetailDatas1 = new ArrayList<>();
            for (PackageDetailData i : item.getPackageGroupData().getDetailList()){
                if (i == item) continue;
                for (OrderDetailData orderDetailData : i.getOrderDetailData().getOrderDetailDatas()){
                    if (i.getId() == orderDetailData.getChooseId()) orderDetailDatas1.add(orderDetailData);
                }
            }

            if (item.getPackageGroupData().getMax() == orderDetailDatas1.size()){
                CateDialogHelper.showToastDialog(String.format("最多可选%d项", item.getPackageGroupData().getMax()), 1);
                return;
            }

            // Flips the selection and keeps selectPackageIds in step, adding the id at most once
            // and removing it by value.
            item.setSelect(!item.isSelect());
            if (item.isSelect()) {
                if (!item.getOrderDetailData().getSelectPackageIds().contains(item.getId())) item.getOrderDetailData().getSelectPackageIds().add(item.getId());
            } else {
                if (item.getOrderDetailData().getSelectPackageIds().contains(item.getId())){
                    item.getOrderDetailData().getSelectPackageIds().remove((Long)item.getId());
                }
            }

            // Gathers this option's current entries, so that deselecting can remove all of them at
            // once.
            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
            for (OrderDetailData orderDetailData : item.getOrderDetailData().getOrderDetailDatas()){
                if (orderDetailData.getChooseId() == item.getId()) orderDetailDatas.add(orderDetailData);
            }
            OrderDetailData orderDetailDataSelect = null;
            // Deselecting removes every entry of this option from the shared list, and the dialog
            // selection becomes null.
            if (!item.isSelect()){
                item.getOrderDetailData().getOrderDetailDatas().removeAll(orderDetailDatas);
            } else {
                try {
                    OrderDetailData orderDetailData = cateSM.getProductDataHashMap().get(item.getPackageGroupData().getProductId()).getPackageOrderDetailMap().get(item.getId());
                    // Selecting adds min copies of the template when min is nonzero. With min 0,
                    // which clicks reaching here always have, one copy is added and marked for
                    // selection.
                    if (item.getMin() != 0){
                        for (int i = 0; i < item.getMin(); i++){
                            OrderDetailData newOrderDetailData1 = orderDetailData.clone();
                            newOrderDetailData1.setPropertyDataList((ArrayList) orderDetailData.getPropertyDataList().clone());
                            newOrderDetailData1.setMethodDataList((ArrayList) orderDetailData.getMethodDataList().clone());
                            newOrderDetailData1.setCount(orderDetailData.getPackageDetailCount());
                            item.getOrderDetailData().getOrderDetailDatas().add(newOrderDetailData1);
                        }
                    } else {
                        OrderDetailData newOrderDetailData = orderDetailData.clone();
                        newOrderDetailData.setPropertyDataList((ArrayList) orderDetailData.getPropertyDataList().clone());
                        newOrderDetailData.setMethodDataList((ArrayList) orderDetailData.getMethodDataList().clone());
                        newOrderDetailData.setCount(orderDetailData.getPackageDetailCount());
                        item.getOrderDetailData().getOrderDetailDatas().add(newOrderDetailData);
                        orderDetailDataSelect = newOrderDetailData;
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            // The dialog rebuilds and selects the new single entry, or nothing after a deselect.
            if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing()) {
                MXController.getController(PackageManageController.class).initPackage();
                MXController.getController(PackageManageController.class).setSelectOrderDetail(orderDetailDataSelect);
            }
        });
    }
}
