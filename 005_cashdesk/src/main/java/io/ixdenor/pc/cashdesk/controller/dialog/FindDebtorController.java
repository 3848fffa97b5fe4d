/*
 * Drives a dialog that either searches stored credit customers by name or phone so the cashier can
 * pick one, or registers a new credit customer. initData resets the form and picks the layout, the
 * check box decides whether the main button searches or saves, and onControl wires the listeners
 * that keep the form consistent. A search loads every match into creditUserDatas, and
 * initCreditUser sorts it and shows one page of it in the list. Results leave through
 * ConfirmListener: onSure closes and passes the chosen customer to onConfirm, while cancelling,
 * and saving in add mode, close and call onCancel.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;

/**
 * 挂账用户查询与选择列表
 */

public class FindDebtorController extends MXDialogController {
    static public String PANE_NAME = "dialog/find_debtor";


    // ///////////////////////////////////////控件类////////////////////////////////////
    @FXML
    private TextFieldIntegerImagePane lfPhone; // 电话号码
    @FXML
    private LabelTextFieldImagePane lfName; // 客户名字
    @FXML
    private LabelTextFieldImagePane lfMark; // 备注
    @FXML
    private Button buttonFindOrSave;
    @FXML
    private Label lbMark;

    @FXML
    private ListView<CreditUserData> lvDebtor; //挂账用户列表

    /**
     * Row last picked in the list; it is set by the selection listener and cleared by initData or
     * an empty selection, and onSure in query mode refuses to close while it is null.
     */
    private CreditUserData selectCreditUser;

    // ////////////////////////////////控件类////////////////////////////////////////

    private CateDatabaseManager db;
    /**
     * Receives the dialog's outcome; every call site checks for null, so the dialog also works
     * with no listener set.
     */
    private ConfirmListener confirmListener;

    @FXML
    private CheckBox cbType; //勾选为新增，不勾为查询挂账人
    @FXML
    private Button btnPageUp;  //上一页
    @FXML
    private Button btnPageDown; //下一页

    /**
     * Built on the first search and rebuilt on every page change; until then it is null, which is
     * why onPageDown checks it.
     */
    private PageBean pageBean;
    /**
     * One-based page number into creditUserDatas; a new search resets it to 1.
     */
    private int curPage = 1;
    /**
     * Result count above which the paging buttons are shown, and the page size handed to PageBean.
     */
    private int MAX_NUM = 7;
    /**
     * Full, unpaged search result; the list view only ever holds a slice of it.
     */
    private ArrayList<CreditUserData> creditUserDatas;
    @FXML
    VBox vboxUserList;

    /**
     * True when the dialog is opened only to register a customer; onSure then saves instead of
     * returning a selection.
     */
    private boolean isAdd = false;

    @Override
    protected void onCreate() {
        creditUserDatas = new ArrayList<>();
        db = CateAppManager.getInstance().getCateTableManager();
        // Each row is drawn from the credit_user_cell_choose cell layout, which reads the item's
        // selected flag set in the selection listener.
        lvDebtor.setCellFactory(MXListCell.<CreditUserData>forListView(CreditUserData.class, "listcell/credit_user_cell_choose"));
        lvDebtor.setItems(FXCollections.<CreditUserData>observableArrayList());
    }


    @Override
    protected void onStartRepeat() {

    }

    ////////////////////////////////////////数据区/////////////////////////////
    public FindDebtorController initData(boolean isAdd) {
        // Returns this so a caller can chain setup calls on the controller; every field and the
        // list are cleared so a reused dialog shows nothing from its last use.
        this.isAdd = isAdd;
        creditUserDatas.clear();
        lfPhone.getTextField().clear();
        lfMark.getTextField().clear();
        lfName.getTextField().clear();
        lvDebtor.getItems().clear();
        selectCreditUser = null;
        btnPageUp.setVisible(false);
        btnPageDown.setVisible(false);
        // setManaged(false) along with setVisible(false) makes the hidden list give up its layout
        // space instead of leaving a gap.
        vboxUserList.setVisible(!isAdd);
        vboxUserList.setManaged(!isAdd);
        // In add mode the box is selected and hidden, so the form stays in save mode and the user
        // cannot switch to searching.
        cbType.setSelected(isAdd);
        cbType.setVisible(!isAdd);
        buttonFindOrSave.setVisible(!isAdd);
        return this;

    }

    protected void onStart() {
        // Firing a check box flips its selection, which runs the listener from onControl and so
        // sets the mark field's visibility and the button caption.
        cbType.fire();
    }

    @Override
    protected void onControl() {
        // Selected means save mode: the mark label and field appear and the button reads save;
        // unselected hides them again for searching.
        cbType.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                lbMark.setVisible(true);
                lbMark.setManaged(true);
                lfMark.setVisible(true);
                lfMark.setManaged(true);
                buttonFindOrSave.setText("保存");
            } else {
                lbMark.setVisible(false);
                lbMark.setManaged(false);
                lfMark.setVisible(false);
                lfMark.setManaged(false);
                buttonFindOrSave.setText("查询");
            }
        });

        lfPhone.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                // Caps the phone number at 11 characters by restoring the previous text; typing a
                // twelfth digit leaves the field at the 11 it had.
                if (newValue != null && !newValue.isEmpty() && newValue.length() > 11) {
                    lfPhone.getTextField().setText(oldValue);
                }
            } catch (Exception e) {
            }
        });

        // A null newValue, such as after the list is cleared or paged, clears selectCreditUser,
        // so only a shown row can be confirmed.
        lvDebtor.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // The selected flag lives on the data item, so the old row must be cleared by hand or
            // two rows would look chosen.
            if (oldValue != null) {
                oldValue.setSelected(false);
            }
            if (newValue != null) {
                selectCreditUser = newValue;
                selectCreditUser.setSelected(true);
                // Redraws the cells so the flag change on both rows becomes visible.
                lvDebtor.refresh();
                // Only in query mode does picking a row copy its name and phone into the form; in
                // save mode the typed values are kept.
                if (!cbType.isSelected()) {
                    lfName.getTextField().setText(selectCreditUser.getUsername());
                    lfPhone.getTextField().setText(selectCreditUser.getCellphone());
                }
            } else {
                selectCreditUser = null;
            }
        });
    }

    /**
     * Redraws the list cells so changes made to the shown items appear.
     */
    public void refresh1() {
        lvDebtor.refresh();
    }
    ////////////////////////////////////////按钮区域/////////////////////////////

    @FXML
    public void onSure() {
        // In add mode the confirm button acts as the save button, since the separate find/save
        // button is hidden.
        if (isAdd) {
            onFindOrSave();
        } else {
            if (selectCreditUser == null) {
                CateDialogHelper.showToastDialog("请选择挂账用户", 1);
                return;
            }

            // The dialog is closed before the listener runs, so the listener can open another
            // dialog.
            close();
            if (confirmListener != null) {
                confirmListener.onConfirm(selectCreditUser);
            }
        }


    }

    @FXML
    public void onCancel() {
        close();
        if (confirmListener != null) {
            confirmListener.onCancel();
        }
    }

    /**
     * Searches when the check box is clear and saves a new customer when it is set; each rule that
     * fails shows a toast and returns without touching the list.
     */
    @FXML
    public void onFindOrSave() {
        // name is final because the confirm callback below reads it.
        final String name = lfName.getTextField().getText().trim();
        String phone = lfPhone.getTextField().getText().trim();
        String mark = lfMark.getTextField().getText().trim();
        if (!cbType.isSelected()) {
            if (name.isEmpty() && phone.isEmpty()) {
                CateDialogHelper.showToastDialog("查询内容不能为空", 1);
                return;
            }
            // Starting at page 1 keeps a new, shorter result from being sliced by an old page
            // number.
            curPage = 1;
            creditUserDatas.clear();
            creditUserDatas.addAll(db.getCreditUserTable().findataListByNameOrPhone(name, phone));
            initCreditUser();
        } else if (cbType.isSelected()) {
            if (name.isEmpty()) {
                CateDialogHelper.showToastDialog("姓名不能为空", 1);
                return;
            }
            if (name.length() > 20) {
                CateDialogHelper.showToastDialog("姓名过长", 1);
                return;
            }
            // A phone number must be 11 digits: one of the listed three-digit prefixes followed by
            // eight digits, so 13 followed by nine digits passes.
            if (phone.isEmpty() || !lfPhone.getTextField().getText().trim().matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[0-9])|(16[0-9]))\\d{8}$")) {
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_format_error"), 1);
                return;
            }
            // A phone number already on file blocks saving outright, whereas a repeated name only
            // asks for confirmation below.
            CreditUserData isExitData = db.getCreditUserTable().findDataPhone(phone);
            if (isExitData != null) {
                CateDialogHelper.showToastDialog("电话号码已经存在", 1);
                return;
            }

            if (db.getCreditUserTable().findDataByName(name) != null) {
                CateDialogHelper.showConfirmDialog(getDialog(), "您输入的姓名已经存在，是否继续添加？", new ConfirmController.ConfirmListener() {
                    @Override
                    public void onSubmit() {
                        CreditUserData newData = new CreditUserData();
                        newData.setUsername(name);
                        newData.setCellphone(phone);
                        newData.setRemark(mark);
                        // The record is tied to the branch currently held by
                        // CateSerializableManager.
                        newData.setSubbranchId(CateSerializableManager.getInstance().getCurSubbranchData().getId());
                        db.getCreditUserTable().addData(newData);
                        // After saving, the list shows only the new record.
                        lvDebtor.getItems().clear();
                        lvDebtor.getItems().add(newData);
                        // In add mode a successful save closes the dialog and reports through
                        // onCancel, not onConfirm, since there is no row to pass back.
                        if (isAdd) {
                            CateAppManager.getInstance().syncCurrentControl();
                            close();
                            if (confirmListener != null) {
                                confirmListener.onCancel();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                // Same save path as the confirmed branch above, run at once when the name is new.
                CreditUserData newData = new CreditUserData();
                newData.setUsername(name);
                newData.setCellphone(phone);
                newData.setRemark(mark);
                newData.setSubbranchId(CateSerializableManager.getInstance().getCurSubbranchData().getId());
                db.getCreditUserTable().addData(newData);
                lvDebtor.getItems().clear();
                lvDebtor.getItems().add(newData);
                if (isAdd) {
                    CateAppManager.getInstance().syncCurrentControl();
                    close();
                    if (confirmListener != null) {
                        confirmListener.onCancel();
                    }
                }
            }


        }

    }

    /**
     * Rebuilds the list from creditUserDatas for curPage; called after each search and each page
     * change.
     */
    private void initCreditUser() {

        lvDebtor.getItems().clear();

        // Sorts by the natural order of CreditUserData, so the same rows land on the same page on
        // every redraw.
        Collections.sort(creditUserDatas);

        if (creditUserDatas.size() <= MAX_NUM) {
            btnPageUp.setVisible(false);
            btnPageDown.setVisible(false);
        } else {
            btnPageUp.setVisible(true);
            btnPageDown.setVisible(true);
        }
        // PageBean gets the total count and MAX_NUM, and its page size sets the slice bounds.
        pageBean = new PageBean(creditUserDatas.size(), MAX_NUM);
        pageBean.setCurPage(curPage);

        int pagesSize = pageBean.getPageSize();
        // With 16 results and a page size of 7, page 3 gives firstIndex 14 and toIndex 21, which
        // is clipped to 16, so rows 14 and 15 are shown.
        int firstIndex = (curPage - 1) * pagesSize;
        int toIndex = curPage * pagesSize;
        if (toIndex > creditUserDatas.size()) {
            toIndex = creditUserDatas.size();
        }
        // A page past the end of the data restarts from index 0 and resets PageBean to page 1.
        if (firstIndex > toIndex) {
            firstIndex = 0;
            pageBean.setCurPage(1);
        }

        // subList is a view of creditUserDatas; addAll copies its elements into the list view.
        List<CreditUserData> userDatas = creditUserDatas.subList(firstIndex, toIndex);
        lvDebtor.getItems().addAll(userDatas);

        // The arrow images mark paging as spent: the previous arrow uses its null image on page 1,
        // the next arrow its null image on the last page.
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
        // An empty page can only come from an empty result, since page 1 is used for every new
        // search.
        if (lvDebtor.getItems().size() == 0) {
            CateDialogHelper.showToastDialog("没有找到挂账人", 1);
        }

    }


    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @FXML
    public void onPageUp() {
        // Does nothing on page 1, so curPage never drops below 1.
        if (curPage > 1) {
            curPage--;
            initCreditUser();
        }
    }

    @FXML
    public void onPageDown() {
        // pageBean is null until the first search, so paging down before any search does nothing.
        if (pageBean != null) {
            if (curPage < pageBean.getPageCount()) {
                curPage++;
                initCreditUser();
            }
        }
    }


    //////////////////////////////////////////////监听器////////////////////////////////////
    public interface ConfirmListener {
        /**
         * Called once after the dialog closes, with the customer the user picked.
         */
        void onConfirm(CreditUserData creditUser);

        /**
         * Called when the dialog is cancelled and also after a customer is saved in add mode.
         */
        void onCancel();
    }
}
