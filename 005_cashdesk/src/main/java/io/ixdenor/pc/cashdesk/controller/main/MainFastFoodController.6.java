package io.ixdenor.pc.cashdesk.controller.main;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputOnlineCheckoutAmountController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.PosOnlinePayController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.data.RespInfoData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

public class MainFastFoodController extends MXController {
	private OrderInfoData curOrderInfoData;
	private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO, curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
	private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO, couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO, maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO, roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO, changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO, allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	@FXML
	private CheckBox chbRePay;
	@FXML
	private CheckBox checkboxInvoice;
	/**
	 * Amounts already paid, keyed by pay type.
	 */
	private HashMap<String, BigDecimal> paidDataMap;
	private PayModelData curPayModelData = null;
	@FXML
	private LabelTextFieldImagePane lfPayment;
	private String remark = "";

	protected void freeOrder(DictReasonData dictReasonData) {
		ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
		currOrderInfoDataList.add(curOrderInfoData);
		changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
		// For a free order the discount goes back to 100 and the other privileges are zeroed. The
		// whole order amount is booked as coupon privilege before aboutPrice recomputes the
		// totals.
		couponPrivilege = allAmount;
		aboutPrice();
		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
		OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
		orderTradeDetailData.setPayType("free");
		// One "free" trade row carries the full order amount.
		orderTradeDetailData.setAmount(allAmount);
		orderTradeDetailDatas.add(orderTradeDetailData);
		// 开始结账
		final VoidCheckoutData checkoutData = new VoidCheckoutData();
		// A blank remark leaves the order's existing remark unchanged.
		if (remark != null && !remark.trim().isEmpty()) {
			currOrderInfoDataList.get(0).setRemark(remark);
		}
		checkoutData.setOrderInfoDatas(currOrderInfoDataList);
		checkoutData.setCouponType(2);
		checkoutData.setCurDiscount(curDiscount);
		checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
		checkoutData.setAllAmount(allAmount);
		checkoutData.setDiscountPrivilege(discountPrivilege);
		// The card coupon privilege is folded into the coupon privilege, and the round amount into
		// the maLing privilege.
		checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
		checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
		checkoutData.setShouldAmount(shouldAmount);
		checkoutData.setAllPayAmount(allPayAmount);
		checkoutData.setChangeAmount(changeAmount);
		checkoutData.setDictReasonData(dictReasonData);
		checkoutData.setReceipt(checkboxInvoice.isSelected());
		checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
		checkoutData.setPaidAmount(havePaid);
		// On a re-pay the checkout reuses the order's existing trade id.
		if (chbRePay.isSelected()) {
			checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
		}
		// Without "eat_checkout" the cashier is told so, and another staff member may authorize.
		// The same prepared checkoutData is then checked out only if that staff member holds the
		// permission.
		if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
			goCheckout(checkoutData);
		} else {
			CateDialogHelper.showToastDialog("您没有该权限！", 1);
			CateDialogHelper.showDialog(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
				@Override
				public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
					// 验证员工权限
					if (staffAccountData.getPermissionList().contains("eat_checkout")) {
						// 开始结账
						goCheckout(checkoutData);
					} else {
						CateDialogHelper.showToastDialog("您没有该权限！", 1);
					}
				}

			});
		}
	}

	private CateSerializableManager cateSM;
	private MemberInfoData payMember;

	@FXML
	private CheckBox checkBoxPay;

	/*
	 * 微信/支付宝支付方式
	 */
	public void wxOrAlipay() {
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		// 判读自动退款信息
		if (curOrderInfoData.getTradeId() != 0l) {
			OrderTradeData orderTradeData = null;
			if ((orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId())) != null) {
				ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable()
						.findDataByTradeId(orderTradeData.getId());
				sb.append("系统会自动退款");
				for (OrderTradeDetailData data : orderTradeDetailDatas) {
					if (data.getPayType().equals("alipay")) {
						isRefund = true;
						sb.append(String.format("支付宝支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("wx")) {
						isRefund = true;
						sb.append(String.format("微信支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("member_wallet")) {
						isRefund = true;
						sb.append(String.format("会员钱包支付%s元", data.getAmount()));
					}
				}
				sb.append("（订单金额）！！");
			}
		}
		// The refund notice is shown only on a re-pay that has refundable rows. Cancelling it
		// restores the previous pay model, and confirming continues to payment.
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.showConfirmDialog(sb.toString(), new ConfirmController.ConfirmListener() {

				@Override
				public void onSubmit() {
					nextWxOrAlipay();
				}

				@Override
				public void onCancel() {
					selectOLdPayModel();
				}
			});
		} else {
			nextWxOrAlipay();
		}

	}

	private void nextWxOrAlipay() {
		// The hybrid mode is set from the checkbox before aboutPrice recomputes the totals. The
		// same checkbox then picks between the amount dialog and a single full payment.
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			CateDialogHelper
					.showDialog(InputOnlineCheckoutAmountController.class).setData(
							(shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1)
									? MXUtilsBigDecimal.BIG_DECIMAL_ZERO
									: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP))
					.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {

						@Override
						public void onConfirm(BigDecimal amount) {
							onWxOrAlipayWithAmount(amount, true);
						}

						@Override
						public void onCancel() {
							selectOLdPayModel();
						}

					});
		} else {
			// A single payment charges shouldAmount minus havePaid, not minus allPayAmount. For
			// example, 80.00 owed with 30.00 already paid charges 50.00.
			onWxOrAlipayWithAmount(shouldAmount.subtract(havePaid), false);
		}
	}

	private void onWxOrAlipayWithAmount(BigDecimal amount, final boolean isHybirdPay) {
		final ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
		// An order with no detail list is treated as having no details.
		if (curOrderInfoData.getOrderDetailDatas() != null) {
			orderDeitalList.addAll(curOrderInfoData.getOrderDetailDatas());
		}
		CateDialogHelper.showDialog(ScanCodePayController.class).setData(amount, "微信/支付宝扫码支付", "wx", curOrderInfoData.getId(), "eatIn")
				.setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
					@Override
					public void onScanListener(String code, boolean isSuccess) {
						if (isSuccess) {
							String type = "wx";
							// Codes longer than two characters are sorted by prefix. "28" means
							// alipay, and 10 to 15 keep wx. Any other code, or a code of two
							// characters or fewer, is sent as wx.
							if (code.length() > 2) {
								if (code.substring(0, 2).equals("28")) {
									type = "alipay";
								} else if (code.substring(0, 2).matches("^((10)||(11)||(12)||(13)||(14)||(15))")) {
									type = "wx";
								}
							}
							useWxOrAliPay(code, type, isHybirdPay, amount);
							// After a successful scan the payment field is locked so the amount
							// cannot be edited.
							lfPayment.getTextField().setEditable(false);
						} else {
							// A failed or abandoned scan restores the previous pay model.
							selectOLdPayModel();
						}
					}
				});
	}

	/*
	 * 微信支付方式
	 */
	public void wx() {
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		// 判读自动退款信息
		if (curOrderInfoData.getTradeId() != 0l) {
			OrderTradeData orderTradeData = null;
			if ((orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId())) != null) {
				ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable()
						.findDataByTradeId(orderTradeData.getId());
				sb.append("系统会自动退款");
				for (OrderTradeDetailData data : orderTradeDetailDatas) {
					if (data.getPayType().equals("alipay")) {
						isRefund = true;
						sb.append(String.format("支付宝支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("wx")) {
						isRefund = true;
						sb.append(String.format("微信支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("member_wallet")) {
						isRefund = true;
						sb.append(String.format("会员钱包支付%s元", data.getAmount()));
					}
				}
				sb.append("（订单金额）！！");
			}
		}
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.showConfirmDialog(sb.toString(), new ConfirmController.ConfirmListener() {

				@Override
				public void onSubmit() {
					nextWx();
				}

				@Override
				public void onCancel() {
					selectOLdPayModel();
				}
			});
		} else {
			nextWx();
		}

	}

	private void nextWx() {
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			CateDialogHelper
					.showDialog(InputOnlineCheckoutAmountController.class).setData(
							(shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1)
									? MXUtilsBigDecimal.BIG_DECIMAL_ZERO
									: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP))
					.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {

						@Override
						public void onConfirm(BigDecimal amount) {
							onWxPayWithAmount(amount, true);
						}

						@Override
						public void onCancel() {
							selectOLdPayModel();
						}

					});
		} else {
			onWxPayWithAmount(shouldAmount.subtract(havePaid), false);
		}
	}

	protected void onWxPayWithAmount(BigDecimal amount, final boolean isHybirdPay) {
		CateDialogHelper.showDialog(ScanCodePayController.class).setData(amount, "微信扫码支付", "wx", curOrderInfoData.getId(), "eatIn")
				.setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
					@Override
					public void onScanListener(String code, boolean isSuccess) {
						if (isSuccess) {
							useWxOrAliPay(code, "wx", isHybirdPay, amount);
							lfPayment.getTextField().setEditable(false);
						} else {
							selectOLdPayModel();
						}
					}
				});
	}

	/*
	 * 支付宝支付方式
	 */
	public void alipay() {
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		// 判读自动退款信息
		if (curOrderInfoData.getTradeId() != 0l) {
			OrderTradeData orderTradeData = null;
			if ((orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId())) != null) {
				ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable()
						.findDataByTradeId(orderTradeData.getId());
				sb.append("系统会自动退款");
				for (OrderTradeDetailData data : orderTradeDetailDatas) {
					if (data.getPayType().equals("alipay")) {
						isRefund = true;
						sb.append(String.format("支付宝支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("wx")) {
						isRefund = true;
						sb.append(String.format("微信支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("member_wallet")) {
						isRefund = true;
						sb.append(String.format("会员钱包支付%s元", data.getAmount()));
					}
				}
				sb.append("（订单金额）！！");
			}
		}
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.showConfirmDialog(sb.toString(), new ConfirmController.ConfirmListener() {

				@Override
				public void onSubmit() {
					nextAlipay();
				}

				@Override
				public void onCancel() {
					selectOLdPayModel();
				}
			});
		} else {
			nextAlipay();
		}
	}

	private void nextAlipay() {
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			CateDialogHelper
					.showDialog(InputOnlineCheckoutAmountController.class).setData(
							(shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1)
									? MXUtilsBigDecimal.BIG_DECIMAL_ZERO
									: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
			// The confirm listener is attached to the controller looked up by class, after the
			// dialog has been shown.
			InputOnlineCheckoutAmountController widgetController = (InputOnlineCheckoutAmountController) MXController
					.getController(InputOnlineCheckoutAmountController.class);
			widgetController.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {

				@Override
				public void onConfirm(BigDecimal amount) {
					onAliPayWithAmount(amount, true);
				}

				@Override
				public void onCancel() {
					selectOLdPayModel();
				}

			});
		} else {
			onAliPayWithAmount(shouldAmount.subtract(havePaid), false);
		}
	}

	protected void onAliPayWithAmount(BigDecimal amount, final boolean isHybridPay) {
		CateDialogHelper.showDialog(ScanCodePayController.class).setData(amount, "支付宝扫码支付", "alipay", curOrderInfoData.getId(), "eatIn")
				.setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
					@Override
					public void onScanListener(String code, boolean isSuccess) {
						if (isSuccess) {
							// On a union POS, alipay goes through the Kuaiqian POS flow. Otherwise
							// it goes through the normal wx/alipay path.
							if (cateSM.isUnionPos()) {
								KQOnlinePay(code, "alipay", isHybridPay, amount);
							} else {
								useWxOrAliPay(code, "alipay", isHybridPay, amount);
							}
							lfPayment.getTextField().setEditable(false);
						} else {
							selectOLdPayModel();
						}
					}
				});
	}

	/*
	 * 快钱POS支付
	 * 
	 * @param code 付款码
	 */
	private void KQOnlinePay(final String code, final String payType, final boolean isHybridPay, final BigDecimal payAmount) {
		CateDialogHelper.showDialog(PosOnlinePayController.class).pay(payAmount, payType, code).setPosOnlinePayListener(new PosOnlinePayController.PosOnlinePayListener() {

			@Override
			public void onSucceed(String result, RespInfoData respInfoData) {
				// An empty result counts as failure and restores the previous pay model.
				if (result.isEmpty()) {
					selectOLdPayModel();
				} else {
					// The union record map is cleared first, so it holds only the record for this
					// payment.
					cateSM.getUnionRecordHashMap().clear();
					UnionRecordData unionRecordData = new UnionRecordData();
					unionRecordData.setPayType(payType);
					unionRecordData.setAmount(payAmount);
					unionRecordData.setResult(result);
					unionRecordData.setIsPay(1);
					unionRecordData.setPhoneType("kuaiqian");
					unionRecordData.setFromType("pc_server");
					unionRecordData.setVoucher(respInfoData.getTrace());
					// The record is added to the table before its id is read for addPayType in the
					// hybrid case.
					CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
					cateSM.getUnionRecordHashMap().put(payType, unionRecordData);
					curPayModelData.setPayAmount(payAmount);
					// Only a positive amount stays in paidDataMap under its pay type. Zero or a
					// negative amount removes the entry.
					if (curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
						paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
					} else {
						paidDataMap.remove(curPayModelData.getPayType());
					}
					// Totals are recomputed and the pay models refreshed before the hybrid row is
					// added or checkout starts.
					aboutPrice();
					initPayModel();
					// A hybrid payment adds a pay row and waits for further payments, while a
					// single payment checks out at once.
					if (isHybridPay) {
						addPayType(payType, payAmount, payMember, 0L, unionRecordData.getId());
					} else {
						goCheckout();
					}
				}
			}
		});
	}
}
