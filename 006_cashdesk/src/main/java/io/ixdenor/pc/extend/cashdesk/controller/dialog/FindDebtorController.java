/*
 * A dialog that finds or creates credit (debtor) users and returns the chosen one to a listener.
 * The cbType checkbox switches between query mode, which sends the name and phone as action 24014,
 * and save mode, which validates the input and sends a new user as action 24015. Results come back
 * through initQueryList, which sorts the list and shows it a page at a time through showData,
 * onPageUp and onPageDown. Picking a row marks it selected, and onSure passes it to the listener.
 * The newOpen flag makes a start reset the fields only after the dialog was hidden.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionCreditUser;
import io.ixdenor.pc.extend.cashdesk.model.data.PageBean;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.extend.cashdesk.view.LabelTextFieldImagePane;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class FindDebtorController extends MXDialogController {

    public static String PANE_NAME = "dialog/find_debtor";
    
    @FXML private TextFieldIntegerImagePane lfPhone;
    @FXML private LabelTextFieldImagePane lfName;
    @FXML private LabelTextFieldImagePane lfMark;

    @FXML private Button buttonFindOrSave;
    @FXML private Label  lbMark;

    @FXML private ListView<CreditUserData> lvDebtor;           //挂账用户选择框



    /**
     * The user picked in lvDebtor, or null. onSure refuses to continue while it is null.
     */
    private CreditUserData selectCreditUser;

    private ConfirmListener confirmListener;

    @FXML private CheckBox cbType;

    @FXML private Button  btnPageUp;
    @FXML private Button  btnPageDown;
    private PageBean pageBean;
    private int curPage = 1;
    /**
     * Page size given to PageBean in showData.
     */
    private int MAX_NUM = 7;                //最多显示m条记录

    private ArrayList<CreditUserData> creditUserDatas;
    /**
     * Set by onHide. A start clears the fields, list and page only once after each hide, so a
     * repeated start while the dialog is still open keeps what was typed.
     */
    private boolean newOpen = true;

    @Override
    protected void onCreate() {
        creditUserDatas = new ArrayList<>();

        //------------挂账用户选择框-------------
        lvDebtor.setCellFactory(MXListCell.forListView(CreditUserData.class, "listcell/credit_user_cell_choose"));
        lvDebtor.setItems(FXCollections.observableArrayList());
    }

    @Override
    protected void onStartRepeat() {
        if (newOpen) {
            newOpen = false;
            creditUserDatas.clear();
            cbType.setSelected(false);

            lfPhone.getTextField().clear();
            lfMark.getTextField().clear();
            lfName.getTextField().clear();

            lvDebtor.getItems().clear();
            selectCreditUser = null;
            curPage = 1;

            btnPageUp.setVisible(false);
            btnPageDown.setVisible(false);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        newOpen = true;
    }

    /**
     * Firing the checkbox toggles it and runs its listener, so the resulting mode depends on its
     * state at the call.
     */
    protected void onStart() {
        cbType.fire();
    }

    @Override
    protected void onControl() {
        // A selected box means save mode: the mark field is shown and the button reads "保存".
        // setManaged(false) removes the field from the layout so it takes no space in query mode.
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

        // Limits the phone field to 11 characters by restoring the previous text. For example,
        // typing a 12th digit reverts to the 11 before it.
        lfPhone.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (newValue != null && !newValue.isEmpty() && newValue.length() > 11) {
                    lfPhone.getTextField().setText(oldValue);
                }
            } catch (Exception e) {

            }
        });
//挂账用户选择框
        lvDebtor.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // Keeps the selected flag on exactly one item, and refresh redraws the cells so the
            // flag shows.
            if (oldValue != null) {
                oldValue.setSelected(false);
            }
            if (newValue != null) {

                selectCreditUser = newValue;
                selectCreditUser.setSelected(true);

                lvDebtor.refresh();

                // In query mode the chosen user's name and phone are copied into the fields, while
                // in save mode the typed input is left as it is.
                if(!cbType.isSelected()){
                    lfName.getTextField().setText(selectCreditUser.getUsername());
                    lfPhone.getTextField().setText(selectCreditUser.getCellphone());
                }

            } else {
                selectCreditUser = null;
            }
        });
    }

    //刷新显示挂账人列表
    public void refresh1() {
        lvDebtor.refresh();
    }

    @FXML
    public void onSure() {
        if (selectCreditUser == null) {
            CateDialogHelper.showToastDialog("请选择挂账用户",1);
            return;
        }
        // Closes before calling the listener, which receives the selected user.
        close();
        if (confirmListener != null) {
            confirmListener.onConfirm(selectCreditUser);
        }
    }

    @FXML
    public void onCancel() {
        if (confirmListener != null) {
            confirmListener.onCancel();
        }
        close();
    }

    @FXML
    public void onFindOrSave() {
        // Only one of name or phone is needed to query, while save mode checks each of them
        // separately below.
        if (lfName.getTextField().getText().trim().isEmpty() && lfPhone.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("查询内容不能为空",1);
            return;
        }

        final String name = lfName.getTextField().getText().trim();
        final String phone = lfPhone.getTextField().getText().trim();
        final String mark = lfMark.getTextField().getText().trim();

        final ActionCreditUser actionCreditUser = new ActionCreditUser();
        actionCreditUser.setPhone(phone);
        actionCreditUser.setName(name);
        actionCreditUser.setRemark(mark);

        if (!cbType.isSelected()) {
            // Query mode only sends the request and does not fill the list here.
            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(24014).setData(actionCreditUser));
        } else if (cbType.isSelected()) {
            if (name.isEmpty()) {
                CateDialogHelper.showToastDialog("姓名不能为空", 1);
                return;
            }
            // Names longer than 20 characters are rejected.
            if(name.length() > 20){
                CateDialogHelper.showToastDialog("姓名过长", 1);
                return;
            }
            // Requires 11 digits: a 1, a second digit from the listed prefixes, then 8 digits. For
            // example, "13800000000" passes, while "15412345678" fails because the 15 prefix
            // excludes 4.
            if (phone.isEmpty() || !lfPhone.getTextField().getText().trim().matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[9])|(16[0-9]))\\d{8}$")) {
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_format_error"), 1);
                return;
            }

            // A phone number already in the local data blocks the save, while a duplicate name
            // only asks for confirmation.
            ArrayList<CreditUserData> isExitDatas = CateSerializableManager.getInstance().findCreditUserDataByPhone(phone);
            if (null != isExitDatas && isExitDatas.size() >0) {
                CateDialogHelper.showToastDialog("电话号码已经存在", 1);
                return;
            }
            boolean isExit =  CateSerializableManager.getInstance().existCreditUserByName(name);
            if(isExit){
                // On submit the same create request is sent, and on cancel nothing is sent and the
                // dialog stays open.
                CateDialogHelper.showConfirmDialog(getDialog(), "您输入的姓名已经存在，是否继续添加？", new ConfirmController.ConfirmListener() {
                    @Override
                    public void onSubmit() {
                        CreditUserData newData = new CreditUserData();
                        newData.setUsername(name);
                        newData.setCellphone(phone);
                        newData.setRemark(mark);
                        // The new user is tied to the current subbranch.
                        newData.setSubbranchId(CateSerializableManager.getInstance().getCurSubbranchData().getId());
                        actionCreditUser.setCreditUser(newData);
                        MixunSocketMain.getInstance().getClient("cate").getWorker()
                                .writeJsonData(new MixunSocketData().setAction(24015).setData(actionCreditUser));
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            }else{
                CreditUserData newData = new CreditUserData();
                newData.setUsername(name);
                newData.setCellphone(phone);
                newData.setRemark(mark);
                newData.setSubbranchId(CateSerializableManager.getInstance().getCurSubbranchData().getId());
                actionCreditUser.setCreditUser(newData);
                MixunSocketMain.getInstance().getClient("cate").getWorker()
                        .writeJsonData(new MixunSocketData().setAction(24015).setData(actionCreditUser));
            }

        }
    }

    /**
     * Null clears the list. Otherwise the given list is used directly and sorted in place by
     * showData. curPage returns to the first page.
     */
    public void initQueryList(ArrayList<CreditUserData> dataList) {
        curPage = 1;

        if (dataList != null) {
            this.creditUserDatas = dataList;
        } else {
            this.creditUserDatas.clear();
        }

        showData();
    }

    //分页显示数据
    private void showData(){
        // Sorts with CreditUserData's natural order and then shows one page. With a page size of
        // 7, page 3 of 16 users gives firstIndex 14 and toIndex 21, which is clipped to 16, so two
        // users are shown.
        lvDebtor.getItems().clear();
        Collections.sort(creditUserDatas);
        // The paging buttons are hidden when everything fits on one page.
        if(creditUserDatas.size() <= MAX_NUM){
            btnPageUp.setVisible(false);
            btnPageDown.setVisible(false);
        }else{
            btnPageUp.setVisible(true);
            btnPageDown.setVisible(true);
        }
        pageBean = new PageBean(creditUserDatas.size(), MAX_NUM);
        pageBean.setCurPage(curPage);

        int pagesSize = pageBean.getPageSize();
        int firstIndex = (curPage -1) * pagesSize;
        int toIndex = curPage * pagesSize;
        if (toIndex > creditUserDatas.size()) {
            toIndex = creditUserDatas.size();
        }
        // This happens when curPage points past the data. For example, with 3 users, curPage 2 and
        // page size 7: firstIndex is 7 and toIndex is clipped to 3, so the slice starts at 0 and
        // pageBean moves back to page 1.
        if(firstIndex > toIndex){
            firstIndex = 0;
            pageBean.setCurPage(1);
        }

        // subList is a view of creditUserDatas, and addAll copies its elements into the list's
        // items.
        List<CreditUserData> userDatas = creditUserDatas.subList(firstIndex, toIndex);
        lvDebtor.getItems().addAll(userDatas);  // 加入显示

        // The grey "null" arrow marks the first page and the last page, and the valid arrow is
        // used otherwise.
        if(curPage == 1){
            btnPageUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
        }else{
            btnPageUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
        }
        if(curPage == pageBean.getPageCount()){
            btnPageDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
        }else{
            btnPageDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
        }
        // The toast is also shown when a query returns no users.
        if (lvDebtor.getItems().size() == 0) {
            CateDialogHelper.showToastDialog("没有找到挂账人",1);
        }
    }
    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @FXML
    public void onPageUp(){
        // Does nothing on the first page.
        if(curPage > 1){
            curPage--;
            showData();
        }
    }

    @FXML
    public void onPageDown(){
        // Needs a pageBean from an earlier showData and stops at the last page.
        if(pageBean != null && curPage < pageBean.getPageCount()){
            curPage++;
            showData();
        }
    }

    /**
     * onConfirm runs after the dialog has closed, and onCancel runs before it closes.
     */
    public interface ConfirmListener {
        void onConfirm(CreditUserData selectCreditUser);
        void onCancel();
    }
}
