/*
 * Runs a dialog for returning items from an order: the user picks a line, enters how many to
 * return, and chooses a reason. The values are written straight onto the OrderDetailData objects
 * the caller passed in. initOrderDetail attaches three listeners, fills the list and selects the
 * first line. The line listener makes that line current and calls initReason, which shows its
 * count and builds one page of reason buttons. The text listener clamps and stores the count, and
 * the toggle listener stores the reason. Every path that closes the dialog detaches the listeners
 * again. Before closing, sure checks whether every line is fully returned, which some modules
 * treat as cancelling the order.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class ProductReturnController extends MXDialogController {

    public static String PANE_NAME = "dialog/product_return";

    @FXML
    private GridPane reason;
    @FXML
    private Button btnPageUp;
    @FXML
    private Button btnPageDown;
    private PageBean pageBean;
    /**
     * Reason page shown, counted from 1. It is shared by all lines and is not reset when the line
     * changes.
     */
    private int curPage = 1;
    /**
     * At most this many reasons fit on one page, and more than this shows the paging buttons.
     */
    private int MAX_NUM = 7;
    /**
     * Reasons fill the grid row by row, this many to a row: index 5 goes to column 1, row 1.
     */
    private int columns = 4;

    private ToggleGroup group;

    @FXML
    private ListView<OrderDetailData> lvProdut;

    private ArrayList<OrderDetailData> orderDetailDatas;
    private OrderDetailData curOrderDetailData;

    private ProductReturnListenner listenner;

    private ChangeListener<OrderDetailData> lvListener;
    private ChangeListener<Toggle> groupListener;
    private String moduleKey;
    @FXML
    TextFieldIntegerImagePane lfCount;
    @FXML
    Button btnDel;
    private String keyboardValue = "";
    private ChangeListener<String> textListener;
    private boolean isCanCancel = false;
    /**
     * Set while initReason selects the stored reason, so the toggle listener neither shows a toast
     * nor writes the reason back.
     */
    private boolean isRestoringReason = false;
    @Override
    protected void onCreate() {
        group = new ToggleGroup();

        lvProdut.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/order_detail_opreate_list_cell"));
        lvListener = (observable, oldValue, newValue) -> {
            // A null selection, such as while the list is cleared, keeps the previous line
            // current.
            if (newValue == null)
                return;
            curOrderDetailData = newValue;
            initReason();
        };
        groupListener = (observable, oldValue, newValue) -> {
            if (isRestoringReason)
                return;
            if (newValue != null) {
                DictReasonData reasonData = (DictReasonData) newValue.getUserData();
                // A reason is kept only when the line has a return count above zero. Otherwise the
                // toast shows and the toggle is unselected, which fires this listener again with
                // null. That second call resets the reason id to 0 and the text to empty.
                if (curOrderDetailData != null && curOrderDetailData.getApplyCancelCount() > 0) {
                    curOrderDetailData.setCancelReasonId(reasonData.getId());
                    curOrderDetailData.setCancelReasonText(reasonData.getReason());
                } else {
                    CateDialogHelper.showToastDialog("请先选择退单数量", 1);
                    ((ToggleButton) newValue).setSelected(false);
                }
            } else {
                // Unselecting the active toggle clears the current line's stored reason.
                if (curOrderDetailData != null) {
                    curOrderDetailData.setCancelReasonId(0L);
                    curOrderDetailData.setCancelReasonText("");
                }
            }
        };
        textListener = (observable, oldValue, newValue) -> {
            // Empty text leaves the stored count unchanged, and text that does not parse is
            // ignored by the empty catch.
            if (newValue != null && !newValue.isEmpty() && curOrderDetailData != null) {
                try {
                    int count = Integer.valueOf(newValue);
                    //判断修改后的值是否大于购买数量
                    if (count > curOrderDetailData.getCount()) {
                        count = curOrderDetailData.getCount();
                        CateDialogHelper.showToastDialog(String.format("最多可退数量%d个!", count), 1);
                    }
                    lfCount.getTextField().setText(String.valueOf(count));
                    curOrderDetailData.setApplyCancelCount(count);
                    // The refresh lets the list cell show the new return count.
                    lvProdut.refresh();
                } catch (Exception e) {

                }
            }
        };
    }

    public ProductReturnController initOrderDetail(ArrayList<OrderDetailData> orderDetailDatas, String moduleKey) {
        // Same as the three-argument form, with cancelling the whole order not offered.
        return initOrderDetail(orderDetailDatas,moduleKey,false);
    }

    public ProductReturnController initOrderDetail(ArrayList<OrderDetailData> orderDetailDatas, String moduleKey,  boolean isCanCancel) {
        curOrderDetailData = null;
        // These listeners stay attached until sure or cancel removes them.
        lvProdut.getSelectionModel().selectedItemProperty().addListener(lvListener);
        group.selectedToggleProperty().addListener(groupListener);
        lfCount.getTextField().textProperty().addListener(textListener);
        // curOrderDetailData is null at this point, so this call only clears the reason grid and
        // the count field.
        initReason();
        this.isCanCancel = isCanCancel;
        this.orderDetailDatas = orderDetailDatas;
        this.moduleKey = moduleKey;
        lvProdut.getItems().clear();
        // The list holds the caller's own objects, so every count and reason edited here changes
        // them directly.
        lvProdut.getItems().addAll(orderDetailDatas);
        if (lvProdut.getItems().size() > 0) {
            // Selecting the first line fires the line listener, which makes that line current and
            // builds its reasons.
            lvProdut.getSelectionModel().select(0);
        }
        return this;
    }

    @Override
    protected void onControl() {
        addObservable(CateAppManager.getInstance().getCateTableManager().getDictReasonTable().getTableObservable(), (MXDataObserverFx) data -> initReason());
    }

    public void initReason() {
        if (curOrderDetailData != null) {
            lfCount.getTextField().setText(String.valueOf(curOrderDetailData.getApplyCancelCount()));

            // With no return count, the reason is restored from the stored order detail row. Lines
            // with no stored row keep their reason.
            if (curOrderDetailData.getApplyCancelCount() == 0) {
                OrderDetailData orderDetail = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataById(curOrderDetailData.getId());
                if (orderDetail != null) {
                    curOrderDetailData.setCancelReasonId(orderDetail.getCancelReasonId());
                    curOrderDetailData.setCancelReasonText(orderDetail.getCancelReasonText());
                }
            }
            ArrayList<DictReasonData> datas = CateAppManager.getInstance().getCateTableManager().getDictReasonTable().findDataByReasonType(ApplicationConfig.REASON_TYPE_CANCEL_PRODUCT);
            // setManaged(false) also takes the paging buttons out of the layout, so they leave no
            // gap when all reasons fit on one page.
            if (datas.size() <= MAX_NUM) {
                btnPageUp.setManaged(false);
                btnPageUp.setVisible(false);
                btnPageDown.setManaged(false);
                btnPageDown.setVisible(false);
            } else {

                btnPageUp.setManaged(true);
                btnPageUp.setVisible(true);
                btnPageDown.setManaged(true);
                btnPageDown.setVisible(true);
            }
            pageBean = new PageBean(datas.size(), MAX_NUM);
            pageBean.setCurPage(curPage);
            int pagesSize = pageBean.getPageSize();
            // Takes the slice for curPage. With 10 reasons and a page size of 7, page 1 covers
            // indices 0 to 7 and page 2 covers 7 to 10.
            int firstIndex = (curPage - 1) * pagesSize;
            int toIndex = curPage * pagesSize;
            if (toIndex > datas.size())
                toIndex = datas.size();
            // If the reasons shrank and curPage now starts past the end, the view falls back to
            // page 1. For example, with page 2 and only 5 reasons left, first 7 is not below to 5,
            // so indices 0 to 5 are shown.
            if (firstIndex >= toIndex) {
                firstIndex = 0;
                curPage = 1;
                toIndex = Math.min(pagesSize, datas.size());
                pageBean.setCurPage(1);
            }
            List<DictReasonData> reasonDatas = datas.subList(firstIndex, toIndex);
            reason.getChildren().clear();
            for (int i = 0; i < reasonDatas.size(); i++) {
                ToggleButton tb = new ToggleButton(reasonDatas.get(i).getReason());
                tb.setToggleGroup(group);
                tb.setUserData(reasonDatas.get(i));
                GridPane.setHgrow(tb, Priority.ALWAYS);
                reason.add(tb, i % columns, i / columns);
                // The stored reason is reselected only when it is on the current page.
                if (reasonDatas.get(i).getId() == curOrderDetailData.getCancelReasonId()) {
                    isRestoringReason = true;
                    tb.setSelected(true);
                    isRestoringReason = false;
                }
            }
            // The arrow images show the dimmed style on the first and the last page.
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
        } else {
            // With no current line, there is nothing to edit, so the grid and the count field are
            // emptied.
            reason.getChildren().clear();
            lfCount.getTextField().clear();
        }
    }

    @FXML
    public void sure() {
        // Stays true only if every line's return count is at least its bought count. An empty list
        // also leaves it true. moduleKey must be non-null for the checks below.
        boolean maybeAllCancel = true;
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if (orderDetailData.getCount() > orderDetailData.getApplyCancelCount()) {
                maybeAllCancel = false;
            }
        }
        // Returning everything from a takeOut order is refused with a toast, and the dialog stays
        // open.
        if (moduleKey.equals("takeOut") && maybeAllCancel) {
            CateDialogHelper.showToastDialog("想要全部退掉，请取消订单!", 2);
            return;
        }

        if (moduleKey.equals("selfTake") && maybeAllCancel) {
            // For selfTake, returning everything asks for confirmation first. The listeners are
            // removed and the dialog closed only on submit.
            CateDialogHelper.showConfirmDialog(getDialog(), "当前的商品已全部退掉，则为取消订单，是否继续", new ConfirmController.ConfirmListener() {

                @Override
                public void onSubmit() {
                    lvProdut.getSelectionModel().selectedItemProperty().removeListener(lvListener);
                    group.selectedToggleProperty().removeListener(groupListener);
                    lfCount.getTextField().textProperty().removeListener(textListener);
                    ProductReturnController.this.close();
                    if (listenner != null) {
                        listenner.onConfirm();
                    }
                }
            });
        } else {
            // The same confirmation applies to any module when isCanCancel was passed as true.
            if (isCanCancel && maybeAllCancel) {
                CateDialogHelper.showConfirmDialog(getDialog(), "当前的商品已全部退掉，则为取消订单，是否继续", new ConfirmController.ConfirmListener() {

                    @Override
                    public void onSubmit() {
                        lvProdut.getSelectionModel().selectedItemProperty().removeListener(lvListener);
                        group.selectedToggleProperty().removeListener(groupListener);
                        lfCount.getTextField().textProperty().removeListener(textListener);
                        ProductReturnController.this.close();
                        if (listenner != null) {
                            listenner.onConfirm();
                        }
                    }
                });
            } else {
                // A partial return closes at once and notifies the listener, if one is set.
                lvProdut.getSelectionModel().selectedItemProperty().removeListener(lvListener);
                group.selectedToggleProperty().removeListener(groupListener);
                lfCount.getTextField().textProperty().removeListener(textListener);
                close();
                if (listenner != null) {
                    listenner.onConfirm();
                }
            }
        }

    }

    @FXML
    public void cancel() {
        // Discards this session's edits: every count goes back to 0, and each reason is reloaded
        // from the stored order detail row. Lines with no stored row keep whatever reason was set.
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if (orderDetailData.getApplyCancelCount() > 0) {
                orderDetailData.setApplyCancelCount(0);
            }
            OrderDetailData orderDetail = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataById(orderDetailData.getId());
            if (orderDetail != null) {
                orderDetailData.setCancelReasonId(orderDetail.getCancelReasonId());
                orderDetailData.setCancelReasonText(orderDetail.getCancelReasonText());
            }
        }

        lvProdut.getSelectionModel().selectedItemProperty().removeListener(lvListener);
        group.selectedToggleProperty().removeListener(groupListener);
        lfCount.getTextField().textProperty().removeListener(textListener);

        close();
    }

    @FXML
    public void onPageUp() {
        if (curPage > 1) {
            curPage--;
            initReason();
        }
    }

    @FXML
    public void onPageDown() {
        // pageBean exists only after initReason has run with a current line, so before that,
        // paging down does nothing.
        if (pageBean != null && curPage < pageBean.getPageCount()) {
            curPage++;
            initReason();
        }
    }

    public void setProductReturnListenner(ProductReturnListenner listenner) {
        this.listenner = listenner;
    }

    public interface ProductReturnListenner {
        void onConfirm();
    }

    /**
     * Acts as an on-screen keypad for the count field. btnDel removes the last character, and any
     * other button appends its own label. Setting the text fires the text listener, which parses
     * and clamps the value. For example, "1" followed by "2" becomes 12, and then 5 if only 5 were
     * bought.
     */
    @FXML
    public void onClick(ActionEvent btn) {
        keyboardValue = lfCount.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        lfCount.getTextField().setText(keyboardValue.trim());
        // Focus goes back to the field and the caret moves to the end, so the next key press
        // appends.
        lfCount.requestFocus();
        lfCount.getTextField().selectEnd();
    }
}
