/*
 * Reads a customer's payment code from scanner keystrokes, looks the member up over the socket
 * client named "server", and works out what the member wallet must pay for the held orders. The
 * key handler built in onStart is registered in onStartRepeat, and scan sends all-digit codes to a
 * barcode lookup and other codes to a signed-code check. Both lookups show a verify dialog and
 * schedule a 30 s timeout task named "verify". The reply arrives through scanCodeSucceed or
 * scanCodeFail, and a success goes on through the level check, price recalculation, checkout and
 * goCheckout, which reports to the listener. initMemberInfoData must run before a scan, because
 * checkout reads the orders and discounts it stores.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXLimitMethod;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.ActionGetMemberByBarcode;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberExactly;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

/**
 * Each path that closes this dialog first removes the scan event filter and then notifies the
 * listener, so a later keystroke cannot start another lookup.
 */
public class ScanCodeMemberPayController extends MXDialogController{

    /**
     * Matches the name given in the rate-limit annotation on scan.
     */
    public static String PANE_NAME = "dialog/scan_code_member_pay";
    /**
     * Holds the last completed scan; it is cleared on each reshow, after the input-method warning,
     * and at the end of checkMemberScanPay, but not after a numeric barcode lookup.
     */
    private String barCode = null;
    private ScanMemberPayLintener listener;
    /**
     * When true and the member repricing reports no change, checkout skips all discount
     * arithmetic.
     */
    private boolean isHybridPay = false; //是否为混合支付
    private String moduleKey = "";
    private ArrayList<OrderInfoData> orderInfoDatas;
    /**
     * Starts as the amount shown on the label; checkout overwrites it on the normal member path,
     * and it is the amount passed to the listener.
     */
    private BigDecimal payAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal otherPrivilege= MXUtilsBigDecimal.BIG_DECIMAL_ZERO; //除折扣外的其他优惠
    /**
     * Order-wide discount in percent, where 100 means no discount; checkout divides it by 100.
     */
    private BigDecimal discount = MXUtilsBigDecimal.getBigDecimal("100");
    @FXML private Label lbAmount;
    private MixunEventHandler eventHandler; //定义一个事件处理辅助类

    /**
     * Both fields are rewritten by specialMemberLevel on every successful lookup;
     * deductionPercentage stays 100 unless the level is special.
     */
    private boolean isSpecialLevel = false;  //是否是特殊等级
    private int deductionPercentage = 100; //等级优惠比例

    @Override
    protected void onStart() {
        // The handler gathers scanner keystrokes and passes the finished code to isEnd; blank or
        // whitespace-only codes are ignored.
        eventHandler = new MixunEventHandler(getDialog()) {
            @Override
            public void isEnd(String BarCode) {
                if (!BarCode.trim().isEmpty()) {
                    ScanCodeMemberPayController.this.barCode = BarCode;
                    ScanCodeMemberPayController.this.scan();
                }
            }
        };
    }

    @Override
    protected void onStartRepeat() {
        barCode = "";
        if (getDialog() != null) {
            // A filter on the dialog receives the input events before its child controls do, so
            // scans are caught whichever control has focus.
            getDialog().addEventFilter(InputEvent.ANY, eventHandler);  //给dialog注册扫码事件
        }
    }

    /**
     * Uses lbAmount, so it must run after FXML injection; it keeps the given order list itself,
     * and returns this so calls can be chained.
     */
    public ScanCodeMemberPayController initMemberInfoData(BigDecimal payAmount,boolean isHybridPay, String moduleKey,ArrayList<OrderInfoData> orderInfoDatas, BigDecimal discountPrivilege, BigDecimal discount){
        this.payAmount = payAmount;
        this.isHybridPay = isHybridPay;
        this.moduleKey = moduleKey;
        this.orderInfoDatas = orderInfoDatas;
        this.otherPrivilege = discountPrivilege;
        this.discount = discount;
        // 应付金额
        lbAmount.setText(String.format("应付金额：￥%s",
                MXUtilsBigDecimal.bigDecimal2String_2(payAmount)));
        return this;
    }

    /**
     * Declared with a 2000 ms interval and a "too frequent" message under this pane's name.
     */
    @MXLimitMethod(value = "扫码过于频繁!", interval = 2000L, toast = 1,name = "dialog/scan_code_member_pay")
    private void scan(){
        // Example: "mid=1中" holds a CJK character, so only the warning is shown, and barCode is
        // cleared on the FX thread together with it.
        if (isContainChinese(barCode)){
            Platform.runLater(()->{CateDialogHelper.showWaringDialog(getDialog(),"由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码"); barCode="";});
        }else {
            // The whole string must be digits: "6225001" goes to barCodePay, while
            // "mid=7&t=1&s=ab" goes to checkMemberScanPay.
            if(barCode.matches("[0-9]*")){
                barCodePay(barCode);
            }else{
                checkMemberScanPay(barCode);
            }
        }
    }

    //判断有中文字符是就认为是扫描在中文输入下产生的问题
    private boolean isContainChinese(String str) {
        // The range is the basic CJK unified ideograph block, and find() returns true as soon as
        // any single character falls inside it.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    //根据用户支付码获取会员信息(适宜用于用户支付码为纯数字的)
    private void barCodePay(String barCode){
        ActionGetMemberByBarcode actionGetMemberByBarcode = new ActionGetMemberByBarcode();
        actionGetMemberByBarcode.setBarcode(barCode);
        // The request is sent only when the worker exists; without one the verify dialog still
        // opens and is closed by the timeout.
        if (MixunSocketMain.getInstance().getClient("server").getWorker()!=null) {
            MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY_BARCODE).setData(actionGetMemberByBarcode));
        }

        //显示验证对话框，等待获取会员信息
        MemberPayVerifyController controller = CateDialogHelper.showDialog(MemberPayVerifyController.class, getDialog());

        // The task is named "verify" so that scanCodeSucceed, scanCodeFail and onCancel can cancel
        // it by name; on the FX thread it acts only if the verify dialog is still showing.
        MXThreadManager.scheduleWithFixedDelayCancelOld(30 * 1000L, 1000L, () -> {
            Platform.runLater(() -> {
                if (controller.isShowing()) {
                    //超时时间是30s
                    MXThreadManager.cancelScheduledTask("verify"); //结束定时器
                    CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
                    controller.close();
                }
            });
        }, "verify");
    }



    //检测会员扫码支付（私有加密算法）
    private void checkMemberScanPay(String code){
        // codeIsPass returns an empty string on success and the message to show otherwise.
        String errMsg = codeIsPass(code);
        if (errMsg.isEmpty()){
            //用户支付码验证成功之后去后台查找用户的个人信息
            String[] split = code.split("&");
            String mId = split[0];
            // The member id is the text after the first '=' of the first segment, e.g. "mid=1024"
            // gives "1024".
            mId = mId.substring(mId.indexOf("=")+1,mId.length());
            try {
                // Parsing and then printing again sends a plain decimal id, e.g. "007" becomes
                // "7"; text such as "12a" gives the invalid-code toast.
                long memberId = Long.valueOf(mId);
                ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(memberId));
                if (MixunSocketMain.getInstance().getClient("server").getWorker()!=null) {
                    MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(actionQueryMemberExactly));
                }

                //显示验证对话框，等待获取会员信息
                MemberPayVerifyController controller = CateDialogHelper.showDialog(MemberPayVerifyController.class, getDialog());

                MXThreadManager.scheduleWithFixedDelayCancelOld(30 * 1000L, 1000L, () -> {
                    Platform.runLater(() -> {
                        if (controller.isShowing()) {
                            //超时时间是30s
                            MXThreadManager.cancelScheduledTask("verify"); //结束定时器
                            CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
                            controller.close();
                        }
                    });
                }, "verify");
            }catch (NumberFormatException e){
                CateDialogHelper.showToastDialog("二维码无效，请重扫！", 2);
            }
        }else{
            CateDialogHelper.showToastDialog(errMsg, 2);
        }
        // Cleared on every outcome of this method, so the next scan starts empty.
        barCode = "";
    }

    //验证用户支付码是否通过以及返回对应的错误消息内容
    private String codeIsPass(String code){
        //用户支付码为以&分隔的三段键值对：会员id、时间戳(秒)、签名
        String[] split = code.split("&");
        // The code must split on '&' into exactly three segments: id, time in seconds and
        // signature.
        if (split!=null&&split.length==3){
            String mId = "";
            String cTime = "";
            String md5 = "";
            mId = split[0];
            cTime = split[1];
            md5 = split[2];
            if (mId.contains("=")&& cTime.contains("=")&& md5.contains("=")){
                // Each segment needs at least one character after its first '=', so "mid=" is
                // rejected.
                if (mId.length()>mId.indexOf("=")+1&&cTime.length()>cTime.indexOf("=")+1&&md5.length()>md5.indexOf("=")+1){
                    //进一步解析验证
                    mId = mId.substring(mId.indexOf("=")+1,mId.length());
                    cTime = cTime.substring(cTime.indexOf("=")+1,cTime.length());
                    md5  = md5 .substring(md5.indexOf("=")+1,md5.length());
                    //对二维码经过加密算法，判断是否相等
                    if (md5.equals(MXUtilsMD5.getMD5Code(mId+cTime+"mxwl"))){
                        //判断二维码的时间是否小于5分钟
                        try {
                            long timeStamp = Long.valueOf(cTime); //单位：秒
                            // Age check in milliseconds: with ts 1000 and a clock of 1,250,000 ms
                            // the difference is 250,000, which is within 300,000 (5 minutes); a
                            // timestamp ahead of the clock gives a negative difference and passes.
                            if (System.currentTimeMillis()-timeStamp*1000L<=300000){
                                //success
                                return "";
                            }else{
                                return "支付超时，请客户刷新二维码信息！或者检查收银系统时间！";
                            }
                        }catch (NumberFormatException e){
                            return "无效的二维码，请重扫！";
                        }
                    }else{
                        return "无效的二维码，请重扫！";
                    }
                }else{
                    return "无效的二维码，请重扫！";
                }
            }else{
                return "无效的二维码，请重扫！";
            }
        }else {
            return "无效的二维码，请重扫！";
        }
    }

    //成功获取到会员信息，下面是调用的操作
    public void scanCodeSucceed(MemberInfoData memberInfoData){
        // Entry point for a successful server reply: it closes the verify dialog if it is open and
        // stops the timeout before anything else.
        MemberPayVerifyController controller = MXController.getController(MemberPayVerifyController.class);
        if (controller != null) {
            if (controller.isShowing()) {
                controller.close();
            }
        }
        MXThreadManager.cancelScheduledTask("verify"); //结束定时器
        //判断是否是挂失卡
        if (memberInfoData.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS){
            CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还",1);
            if (getDialog() != null) {
                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
            }
            close();
            if (listener != null) {
                listener.onScanSucceedListener(null,null,null,null, false);
            }
            return;
        }
        //判断其等级是否为特殊会员等级
        specialMemberLevel(memberInfoData);
        // A special level with a deduction below 100 is refused; a special level with 100 goes on
        // with reset prices.
        if (isSpecialLevel && deductionPercentage != 100){
            //不可用于会员钱包支付的等级，关闭并通知失败
            CateDialogHelper.showToastDialog("该会员等级不可用于会员钱包支付",3);
            if (getDialog() != null) {
                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
            }
            close();
            if (listener != null) {
                listener.onScanSucceedListener(null,null,null,null, false);
            }
            return;
        }
        //获取当前支付方式集合
        if (!isSpecialLevel) {
            // Non-special members are repriced for the "member_wallet" method, and the returned
            // flag tells checkout whether any price changed.
            ArrayList<String> payList = new ArrayList<String>();
            payList.add("member_wallet");
            boolean isReCalculate = CateAppManager.getInstance().getRestaurantWorker().productPriceData(orderInfoDatas,memberInfoData,payList);
            checkout(memberInfoData,isReCalculate);
        }else{
            CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(orderInfoDatas);
            checkout(memberInfoData,false);
        }
    }

    private void checkout(MemberInfoData memberInfoData,boolean isReCalculate){
        // On these paths payAmount stays as given to initMemberInfoData, with no member discount
        // amount and a rate of 1.
        if(isSpecialLevel ||(isHybridPay && !isReCalculate)){
            goCheckout(memberInfoData, MXUtilsBigDecimal.BIG_DECIMAL_ZERO, MXUtilsBigDecimal.getBigDecimal("1"));
        }else{
            //普通会员，走会员钱包支付的
            ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
            BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            // Only orders that are non-null and have detail lists count, yet get(0) below needs a
            // non-empty list with a non-null first entry.
            for (OrderInfoData orderInfoData : orderInfoDatas) {
                if (orderInfoData != null && orderInfoData.getOrderDetailDatas() != null) {
                    orderDeitalList.addAll(orderInfoData.getOrderDetailDatas());
                    orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
                    allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
                }
            }
            //应付金额 = 合计金额 - 其他优惠 + 运费 + 预订金额 + 最低消费差额
            payAmount = allAmount.subtract(otherPrivilege).add(orderInfoDatas.get(0).getFreight()).add(orderInfoDatas.get(0).getBookingAmount()).add(orderInfoDatas.get(0).getLowestDifference()).divide(MXUtilsBigDecimal.getBigDecimal("1"),2, BigDecimal.ROUND_HALF_UP);
            BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal serverAmount =  MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

            MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(orderDiscountBaseAmount,memberInfoData.getMemberLevelId(),moduleKey,"member_wallet",orderDeitalList);
            // compareTo == 1 means the discount amount is strictly positive; a zero discount falls
            // through to the order-discount-only path.
            if (marketDiscountData != null && marketDiscountData.getRealDiscountAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                final BigDecimal memberDiscountAmount = marketDiscountData.getRealDiscountAmount();
                //总折扣率 = 整单折扣 × 会员折扣
                BigDecimal allDiscount = discount.multiply(marketDiscountData.getDiscount()).divide(MXUtilsBigDecimal.getBigDecimal("100"));
                discountPrivilege = orderDiscountBaseAmount.multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(allDiscount)).setScale(2,BigDecimal.ROUND_HALF_UP);
                // The service fee is worked out after the discount privilege, so it is based on
                // the discounted amount.
                serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(orderDeitalList), discountPrivilege);

                //应付金额加上服务费并减去折扣优惠
                payAmount = payAmount.add(serverAmount).subtract(discountPrivilege);

                // Example: market rate 0.85 is shown as 8.5 together with the new payAmount.
                // Submit checks out with the member discount, and cancel leaves in the same way as
                // onCancel.
                CateDialogHelper.showConfirmDialog(getDialog(), String.format("该会员享受%s折优惠，应付金额为%s元，是否继续支付？", MXUtilsBigDecimal.bigDecimal2String_1(marketDiscountData.getDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("10"))), MXUtilsBigDecimal.bigDecimal2String_2(payAmount)), new ConfirmController.ConfirmListener() {
                    @Override
                    public void onSubmit() {
                        goCheckout(memberInfoData, memberDiscountAmount, marketDiscountData.getDiscount());
                    }
                    @Override
                    public void onCancel() {
                        if (getDialog() != null) {
                            getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
                        }
                        close();
                        if (listener != null) {
                            listener.onScanSucceedListener(null,null,null,null, false);
                        }
                        MXThreadManager.cancelScheduledTask("verify"); //结束定时器
                    }
                });
                // Returning here keeps the plain order-discount path below from also changing
                // payAmount.
                return;
            }
            // Dividing by 100 always terminates, so this unscaled divide cannot throw; 95 gives
            // 0.95, and a base of 200.00 gives a privilege of 10.00.
            BigDecimal allDiscount = discount.divide(MXUtilsBigDecimal.getBigDecimal("100"));
            discountPrivilege = orderDiscountBaseAmount.multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(allDiscount)).setScale(2,BigDecimal.ROUND_HALF_UP);

            serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(orderDeitalList), discountPrivilege);
            //应付金额加上服务费并减去折扣优惠
            payAmount = payAmount.add(serverAmount).subtract(discountPrivilege);
            goCheckout(memberInfoData,MXUtilsBigDecimal.BIG_DECIMAL_ZERO,MXUtilsBigDecimal.getBigDecimal("1"));
        }
    }


    private void goCheckout(MemberInfoData memberInfoData,BigDecimal memberDiscountAmount,BigDecimal memberDiscount){

        // Only a balance strictly below payAmount fails, and the listener still gets the member
        // and amounts, with isSuccess false.
        if (memberInfoData.getRemainAmount().compareTo(payAmount) == -1) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"), 1);
            if (getDialog() != null) {
                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
            }
            close();
            if (listener != null) {
                listener.onScanSucceedListener(memberInfoData, payAmount, memberDiscountAmount, memberDiscount, false);
            }
        }else{
            if (getDialog() != null) {
                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
            }
            close();
            if (listener != null) {
                listener.onScanSucceedListener(memberInfoData, payAmount, memberDiscountAmount, memberDiscount, true);
            }
        }
    }


    //会员扫码验证失败
    public void scanCodeFail(){
        // Called on a failed reply; the toast shows only while the verify dialog is still open.
        MemberPayVerifyController controller = MXController.getController(MemberPayVerifyController.class);
        if (controller != null) {
            if (controller.isShowing()) {
                CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
                controller.close();
            }
        }
        MXThreadManager.cancelScheduledTask("verify"); //结束定时器
    }

    @FXML
    public void onCancel() {
        if (getDialog() != null) {
            getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
        }
        close();
        // The timeout is cancelled here too, so it cannot fire after the dialog has closed.
        MXThreadManager.cancelScheduledTask("verify"); //结束定时器
        if (listener != null) {
            listener.onScanSucceedListener(null,null,null,null, false);
        }
    }

    /**
     * Holds a single listener, and each call replaces the previous one.
     */
    public void setScanMemberPaySuccessLintener(ScanMemberPayLintener lintener){
        listener = lintener;
    }


    /**
     * 特殊等级判断：根据会员等级设置isSpecialLevel和deductionPercentage
     */
    public void specialMemberLevel(MemberInfoData memberInfoData){
        // Reset first so that values from the previous member are not carried over; a member with
        // no level record stays non-special at 100.
        isSpecialLevel = false;
        deductionPercentage = 100;
        if(memberInfoData != null){
            MemberLevelData memberLevelData = CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().findDataById(memberInfoData.getMemberLevelId());
            if(memberLevelData != null){
                isSpecialLevel = true;
                deductionPercentage = memberLevelData.getDeductionPercentage();
                // Example: a stored 0 becomes 1 and 150 becomes 100, keeping the value between 1
                // and 100.
                if (deductionPercentage < 1){
                    deductionPercentage = 1;
                }
                if (deductionPercentage > 100){
                    deductionPercentage = 100;
                }
                if(memberLevelData.getSpecialLevel() == MixunTableData.TRUE){
                    //特殊等级
                    isSpecialLevel = true;
                }else{
                    isSpecialLevel = false;
                }
                // For a non-special level the percentage goes back to 100, whatever was stored.
                if (!isSpecialLevel){
                    deductionPercentage = 100;
                }
            }
        }
    }



    /**
     * 扫码支付结果回调
     */
    public interface ScanMemberPayLintener {
        /**
         * isSuccess is true only from goCheckout with enough balance; cancel, a lost card and a
         * refused level pass four nulls.
         */
        void onScanSucceedListener(MemberInfoData memberInfoData, BigDecimal payAmount, BigDecimal memberDiscountAmount, BigDecimal memberDiscount,boolean isSuccess);
    }

}
