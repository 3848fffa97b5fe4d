/*
 * Lists all staff accounts as a page of toggle buttons in one toggle group and reports the chosen
 * account to a listener. initData resets the group and the paging and draws the buttons, while
 * onUp and onDown redraw only when PageBack actually moves. sure either confirms at once or, when
 * initData(true) was used, first waits for the cash box password dialog to confirm for that
 * account.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageBack;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class SelectOrderPersonController extends MXDialogController {

    public static String			PANE_NAME			= "dialog/select_order_person";
    @FXML
    private Button					btnUp, btnDown;
    @FXML
    private FlowPane				flowPane;

    private ToggleGroup				group;

    // 员工账号分页
    private PageBack<StaffAccountData>	staffPageBack;
    private int							MAX_NUM								= 24;									// 员工每页显示数量

    private SelectOrderPersonLitener	listener;
    /**
     * Set by initData; when true, sure asks for the password before confirming.
     */
    private boolean						isNeedPwd							= false;

    @Override
    protected void onCreate() {
        group = new ToggleGroup();
    }

    public SelectOrderPersonController initData() {
        return initData(false);
    }

    /**
     * Must run before initStaffAccount, onUp or onDown, because staffPageBack is only created
     * here; a fresh PageBack is built on every call.
     */
    public SelectOrderPersonController initData(boolean isNeedPwd) {
        this.isNeedPwd = isNeedPwd;
        group.getToggles().clear();
        staffPageBack = new PageBack<>(MAX_NUM, btnUp, btnDown);
        initStaffAccount();
        return this;
    }

    /////////////////////////////////////////////////////////////////////////// 以下是选择下单员工账号//////////////////////////////////////////////////////////////////
    public void initStaffAccount() {
        group.getToggles().clear();
        flowPane.getChildren().clear();
        // The list is rebuilt from the manager's map on every redraw and is not sorted, so button
        // order follows the map's iteration order.
        staffPageBack.initPageData(new ArrayList<StaffAccountData>(CateSerializableManager.getInstance().getAllStaffAccountHashMap().values()));
        // target holds the accounts of the current page; each button keeps its account as user
        // data so sure can read it back.
        for (StaffAccountData staffAccountData : staffPageBack.target) {
            ToggleButton button = new ToggleButton(staffAccountData.getRealName());
            button.setUserData(staffAccountData);
            button.setToggleGroup(group);
            flowPane.getChildren().add(button);
        }
    }

    /**
     * 上一页
     */
    @FXML
    public void onUp() {
        if (staffPageBack.pageUp()) {
            initStaffAccount();
        }
    }

    /**
     * 下一页
     */
    @FXML
    public void onDown() {
        if (staffPageBack.pageDown()) {
            initStaffAccount();
        }
    }

    /**
     * 确认按钮
     */
    @FXML
    public void sure() {
        if (group.getSelectedToggle() != null) {
            StaffAccountData accountData = ((StaffAccountData) group.getSelectedToggle().getUserData());
            if (accountData != null) {
                // The dialog stays open until the password dialog confirms; only then is it closed
                // and the listener called, and if it never confirms nothing is reported.
                if (isNeedPwd) {
                    CateDialogHelper.showDialog(CashBoxPwdController.class, getDialog())
                            .initData(accountData, MixunTableData.TRUE).setCashBoxPwdListener(new CashBoxPwdController.CashBoxPwdListener() {

                                @Override
                                public void onConfirm() {
                                    close();
                                    if (listener != null) {
                                        listener.onConfirm(accountData);
                                    }
                                }
                            });
                } else {
                    close();
                    if (listener != null) {
                        listener.onConfirm(accountData);
                    }

                }
            } else {
                // A selected button without an account closes the dialog and shows an error toast
                // instead of calling the listener.
                close();
                CateDialogHelper.showToastDialog("数据异常，请重试!", 1);
            }
        } else {
            CateDialogHelper.showToastDialog("请选择一个下单人", 1);
        }

    }

    /**
     * 取消按钮
     */
    @FXML
    public void cancel() {
        // The listener is not called on cancel.
        close();
    }

    /**
     * 确认选择下单人的监听
     */
    public interface SelectOrderPersonLitener {
        public abstract void onConfirm(StaffAccountData staffAccountData);
    }

    /**
     * 设置确认按钮监听
     * 
     * @param listener
     */
    public void setSelectOrderPersonLitener(SelectOrderPersonLitener listener) {
        this.listener = listener;
    }
}
