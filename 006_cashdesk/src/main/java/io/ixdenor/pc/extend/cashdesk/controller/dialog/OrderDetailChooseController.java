/*
 * Shows order details as a multi-select grid of 24 cells per page and returns the chosen items.
 * The selection flag lives on each OrderDetailData item: a cell click toggles it and redraws the
 * page, so choices survive paging. setDataList sets the title and list and draws the current page.
 * onConfirm gathers every selected item across all pages, while onCancel clears the flag on every
 * item.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.OrderDetailCellController;
import io.ixdenor.pc.extend.cashdesk.model.data.PageBean;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

public class OrderDetailChooseController extends MXDialogController {

    public static String PANE_NAME = "dialog/order_detail_choose";

    @FXML
    private FlowPane flowpaneTable;//订单明细
    private MXPaneCellManager<OrderDetailData> tableFlowManager;
    @FXML
    private Button buttonConfirm;
    @FXML
    private Label mainTable;//主桌

    private OrderDetailData selectedData;//当前点击的订单明细
    /**
     * This list is passed directly to the listener on confirm, and it is cleared on the next
     * onStartRepeat or onConfirm, so a caller that keeps it sees it emptied.
     */
    private ArrayList<OrderDetailData> selectedDataList;
    private ArrayList<OrderDetailData> dataList;
    private DataChooseListener dataChooseListener;

    @FXML
    private Button btnPageUp;
    @FXML
    private Button btnPageDown;
    @FXML
    private Label lbTitle;
    private PageBean pageBean;
    /**
     * One-based. onStartRepeat does not reset it, so a reopened dialog starts on the last page
     * viewed unless showData finds that page out of range.
     */
    private int curPage = 1;
    private int MAX_NUM = 24;//一页24个格子

    @Override
    protected void onCreate() {
        selectedDataList = new ArrayList<OrderDetailData>();
        tableFlowManager = new MXPaneCellManager<OrderDetailData>(flowpaneTable, "flowcell/order_detail_flow_cell", event -> {
            MouseEvent mouseEvent = (MouseEvent) event;
            // Each cell node carries its controller as user data, and the controller gives back
            // the item the cell renders.
            OrderDetailCellController controller = (OrderDetailCellController) ((Node) mouseEvent.getSource()).getUserData();
            selectedData = controller.getData();
            selectedData.setSelected(!selectedData.isSelected());//多选
            showData();
        });
    }

    @Override
    protected void onStartRepeat() {
        selectedDataList.clear();
        selectedData = null;
    }

    @FXML
    public void onConfirm() {
        // The list is rebuilt from the flags each time, so items toggled on any page are included.
        // If nothing is selected, the dialog stays open and the listener is not called.
        selectedDataList.clear();
        for (OrderDetailData orderDetailData:dataList)
        {
            if(orderDetailData.isSelected())
            {
                selectedDataList.add(orderDetailData);
            }
        }
        if (selectedDataList.size()>0) {
            close();
            if (dataChooseListener != null)
                dataChooseListener.onChooseListenner(selectedDataList);
        }

    }

    @FXML
    public void onCancel() {
        // Clears the flags on the shared items, so a later opening with the same list starts with
        // nothing chosen.
        if(dataList != null)
        {
            for (OrderDetailData orderDetailData:dataList)
            {
             orderDetailData.setSelected(false);
            }
        }
        close();
    }



    public OrderDetailChooseController setDataList(String title,ArrayList< OrderDetailData> dataList) {
        lbTitle.setText(title);

        this.dataList = dataList;
        showData();
        return this;
    }
    private  void showData() {

        if (dataList != null) {
            tableFlowManager.clear();
            if(dataList.size()<=MAX_NUM)
            {
                btnPageUp.setVisible(false);
                btnPageDown.setVisible(false);
            }else
            {
                btnPageUp.setVisible(true);
                btnPageDown.setVisible(true);
            }

            pageBean = new PageBean(dataList.size(), MAX_NUM);
            pageBean.setCurPage(curPage);
            int pagesSize = pageBean.getPageSize();
            // With a page size of 24 and 30 items, page 2 gives firstIndex 24 and toIndex min(48,
            // 30) = 30, so 6 cells are shown.
            int firstIndex = (curPage - 1) * pagesSize;
            int toIndex = curPage * pagesSize > dataList.size() ? dataList.size() : curPage * pagesSize;
            //当前页超出范围时从第一页开始显示
            if (firstIndex >= toIndex) {
                // If the list has shrunk, for example to 20 items while on page 2, firstIndex 24
                // is not below toIndex 20, so the view falls back to page 1. An empty list also
                // lands here and shows no cells.
                curPage = 1;
                firstIndex = 0;
                toIndex = Math.min(pagesSize, dataList.size());
                pageBean.setCurPage(1);
            }
            List<OrderDetailData> methodDatas = dataList.subList(firstIndex, toIndex);
            // subList returns a view backed by dataList, so it is copied before being handed to
            // the cell manager.
            tableFlowManager.initDatas(new ArrayList<>(methodDatas));

            // The arrow icons only switch between inactive and active looks; the buttons stay
            // clickable, and onPageUp and onPageDown do the bounds checks.
            if (curPage == 1) {
                btnPageUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
            } else {
                btnPageUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
            }
            if (curPage == pageBean.getPageCount()) {
                btnPageDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
            } else {
                btnPageDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
            }
        }
    }

    public void setDataChooseListener(DataChooseListener dataChooseListener) {
        this.dataChooseListener = dataChooseListener;
    }




    @FXML
    public void onPageUp() {
        if (curPage > 1) {
            curPage--;
            showData();
        }
    }

    @FXML
    public void onPageDown() {
        // pageBean is set only after showData has run with a list, so paging before setDataList
        // does nothing.
        if (pageBean != null) {
            if (curPage < pageBean.getPageCount()) {
                curPage++;
                showData();
            }
        }
    }

    public interface DataChooseListener {
        public void onChooseListenner(ArrayList<OrderDetailData> dataList);
    }
}
