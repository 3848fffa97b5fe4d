package io.ixdenor.pc.cashdesk.controller.checkout;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutDiscountCouponController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighPreController;
import io.ixdenor.pc.cashdesk.controller.dialog.PackageManageController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeFindCardController;
import io.ixdenor.pc.cashdesk.controller.dialog.VerifyCouponsController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.CardInfoData;
import io.ixdenor.pc.cashdesk.model.table.CouponData;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;

public class CheckoutController extends MXController {

	private ObservableList<OrderDetailData> orderDetailDatas;
	@FXML
	private VBox vbCoupons;
	@FXML
	private Button btnCleaPaperCoupon;


	private MXPaneCellManager<CouponData> couponCellManager;
	private PageController couponPageController;
	private List<CouponData> couponDatas;

	private int maxShowCountTwo = 10;
	private int maxShowCountOne = 5;
	private PayModelData curPayModelData = null;
	private PayModelData curPayModelDataTemp = null;
	CateSerializableManager cateSM;
	ArrayList<OrderInfoData> currOrderInfoDataList;

	private ResourceBundle rb;
	private CateDatabaseManager db;
	private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");//折扣
	private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//优惠券减免金额
	private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//抹零
	private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//应付
	private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//卡券优惠券减免金额

	private void refreshCouponData() {
		couponDatas = db.getCouponTable().getDataByFastFood();
		Collections.sort(couponDatas);
		showCouponData();
	}

	private void showCouponData() {
		int curPage = couponCellManager.getCurPage();
		// The first order in the list is the one coupons are read from and written to, so the list
		// must not be empty here.
		btnCleaPaperCoupon.setVisible(currOrderInfoDataList.get(0).getCouponsData() != null);
		if (couponDatas.size() > 0) {
			vbCoupons.getStyleClass().clear();

			// Page size follows the paid-info panel: 5 cells while it is shown, 10 while it is
			// hidden.
			if (vboxPaidInfo.isVisible()) {
				vbCoupons.getStyleClass().add("vb-coupons-one");
				couponCellManager.setPageSize(maxShowCountOne);
			} else {
				vbCoupons.getStyleClass().add("vb-coupons-two");
				couponCellManager.setPageSize(maxShowCountTwo);
			}

			// Selection and use count are rebuilt from the order's used coupon ids on every
			// refresh, so nothing stays selected once the order no longer lists the id.
			for (CouponData data : couponDatas) {
				int useCount = currOrderInfoDataList.get(0).getUsedCouponCountById(data.getId());
				if (useCount > 0) {
					data.setSelected(true);
					data.setUseCount(useCount);
				} else {
					data.setSelected(false);
					data.setUseCount(0);
				}
			}

			couponCellManager.initDatas(couponDatas);
			// The previous page is restored only if it still exists after the data is reloaded.
			if (curPage <= couponCellManager.getPageCount()) {
				couponCellManager.setCurPage(curPage);
			}
			couponPageController.init();
			vbCoupons.setVisible(true);
			vbCoupons.setManaged(true);
		} else {
			vbCoupons.setVisible(false);
			vbCoupons.setManaged(false);
		}
	}

	/**
	 * Clears the coupon cells, mode and product list so the next time the page is shown it starts
	 * from empty.
	 */
	@Override
	public void onHide() {
		couponCellManager.clear();
		couponDatas.clear();
		curPayModelData = null;
		curPayModelDataTemp = null;
		listViewProduct.getItems().clear();
		super.onHide();
	}



	@FXML
	public void onConponDiscount() {
		CateDialogHelper
		.showDialog(CheckoutDiscountCouponController.class)
		.showCouponDiscount(couponPrivilege, curDiscount, currOrderInfoDataList.get(0))
		.setCheckoutDiscountCouponControllerListener(new CheckoutDiscountCouponController.CheckoutDiscountCouponControllerListener() {
			@Override
			public void onConfirm(BigDecimal coupon, BigDecimal discount) {
				// Rounding is based on the old payable amount, so it is reset whenever the
				// discount or coupon changes.
				maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				//折扣为0时恢复为100并提示
				curDiscount = discount;
				// A zero discount is replaced with 100, which means no discount, and a toast tells
				// the user.
				if (curDiscount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
					curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
					CateDialogHelper.showToastDialog(rb.getString("dialog_input_discount_error"), 2);
				}

				couponPrivilege = coupon;
				aboutPrice();
			}
		});
	}

	@FXML
	public void onMoLing() {
		if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_zero")) {
			// Rounding drops only the fractional part of the payable amount, e.g. 23.45 gives 0.45
			// and a whole amount gives 0. BigDecimal.remainder keeps the dividend's sign, so a
			// negative amount gives a negative value.
			maLingPrivilege = shouldAmount.remainder(MXUtilsBigDecimal.getBigDecimal("1"));
			aboutPrice();
		} else {
			CateDialogHelper
					.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_moling_permission_denied"), 2);
			CateDialogHelper.showDialog(PermissionVerificationController.class)
					.initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_order_zero", currOrderInfoDataList.get(0))
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {
						@Override
						public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
							// The permission is checked on the staff member who authorized in the
							// dialog, not on the logged-in staff member.
							if (staffAccountData.getPermissionList().contains("eat_order_zero")) {
								maLingPrivilege = shouldAmount.remainder(MXUtilsBigDecimal.getBigDecimal("1"));
								aboutPrice();
							} else {
								CateDialogHelper
										.showToastDialog(rb.getString("dialog_moling_permission_denied"), 2);
							}
						}
					});
		}
	}

	@FXML
	public void onVerifyCoupon() {
		CateDialogHelper
		.showDialog(ScanCodeFindCardController.class)
		.setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {
			@Override
			public void onScanListener(String s, boolean isSuccess) {
				if (s == null) {
					return;
				}
				if (isSuccess)  {
					// Scans made while the server is disconnected are dropped without any message.
					if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
						return;
					}
					// Chinese characters mean the scanner typed through a Chinese input method, so
					// the code is not sent. The warning is shown on the FX thread.
					if (isContainChinese(s)) {
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								CateDialogHelper.showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
							}
						});
					} else {
						HashMap<String, String> stringStringHashMap = new HashMap<>();
						// A code made only of digits is sent as a coupon number, and anything else
						// as QR content. Both go out with action 6011.
						if (s.matches("[0-9]*")) {
							stringStringHashMap.put("couponNum", s);
						} else {
							stringStringHashMap.put("couponQrcode", s);
						}
						MixunSocketMain.getInstance().getClient("server")
								.getWorker().writeJsonData(new MixunSocketData().setAction(6011)
										.setData(stringStringHashMap));
					}
				}
			}
		});
	}

	/**
	 * 判断字符串中是否包含中文
	 * @param str 待校验字符串
	 * @return 是否包含中文
	 * @warn 不能校验是否为中文标点符号
	 */
	private boolean isContainChinese(String str) {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	/**
	 * Each use appends the coupon id again, and the repeat count becomes the use count shown in
	 * the list. CASH adds its amount to the card coupon reduction. DISCOUNT only records the rate.
	 * Other types record nothing but the id.
	 */
	public void plusCoupon(CouponData couponData) {
		CouponsData couponsData;
		if (currOrderInfoDataList.get(0).getCouponsData() == null) {
			couponsData = new CouponsData();
			currOrderInfoDataList.get(0).setCouponsData(couponsData);
		} else {
			couponsData = currOrderInfoDataList.get(0).getCouponsData();
		}

		switch (couponData.getCardType()) {
			case "CASH": //现金券
				couponsData.getCouponList().add(couponData.getCashAmount());
				cardCouponPrivilege = cardCouponPrivilege.add(couponData.getCashAmount());
				aboutPrice();
				break;
			case "DISCOUNT": //折扣券
				couponsData.getDiscountList().add(couponData.getDiscount());
				break;
		}
		aboutPrice();
		currOrderInfoDataList.get(0).getUsedCouponIdList().add(couponData.getId());
		showCouponData();
	}

	/**
	 * A CASH card with a product limit is usable only if some order line's product id is in its
	 * JSON id array. An empty limit, or any other card type, is always usable.
	 */
	public void initCardInfo(CardInfoData couponData, MemberInfoData memberData) {
		boolean canVerify = false;
			if (couponData.getCardType().equals("CASH")) {
				//现金券的话需要查看是否有限定的商品
				if (!couponData.getLimitProduct().isEmpty()) {
					List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(), Long.class);
					for (OrderDetailData detailData : orderDetailDatas) {
						if (limitIdList.contains(detailData.getProductId())) {
							canVerify = true;
							break;
						}
					}
				} else {
					canVerify = true;
				}
			} else {
				canVerify = true;
			}

		if (canVerify) {
			CateDialogHelper.showDialog(VerifyCouponsController.class)
					.initData(currOrderInfoDataList.get(0).getModuleKey(), shouldAmount.add(cardCouponPrivilege), couponData,
							memberData, !currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty(), null)
					.setVerifyConfirmListener(new VerifyCouponsController.VerifyConfirmListener() {
						@Override
						public void onVerifyConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
							HashMap<String, String> hashMap = new HashMap<>();
							hashMap.put("couponeRelationId", String.valueOf(couponData.getCouponRelationId()));
							hashMap.put("orderId", String.valueOf(currOrderInfoDataList.get(0).getId()));
							hashMap.put("memberId", String.valueOf(couponData.getMemberId()));
							// Action 6012 is sent before the local order is changed, whichever of
							// amount, discount or gift the dialog returned.
							MixunSocketMain.getInstance().getClient("server")
									.getWorker().writeJsonData(new MixunSocketData().setData(hashMap)
											.setAction(6012));

							// Card coupon info is stored as JSON on the order. When nothing has
							// been stored yet, parsing gives null and an empty holder is used.
							CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
							if (couponsData == null) {
								couponsData = new CouponsData();
							}
								// Each branch writes the JSON back at once, so a later branch
								// serializes on top of the earlier ones.
								if (couponAmount != null) {
									maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
									couponsData.getCouponList().add(couponAmount);
									currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
									cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
									aboutPrice();
								}
								if (discount != null) {
									maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
									couponsData.getDiscountList().add(discount);
									currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
									aboutPrice();
								}
								// The gift id is recorded and saved right away, while types 2, 4
								// and 8 only add the order line once their input dialog is
								// confirmed.
								if (productData != null) {
									couponsData.getGiftIdList().add(productData.getId());
									if (productData.getType() == 2) {
										CateDialogHelper.showDialog(InputProductTimePriceController.class)
												.setProduct(productData, "eatIn")
												.setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
													@Override
													public void onConfirm(OrderDetailData orderDetailData) {
														afterCreateOrderDetail(orderDetailData, productData);
													}
												});
									} else if (productData.getType() == 4) {
										CateDialogHelper.showDialog(InputWeighInfoController.class)
												.setProduct(productData, "eatIn")
												.setConfirmListener(new InputWeighInfoController.ConfirmListener() {
													@Override
													public void onConfirm(OrderDetailData orderDetailData) {
														afterCreateOrderDetail(orderDetailData, productData);
													}
												});
									} else if (productData.getType() == 8) {
										CateDialogHelper.showDialog(InputWeighPreController.class)
												.setProduct(productData, "eatIn")
												.setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
													@Override
													public void onConfirm(OrderDetailData orderDetailData) {
														afterCreateOrderDetail(orderDetailData, productData);
													}
												});
									} else {
										OrderDetailData giveOrderDetailData  = CateAppManager.getInstance().getRestaurantWorker()
												.createOrderDetailDataByProduct(productData, "eatIn", 1);
										// A package product opens the package dialog, and its line
										// is added only on confirm.
										if (giveOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
											CateDialogHelper.showDialog(PackageManageController.class)
													.setPackageManageListener(new PackageManageController.PackageManageListener() {
														@Override
														public void onConfrim() {
															afterCreateOrderDetail(giveOrderDetailData, productData);
														}
													}).setProductDetails(giveOrderDetailData, true);
										} else {
											afterCreateOrderDetail(giveOrderDetailData, productData);
										}
									}
									currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
								}

							// Saves the order locally through updateNotUpload.
							db.getOrderInfoTable().updateNotUpload(currOrderInfoDataList.get(0));
						}

						// Marks the line as a gift: no discount, a coupon equal to its amount
						// without privilege, and coupon type 2. cancelDish keeps these values when
						// it resets privileges. The line is printed at once only when the online
						// method is 1.
						private BigDecimal afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData productData) {
							giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
							giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
							giveOrderDetailData.setCouponType(2);
							giveOrderDetailData.setPrintCount(1);
							giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());
							db.getOrderDetailTable().addData(giveOrderDetailData);
							currOrderInfoDataList.get(0).getOrderDetailDatas().add(giveOrderDetailData);
							showData();
							if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
								CateAppManager.getInstance().getCatePrinterManager().printOrder(currOrderInfoDataList.get(0), giveOrderDetailData,
										true);
							}
							return giveOrderDetailData.getBaseCoupon();
						}
					});
		} else {
			CateDialogHelper.showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
		}
	}

	@FXML
	public void onFoodBack() {
		if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")) {
			cancelDish();
		} else {
			CateDialogHelper.showToastDialog("您没有退菜权限！", 1);
			CateDialogHelper.showDialog(PermissionVerificationController.class)
					.initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_product_cancel", currOrderInfoDataList.get(0))
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {
						@Override
						public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
							if (staffAccountData.getPermissionList().contains("eat_product_cancel")) {
								cancelDish();
							} else {
								CateDialogHelper.showToastDialog("您没有退菜权限！", 1);
							}
						}
					});
		}
	}

	/**
	 * Collects lines with a count above zero from every order in the list. Lines that were not
	 * hand-changed and are not gifts have their coupon, discount and true price reset as soon as
	 * they are collected, before the return dialog is confirmed.
	 */
	private void cancelDish() {
		//支持部分退菜；自取订单的菜品全部退完时整单取消
		ArrayList<OrderDetailData> detailDataList = new ArrayList<>();
		currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
			@Override
			public void accept(OrderInfoData orderInfoData) {
				if(orderInfoData == null || orderInfoData.getOrderDetailDatas() == null){
					return;
				}
				for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
					if (orderDetailData != null && orderDetailData.getCount() > 0) {
						if (orderDetailData.getIsHandChanged() == MixunTableData.FALSE && orderDetailData.getCouponType() != 2) {
							//让利归零
							orderDetailData.setBaseCoupon(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
							//折扣改成无折扣
							orderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
							//还原折后单价
							orderDetailData.setTruePrice(orderDetailData.getAmountWithPrivilege());
							//重新计算计算实际的总价
							orderDetailData.setTrueAmount();
						}
						detailDataList.add(orderDetailData);
					}
				}

			}
		});
		if (detailDataList.size() > 0) {
			cateSM.setActionCode(4);
			CateDialogHelper
					.showDialog(ProductReturnController.class)
					.initOrderDetail(detailDataList, currOrderInfoDataList.get(0).getModuleKey())
					.setProductReturnListenner(new ProductReturnController.ProductReturnListenner() {
						@Override
						public void onConfirm() {
							// Stays true only if every listed line has its apply-cancel count at
							// or above its count.
							boolean allReturn = true;//是否所有菜品都已全部退完
							ArrayList<OrderDetailData> cancelDetailDataList = new ArrayList<>();
							for (OrderDetailData orderDetailData : detailDataList) {
								if (orderDetailData.getApplyCancelCount() > 0) {
									cancelDetailDataList.add(orderDetailData);
								}

								if (orderDetailData.getCount() > orderDetailData.getApplyCancelCount()) {
									allReturn = false;
								}
							}
							if (cancelDetailDataList.size() > 0) {
								// When a selfTake order has every item returned, apply-cancel
								// counts are cleared and the whole order is cancelled, then data
								// is synced and the main pane is shown.
								if (allReturn && currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
									for (OrderDetailData orderDetailData : detailDataList) {
										if (orderDetailData.getApplyCancelCount() > 0) {
											orderDetailData.setApplyCancelCount(0);
										}
									}
									CateAppManager.getInstance().getRestaurantWorker().cancelOrder(currOrderInfoDataList.get(0),
											cateSM.getCurStaffAccountData());
									//同步更新数据
									CateAppManager.getInstance().syncCurrentControl();
									CateAppManager.getInstance().go2MainPane();
								} else {
									// Otherwise only the lines with an apply-cancel count are
									// cancelled, across all orders in the list.
									CateAppManager.getInstance().getRestaurantWorker()
											.mainCancelProduct(currOrderInfoDataList, cancelDetailDataList, "", true);
									showData();
									CateDialogHelper.showToastDialog("退单成功", 1);
								}
							}
						}
					}
					);
		} else {
			CateDialogHelper.showToastDialog("当前没有可退菜品", 1);
		}
	}

	@FXML
	private VBox vboxPaidInfo;

	@FXML
	ListView<OrderDetailData> listViewProduct;

}
