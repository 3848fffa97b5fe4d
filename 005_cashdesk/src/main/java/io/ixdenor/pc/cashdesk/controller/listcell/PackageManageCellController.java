/*
 * Renders one option of a package group in a list cell and turns clicks in the cell into changes
 * to the chosen order details. initView shows whether the option is selected. It then lists the
 * order details whose chooseId equals the option's id, one row each with remark, edit and, where
 * allowed, delete buttons. The minus, add, delete and row-click handlers add or remove entries in
 * item.getOrderDetailData().getOrderDetailDatas() and keep getSelectPackageIds in step with the
 * selected flag. After each change they call initPackage and setSelectOrderDetail on
 * PackageManageController, but only while that dialog exists and is showing.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.controller.dialog.PackageManageController;
import io.ixdenor.pc.cashdesk.controller.dialog.RemarkController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.PackageDetailData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class PackageManageCellController implements MXListCellController<PackageDetailData>
{

    public static final String PANE_NAME = "listcell/package_manage_list_cell";
    @FXML
    private ImageView ivSelect;

    @FXML
    private Label lbName;

    @FXML
    private Label lbPackagePrice;

    @FXML
    private Label lbCount;

    @FXML
    private Button btnMunus;

    @FXML
    private Button btnAdd;

    /**
     * Set in initialize and read for its product map by initView and by the add and row-click
     * handlers, so initialize must run before the first initView.
     */
    private CateSerializableManager cateSM;

    /**
     * Its click handler toggles the option's selection; it is replaced on every initView.
     */
    @FXML
    private GridPane rootPane;

    /**
     * Holds one row per chosen order detail of this option; emptied and rebuilt on every initView.
     */
    @FXML
    private VBox vboxDetails;

    public void initialize(URL location, ResourceBundle resources)
    {
        cateSM = CateSerializableManager.getInstance();
    }

    @Override
    public void initView(int index, PackageDetailData item, boolean empty)
    {
        // The check box image and the name colour follow the item's selected flag.
        if (item.isSelect())
        {
            ivSelect.setImage(MXResourcesManager.getDataImage("check_box_focused_icon.png"));
            lbName.setStyle("-fx-text-fill: #0096FF;");
        }
        else
        {
            ivSelect.setImage(MXResourcesManager.getDataImage("check_box_default_icon.png"));
            lbName.setStyle("-fx-text-fill: #333333;");
        }
        // If the product id is missing from the product map, the name part is blank: a count of 2
        // shows " X2".
        ProductData nameProduct = cateSM.getProductMap().get(item.getProductId());
        lbName.setText(String.format("%s X%d", nameProduct != null ? nameProduct.getName() : "", item.getCount()));
        // The add price is printed exactly as getAddPrice returns it, after a plus sign and the
        // currency sign.
        lbPackagePrice.setText(String.format("+￥%s", item.getAddPrice()));
        btnMunus.setVisible(item.getMin() == 0);
        btnAdd.setVisible(item.getMin() == 0);
        // These two calls decide visibility over the two above: fixed options hide both buttons,
        // and for other options the branch below narrows it again to selected options only.
        btnMunus.setVisible(!item.isFixed());
        btnAdd.setVisible(!item.isFixed());
        // The details box starts hidden and, being unmanaged, takes no layout space; each branch
        // shows it only when there is a detail to list.
        vboxDetails.setVisible(false);
        vboxDetails.setManaged(false);

        if(item.isFixed())//是否固定规则的单品组
        {
            // Scans the whole detail list; if several entries share this option's id, the last one
            // found is used.
            OrderDetailData orderDetail = null;
            for(OrderDetailData data :item.getOrderDetailData().getOrderDetailDatas())
            {
                if(item.getId() ==  data.getChooseId() )
                {
                    orderDetail = data;
                }
            }
            //判断单品订单详情是否存在
            final OrderDetailData orderDetailData = orderDetail;
            // With no matching detail the box stays hidden from the reset above, and the handlers
            // are cleared, since a fixed item hides its buttons and ignores row clicks.
            if(orderDetailData == null)
            {
                lbCount.setText("");
                btnMunus.setOnAction(null);
                btnAdd.setOnAction(null);
                rootPane.setOnMouseClicked(null);
                return;
            }
            // A fixed option's quantity cannot be changed here, so no count is shown.
            lbCount.setText("");
            vboxDetails.setVisible(true);
            vboxDetails.setManaged(true);
            // Rows from whatever this cell showed before are dropped before the single row is
            // built.
            vboxDetails.getChildren().clear();
            StringBuffer sb = new StringBuffer();
            //获取做法内容
            if (orderDetailData.createMethodText().isEmpty() && orderDetailData.createPropertyText().isEmpty() )
            {

                sb.append("搭配:无");
            }
            else
            {
                // Each non-empty text is appended with a trailing comma, so method text A and
                // property text B give 搭配:A,B, and a property text alone gives 搭配:B,.
                sb.append("搭配:");
                if (!orderDetailData.createMethodText().isEmpty() )
                {
                    sb.append(String.format("%s,", orderDetailData.createMethodText()));
                }
                if (!orderDetailData.createPropertyText().isEmpty() )
                {
                    sb.append(String.format("%s,", orderDetailData.createPropertyText()));

                }
            }
            // A fixed option's row has a growing label, a remark button and an edit button, but no
            // delete button, so its detail cannot be removed from this row.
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
            // Highlights the row only when the dialog's selected detail is this very object,
            // compared by reference rather than by equals.
            if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing())
            {
                OrderDetailData selectOrderdetail = MXController.getController(PackageManageController.class).getSelectOrderDetail();
                if(orderDetailData ==  selectOrderdetail)
                {
                    hBox.getStyleClass().add("select-bg");
                }
            }
            HBox.setHgrow(label, Priority.ALWAYS);
            btnRemark.setOnAction(new EventHandler<ActionEvent>()
            {
                @Override
                public void handle(ActionEvent event)
                {
                    // Opens the remark dialog over the package dialog, filled with the current
                    // remark; on confirm the remark is written into this detail and the detail is
                    // selected again so the dialog shows it.
                    CateDialogHelper.showDialog(RemarkController.class, MXController.getController(PackageManageController.class).getDialog())
                            .setRemark(orderDetailData.getRemark())
                            .setRemarkListener(new RemarkController.RemarkListener()
                            {
                                @Override
                                public void onConfirm(String remark)
                                {
                                    if(orderDetailData != null)
                                    {
                                        orderDetailData.setRemark(remark);
                                        if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing())
                                        {
                                            MXController.getController(PackageManageController.class).setSelectOrderDetail(orderDetailData);
                                        }
                                    }
                                }
                            });
                }
            });
            // Edit only makes this detail the dialog's selected detail; what is then edited is
            // handled by PackageManageController.
            btnEdit.setOnAction(new EventHandler<ActionEvent>()
            {
                @Override
                public void handle(ActionEvent event)
                {
                    if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing())
                    {
                        MXController.getController(PackageManageController.class).setSelectOrderDetail(orderDetailData);
                    }
                }
            });
            // Clicking anywhere on the row selects the detail, the same as the edit button.
            hBox.setOnMouseClicked(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent event)
                {
                    if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing())
                    {
                        MXController.getController(PackageManageController.class).setSelectOrderDetail(orderDetailData);
                    }
                }
            });
            vboxDetails.getChildren().add(hBox);
        }
        else
        {
            // Entries whose chooseId equals this option's id make up the option's quantity; their
            // number is shown in the count label.
            ArrayList<OrderDetailData> datas = new ArrayList<>();
            for(OrderDetailData data : item.getOrderDetailData().getOrderDetailDatas())
            {
                if(item.getId() ==  data.getChooseId() )
                {
                    datas.add(data);
                }
            }
            // For options that are not fixed, the buttons and the count appear only while the
            // option is selected.
            btnMunus.setVisible(item.isSelect());
            btnAdd.setVisible(item.isSelect());
            lbCount.setVisible(item.isSelect());
            lbCount.setText(String.valueOf(datas.size()));
            // With no entries the box stays hidden from the reset at the top.
            if(datas.size() > 0)
            {
                vboxDetails.setVisible(true);
                vboxDetails.setManaged(true);
            }
            vboxDetails.getChildren().clear();
            for(OrderDetailData orderDetailData : datas)
            {
                StringBuffer sb = new StringBuffer();
                //获取做法内容
                if (orderDetailData.createMethodText().isEmpty() && orderDetailData.createPropertyText().isEmpty())
                {

                    // Entries are numbered from 1 by position in datas, so the third entry reads
                    // 搭配3.
                    sb.append(String.format("搭配%d:无",datas.indexOf(orderDetailData) + 1));
                }
                else
                {
                    sb.append(String.format("搭配%d:",datas.indexOf(orderDetailData) + 1));
                    if (!orderDetailData.createMethodText().isEmpty() )
                    {
                        sb.append(String.format("%s,", orderDetailData.createMethodText()));
                    }
                    if (!orderDetailData.createPropertyText().isEmpty())
                    {
                        sb.append(String.format("%s,", orderDetailData.createPropertyText()));

                    }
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

                // Entries at positions below the option's minimum get no delete button: with a
                // minimum of 2 and three entries, only the third row can be deleted.
                if(datas.indexOf(orderDetailData) < item.getMin() )
                {
                    hBox.getChildren().addAll(label, btnRemark, btnEdit);
                }
                else
                {
                    hBox.getChildren().addAll(label, btnRemark, btnEdit, btnDelete);
                }

                // The highlight rule is the same as for fixed rows: the dialog's selected detail
                // must be this same object.
                hBox.getStyleClass().removeAll("select-bg");
                if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing())
                {
                    OrderDetailData selectOrderdetail = MXController.getController(PackageManageController.class).getSelectOrderDetail();
                    if(orderDetailData ==  selectOrderdetail)
                    {
                        hBox.getStyleClass().add("select-bg");
                    }
                }
                HBox.setHgrow(label, Priority.ALWAYS);
                hBox.setOnMouseClicked(new EventHandler<MouseEvent>()
                {
                    @Override
                    public void handle(MouseEvent event)
                    {
                        if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing())
                        {
                            MXController.getController(PackageManageController.class).setSelectOrderDetail(orderDetailData);
                        }
                    }
                });
                btnRemark.setOnAction(new EventHandler<ActionEvent>()
                {
                    @Override
                    public void handle(ActionEvent event)
                    {
                        CateDialogHelper.showDialog(RemarkController.class, MXController.getController(PackageManageController.class).getDialog())
                                .setRemark(orderDetailData.getRemark())
                                .setRemarkListener(new RemarkController.RemarkListener()
                                {
                                    @Override
                                    public void onConfirm(String remark)
                                    {
                                        if(orderDetailData != null)
                                        {
                                            orderDetailData.setRemark(remark);
                                            if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing())
                                            {
                                                MXController.getController(PackageManageController.class).setSelectOrderDetail(orderDetailData);
                                            }
                                        }
                                    }
                                });
                    }
                });
                btnEdit.setOnAction(new EventHandler<ActionEvent>()
                {
                    @Override
                    public void handle(ActionEvent event)
                    {
                        if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing())
                        {
                            MXController.getController(PackageManageController.class).setSelectOrderDetail(orderDetailData);
                        }
                    }
                });
                // Removes this entry from the detail list, then redraws the dialog and clears its
                // selection, since the removed entry may have been the selected one.
                btnDelete.setOnAction(new EventHandler<ActionEvent>()
                {
                    @Override
                    public void handle(ActionEvent event)
                    {

                        if(item.getOrderDetailData().getOrderDetailDatas().contains(orderDetailData))
                        {
                            item.getOrderDetailData().getOrderDetailDatas().remove(orderDetailData);
                            // datas was built when the cell was rendered, so a size of 1 means
                            // this was the option's only entry; removing it also deselects the
                            // option and drops its id from the selected ids.
                            if(datas.size() == 1)
                            {
                                item.setSelect(false);
                                if(item.getOrderDetailData().getSelectPackageIds().contains(item.getId()))
                                {
                                    // Boxing to Long makes List.remove drop the matching element
                                    // instead of treating the id as an index.
                                    item.getOrderDetailData().getSelectPackageIds().remove(Long.valueOf(item.getId()));
                                }
                            }
                        }

                        if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing())
                        {
                            MXController.getController(PackageManageController.class).initPackage();
                            MXController.getController(PackageManageController.class).setSelectOrderDetail(null);
                        }
                    }
                });
                vboxDetails.getChildren().add(hBox);
            }
        }


        // Counts this option's entries again at click time and removes the last one found, if that
        // keeps the quantity at or above the minimum.
        btnMunus.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                ArrayList<OrderDetailData> datas = new ArrayList<>();
                for(OrderDetailData data : item.getOrderDetailData().getOrderDetailDatas())
                {
                    if(item.getId() ==  data.getChooseId() )
                    {
                        datas.add(data);
                    }
                }
                // With a minimum of 1 and one entry the click is refused with a toast; with a
                // minimum of 0 and one entry the entry is removed.
                if(datas.size() <= item.getMin())
                {
                    CateDialogHelper.showToastDialog(String.format("数量不能小于必选数量%d", item.getMin()), 1);
                    return;
                }
                item.getOrderDetailData().getOrderDetailDatas().remove(datas.get(datas.size() - 1));
                // Removing the only entry also deselects the option and drops its id, as delete
                // does.
                if(datas.size() == 1)
                {
                    item.setSelect(false);
                    if(item.getOrderDetailData().getSelectPackageIds().contains(item.getId()))
                    {
                        item.getOrderDetailData().getSelectPackageIds().remove(Long.valueOf(item.getId()));
                    }
                }
                // initPackage redraws the list from the changed data; the selection is then
                // cleared because the removed entry may have been selected.
                if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing())
                {
                    MXController.getController(PackageManageController.class).initPackage();
                    MXController.getController(PackageManageController.class).setSelectOrderDetail(null);
                }
            }
        });

        // Adds one copy of the option's template detail, but only if both the whole group and this
        // option stay within their maximums.
        btnAdd.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                //判断是否大于最大可选
                ArrayList<OrderDetailData> maxDatas = new ArrayList<>();
                // Counts entries across every option of the group, each option counting only
                // entries whose chooseId equals its own id.
                for(PackageDetailData packageDetailData : item.getPackageGroupData().getDetailList() )
                {
                    for(OrderDetailData data : packageDetailData.getOrderDetailData().getOrderDetailDatas())
                    {
                        if(packageDetailData.getId() == data.getChooseId() )
                        {
                            maxDatas.add(data);
                        }
                    }
                }

                // The group limit stops the add only when the count equals the group maximum: with
                // a maximum of 3 and three entries spread over the options, nothing is added.
                if (item.getPackageGroupData().getMax() == maxDatas.size())
                {
                    CateDialogHelper.showToastDialog(String.format("最多可选%d项", item.getPackageGroupData().getMax()), 1);
                    return;
                }
                ArrayList<OrderDetailData> datas = new ArrayList<>();
                for(OrderDetailData data : item.getOrderDetailData().getOrderDetailDatas())
                {
                    if(item.getId() ==  data.getChooseId() )
                    {
                        datas.add(data);
                    }
                }
                // Per-option cap: with a maximum of 2 and two entries for this option, the add is
                // refused.
                if(datas.size() >= item.getMax())
                {
                    CateDialogHelper.showToastDialog(String.format("数量不能大于最多可选数量%d", item.getMax()),1);
                    return;
                }
                try
                {
                    // The template comes from the group's product, looked up by this option's id;
                    // it is cloned so the template itself never enters the order.
                    OrderDetailData orderDetailData = cateSM.getProductMap().get(item.getPackageGroupData().getProductId()).getPackageOrderDetail(item.getId());
                    OrderDetailData addData = orderDetailData.clone();
                    // ArrayList.clone is shallow, so the new entry gets its own property and
                    // method lists, but their elements are shared with the template.
                    addData.setPropertyDataList((ArrayList) orderDetailData.getPropertyDataList().clone());
                    addData.setMethodDataList((ArrayList) orderDetailData.getMethodDataList().clone());
                    // The new entry starts at the package detail count, not at the template's own
                    // count.
                    addData.setCount(orderDetailData.getPackageDetailCount());
                    item.getOrderDetailData().getOrderDetailDatas().add(addData);

                    if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing())
                    {
                        MXController.getController(PackageManageController.class).initPackage();
                        // The new entry becomes the dialog's selected detail, so its row is
                        // highlighted after the redraw.
                        MXController.getController(PackageManageController.class).setSelectOrderDetail(addData);
                    }
                }
                catch (CloneNotSupportedException e)
                {
                    // If cloning fails, nothing has been added and the dialog is not redrawn.
                    e.printStackTrace();
                }
            }
        });

        // Toggles the option: selecting checks product availability and the group limit and then
        // adds entries; deselecting removes all of the option's entries.
        rootPane.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                // Fixed options and options with a minimum above 0 cannot be toggled by clicking
                // the row.
                if (item.isFixed() || item.getMin() > 0)
                {
                    return;
                }
                else
                {
                    // Clicks made while the pointer is over the details box are ignored, so using
                    // a detail row does not also toggle the option.
                    if(vboxDetails.isHover())
                    {
                        return;
                    }
                    // Availability is checked only when selecting; if the product is missing from
                    // the map, all three checks are skipped.
                    if(!item.isSelect())
                    {
                        ProductData productData = cateSM.getProductMap().get(item.getProductId());
                        if(productData != null )
                        {
                            if(productData.getStatus() == ProductData.STATUS_SELLOUT)
                            {
                                CateDialogHelper.showToastDialog("该商品已售罄!",1);
                                return;
                            }
                            if(productData.getStatus() == ProductData.STATUS_UNSHELVE)
                            {
                                CateDialogHelper.showToastDialog("该商品已下架!",1);
                                return;
                            }
                            if(productData != null && !CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData))
                            {
                                CateDialogHelper.showToastDialog("该商品暂无供应!", 1);
                                return;
                            }
                        }
                    }

                    //判断是否大于最大可选
                    ArrayList<OrderDetailData> maxDatas = new ArrayList<>();
                    // This option's own entries are left out of the group count, and the check
                    // runs before the toggle, so it applies to deselecting as well as selecting.
                    for(PackageDetailData packageDetailData : item.getPackageGroupData().getDetailList() )
                    {
                        if(packageDetailData != item)
                        {
                            for(OrderDetailData data : packageDetailData.getOrderDetailData().getOrderDetailDatas())
                            {
                                if(packageDetailData.getId() == data.getChooseId() )
                                {
                                    maxDatas.add(data);
                                }
                            }
                        }

                    }

                    // With a group maximum of 2 and two entries on other options, the click is
                    // refused.
                    if (item.getPackageGroupData().getMax() == maxDatas.size())
                    {
                        {
                            CateDialogHelper.showToastDialog(String.format("最多可选%d项", item.getPackageGroupData().getMax()), 1);
                            return;
                        }
                    }
                    // The selected flag and the id in getSelectPackageIds change together, so the
                    // id list holds an option's id exactly while it is selected.
                    item.setSelect(!item.isSelect());
                    if(item.isSelect())
                    {
                        if(!item.getOrderDetailData().getSelectPackageIds().contains(item.getId()))
                        {
                            item.getOrderDetailData().getSelectPackageIds().add(item.getId());
                        }
                    }
                    else
                    {
                        if(item.getOrderDetailData().getSelectPackageIds().contains(item.getId()))
                        {
                            item.getOrderDetailData().getSelectPackageIds().remove(Long.valueOf(item.getId()));
                        }
                    }
                    //清除购物车相关数据
                    ArrayList<OrderDetailData> datas = new ArrayList<>();
                    for(OrderDetailData data : item.getOrderDetailData().getOrderDetailDatas())
                    {
                        if(data.getChooseId() ==  item.getId() )
                        {
                            datas.add(data);
                        }
                    }
                    // Stays null unless one default entry is added below, so deselecting clears
                    // the dialog's selection.
                    OrderDetailData addOrderDetail = null;
                    if (!item.isSelect())
                    {
                        // Deselecting drops every entry of this option, whatever its quantity was.
                        item.getOrderDetailData().getOrderDetailDatas().removeAll(datas);

                    }
                    else//如果选择 默认添加一个
                    {
                        try
                        {
                            OrderDetailData orderDetailData = cateSM.getProductMap().get(item.getPackageGroupData().getProductId()).getPackageOrderDetail(item.getId());
                            // A non-zero minimum adds that many copies, with none selected;
                            // otherwise one copy is added and becomes the selected detail.
                            if(item.getMin() != 0)
                            {
                                for(int i = 0 ; i < item.getMin(); i++)
                                {
                                    OrderDetailData addData = orderDetailData.clone();
                                    addData.setPropertyDataList((ArrayList) orderDetailData.getPropertyDataList().clone());
                                    addData.setMethodDataList((ArrayList) orderDetailData.getMethodDataList().clone());
                                    addData.setCount(orderDetailData.getPackageDetailCount());
                                    item.getOrderDetailData().getOrderDetailDatas().add(addData);
                                }
                            }
                            else
                            {
                                OrderDetailData addData = orderDetailData.clone();
                                addData.setPropertyDataList((ArrayList) orderDetailData.getPropertyDataList().clone());
                                addData.setMethodDataList((ArrayList) orderDetailData.getMethodDataList().clone());
                                addData.setCount(orderDetailData.getPackageDetailCount());
                                item.getOrderDetailData().getOrderDetailDatas().add(addData);

                                addOrderDetail = addData;
                            }

                        }
                        catch (CloneNotSupportedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Redraws the dialog from the changed data, then selects the new default entry
                    // or clears the selection.
                    if (MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing())
                    {
                        MXController.getController(PackageManageController.class).initPackage();
                        MXController.getController(PackageManageController.class).setSelectOrderDetail(addOrderDetail);
                    }
                }

            }

        });
    }
}
