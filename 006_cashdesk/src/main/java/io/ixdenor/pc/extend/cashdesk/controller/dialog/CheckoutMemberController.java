/*
 * Looks up a member during checkout by phone number, physical card number, member number, card
 * swipe or code scan, and shows the result with the coupons for that member's level. Every lookup
 * goes out as one query object, carrying the staff account, to the socket client "cate" as action
 * 3010; the reply is not handled here, and the dialog is filled when initMemberInfo is called. The
 * shared memberInfoData field is non-null while a member is shown, and search, reset, swipe mode
 * and scan then ask for confirmation before replacing it. The swipe handler is an input filter on
 * the dialog that is added only in card mode and removed when a typed mode is chosen or the dialog
 * closes. onCreate builds the toggle group, onControl attaches listeners to it, and onStart
 * creates the swipe handler, so a mode change that touches the filter relies on onStart having
 * run.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryMemberExactly;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.extend.cashdesk.utils.MixunEventHandler;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;

/**
 * 结算会员查询窗口
 */
public class CheckoutMemberController extends MXDialogController {

    public static String PANE_NAME = "dialog/checkout_member";

    @FXML
    private RadioButton rbPhone;//手机号码
    @FXML
    private RadioButton rbCardNumber;//会员卡号
    @FXML
    private RadioButton rbNumber;//会员编号
    @FXML
    private RadioButton rbCard;//刷卡
    /**
     * Joins the four mode buttons so that at most one lookup mode is active; the listener in
     * onControl reacts to its selection changes.
     */
    private ToggleGroup group;//RadioButton组


    /**
     * Single input field shared by the three typed modes; it becomes read-only in card mode, and
     * its length is capped by the text listener in onControl.
     */
    @FXML
    private TextFieldIntegerImagePane lfNumber;
    //以上选择框
    @FXML
    private Label lbScanFind; //扫码查找


    //以下信息框
    @FXML
    private Label lbMemberLevel; //会员等级
    @FXML
    private Label lbMemberName; //会员姓名
    @FXML
    private Label lbMemberNumber; //会员编号
    @FXML
    private Label lbWxMemberNumber; //微信会员id
    @FXML
    private Label lbPhone; //手机号码
    @FXML
    private Label lbPoint; //积分余额
    @FXML
    private Label lbBalance; //储值余额
    @FXML
    private ListView<MarketDiscountData> lvMemberCoupon; //会员优惠券
    //以上信息框


    private MemberInfoData memberInfoData; //查询会员信息
    /**
     * Gets the member only when initMemberInfo is called with isAssignControl true, as reset does
     * with null.
     */
    private CheckoutMemberListener listener;//会员监听

    //以下刷卡验证
    private long currentTime = 0;
    /**
     * currentTime holds the moment of the last accepted swipe, for the 2-second throttle in scan.
     * eventHandler is created in onStart and calls scan with the collected code while it is
     * installed as a filter.
     */
    private MixunEventHandler eventHandler;
    //以上刷卡验证

    @FXML
    GridPane gpKeyboard;
    /**
     * The one on-screen key that deletes a character; every other key in gpKeyboard appends its
     * label in onClick.
     */
    @FXML
    Button btnDel;

    //获取键盘输入值
    private String keyboardValue = "";

    @Override
    protected void onCreate() {
        // 选择框添加group
        group = new ToggleGroup();
        rbPhone.setToggleGroup(group);
        rbCardNumber.setToggleGroup(group);
        rbNumber.setToggleGroup(group);
        rbCard.setToggleGroup(group);

        // Draws each coupon in the list with the given cell layout.
        lvMemberCoupon.setCellFactory(MXListCell.forListView(MarketDiscountData.class,
                "listcell/checkout_market_discount_list_cell"));
    }

    //控制
    @Override
    protected void onControl() {
        // Each typed mode makes the field editable, focuses it with the caret at the end, and
        // removes the swipe filter so keystrokes reach the field rather than the swipe handler.
        group.selectedToggleProperty()
                .addListener((observable, oldValue, newValue) -> {
                    if (newValue != null) {
                        if (newValue == rbPhone) {
                            lfNumber.setPromptText("请输入手机号码");
                            lfNumber.getTextField().setEditable(true);
                            lfNumber.getTextField().requestFocus();
                            lfNumber.getTextField().selectEnd();
                            if (getDialog() != null)
                                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
                        } else if (newValue == rbCardNumber) {
                            lfNumber.setPromptText("请输入实体卡号");
                            lfNumber.getTextField().setEditable(true);
                            lfNumber.getTextField().requestFocus();
                            lfNumber.getTextField().selectEnd();
                            if (getDialog() != null)
                                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
                        } else if (newValue == rbNumber) {
                            lfNumber.setPromptText("请输入会员编号");
                            lfNumber.getTextField().setEditable(true);
                            lfNumber.getTextField().requestFocus();
                            lfNumber.getTextField().selectEnd();
                            if (getDialog() != null)
                                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
                        } else if (newValue == rbCard) {
                            // Card mode hides the on-screen keyboard, makes the field read-only
                            // and installs the swipe filter, after confirmation if a member is
                            // already shown.
                            onKeyboardClose();
                            if (memberInfoData != null) {
                                //中断
                                CateDialogHelper.showDialog(CheckoutRepayWarningController.class, getDialog())
                                        .setMessage("", "", "您当前已经查询了会员，确定重新查找会员？", false, true, false)
                                        .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                                            @Override
                                            public void onListener(boolean isConfirm) {
                                                if (isConfirm) {
                                                    lfNumber.setPromptText("请刷卡");
                                                    lfNumber.getTextField().setEditable(false);
                                                    if (getDialog() != null)
                                                        getDialog().addEventFilter(InputEvent.ANY, eventHandler);
                                                    lfNumber.getTextField().clear();
                                                } else {
                                                    // Declining selects phone mode, which re-enters this
                                                    // listener's phone branch and makes the field
                                                    // editable again.
                                                    rbPhone.setSelected(true);
                                                }
                                            }
                                        });
                            } else {
                                lfNumber.setPromptText("请刷卡");
                                lfNumber.getTextField().setEditable(false);
                                if (getDialog() != null)
                                    getDialog().addEventFilter(InputEvent.ANY, eventHandler);
                                lfNumber.getTextField().clear();
                            }
                        }
                    }

                });
        //扫码查找
        lbScanFind.setOnMouseClicked(event -> {
            // A scan lookup also asks first when a member is shown; declining leaves everything as
            // it was.
            if (memberInfoData != null) {
                CateDialogHelper.showDialog(CheckoutRepayWarningController.class, getDialog())
                        .setMessage("", "", "您当前已经查询了会员，确定重新查找会员？", false, true, false)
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
        //监听telephone值，控制输入位数
        lfNumber.getTextField().textProperty()
                .addListener((observable, oldValue, newValue) -> {
                    // An edit past the limit is undone by restoring oldValue, which re-enters this
                    // listener with text that passes: typing a 12th digit in phone mode brings
                    // back the previous 11 digits. Card and member numbers are capped at 20
                    // characters, and card mode has no cap.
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
                });
        //设置从键盘点击回车
        lfNumber.getTextField().setOnKeyPressed(event -> {
            // Enter runs the same path as the search button, including the confirmation when a
            // member is shown.
            if (event.getCode() == KeyCode.ENTER) {
                onSearch();
            }
        });

        // Clicks on the pane and on its inner field both open the keyboard; showKeyboard ignores
        // them in card mode.
        lfNumber.setOnMouseClicked(event -> {
            showKeyboard();
        });
        lfNumber.getTextField().setOnMouseClicked(event -> {
            showKeyboard();
        });
    }

    /**
     * Managed true makes the grid take layout space as well as become visible; onKeyboardClose
     * reverses both flags.
     */
    private void showKeyboard() {
        if (!rbCard.isSelected()) {
            gpKeyboard.setVisible(true);
            gpKeyboard.setManaged(true);
        }
    }

    /**
     * Refreshes the coupon list by reloading the current member without notifying the listener; as
     * a side effect, the input is cleared and phone mode is selected.
     */
    public void syncMarketDiscountData() {
        initMemberInfo(memberInfoData, false);
    }

    /**
     * Blank or whitespace-only swipe codes are dropped. Selecting phone mode at the end fires the
     * mode listener, which removes the filter, so a freshly opened dialog starts in typed input.
     */
    protected void onStart() {
        eventHandler = new MixunEventHandler(getDialog()) {
            @Override
            public void isEnd(String code) {
                if (!code.trim().isEmpty()) {
                    scan(code);
                }
            }
        };
        rbPhone.setSelected(true);
    }

    //刷卡查找
    private void scan(String code) {
        // Swipes are only acted on in card mode; in any other mode the call just removes the
        // filter. Only an accepted swipe moves currentTime, and since it starts at 0, the first
        // swipe always passes: with an accepted swipe at 10000 ms, one at 11500 (gap 1500) is
        // rejected with a toast, and one at 12001 is sent.
        if (rbCard.isSelected()) {
            //防止连刷2次
            if (System.currentTimeMillis() - currentTime > 2000) {
                currentTime = System.currentTimeMillis();
                ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                // The swiped code is sent as a chip number, unlike the typed card number, which
                // uses setCardNumber.
                actionQueryMemberExactly.getSearch().setChipNumber(code);
                actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                // When the client has no worker, the request is skipped without any message to the
                // user.
                if (MixunSocketMain.getInstance().getClient("cate").getWorker() != null) {
                    MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                            new MixunSocketData().setAction(3010).setData(actionQueryMemberExactly));
                }
            } else {
                // 防止刷卡过于频繁，给个提示
                CateDialogHelper.showToastDialog("刷卡过于频繁!", 1);
            }
        } else {
            if (getDialog() != null)
                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
        }
    }

    /**
     * 扫码查找会员
     */
    private void scanFindMember() {
        // A successful scan is sent as a member number, the same search field as the typed
        // member-number lookup; a failed scan sends nothing.
        CateDialogHelper.showDialog(ScanCodeFindMemberController.class, getDialog())
                .setScanMemberSuccessLintener(new ScanCodeFindMemberController.ScanMemberLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                            actionQueryMemberExactly.getSearch().setNumber(code);
                            actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                            if (MixunSocketMain.getInstance().getClient("cate").getWorker() != null) {
                                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                                        new MixunSocketData().setAction(3010).setData(actionQueryMemberExactly));
                            }
                        }
                    }
                });
    }

    /**
     * 关闭按钮
     */
    @FXML
    public void onClose() {
        // The filter is removed before closing, so the swipe handler is no longer attached to this
        // dialog.
        if (getDialog() != null)
            getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
        close();
    }

    /**
     * 方法描述：查询会员
     */
    @FXML
    public void onSearch() {
        onKeyboardClose();
        if (memberInfoData != null) {
            //中断
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class, getDialog())
                    .setMessage("", "", "您当前已经查询了会员，确定重新查找会员？", false, true, false)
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
     * The mode picks the search field, and the trimmed text is sent. Empty or whitespace-only
     * input shows a toast and sends nothing. In card mode no branch matches, so a search sends
     * nothing, and swipes go through scan instead.
     */
    private void findMember() {
        if (rbPhone.isSelected()) {
            //手机号码
            if (lfNumber.getTextField().getText().trim().isEmpty()) {
                CateDialogHelper.showToastDialog("手机号码不能为空!", 1);
                return;
            }
            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
            actionQueryMemberExactly.getSearch().setPhone(lfNumber.getTextField().getText().trim());
            actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            if (MixunSocketMain.getInstance().getClient("cate").getWorker() != null) {
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                        new MixunSocketData().setAction(3010).setData(actionQueryMemberExactly));
            }
        } else if (rbCardNumber.isSelected()) {
            //实体卡号
            if (lfNumber.getTextField().getText().trim().isEmpty()) {
                CateDialogHelper.showToastDialog("实体卡号不能为空!", 1);
                return;
            }
            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
            actionQueryMemberExactly.getSearch().setCardNumber(lfNumber.getTextField().getText().trim());
            actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            if (MixunSocketMain.getInstance().getClient("cate").getWorker() != null) {
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                        new MixunSocketData().setAction(3010).setData(actionQueryMemberExactly));
            }
        } else if (rbNumber.isSelected()) {
            //会员编号
            if (lfNumber.getTextField().getText().trim().isEmpty()) {
                CateDialogHelper.showToastDialog("会员编号不能为空!", 1);
                return;
            }
            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
            actionQueryMemberExactly.getSearch().setNumber(lfNumber.getTextField().getText().trim());
            actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            if (MixunSocketMain.getInstance().getClient("cate").getWorker() != null) {
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                        new MixunSocketData().setAction(3010).setData(actionQueryMemberExactly));
            }
        }
    }

    /**
     * 方法描述：重置按钮
     */
    @FXML
    public void onReset() {
        // A confirmed or direct reset clears the dialog and calls the listener with null, so the
        // caller drops its member too.
        onKeyboardClose();
        if (memberInfoData != null) {
            //中断
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class, getDialog())
                    .setMessage("", "", "您当前已经查询了会员，确定重置会员？", false, true, false)
                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                lfNumber.getTextField().clear();//编号清空
                                initMemberInfo(null, true);
                            }
                        }
                    });
        } else {
            lfNumber.getTextField().clear();//编号清空
            initMemberInfo(null, true);
        }
    }

    /**
     * 初始化会员信息
     *
     * @param memberInfoData  会员信息
     * @param isAssignControl 是否点击赋值监听
     */
    public CheckoutMemberController initMemberInfo(MemberInfoData memberInfoData, boolean isAssignControl) {
        // The field is cleared and the keyboard hidden even when a member is loaded, so the next
        // lookup starts from an empty input.
        this.memberInfoData = memberInfoData;
        lvMemberCoupon.getItems().clear();
        lfNumber.getTextField().clear();
        lfNumber.getTextField().requestFocus();
        gpKeyboard.setVisible(false);
        gpKeyboard.setManaged(false);
        if (memberInfoData != null) {
            // Status 3 is treated as a lost card. The dialog is then cleared as if no member was
            // found, without calling the listener.
            if (memberInfoData.getCardStatus() == 3) {
                CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
                // The recursive call passes null with false, so the labels are blanked and phone
                // mode is selected, and its return value is returned from here.
                return initMemberInfo(null, false);
            }
            //显示会员信息
            MemberLevelData memberLevelData = CateSerializableManager.getInstance().getMemberLevelDataHashMap().get(memberInfoData.getMemberLevelId());
            if (memberLevelData != null) {
                lbMemberLevel.setText(memberLevelData.getLevelName());
            } else {
                lbMemberLevel.setText("");
            }
            lbMemberName.setText(memberInfoData.getName());
            lbMemberNumber.setText(memberInfoData.getCardNumber());
            lbWxMemberNumber.setText(String.valueOf(memberInfoData.getWxUserId()));
            lbPhone.setText(memberInfoData.getPhone());
            lbPoint.setText(MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint()));
            // The balance is shown with a ￥ prefix; points use the same conversion without a
            // prefix.
            lbBalance.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount())));

            //关联此会员等级的优惠券
            lvMemberCoupon.getItems().addAll(
                    CateSerializableManager.getInstance().getMarketDiscountDataByLevelId(memberInfoData.getMemberLevelId()));
        } else {
            lbMemberLevel.setText("");
            lbMemberName.setText("");
            lbMemberNumber.setText("");
            lbWxMemberNumber.setText("");
            lbPhone.setText("");
            lbPoint.setText("");
            lbBalance.setText("");
        }
        // With isAssignControl true and a listener set, the listener gets the member, which may be
        // null. Otherwise phone mode is selected, and the mode listener fires only if the
        // selection actually changes.
        if (isAssignControl && listener != null) {
            listener.onConfirm(memberInfoData);//赋值会员
        } else {
            rbPhone.setSelected(true);//重置手机号
        }
        return this;
    }

    /**
     * 会员选择监听
     */
    public interface CheckoutMemberListener {
        void onConfirm(MemberInfoData memberInfoData);//会员信息
    }

    public void setCheckoutMemberListener(CheckoutMemberListener listener) {
        this.listener = listener;
    }

    //屏幕键盘按键输入
    @FXML
    public void onClick(ActionEvent btn) {
        // Starts from the trimmed current text. Delete drops the last character and does nothing
        // on empty text, and other keys append their label: "138" plus key "5" gives "1385", and
        // Delete then gives "138". Setting the text passes through the length cap in onControl.
        keyboardValue = lfNumber.getTextField().getText().trim();
        Button button = (Button) btn.getSource();

        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
        } else
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        lfNumber.getTextField().setText(keyboardValue.trim());
        lfNumber.getTextField().requestFocus();
        lfNumber.getTextField().selectEnd();
    }

    @FXML
    public void onKeyboardClose() {
        gpKeyboard.setVisible(false);
        gpKeyboard.setManaged(false);
    }
}
