/*
 * Lets staff pick an order person from paged toggle buttons built from the non-deleted staff
 * accounts, then reports the choice to a listener, with an optional cash-box password step first.
 * initData must run before any page or refresh call, because it creates the PageBack that
 * initStaffAccount reads. onControl subscribes to the staff table, so any change rebuilds the
 * buttons through initStaffAccount. The single ToggleGroup allows only one selection, and each
 * button's user data carries its account for sure().
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class SelectOrderPersonController extends MXDialogController{

    public static String PANE_NAME = "dialog/select_order_person";
    @FXML private Button btnUp;
    @FXML private Button btnDown;
    @FXML private FlowPane flowPane;
    private ToggleGroup group;
    private PageBack<StaffAccountData> staffPageBack;
    /**
     * Page size handed to PageBack, so at most 24 staff buttons are built per page.
     */
    private int MAX_NUM = 24;
    private SelectOrderPersonLitener listener;
    /**
     * When true, sure() closes and notifies only after the password dialog confirms.
     */
    private boolean isNeedPwd = false;
    @Override
    protected void onCreate() {

        group = new ToggleGroup();

    }

    public SelectOrderPersonController initData(){
        return initData(false);
    }

    public SelectOrderPersonController initData(boolean isNeedPwd){
        this.isNeedPwd = isNeedPwd;
        // Old toggles are cleared before the PageBack is replaced, so no stale selection survives.
        group.getToggles().clear();
        staffPageBack = new PageBack<StaffAccountData>(MAX_NUM, btnUp, btnDown);
        initStaffAccount();
        return this;
    }

    @Override
    protected void onControl() {
        addObservable(CateAppManager.getInstance().getCateTableManager().getStaffAccountTable().getTableObservable(), (MXDataObserverFx) observer -> initStaffAccount());
    }

    private void initStaffAccount(){
        group.getToggles().clear();
        flowPane.getChildren().clear();
        staffPageBack.initPageData(CateAppManager.getInstance().getCateTableManager().getStaffAccountTable().getAllDataListNotDelete());
        // Buttons are built only from the PageBack's target list, not from the full account list.
        for(StaffAccountData staffAccountData : staffPageBack.target){
            ToggleButton button = new ToggleButton(staffAccountData.getRealName());
            button.setUserData(staffAccountData);
            button.setToggleGroup(group);
            flowPane.getChildren().add(button);
        }
    }

    @FXML
    public void onUp(){
        // Buttons are rebuilt only when pageUp reports that the page changed; the same applies to
        // pageDown below.
        if(staffPageBack.pageUp()){
            initStaffAccount();
        }
    }
    @FXML
    public void onDown(){
        if(staffPageBack.pageDown()){
            initStaffAccount();
        }
    }

    @FXML
    public void sure(){
        if(group.getSelectedToggle() != null){
            StaffAccountData accountData = (StaffAccountData) group.getSelectedToggle().getUserData();
            if(accountData != null){
                if(isNeedPwd){
                    // If the password dialog is never confirmed, this dialog stays open and the
                    // listener is not called.
                    CateDialogHelper.showDialog(CashBoxPwdController.class, getDialog()).initData(accountData, MixunTableData.TRUE).setCashBoxPwdListener(new CashBoxPwdController.CashBoxPwdListener() {
                        @Override
                        public void onConfirm() {
                            SelectOrderPersonController.this.close();
                            if(listener != null){
                                listener.onConfirm(accountData);
                            }
                        }
                    });
                }
                else{
                    close();
                    if(listener != null){
                        listener.onConfirm(accountData);
                    }
                }
            }
            else{
                // A toggle with no account data closes the dialog and shows a toast instead of
                // calling the listener.
                close();
                CateDialogHelper.showToastDialog("数据异常，请重试!", 1);
            }
        }
        else{
            CateDialogHelper.showToastDialog("请选择一个下单人", 1);
        }
    }

    @FXML
    public void cancel(){
        close();
    }

    public interface SelectOrderPersonLitener{
        void onConfirm(StaffAccountData data);
    }

    public void setSelectOrderPersonLitener(SelectOrderPersonLitener listener){
        this.listener = listener;
    }
}
