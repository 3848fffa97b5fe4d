/*
 * Runs a cashier dialog that reads a member payment code from scanner key input, asks the server
 * to identify the member and reports the payable amount to a listener. Key input goes through the
 * event handler to scan, which hands a closure to a rate-limiting AspectJ advice; scanBody sends
 * plain digits to barCodePay and other codes, after signature and time checks, to
 * checkMemberScanPay. Both send a socket request and open a verify dialog with a timed "verify"
 * task that closes it if it is still showing; the public scanCodeSucceed and scanCodeFail close
 * that dialog and cancel the task. On success, checkout recomputes payAmount with discounts and
 * goCheckout compares it with the member balance. initMemberInfoData must run before a scan
 * reaches checkout, since checkout reads the order list it stores.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXLimitMethod;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.MXAspectj;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetMemberByBarcode;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryMemberExactly;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.utils.MixunEventHandler;

import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class ScanCodeMemberPayController extends MXDialogController {
	public static String PANE_NAME = "dialog/scan_code_member_pay";
	/**
	 * Last scanned text, read by scanBody; onStartRepeat, checkMemberScanPay and
	 * showChineseInputWarning reset it to "".
	 */
	private String barCode = null;
	private ScanMemberPayLintener listener;
	private boolean isHybridPay = false;// 是否是混合支付
	private String moduleKey = "";
	private ArrayList<OrderInfoData> orderInfoDatas;// 订单信息
	/**
	 * Set by initMemberInfoData; checkout may overwrite it, and goCheckout compares it with the
	 * balance and passes it to the listener.
	 */
	private BigDecimal payAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 待支付的金额（扣除了其他方式支付过掉的金额）
	private BigDecimal otherPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 其他优惠
	/**
	 * A percentage where 100 means no discount; checkout divides it by 100.
	 */
	private BigDecimal discount;// 折扣
	@FXML
	private Label lbAmount;// 应付金额

	public ScanCodeMemberPayController() {
		super();
		discount = MXUtilsBigDecimal.getBigDecimal("100");
	}

	private MixunEventHandler eventHandler;

	// scan() 的切点信息及限流注解缓存
	private static JoinPoint.StaticPart scanStaticPart;
	private static Annotation scanLimitAnnotation;

	static {
		// Must run during class initialization so scanStaticPart is set before any scan call
		// builds a join point.
		initJoinPoints();
	}

	@Override
	protected void onStart() {
		// isEnd gets the completed code; blank or whitespace-only input never reaches scan, so
		// scanBody does not see an empty code from here.
		eventHandler = new MixunEventHandler(getDialog()) {
			@Override
			public void isEnd(String code) {
				if (!code.trim().isEmpty()) {
					barCode = code;
					scan();
				}
			}
		};
	}

	@Override
	protected void onStartRepeat() {
		// The filter is added on each repeat start; every closing path (onCancel, the lost-card
		// case, goCheckout and the confirm cancel) removes it again.
		barCode = "";
		if (getDialog() != null) {
			// 监听扫码输入
			getDialog().addEventFilter(InputEvent.ANY, eventHandler);
		}
	}

	/**
	 * Needs lbAmount already injected by FXML loading, or setText fails; returns this so calls can
	 * be chained.
	 */
	public ScanCodeMemberPayController initMemberInfoData(BigDecimal payAmount, boolean isHybridPay, String moduleKey,
			ArrayList<OrderInfoData> orderInfoDatas, BigDecimal discountPrivilege, BigDecimal discount) {
		this.payAmount = payAmount;
		this.isHybridPay = isHybridPay;
		this.moduleKey = moduleKey;
		this.orderInfoDatas = orderInfoDatas;
		this.otherPrivilege = discountPrivilege;
		this.discount = discount;
		lbAmount.setText(String.format("应付金额：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(payAmount)));
		return this;
	}

	// 开始扫码支付，经切面限流后执行 scanBody
	@MXLimitMethod(value = "扫码过于频繁!", interval = 2000, toast = 1, name = "dialog/scan_code_member_pay")
	private void scan() {
		try {
			// The state array gives the closure this controller and the join point; the closure's
			// run calls scanBody, so the body runs only if limitMethod proceeds through it under
			// the annotation's 2000 ms interval.
			JoinPoint point = Factory.makeJP(scanStaticPart, this, this);
			MXAspectj aspectj = MXAspectj.aspectOf();
			Object[] state = new Object[2];
			state[0] = this;
			state[1] = point;
			ProceedingJoinPoint proceedingPoint = ((AroundClosure) new ScanCodeMemberPayController$AjcClosure1(state))
					.linkClosureAndJoinPoint(69648);
			Annotation annotation = scanLimitAnnotation;
			if (annotation == null) {
				annotation = ScanCodeMemberPayController.class.getDeclaredMethod("scan")
						.getAnnotation(MXLimitMethod.class);
				scanLimitAnnotation = annotation;
			}
			aspectj.limitMethod(proceedingPoint, (MXLimitMethod) annotation);
		} catch (Throwable thrown) {
			// Any Throwable, checked ones included, is rethrown unwrapped.
			throw ScanCodeMemberPayController.<RuntimeException>rethrow(thrown);
		}
	}

	/**
	 * The Chinese check must come first; otherwise a code typed under a Chinese input method would
	 * go to a member lookup. Example: "123456" goes to barCodePay, while "m=42&t=100&s=ab" goes to
	 * checkMemberScanPay.
	 */
	static final void scanBody(ScanCodeMemberPayController controller, JoinPoint point) {
		if (controller.isContainChinese(controller.barCode)) {
			// The warning dialog is deferred to the JavaFX application thread with runLater.
			Platform.runLater(() -> {
				controller.showChineseInputWarning();
			});
		} else {
			if (controller.barCode.matches("[0-9]*")) {
				// 纯数字，按会员条码查询
				controller.barCodePay(controller.barCode);
			} else {
				// 组合码，校验后查询会员
				controller.checkMemberScanPay(controller.barCode);
			}
		}
	}

	private boolean isContainChinese(String str) {
		// The range covers the common CJK unified ideographs; a single such character anywhere in
		// the string is enough.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	// 会员卡号支付
	private void barCodePay(String barCode) {
		// 发送验证条形码接口
		ActionGetMemberByBarcode actionGetMemberByBarcode = new ActionGetMemberByBarcode();
		// Sent as action 2175; if the "cate" client has no worker, nothing is sent, but the verify
		// dialog still opens and the timed task closes it.
		actionGetMemberByBarcode.setBarcode(barCode);
		actionGetMemberByBarcode.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
		if (MixunSocketMain.getInstance().getClient("cate").getWorker() != null) {
			MixunSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new MixunSocketData().setAction(2175).setData(actionGetMemberByBarcode));
		}
		// 展示验证弹窗，并运行定时任务（30秒后消息如果还没到，就消失验证弹窗）
		MemberPayVerifyController controller = CateDialogHelper.showDialog(MemberPayVerifyController.class, getDialog());
		// 定时任务
		MXThreadManager.scheduleWithFixedDelayCancelOld(30000, 1000, () -> {
			Platform.runLater(() -> {
				if (controller.isShowing()) {
					// 如果弹窗还在，说明后台消息没回来,进行弹窗提示
					CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
					// 关闭弹窗
					controller.close();
					// 取消定时任务
					MXThreadManager.cancelScheduledTask("verify");
				}
			});
		}, "verify");
	}

	// 会组码支付
	private void checkMemberScanPay(String barCode) {
		// An empty result means the code passed the checks; any other value is the message shown
		// to the cashier.
		String errMsg = codeIsPass(barCode);
		if (!errMsg.isEmpty()) {
			CateDialogHelper.showToastDialog(errMsg, 2);
		} else {
			// The member id is the text after the first "=" of the first "&" segment; for
			// "m=42&t=100&s=ab", mId becomes "42".
			String[] split = barCode.split("&");
			String mId = split[0];
			mId = mId.substring(mId.indexOf("=") + 1, mId.length());
			long memberId;
			try {
				// codeIsPass hashes mId without parsing it, so a non-numeric id with a matching
				// hash reaches here and ends in the invalid-code toast.
				memberId = Long.valueOf(mId);
				// 不是会员卡，是会组码，调用接口去验证该会员是否是商家的会员
				ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
				actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(memberId));
				actionQueryMemberExactly
						.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
				if (MixunSocketMain.getInstance().getClient("cate").getWorker() != null) {
					MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
							new MixunSocketData().setAction(3010).setData(actionQueryMemberExactly));
				}
				// 展示验证弹窗，并运行定时任务（30秒后消息如果还没到，就消失验证弹窗）
				MemberPayVerifyController controller = CateDialogHelper.showDialog(MemberPayVerifyController.class, getDialog());
				// 定时任务
				MXThreadManager.scheduleWithFixedDelayCancelOld(30000, 1000, () -> {
					Platform.runLater(() -> {
						if (controller.isShowing()) {
							CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
							// 如果弹窗还在，说明后台消息没回来,进行弹窗提示
							controller.close();
							// 取消定时任务
							MXThreadManager.cancelScheduledTask("verify");
						}
					});
				}, "verify");
			} catch (NumberFormatException e) {
				CateDialogHelper.showToastDialog("二维码无效，请重扫！", 2);
			}
		}
		// Cleared on every path through this method, including the invalid-code paths.
		this.barCode = "";
	}

	// 检查条形码是否有效 返回值为验证失败的提示语，为空则验证通过
	private String codeIsPass(String barCode) {
		// Requires exactly three "&" segments, each holding "=" followed by at least one
		// character; each value is the text after its first "=".
		String[] split = barCode.split("&");
		if (split != null && split.length == 3) {
			String mId = "", cTime = "", md5 = "";
			mId = split[0];
			cTime = split[1];
			md5 = split[2];
			if (mId.contains("=") && cTime.contains("=") && md5.contains("=")) {
				if (mId.length() > mId.indexOf("=") + 1 && cTime.length() > cTime.indexOf("=") + 1
						&& md5.length() > md5.indexOf("=") + 1) {
					mId = mId.substring(mId.indexOf("=") + 1, mId.length());
					cTime = cTime.substring(cTime.indexOf("=") + 1, cTime.length());
					md5 = md5.substring(md5.indexOf("=") + 1, md5.length());
					// The expected hash is the MD5 of id, time and a fixed suffix, compared as
					// exact strings, so letter case must match getMD5Code's output.
					if (!md5.equals(MXUtilsMD5.getMD5Code(mId + cTime + "mxwl"))) {
						return "无效的二维码，请重扫！";
					}
					long timeStamp;
					try {
						timeStamp = Long.valueOf(cTime);
						// The time is in seconds and is scaled to milliseconds; the code is
						// accepted when it is at most 300000 ms (five minutes) old. Example:
						// t=1000 with a clock of 1,200,000 ms gives 200,000 and passes. A time
						// ahead of the clock gives a negative difference and also passes.
						if (System.currentTimeMillis() - timeStamp * 1000 <= 300000) {
							return "";
						} else {
							return "支付超时，请客户刷新二维码信息！或者检查收银系统时间！";
						}
					} catch (NumberFormatException e) {
						return "无效的二维码，请重扫！";
					}
				} else {
					return "无效的二维码，请重扫！";
				}
			} else {
				return "无效的二维码，请重扫！";
			}

		} else {
			return "无效的二维码，请重扫！";
		}
	}

	// 调用接口验证成功
	public void scanCodeSucceed(MemberInfoData memberInfoData) {

		// The verify dialog is closed and the timeout task cancelled before the member is handled,
		// so the timeout toast cannot follow a reply.
		if (MXController.getController(MemberPayVerifyController.class) != null
				&& MXController.getController(MemberPayVerifyController.class).isShowing()) {
			//如果弹窗还在，关闭弹窗
			MXController.getController(MemberPayVerifyController.class).close();
		}
		MXThreadManager.cancelScheduledTask("verify");

		// This path ends like onCancel: the listener gets nulls and false.
		if (memberInfoData.getCardStatus() == 3) {
			// 如果卡是被挂失的，拦截掉，弹窗提示该卡已被挂失，如果拾获，请您归还
			CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
			if (getDialog() != null) {
				getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
			}
			close();
			if (listener != null) {
				listener.onScanSucceedListener(null, null, null, null, false);
			}
		} else {
			ArrayList<String> payList = new ArrayList<>();
			payList.add("member_wallet");
			// 检查是否需要重新计算金额
			boolean isReCalculate = CateAppManager.getInstance().getRestaurantWorker().productPriceData(orderInfoDatas,
					memberInfoData, payList);
			checkout(memberInfoData, isReCalculate);
		}

	}

	private void checkout(MemberInfoData memberInfoData, boolean isReCalculate) {
		
		// In a hybrid payment that needs no repricing, the amount from initMemberInfoData is kept
		// and no member discount is applied.
		if (!isHybridPay || isReCalculate) {
			ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
			BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			// Null orders and orders without details are skipped, but get(0) below still needs a
			// non-empty list with a non-null first order.
			for (OrderInfoData orderInfoData : orderInfoDatas) {
				if (orderInfoData != null && orderInfoData.getOrderDetailDatas() != null) {
					orderDeitalList.addAll(orderInfoData.getOrderDetailDatas());
					orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
					allAmount = allAmount
							.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
				}
			}
			// 扣除其他优惠
			payAmount = allAmount.subtract(otherPrivilege).add(orderInfoDatas.get(0).getFreight())
					.add(orderInfoDatas.get(0).getBookingAmount()).add(orderInfoDatas.get(0).getLowestDifference())
					.divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);// 待支付的金额
			BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			// 查询会员折扣
			MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker()
					.findUsefulMarketDiscount(orderDiscountBaseAmount, memberInfoData.getMemberLevelId(), moduleKey,
							"member_wallet", orderDeitalList);
			// compareTo == 1 means the real discount amount is above zero.
			if (marketDiscountData != null
					&& marketDiscountData.getRealDiscountAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				// 有可用的会员折扣，确认后支付
				BigDecimal memberDiscountAmount = marketDiscountData.getRealDiscountAmount();
				// Combines the dialog discount percentage with the market rate. Example: discount
				// 100 and rate 0.9 give 0.9; a base of 50 then gives a privilege of 50 × 0.1 =
				// 5.00.
				BigDecimal allDiscount = discount.multiply(marketDiscountData.getDiscount()).divide(MXUtilsBigDecimal.getBigDecimal("100"));
				discountPrivilege = orderDiscountBaseAmount.multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(allDiscount))
						.setScale(2, BigDecimal.ROUND_HALF_UP);
				serverAmount = OrderInfoData.getRealServerAmount(allAmount,
						OrderInfoData.getTeaSeatAmount(orderDeitalList), discountPrivilege);
				// The recomputed service amount is added and the discount privilege subtracted;
				// the confirm message shows this final value.
				payAmount = payAmount.add(serverAmount).subtract(discountPrivilege);
				CateDialogHelper.showConfirmDialog(getDialog(),
						String.format("该会员享受%s折优惠，应付金额为%s元，是否继续支付？",
								MXUtilsBigDecimal.bigDecimal2String_1(marketDiscountData.getDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("10"))),
								MXUtilsBigDecimal.bigDecimal2String_2(payAmount)),
						new ConfirmController.ConfirmListener() {

							@Override
							public void onSubmit() {
								// 折扣生效，直接支付
								goCheckout(memberInfoData, memberDiscountAmount, marketDiscountData.getDiscount());
							}

							@Override
							public void onCancel() {
								// 中断会员支付
								if (getDialog() != null) {
									getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
								}
								close();
								if (listener != null) {
									listener.onScanSucceedListener(null, null, null, null, false);
								}
								MXThreadManager.cancelScheduledTask("verify");
							}
						});
				return;
			}else {
				// Only the dialog discount applies. Example: discount 95 gives 0.95, and a base of
				// 200 gives a privilege of 10.00. The listener then receives a zero discount
				// amount and a rate of 1.
				BigDecimal allDiscount = discount.divide(MXUtilsBigDecimal.getBigDecimal("100"));
				discountPrivilege = orderDiscountBaseAmount.multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(allDiscount))
						.setScale(2, BigDecimal.ROUND_HALF_UP);
				serverAmount = OrderInfoData.getRealServerAmount(allAmount,
						OrderInfoData.getTeaSeatAmount(orderDeitalList), discountPrivilege);
				payAmount = payAmount.add(serverAmount).subtract(discountPrivilege);
				goCheckout(memberInfoData, MXUtilsBigDecimal.BIG_DECIMAL_ZERO, MXUtilsBigDecimal.getBigDecimal("1"));
				return;
			}
		}
		goCheckout(memberInfoData, MXUtilsBigDecimal.BIG_DECIMAL_ZERO, MXUtilsBigDecimal.getBigDecimal("1"));
	}

	private void goCheckout(MemberInfoData memberInfoData, BigDecimal memberDiscountAmount, BigDecimal memberDiscount) {
		// compareTo == -1 means the balance is below payAmount; an equal balance counts as enough.
		// The listener still gets the member and amount, but with false.
		if (memberInfoData.getRemainAmount().compareTo(payAmount) == -1) {
			// 余额不足，无法支付
			CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"),
					1);
			if (getDialog() != null) {
				getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
			}
			close();
			if (listener != null) {
				listener.onScanSucceedListener(memberInfoData, payAmount, memberDiscountAmount, memberDiscount,false);
			}
		} else {
			// The filter is removed and the dialog closed before the listener is told of success.
			if (getDialog() != null) {
				getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
			}
			close();
			if (listener != null) {
				listener.onScanSucceedListener(memberInfoData, payAmount, memberDiscountAmount, memberDiscount,true);
			}
		}
	}

	/**
	 * The toast appears only while the verify dialog is showing; the task is cancelled in every
	 * case.
	 */
	public void scanCodeFail() {
		// 弹窗提示验证失败，请重新扫客户支付码
		if (MXController.getController(MemberPayVerifyController.class) != null
				&& MXController.getController(MemberPayVerifyController.class).isShowing()) {
			CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
			// 如果弹窗还在，关闭弹窗
			MXController.getController(MemberPayVerifyController.class).close();
		}
		// 取消定时任务
		MXThreadManager.cancelScheduledTask("verify");
	}

	@FXML
	public void onCancel() {
		if (getDialog() != null) {
			getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
		}
		close();
		if (listener != null) {
			listener.onScanSucceedListener(null, null, null, null, false);
		}
		// 取消定时任务
		MXThreadManager.cancelScheduledTask("verify");
	}

	public void setScanMemberPaySuccessLintener(ScanMemberPayLintener lintener) {
		this.listener = lintener;
	}

	/**
	 * Nulls with false mean cancel or a lost card; a non-null member with false means the balance
	 * was too low.
	 */
	public interface ScanMemberPayLintener {
		/**
		 *
		 * @param memberInfoData--会员信息
		 * @param payAmount--需要支付的金额
		 * @param memberDiscountAmount--会员减免金额
		 * @param memberDiscount--会员折扣
		 * @param scanSucceed--是否扫码成功
		 */
		void onScanSucceedListener(MemberInfoData memberInfoData, BigDecimal payAmount, BigDecimal memberDiscountAmount,
				BigDecimal memberDiscount, boolean scanSucceed);
	}

	private void showChineseInputWarning() {
		CateDialogHelper.showWaringDialog(getDialog(),"由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
		// Cleared so the next scan starts from empty.
		barCode = "";
	}

	private static void initJoinPoints() {
		// Builds the static join point describing execution of scan, which scan passes to
		// Factory.makeJP on each call.
		Factory factory = new Factory("ScanCodeMemberPayController.java", ScanCodeMemberPayController.class);
		scanStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "scan",
						"io.ixdenor.pc.extend.cashdesk.controller.dialog.ScanCodeMemberPayController", "", "", "", "void"),
				87);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
