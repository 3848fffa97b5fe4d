package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductChangePriceDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductCountDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.TempProductController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailPropertyData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

/**
 * Fast-food cashier main controller. Handles product paging and search, the
 * on-screen keypad, and the order line actions (add, minus, count, delete,
 * properties, methods, temporary products, remarks and price changes).
 */
public class MainFastFoodController extends MXController {

	private MXPaneCellManager<ProductData> productFlowManager;
	private ArrayList<ProductData> flowCellList;

	private PageBean productPageBean;
	private int curProductPage = 1;
	@FXML
	private Button btnProductPageUp;
	@FXML
	private Button btnProductPageDown;
	@FXML
	private TextField tfProductSearch;
	@FXML
	private ListView<OrderDetailData> lvProduct;
	private CateSerializableManager cateSM;
	private OrderDetailData curOrderDetailData = null;
	private HashMap<String, BigDecimal> paidDataMap;

	// 功能按钮(输入/支付)
	private PayModelData curPayModelData = null;// 当前选中的支付方式
	@FXML
	private LabelTextFieldImagePane lfPayment;
	@FXML
	private Button btnDel, btnFull, btnCheckout, btnPoint;
	private String keyboardValue = "";
	private boolean isSearchFocus = false;
	private boolean isPayMemtFocus = false;

	// 支付
	private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 应退金额

	// 上次点击结账的时间，用于防止频繁点击
	private long currentTime = 0;
	private boolean isAutoProperty = false;// 为true时不提示商品没有属性

	private void searchProductData(String code) {
		ArrayList<ProductData> productDatas = CateAppManager.getInstance()
				.getCateTableManager().getProductTable()
				.findDataBySearch(code);
		// A null result leaves the current list and page unchanged. Unlike initProductData,
		// matches are not sorted and keep their search order.
		if (productDatas != null) {
			curProductPage = 1;
			flowCellList.clear();
			for (ProductData productData : productDatas) {
				// Hits are resolved by id against the serializable manager's product data, and ids
				// not found there are dropped.
				ProductData product = CateSerializableManager.getInstance()
						.findProductData(productData.getId());
				// 寻找在productslist里面得对应商品数据
				if (product != null) {
					// 再过滤已删除得商品id
					if (product.getStatus() != 3) {
						// Duplicates are detected through ProductData.equals.
						if (!flowCellList.contains(product)) {
							flowCellList.add(product);
						}
					}
				}
			}
			showProductData();
		}
	}

	/** 加载数据 */
	private void initProductData() {

		curProductPage = 1;
		flowCellList.clear();
		ArrayList<ProductData> productDatas = CateSerializableManager
				.getInstance().findProductList("eatIn");
		for (ProductData productData : productDatas) {
			// 再过滤已删除得商品id
			if (productData.getStatus() != 3) {
				if (!flowCellList.contains(productData)) {
					flowCellList.add(productData);
				}
			}
		}
		// Sorting uses ProductData's natural ordering.
		Collections.sort(flowCellList);// 排序
		showProductData();
	}

	/** 显示数据 */
	private void showProductData() {
		productPageBean = new PageBean(flowCellList.size(), 10);
		productPageBean.setCurPage(curProductPage);
		int pagesSize = productPageBean.getPageSize();
		// Pages are 1-based and hold 10 items. For 23 products on page 3, firstIndex is 20 and
		// toIndex is 30, which is clamped to 23 below.
		int firstIndex = (curProductPage - 1) * pagesSize;
		int toIndex = curProductPage * pagesSize;
		if (toIndex > flowCellList.size()) {
			toIndex = flowCellList.size();
		}
		if (firstIndex > toIndex) {
			firstIndex = 0;
			productPageBean.setCurPage(1);
		}
		// subList is a view on flowCellList, and the next search or reload clears that list.
		// Copying the view first keeps the cell manager's data independent of those later changes.
		List<ProductData> datas = flowCellList.subList(firstIndex, toIndex);
		productFlowManager.initDatas(new ArrayList<ProductData>(datas),
				new Object[] {});
		// 商品分页按钮
		if (curProductPage == 1) { // 隐藏上翻页按钮
			// add() may have put the style class on more than once, so removeAll drops every copy.
			btnProductPageUp.getStyleClass().removeAll(
					new String[] { "button-arrows-exceed" });
		} else { // 显示上翻页按钮
			btnProductPageUp.getStyleClass().add("button-arrows-exceed");
		}
		// An empty list gives a page count of 0, which disables the down button as well.
		if (curProductPage == productPageBean.getPageCount()
				|| (productPageBean.getPageCount() == 0)) { // 隐藏下翻页按钮
			btnProductPageDown.getStyleClass().removeAll(
					new String[] { "button-arrows-exceed" });
		} else { // 显示下翻页按钮
			btnProductPageDown.getStyleClass().add("button-arrows-exceed");
		}
		btnProductPageUp.setDisable(curProductPage == 1);
		btnProductPageDown
				.setDisable(curProductPage == productPageBean.getPageCount()
						|| (productPageBean.getPageCount() == 0));
	}

	/** 打开钱箱 */
	@FXML
	public void onOpenCashBox() {
		/** 权限 */
		if (cateSM.getCurStaffAccountData().getPermissionList()
				.contains("eat_open_cash_box")) {
			CateAppManager.getInstance().getCatePrinterManager().openCashBox();
		} else {
			CateDialogHelper.showToastDialog("您没有该权限", 1);
			CateDialogHelper
					.showDialog(PermissionVerificationController.class)
					.setConfirmListener(
							new PermissionVerificationController.PermissionListener() {

								@Override
								public void onConfirm(
										StaffAccountData staffAccountData,
										StaffAuthorizationRecordsData recordsData) {
									if (staffAccountData.getPermissionList()
											.contains(
													"eat_open_cash_box")) {
										CateAppManager
												.getInstance()
												.getCatePrinterManager()
												.openCashBox();
									} else {
										CateDialogHelper.showToastDialog(
												"您没有该权限", 1);
									}
								}
							});
		}

	}

	// FXML键盘按钮绑定事件
	@FXML
	public void setKeyboardClick(ActionEvent btn) {
		// The value is re-read from the focused field so that edits typed directly into it are
		// kept. It is trimmed on the way in and on the way out.
		if (isSearchFocus) {
			keyboardValue = tfProductSearch.getText().trim();
		} else if (isPayMemtFocus) {
			keyboardValue = lfPayment.getTextField().getText().trim();
		}

		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnCheckout) {
			// The timestamp is updated before the empty-order and amount checks. A rejected
			// attempt therefore still starts a new 3-second window.
			if ((System.currentTimeMillis() - currentTime) > 3000) {
				currentTime = System.currentTimeMillis();
				// Checkout is blocked only when all three hold: nothing is owed, nothing is to be
				// refunded and no lines exist.
				if (((shouldAmount.compareTo(MXUtilsBigDecimal
						.getBigDecimal("0.00")) == 0) && (shouldRefund
						.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0))
						&& (lvProduct.getItems().size() == 0)) {
					CateDialogHelper.showToastDialog("当前菜品为空，不能结账！", 1);
					return;
				}
				if ((allPayAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0)
						&& lfPayment.getTextField().getText().isEmpty()) {
					CateDialogHelper.showToastDialog("请输入支付金额", 1);
					return;
				}
				goCheckout();// 转到结算界面
			} else {
				CateDialogHelper.showToastDialog("点击过频繁!", 1);
			}
		} else if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0,
						keyboardValue.length() - 1);
			}
		} else if (button == btnPoint) {
			// The point is appended as-is, even when the value already holds one.
			keyboardValue = sb.append(".").toString();
		} else if (button == btnFull) {// 全款支付
			if (curPayModelData == null) {
				CateDialogHelper.showToastDialog("请选择一种支付方式", 1);
				return;
			}
			// Focus moves to the payment field even when the early return below leaves the field
			// untouched.
			isPayMemtFocus = true;
			isSearchFocus = false;
			// These pay types never have an amount filled in from here. Alipay belongs to this
			// group only when the branch's isUseAlipay is 1.
			if (curPayModelData.getPayType().equals("wx")
					|| (curPayModelData.getPayType().equals("alipay") && cateSM
							.getCurSubbranchSettingData().getIsUseAlipay() == 1)
					|| curPayModelData.getPayType().equals("member_wallet")
					|| curPayModelData.getPayType().equals("credit")) {
				return;
			}

			// Payments already made, plus those recorded under other pay types, are subtracted
			// from what is owed. The current type's own entry is skipped because the filled value
			// replaces it. Example: owed 100, havePaid 20, wx 10 and cash 30 with cash selected
			// gives 30 other, so the field is filled with "70.00".
			BigDecimal otherPayAmount = havePaid;
			for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
				if (!payData.getKey().equals(curPayModelData.getPayType())) {
					otherPayAmount = otherPayAmount.add(payData.getValue());
				}
			}
			// A negative remainder is shown as "0.00", never as a negative amount.
			keyboardValue = shouldAmount.subtract(otherPayAmount).compareTo(
					MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
					: MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount
							.subtract(otherPayAmount));
		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText())
					.toString();
		}

		if (isSearchFocus) {
			tfProductSearch.setText(keyboardValue.trim());
		} else if (isPayMemtFocus) {
			if (curPayModelData == null) {
				return;
			}
			// The same pay types as the full-payment branch are excluded, so no key writes into
			// the field for them.
			if ((curPayModelData.getPayType().equals("alipay") && cateSM
					.getCurSubbranchSettingData().getIsUseAlipay() == 1)
					|| curPayModelData.getPayType().equals("wx")
					|| curPayModelData.getPayType().equals("member_wallet")
					|| curPayModelData.getPayType().equals("credit")) {
				return;
			}
			lfPayment.getTextField().setText(keyboardValue.trim());
		}
	}

	/** 加 */
	@FXML
	public void onAdd() {

		if (curOrderDetailData != null) {
			// Lines with a positive time price are ignored silently by add, minus and count
			// changes.
			if (curOrderDetailData.getTimePrice().compareTo(
					MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				return;
			}
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
				return;
			}

			// The count is raised first so that isStock checks the new total, then lowered again
			// if stock is short.
			curOrderDetailData.plusCount();

			// Lines flagged isBackTemp are left out of the stock check.
			ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
			for (OrderDetailData data : lvProduct.getItems()) {
				if (!data.isBackTemp()) {
					detailDatas.add(data);
				}
			}
			if (!isStock(curOrderDetailData, detailDatas, false,
					curOrderDetailData.getCount())) {
				curOrderDetailData.minusCount();
			}

			lvProduct.refresh();
			/* 设置底部价格栏 */
			setBottom();
		}
	}

	/** 减 */
	@FXML
	public void onMinus() {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getTimePrice().compareTo(
					MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				return;
			}
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if (curOrderDetailData.getCount() > 0) {
				curOrderDetailData.minusCount();
				if (curOrderDetailData.getCount() <= 0) {
					// A package is removed together with its child lines once its count reaches
					// zero.
					if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE) {// 套餐删数量为0，删除整个
						lvProduct.getItems().removeAll(
								curOrderDetailData.getOrderDetailDatas());
					}
					lvProduct.getItems().remove(curOrderDetailData);
				}
				lvProduct.refresh();
				/* 设置底部价格栏 */
				setBottom();
			}
		}
	}

	/** 改数量 */
	@FXML
	public void onChangeCount() {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getTimePrice().compareTo(
					MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				return;
			}
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			CateDialogHelper.showDialog(ProductCountDialogController.class)
					.setProductCountListener(
							new ProductCountDialogController.productCountListener() {

								@Override
								public void setProductCount(int count) {
									// The old count is kept so that a failed stock check can
									// restore it. The callback reads curOrderDetailData when it
									// runs, not when the dialog opened.
									int oCount = curOrderDetailData.getCount();
									curOrderDetailData.setCount(count);
									ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
									for (OrderDetailData data : lvProduct
											.getItems()) {
										if (!data.isBackTemp()) {
											detailDatas.add(data);
										}
									}
									if (!isStock(curOrderDetailData,
											detailDatas, false,
											curOrderDetailData.getCount())) {
										curOrderDetailData.setCount(oCount);
									}
									refresh();
								}
							});
		}
	}

	/** 删除 */
	@FXML
	public void onDelete() {
		if (curOrderDetailData != null) {
			// Unlike add and minus, delete does not skip lines with a time price.
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
				lvProduct.getItems().removeAll(
						curOrderDetailData.getOrderDetailDatas());
			}
			lvProduct.getItems().remove(curOrderDetailData);

			// The selection field is cleared only when the list becomes empty. Otherwise it still
			// refers to the removed line.
			if (lvProduct.getItems().size() == 0) {
				curOrderDetailData = null;
			}
		}
	}

	/** 属性 */
	@FXML
	public void onProperty() {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if (curOrderDetailData.getProductType() == 3) {// 临时商品不设置属性和做法
				CateDialogHelper.showToastDialog("临时商品没有属性", 1);
				return;
			}
			if (curOrderDetailData.getProductType() == 7) {// 一菜多味
				CateDialogHelper.showToastDialog("一菜多味商品没有属性", 1);
				return;
			}
			ProductData productData = curOrderDetailData.getProductData();
			if (productData.getProperties() != null
					&& productData.getProperties().size() > 0) {

				ArrayList<OrderDetailPropertyData> propertys = new ArrayList<OrderDetailPropertyData>();
				propertys.clear();
				for (OrderDetailPropertyData data : curOrderDetailData
						.getPropertyDataList()) {
					propertys.add(data);
				}

				ArrayList<OrderDetailMethodData> methods = new ArrayList<OrderDetailMethodData>();
				methods.clear();
				for (OrderDetailMethodData data : curOrderDetailData
						.getMethodDataList()) {
					methods.add(data);
				}
			} else {
				// isAutoProperty suppresses the toast once and is then reset, so only the next
				// call is silent.
				if (!isAutoProperty) {
					CateDialogHelper.showToastDialog("该商品没有设置属性", 1);
				}
				isAutoProperty = false;
			}
		}
	}

	/** 做法 */
	@FXML
	public void onMethod() {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
				CateDialogHelper.showToastDialog("套餐暂时不能选择做法", 1);
				return;
			}
			ArrayList<ProductMethodData> methodDatas = cateSM
					.getProductMethodDatas();

			if (methodDatas.size() > 0) {

				ArrayList<OrderDetailPropertyData> propertys = new ArrayList<OrderDetailPropertyData>();
				propertys.clear();
				for (OrderDetailPropertyData data : curOrderDetailData
						.getPropertyDataList()) {
					propertys.add(data);
				}

				ArrayList<OrderDetailMethodData> methods = new ArrayList<OrderDetailMethodData>();
				methods.clear();
				for (OrderDetailMethodData data : curOrderDetailData
						.getMethodDataList()) {
					methods.add(data);
				}
			} else {
				CateDialogHelper.showToastDialog("该门店没有设置做法", 1);
			}
		}
	}

	/** 临时商品 */
	@FXML
	public void onTemp() {
		CateDialogHelper.showDialog(TempProductController.class)
				.setTempProductConfirm(new TempProductController.TempProductListener() {
					@Override
					public void onConfirm(OrderDetailData curOrderDetailData) {
						lvProduct.getItems().add(curOrderDetailData);
						lvProduct.getSelectionModel().select(
								lvProduct.getItems().size() - 1);
					}
				});
	}

	/** 商品备注 **/
	@FXML
	public void onRemark() {

		if (curOrderDetailData == null) {
			return;
		}

		if (curOrderDetailData.getOrderId() != 0) {
			CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
			return;
		}

		CateDialogHelper.showTextInputDialog("请输入备注：", "",
				new Consumer<String>() {

					@Override
					public void accept(String t) {
						// The remark goes to whichever line is selected when the dialog returns.
						curOrderDetailData.setRemark(t);
						refresh();
					}
				});
	}

	/** 修改价格 */
	@FXML
	public void onChangePrice() {

		if (curOrderDetailData != null) {

			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if (curOrderDetailData.getCouponType() == 2) {
				CateDialogHelper.showToastDialog("已赠送的商品不能改价", 1);
				return;
			}
			if (curOrderDetailData.getProductType() == 4) {// 称重商品不能改价
				CateDialogHelper.showToastDialog("称重商品不能改价", 1);
				return;
			}
			// Without the permission, another staff member can authorize through the verification
			// dialog. That staff account, not the current one, is then passed on to changePrice.
			if (CateSerializableManager.getInstance().getCurStaffAccountData()
					.getPermissionList()
					.contains("eat_product_change_price")) {

				changePrice(CateSerializableManager.getInstance()
						.getCurStaffAccountData());
			} else {
				CateDialogHelper.showToastDialog("您没有菜品改价权限！", 1);
				CateDialogHelper
						.showDialog(PermissionVerificationController.class)
						.setConfirmListener(new PermissionVerificationController.PermissionListener() {

							@Override
							public void onConfirm(
									StaffAccountData staffAccountData,
									StaffAuthorizationRecordsData recordsData) {
								if (staffAccountData.getPermissionList()
										.contains(
												"eat_product_change_price")) {
									changePrice(staffAccountData);
								} else {
									CateDialogHelper.showToastDialog(
											"您没有菜品改价权限！", 1);
								}
							}
						});
			}
		}
	}

	private void changePrice(StaffAccountData staffAccountData) {
		CateDialogHelper.showDialog(ProductChangePriceDialogController.class)
				.setStaffAccount(staffAccountData,
						curOrderDetailData.getBasePrice())
				.setProductChangePriceListener(
						new ProductChangePriceDialogController.productChangePriceListener() {

							@Override
							public void setProductNewPrice(String price) {

								BigDecimal newBasePrice = MXUtilsBigDecimal
										.getBigDecimal(price);
								// The discount is reset to 1 and the coupon to zero before the new
								// base price is set. This keeps the entered price from being
								// reduced again by an earlier discount or coupon.
								curOrderDetailData
										.setBaseDiscount(MXUtilsBigDecimal
												.getBigDecimal("1"));
								curOrderDetailData
										.setBaseCoupon(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
								curOrderDetailData.setBasePrice(newBasePrice);
								refresh();
							}
						});
	}

}
