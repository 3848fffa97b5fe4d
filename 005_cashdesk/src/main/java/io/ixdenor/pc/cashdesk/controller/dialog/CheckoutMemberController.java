/*
 * Lets the cashier find a member by phone number, physical card number, member number, card swipe
 * or scanned code, then shows that member's details and level discounts. The four radio buttons
 * share one ToggleGroup, and its listener sets the input mode: the field's prompt and editability,
 * and whether the dialog-wide input filter that gathers swiped card codes is attached. Each lookup
 * sends a MEMBER_QUERY_EXACTLY request over the "server" socket client; the results arrive only
 * when a caller invokes initMemberInfo, which fills the labels and may pass the member on to the
 * listener. onStart creates eventHandler before it selects phone mode, so the toggle listener's
 * removeEventFilter call has a handler to remove.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberExactly;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.math.BigDecimal;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

/**
 * 结账会员对话框<br>布局文件:dialog/checkout_member<br>
 */
public class CheckoutMemberController extends MXDialogController {

    /**
     * Callback for the chosen member; it is called from initMemberInfo only when isAssign is true,
     * and a reset passes null.
     */
    public interface CheckoutMemberListener {

        void onConfirm(MemberInfoData memberInfoData);

    }

    public static String PANE_NAME = "dialog/checkout_member";

    @FXML
    private RadioButton rbPhone, rbCardNumber, rbNumber, rbCard;
    /**
     * Created in onCreate so that only one lookup mode can be selected; its selection listener in
     * onControl switches the modes.
     */
    private ToggleGroup group;

    @FXML
    private TextFieldIntegerImagePane lfNumber;

    @FXML
    private Label lbScanFind, lbMemberLevel, lbMemberName, lbMemberNumber, lbWxMemberNumber, lbPhone, lbPoint, lbBalance;

    @FXML
    private ListView<MarketDiscountData> lvMemberCoupon;

    /**
     * 会员信息
     */
    private MemberInfoData memberInfoData;
    /**
     * May stay null; initMemberInfo then re-selects phone mode instead of reporting the member.
     */
    private CheckoutMemberListener listener;
    /**
     * Built in onStart; it is attached as an InputEvent.ANY filter on the dialog only in card mode
     * and is removed for every other mode and on close.
     */
    private MixunEventHandler eventHandler;
    /**
     * Time of the last accepted swipe, used to allow one swipe per 2000 ms; it starts at 0, so the
     * first swipe always passes.
     */
    private long currentTime = 0;

    @FXML
    GridPane gpKeyboard;
    @FXML
    Button btnDel;

    /**
     * Reloaded from the text field on every keypad click, so it cannot drift from what the field
     * shows.
     */
    private String keyboardValue = "";

    /**
     * 扫码
     *
     * @param code
     */
    private void scan(String code) {
        // Throttle example: a swipe at 10000 ms after one accepted at 9000 ms gives a gap of 1000,
        // which is not above 2000, so only the toast appears and currentTime keeps 9000.
        if (rbCard.isSelected()) {
            // 刷卡
            if (System.currentTimeMillis() - currentTime > 2000) {
                currentTime = System.currentTimeMillis();
                //扫描会员
                ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                // A swipe searches by chip number, while a code from the scan dialog searches by
                // member number.
                actionQueryMemberExactly.getSearch().setChipNumber(code);
                // With no worker on the "server" client the request is dropped with no message.
                if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
                    MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(actionQueryMemberExactly));
                }
            } else {
                CateDialogHelper.showToastDialog("刷卡过于频繁!", 1);
            }
        } else {
            //removeEventFilter监听器
            if (getDialog() != null) {
                // If a swipe code arrives outside card mode, the filter is detached so that later
                // keystrokes are not taken as card input.
                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
            }
        }
    }

    @Override
    protected void onCreate() {
        group = new ToggleGroup();
        rbPhone.setToggleGroup(group);
        rbCardNumber.setToggleGroup(group);
        rbNumber.setToggleGroup(group);
        rbCard.setToggleGroup(group);
        //设置listview显示内容的模板文件和数据模板类
        lvMemberCoupon.setCellFactory(MXListCell.forListView(MarketDiscountData.class, "listcell/checkout_market_discount_list_cell"));

    }

    @Override
    protected void onControl() {
        //toggleGroup可以添加监听
        group.selectedToggleProperty().addListener((ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) -> {
            if (newValue != null) {
                // The three typed modes behave the same apart from the prompt: the field becomes
                // editable, is focused with the caret at the end, and the swipe filter is removed
                // so keys reach the field.
                if (newValue == rbPhone) {
                    lfNumber.setPromptText("请输入手机号码");
                    lfNumber.getTextField().setEditable(true);
                    lfNumber.getTextField().requestFocus();
                    lfNumber.getTextField().selectEnd();
                    //removeEventFilter监听器
                    if (getDialog() != null) {
                        getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
                    }
                } else if (newValue == rbCardNumber) {
                    lfNumber.setPromptText("请输入实体卡号");
                    lfNumber.getTextField().setEditable(true);
                    lfNumber.getTextField().requestFocus();
                    lfNumber.getTextField().selectEnd();
                    //removeEventFilter监听器
                    if (getDialog() != null) {
                        getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
                    }
                } else if (newValue == rbNumber) {
                    lfNumber.setPromptText("请输入会员编号");
                    lfNumber.getTextField().setEditable(true);
                    lfNumber.getTextField().requestFocus();
                    lfNumber.getTextField().selectEnd();
                    //removeEventFilter监听器
                    if (getDialog() != null) {
                        getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
                    }
                    //添加刷卡功能
                } else if (newValue == rbCard) {

                    // Card mode hides the keypad because the field is read-only. When a member is
                    // already shown the cashier must confirm first; declining selects rbPhone,
                    // which runs this listener again in phone mode, and rbCard stays selected
                    // until the answer comes.
                    onKeyboardClose();
                    if (memberInfoData != null) {
                        CateDialogHelper.showDialog(CheckoutRepayWarningController.class, getDialog())
                                .setMessage("", "", "", "您当前已经查询了会员，确定重新查找会员？", false, true, false)
                                .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                                    @Override
                                    public void onListener(boolean isConfirm) {
                                        if (isConfirm) {
                                            lfNumber.setPromptText("请刷卡");
                                            lfNumber.getTextField().setEditable(false);
                                            //添加监听器
                                            if (getDialog() != null) {
                                                getDialog().addEventFilter(InputEvent.ANY, eventHandler);
                                            }
                                            // The field is cleared after the filter is attached,
                                            // so the read-only field starts empty for the swipe.
                                            lfNumber.getTextField().clear();
                                        } else {
                                            rbPhone.setSelected(true);
                                        }
                                    }
                                });
                    } else {
                        lfNumber.setPromptText("请刷卡");
                        lfNumber.getTextField().setEditable(false);
                        //添加监听器
                        if (getDialog() != null) {
                            getDialog().addEventFilter(InputEvent.ANY, eventHandler);
                        }
                        lfNumber.getTextField().clear();

                    }

                }
            }
        });
        //点击扫码查找会员
        lbScanFind.setOnMouseClicked(event -> {
            // Like a typed search, a scan lookup asks for confirmation before it replaces a member
            // already shown.
            if (memberInfoData != null) {
                CateDialogHelper.showDialog(CheckoutRepayWarningController.class, getDialog())
                        .setMessage("", "", "", "您当前已经查询了会员，确定重新查找会员？", false, true, false)
                        .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                            @Override
                            public void onListener(boolean isConfirm) {
                                if (isConfirm) {
                                    scanFindMember();
                                }
                            }
                        });
            } else {
                scanFindMember();
            }

        });
        //设置输入范围
        lfNumber.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            // Keeps phone input to 11 characters and card or member numbers to 20 by restoring
            // oldValue. For example, pasting 12 digits in phone mode puts the previous text back,
            // and that setText call passes this check on re-entry. Card mode has no limit, and
            // exceptions are ignored.
            try {
                if (newValue != null) {
                    if (rbPhone.isSelected()) {
                        if (newValue.length() > 11) {
                            lfNumber.getTextField().setText(oldValue);
                        }
                    } else if (rbCardNumber.isSelected() || rbNumber.isSelected()) {
                        if (newValue.length() > 20) {
                            lfNumber.getTextField().setText(oldValue);
                        }
                    }
                }
            } catch (Exception e) {

            }
        });

        //回车查找会员
        lfNumber.getTextField().setOnKeyPressed(event -> {
            // Enter runs the same path as the search button, including the confirmation step.
            if (event.getCode() == KeyCode.ENTER) {
                onSearch();
            }
        });
        //弹出键盘
        lfNumber.setOnMouseClicked(event -> showKeyboard());
        lfNumber.getTextField().setOnMouseClicked(event -> showKeyboard());

        //添加观察者

        addObservable(CateAppManager.getInstance().getCateTableManager().getMarketDiscountTable().getTableObservable(), (MXDataObserverFx) (data) -> {
            initMemberInfo(memberInfoData, false);
        });
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        // The keypad is refused in card mode, where the field is read-only.
        if (!rbCard.isSelected()) {
            gpKeyboard.setVisible(true);
            gpKeyboard.setManaged(true);
        }
    }


    protected void onStart() {
        //初始化事件监听器
        eventHandler = new MixunEventHandler(getDialog()) {
            @Override
            public void isEnd(String code) {
                if (!code.trim().isEmpty()) {
                    scan(code);
                }
            }
        };
        //控件选中
        rbPhone.setSelected(true);
    }

    /**
     * 扫描码查找会员
     */
    private void scanFindMember() {
        //弹出扫描码会员的对话框
        CateDialogHelper.showDialog(ScanCodeFindMemberController.class, getDialog())
                .setScanMemberSuccessLintener(new ScanCodeFindMemberController.ScanMemberLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            // A lookup is refused while the server is disconnected, and the toast
                            // is posted through Platform.runLater to run on the JavaFX application
                            // thread.
                            if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
                                Platform.runLater(() -> {
                                    CateDialogHelper.showToastDialog("当前与服务器连接异常，不能查找会员！", 1);
                                });
                                return;
                            }
                            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                            actionQueryMemberExactly.getSearch().setNumber(code);
                            if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
                                MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(actionQueryMemberExactly));
                            }

                        }
                    }
                });
    }

    @FXML
    public void onClose() {
        //关闭之前移除监听器
        if (getDialog() != null) {
            // The filter is detached before closing so that it does not outlive this dialog.
            getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
        }
        close();
    }

    @FXML
    public void onSearch() {

        // The keypad is hidden first, and a search that would replace a member already shown needs
        // confirmation.
        onKeyboardClose();
        if (memberInfoData != null) {
            //如果memberInfoData不为null
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class, getDialog())
                    .setMessage("", "", "", "您当前已经查询了会员，确定重新查找会员？", false, true, false)
                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                findMember();
                            }
                        }
                    });
        } else {
            findMember();
        }

    }

    /**
     * 查找会员
     */
    private void findMember() {
        // Each typed mode checks that the trimmed text is not empty and then sends one query with
        // the matching search field set. Nothing is sent in card mode, because swipes go through
        // scan instead.
        if (rbPhone.isSelected()) {
            if (lfNumber.getTextField().getText().trim().isEmpty()) {
                CateDialogHelper.showToastDialog("手机号码不能为空!", 1);
                return;
            }
            //根据电话号查询会员
            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
            actionQueryMemberExactly.getSearch().setPhone(lfNumber.getTextField().getText().trim());
            if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
                MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(actionQueryMemberExactly));
            }
        } else if (rbCardNumber.isSelected()) {
            if (lfNumber.getTextField().getText().trim().isEmpty()) {
                CateDialogHelper.showToastDialog("实体卡号不能为空!", 1);
                return;
            }
            //根据实体卡查找会员
            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
            actionQueryMemberExactly.getSearch().setCardNumber(lfNumber.getTextField().getText().trim());
            if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
                MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(actionQueryMemberExactly));
            }
        } else if (rbNumber.isSelected()) {
            if (lfNumber.getTextField().getText().trim().isEmpty()) {
                CateDialogHelper.showToastDialog("会员编号不能为空!", 1);
                return;
            }
            //根据会员编号查找会员
            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
            actionQueryMemberExactly.getSearch().setNumber(lfNumber.getTextField().getText().trim());
            if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
                MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(actionQueryMemberExactly));
            }
        }
    }

    @FXML
    public void onReset() {
        // A reset clears the field and calls initMemberInfo(null, true), so a registered listener
        // receives null.
        onKeyboardClose();
        if (memberInfoData != null) {
            //如果memberInfoData不为null
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class, getDialog())
                    .setMessage("", "", "", "您当前已经查询了会员，确定重置会员？", false, true, false)
                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                lfNumber.getTextField().clear();
                                initMemberInfo(null, true);
                            }
                        }
                    });
        } else {
            lfNumber.getTextField().clear();
            initMemberInfo(null, true);
        }


    }

    /**
     * 初始化会员信息
     *
     * @param memberInfoData
     * @param isAssign
     */
    public CheckoutMemberController initMemberInfo(MemberInfoData memberInfoData, boolean isAssign, boolean isVerify) {
        //需要验证时，判断该会员是否设置了支付密码并且是特殊等级
        if (isVerify && !memberInfoData.getMemberPayPwd().isEmpty() &&isSpecialMemberLevel(memberInfoData)) {
            //如果是特殊等级会员
            //弹出支付密码
            CateDialogHelper.showDialog(MemberPayController.class, getDialog())
                    .initMemberInfoData(memberInfoData, MXUtilsBigDecimal.BIG_DECIMAL_ZERO, true)
                    .setConfirmListener(new MemberPayController.MemberPayConfirmListener() {
                        @Override
                        public void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose) {
                            if (isClose) {
                                // With isVerify true, a member who has a non-empty pay password
                                // and a special level is shown only after the pay dialog reports
                                // isClose true. This path reads memberInfoData before any null
                                // check, so a caller passing isVerify true must pass a non-null
                                // member.
                                initMemberInfo(memberInfoData, isAssign);
                            }
                        }
                    });

        } else {
            // No verification is needed here, so the member is shown at once.
            initMemberInfo(memberInfoData, isAssign);
        }
        return this;

    }

    /**
     * 初始化会员信息
     *
     * @param memberInfoData
     * @param isAssign
     */
    public CheckoutMemberController initMemberInfo(MemberInfoData memberInfoData, boolean isAssign) {
        // The field, the coupon list and the keypad are reset before any member data is shown, so
        // a null member leaves the dialog empty.
        this.memberInfoData = memberInfoData;
        //listview清除内容
        lvMemberCoupon.getItems().clear();
        //清空lfNumber文字输入框
        lfNumber.getTextField().clear();
        //设置焦点
        lfNumber.getTextField().requestFocus();
        gpKeyboard.setVisible(false);
        gpKeyboard.setManaged(false);
        if (memberInfoData != null) {
            // Card status 3 shows the lost-card toast, then clears the dialog as for null and
            // returns to phone mode. The listener is not called.
            if (memberInfoData.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS) {
                CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
                return initMemberInfo(null, false);
            }
            //会员等级
            lbMemberLevel.setText(CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().findLevelNameById(memberInfoData.getMemberLevelId()));
            //会员名称
            lbMemberName.setText(memberInfoData.getName());
            //会员编号
            lbMemberNumber.setText(memberInfoData.getCardNumber());
            //微信编号
            lbWxMemberNumber.setText(String.valueOf(memberInfoData.getWxUserId()));
            //手机号
            lbPhone.setText(memberInfoData.getPhone());
            //积分
            lbPoint.setText(MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint()));
            //余额
            lbBalance.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount())));
            //会员优惠
            lvMemberCoupon.getItems().addAll(CateAppManager.getInstance().getCateTableManager().getMarketDiscountTable().findDataListByLevelId(memberInfoData.getMemberLevelId()));
        } else {
            //会员等级
            lbMemberLevel.setText("");
            //会员名称
            lbMemberName.setText("");
            //会员编号
            lbMemberNumber.setText("");
            //微信编号
            lbWxMemberNumber.setText("");
            //手机号
            lbPhone.setText("");
            //积分
            lbPoint.setText("");
            //余额
            lbBalance.setText("");
        }

        //会员查询成功后直接回调信息
        if (isAssign && listener != null) {
            // A member is reported only when isAssign is true and a listener exists. Otherwise
            // phone mode is re-selected, which makes the field editable, refocuses it and removes
            // the swipe filter.
            listener.onConfirm(memberInfoData);
        } else {
            rbPhone.setSelected(true);
        }
        return this;

    }

    public void setCheckoutMemberListener(CheckoutMemberListener listener) {
        this.listener = listener;
    }

    /**
     * 判断是否是特殊会员
     *
     * @param memberInfoData
     * @return
     */
    public boolean isSpecialMemberLevel(MemberInfoData memberInfoData) {
        // Returns true only when the member is non-null, its level id is found in the local level
        // table, and that level's specialLevel equals MixunTableData.TRUE; an unknown level id
        // gives false.
        if (memberInfoData != null) {
            MemberLevelData memberLevelData = CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().findDataById(memberInfoData.getMemberLevelId());
            if (memberLevelData != null && memberLevelData.getSpecialLevel() == MixunTableData.TRUE) {
                return true;
            }
        }
        return false;
    }

    @FXML
    public void onClick(ActionEvent actionEvent) {

        // The value is rebuilt from the field's trimmed text: btnDel drops the last character and
        // any other button appends its label. For example, "138" plus "5" gives "1385", and btnDel
        // then gives "138"; btnDel on an empty field leaves it empty. setText passes through the
        // length listener, so the limits still apply.
        keyboardValue = lfNumber.getTextField().getText().trim();
        Button button = (Button) actionEvent.getSource();
        StringBuilder stringBuilder = new StringBuilder(keyboardValue);
        if (button == this.btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = stringBuilder.append(((Button) actionEvent.getSource()).getText()).toString();
        }
        lfNumber.getTextField().setText(keyboardValue.trim());
        lfNumber.getTextField().requestFocus();
        lfNumber.getTextField().selectEnd();
    }

    @FXML
    public void onKeyboardClose() {
        // setManaged(false) means the hidden grid also takes up no layout space.
        gpKeyboard.setVisible(false);
        gpKeyboard.setManaged(false);
    }
}
