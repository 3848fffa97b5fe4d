package io.ixdenor.pc.cashdesk.controller.order;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PackageDetailData;
import io.ixdenor.pc.cashdesk.model.table.PackageGroupData;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

@MXBindTag
public class OrderPaneController extends MXController {

	private CateAppManager         cateApp;
	private CateSerializableManager cateSM;

	private String                         moduleKey;
	private List<OrderInfoData>            curOrderInfoDataList;
	private SubbranchTableData             curTableData;
	private int                            peopleCount;
 
	private ArrayList<OrderDetailData> submintOrderDetails;
	private ArrayList<OrderDetailData> unSubmitOrderDetails;
	private OrderDetailData            orderDetailData;
	private OrderDetailData            curOrderDetailData;

	// =====category=====
	// 一级分类
	private MXSelectedCellManager<ProductCategoryData> categoryOneFlowManager;

	// 二级分类
	private MXSelectedCellManager<ProductCategoryData> categoryTwoFlowManager;

	private PageController flowCategoryOneController; // 一级
	private PageController flowCategoryTwoController; // 二级

	// =====商品=====
	@FXML
	private FlowPane flowPictureProduct;

	@FXML
	private FlowPane flowLabelProduct;

	private MXPaneCellManager<ProductData> productPictureFlowManager;
	private MXPaneCellManager<ProductData> productLabelFlowManager;

	private PageController flowProductPictureController;
	private PageController flowProductLabelController;

	@FXML
	private Button btnProductUp;
	@FXML
	private Button btnProductDown;
	@FXML
	private Button btnProductUp1;
	@FXML
	private Button btnProductDown1;

	private String DOWNLOAD_PICTURE;

	@FXML
	private Button btnProductStatus;
	@FXML
	private Label lbProductStatus;

	@FXML
	private CheckBox cbScanAutoOrder;

	@FXML
	private ToggleButton tbOrdered;
	@FXML
	private ToggleButton tbUnOrder;
	private ToggleGroup  orderGroup;

	@FXML
	private Label lbOrderCount;
	@FXML
	private Label lbAmount;
	@FXML
	private Label lbCoupon;

	@FXML
	private Button btnCommit;

	@FXML
	private GridPane gpUnOrder;

	private boolean isAutoProperty;

	private ChangeListener<Toggle>    toggleListener;
	private ChangeListener<String>    searchListener;
	private ChangeListener<Boolean>   cbMoreSelectListener;
	private ChangeListener<Boolean>   cbScanAutoOrderListener;
	private ChangeListener<Boolean>   cbProductSelectListener;

	@FXML
	private TextField tfSearch;

	@FXML
	private Button btnWeighEdit;

	@FXML
	private Label lbSelectCount;
	private String     lbSelectCountText;

	@FXML
	private CheckBox cbMoreSelect;
	@FXML
	private CheckBox cbProductSelect;

	// 多选的订单明细
	private ArrayList<OrderDetailData> moreSelectOrderDetails;

	@FXML
	ListView<OrderDetailData> lvOrderInfo;
	@FXML
	GridPane                  gpSelect;
	@FXML
	GridPane                  actionBarUnOrder;
	@FXML
	Button                    btnWeighEdit1;

	private boolean orderOperationModel;

	private StaffAccountData staffAccountDataTemp;

	// 商品
	private ArrayList<ProductData> productDatas;

	/**
	 * Rebuilds the footer, tab counts, action bars and external displays from whichever tab is
	 * selected. With neither tab selected, the count and amounts come from an empty list.
	 */
	private void setBottom() {
		ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
		if (tbOrdered.isSelected()) {
			detailDatas.addAll(submintOrderDetails);
		} else if (tbUnOrder.isSelected()) {
			detailDatas.addAll(unSubmitOrderDetails);
		}

		lbOrderCount.setVisible(OrderInfoData.getAllCountExPackage(detailDatas) > 0);
		lbOrderCount.setText(String.valueOf(OrderInfoData.getAllCountExPackage(detailDatas)));

		BigDecimal amount = OrderInfoData.getAllAmountWithPrivilege(detailDatas);
		// A negative total is shown as 0.00. The customer display below is clamped the same way,
		// so the two always agree.
		lbAmount.setText(String.format("￥%s",
				amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
						: MXUtilsBigDecimal.bigDecimal2String_2(amount)));
		lbCoupon.setText(MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllPrivilege(detailDatas)));

		tbOrdered.setText(String.format("已下单(%d)", OrderInfoData.getAllCountExPackage(submintOrderDetails)));
		tbUnOrder.setText(String.format("未下单(%d)", OrderInfoData.getAllCountExPackage(unSubmitOrderDetails)));

		// Both classes are removed first so repeated calls never leave the commit and checkout
		// styles on the button together. An unmatched moduleKey leaves the button with neither
		// class.
		btnCommit.getStyleClass().removeAll("button-commit", "button-checkout");
		// moduleKey must be non-null here. In eatIn the button reads 下单 only when unsubmitted
		// details exist and online method is 1; otherwise it reads 收银.
		if (moduleKey.equals("eatIn")) {
			if (unSubmitOrderDetails.size() > 0
					&& cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
				btnCommit.getStyleClass().add("button-commit");
				btnCommit.setText("下单");
			} else {
				btnCommit.getStyleClass().add("button-checkout");
				btnCommit.setText("收银");
			}
		} else if (moduleKey.equals("takeOut")) {
			btnCommit.getStyleClass().add("button-commit");
			btnCommit.setText("下单");
		}else if(moduleKey.equals("selfTake")) {
			btnCommit.getStyleClass().add("button-commit");
			btnCommit.setText("下单");
		}

		if (orderOperationModel) {
			actionBarUnOrder.setVisible(tbUnOrder.isSelected());
			actionBarUnOrder.setManaged(tbUnOrder.isSelected());
			gpSelect.setVisible(cbMoreSelect.isSelected());
			gpSelect.setManaged(cbMoreSelect.isSelected());
		} else {
			gpUnOrder.setVisible(
					curOrderDetailData != null && lvOrderInfo.getItems().size() != 0 && (tbUnOrder.isSelected())
							&& curOrderDetailData != null && curOrderDetailData.isCheck());
			gpUnOrder.setManaged(
					curOrderDetailData != null && lvOrderInfo.getItems().size() != 0 && (tbUnOrder.isSelected())
							&& curOrderDetailData != null && curOrderDetailData.isCheck());

			gpSelect.setVisible(
					curOrderDetailData != null && lvOrderInfo.getItems().size() != 0 && (tbUnOrder.isSelected())
							&& curOrderDetailData != null && curOrderDetailData.isCheck());
			gpSelect.setManaged(
					curOrderDetailData != null && lvOrderInfo.getItems().size() != 0 && (tbUnOrder.isSelected())
							&& curOrderDetailData != null && curOrderDetailData.isCheck());
		}

		// This runs after the visibility checks above. Those checks already treat an empty list as
		// hidden, and the weigh buttons and select count below then see the cleared value.
		if (curOrderDetailData == null || lvOrderInfo.getItems().size() == 0) {
			if (curOrderDetailData != null) {
				curOrderDetailData.setOrder(false);
				curOrderDetailData.setCheck(false);
			}
			curOrderDetailData = null;
		}

		if (curOrderDetailData != null && curOrderDetailData.getProductType() == 4
				&& moduleKey.equals("eatIn")) {
			btnWeighEdit.setManaged(true);
			btnWeighEdit.setVisible(true);
			btnWeighEdit1.setManaged(true);
			btnWeighEdit1.setVisible(true);
		} else {
			btnWeighEdit.setManaged(false);
			btnWeighEdit.setVisible(false);
			btnWeighEdit1.setManaged(false);
			btnWeighEdit1.setVisible(false);
		}

		if (curOrderDetailData != null) {
			if (cbMoreSelect.isSelected()) {
				// lbSelectCountText is used as a format string with one integer placeholder.
				lbSelectCount.setText(String.format(lbSelectCountText, moreSelectOrderDetails.size()));
			} else {
				lbSelectCount.setText(String.format(lbSelectCountText, 1));
			}
		} else {
			lbSelectCount.setText(String.format(lbSelectCountText, 0));
		}
		cateApp.getRestaurantWorker().writeCustomerDisplay(3,
				amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
						: MXUtilsBigDecimal.bigDecimal2String_2(amount));
		// The second screen gets submitted details first, then unsubmitted ones, plus an empty
		// table name when no table is set.
		ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
		dualPaneOrderDetails.addAll(submintOrderDetails);
		dualPaneOrderDetails.addAll(unSubmitOrderDetails);
		String tableName = "";
		if (curTableData != null) {
			tableName = curTableData.getTableName();
		}
		cateApp.getRestaurantWorker().dualPanelOrder(curOrderInfoDataList, tableName, peopleCount, dualPaneOrderDetails);
	}

	/**
	 * Must stay symmetric with removeListener, which removes the same listener instances. Adding
	 * twice without removing would register each handler twice.
	 */
	private void addListener() {
		orderGroup.selectedToggleProperty().addListener(toggleListener);
		tfSearch.textProperty().addListener(searchListener);
		cbMoreSelect.selectedProperty().addListener(cbMoreSelectListener);
		cbScanAutoOrder.selectedProperty().addListener(cbScanAutoOrderListener);
		cbProductSelect.selectedProperty().addListener(cbProductSelectListener);
	}

	private void removeListener() {
		orderGroup.selectedToggleProperty().removeListener(toggleListener);
		tfSearch.textProperty().removeListener(searchListener);
		cbMoreSelect.selectedProperty().removeListener(cbMoreSelectListener);
		cbScanAutoOrder.selectedProperty().removeListener(cbScanAutoOrderListener);
		cbProductSelect.selectedProperty().removeListener(cbProductSelectListener);
	}

	// 切换商品显示模式：大字体或图片版
	private void orderModel() {
		// The default of true means label mode. The label shows the mode the button switches to.
		// initProduct reads the same key with the same default.
		boolean isLabel = CateXmlConfig.getUserConfig().getBoolean("switch_order_model", true);
		flowPictureProduct.setVisible(!isLabel);
		flowPictureProduct.setManaged(!isLabel);
		flowLabelProduct.setVisible(isLabel);
		flowLabelProduct.setManaged(isLabel);
		if (isLabel) {
			lbProductStatus.setText("图片版");
			btnProductStatus.setStyle(String.format("-fx-background-image: url(%s)",
					MXResourcesManager.getDataImageURL("ordering_picture_switch_icon.png").toExternalForm()));
		} else {
			lbProductStatus.setText("大字体");
			btnProductStatus.setStyle(String.format("-fx-background-image: url(%s)",
					MXResourcesManager.getDataImageURL("ordering_font_switch_icon.png").toExternalForm()));
		}
	}

	/**
	 * Does nothing without a temporary staff account. Otherwise the staff id is stamped on the
	 * detail and on each non-null child detail.
	 */
	private void setOrderDetailNewUserId(OrderDetailData orderDetailData) {
		if (orderDetailData == null || staffAccountDataTemp == null) {
			return;
		}
		orderDetailData.setUserId(staffAccountDataTemp.getId());

		if (orderDetailData.getDetailDatas() == null || orderDetailData.getDetailDatas().size() <= 0) {
			return;
		}

		for (OrderDetailData data : orderDetailData.getDetailDatas()) {
			if (data == null) {
				continue;
			}
			data.setUserId(staffAccountDataTemp.getId());
		}
	}

	private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {
		// A package is rejected as a whole at its first component that is not on sale. Status 2
		// reads as sold out and any other non-1 status as off shelf; a component outside its offer
		// time also rejects it. Components checked before the failing one have already had their
		// user id changed.
		if (productData != null && productData.getIsPackage() == MixunTableData.TRUE) {
			String notOnsellName = "";
			for (OrderDetailData data : orderDetailData.getOrderDetailDatas()) {
				if (data == null) {
					continue;
				}
				if (data.getProductData() != null && data.getProductData().getStatus() != 1) {
					notOnsellName = String.format("套餐中【%s】已经%s", data.getProductData().getName(),
							data.getProductData().getStatus() == 2 ? "售罄" : "下架");
					break;
				}
				if (data != null && data.getProductData() != null && !cateApp.getRestaurantWorker().productOfferTime(data.getProductData())) {
					notOnsellName = String.format("套餐中【%s】暂无供应", data.getProductData().getName());
					break;
				}
				setOrderDetailNewUserId(data);
			}
			if (!notOnsellName.isEmpty()) {
				CateDialogHelper.showToastDialog(notOnsellName, 1);
				return;
			}
		}
		setOrderDetailNewUserId(orderDetailData);
		// 显示点单列表
		if (!lvOrderInfo.isVisible()) {
			lvOrderInfo.setVisible(true);
		}
		tfSearch.clear();

		cbMoreSelect.setSelected(false);
		if (tbOrdered.isSelected()) {
			// 设置为未下单
			tbUnOrder.setSelected(true);
		}

		if (this.orderDetailData != null) {
			this.orderDetailData.setOrder(false);
		}

		if (curOrderDetailData != null) {
			curOrderDetailData.setCheck(false);
			curOrderDetailData.setOrder(false);
			curOrderDetailData = null;
		}

		// In operation mode the new detail becomes the checked current row. Otherwise it is kept
		// as orderDetailData with the order flag set.
		if (orderOperationModel) {
			orderDetailData.setCheck(true);
			curOrderDetailData = orderDetailData;
			unSubmitOrderDetails.add(curOrderDetailData);
		} else {
			this.orderDetailData = orderDetailData;
			this.orderDetailData.setOrder(true);
			unSubmitOrderDetails.add(this.orderDetailData);
		}

		// Child details follow their parent, so the list order is parent first, then its children.
		if (orderDetailData.getDetailDatas() != null && orderDetailData.getDetailDatas().size() > 0) {
			unSubmitOrderDetails.addAll(orderDetailData.getDetailDatas());
		}
		// The list view gets a copy, so later changes to unSubmitOrderDetails only show after
		// setItems is called again.
		lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));

		gpUnOrder.setVisible(false);
		gpUnOrder.setManaged(false);
		gpSelect.setVisible(false);
		gpSelect.setManaged(false);

		// For a package, earlier choices are wiped: the selected ids are cleared and every entry
		// in groups other than type 1 is deselected, before onPackage runs.
		if (productData != null && productData.getIsPackage() == MixunTableData.TRUE) {
			// ++++++委托给onPackage完成++++++
			orderDetailData.getSelectPackageIds().clear();
			// 清空选择
			if (productData != null && productData.getGroupList() != null) {
				for (PackageGroupData groupData : productData.getGroupList()) {
					if (groupData == null || groupData.getType() == 1
							|| groupData.getDetailList() == null) {
						continue;
					}
					for (PackageDetailData packageDetailData : groupData.getDetailList()) {
						packageDetailData.setSelect(false);
					}
				}
			}
			// onPackage and onMethod both run with curOrderDetailData pointing at the new detail.
			curOrderDetailData = orderDetailData;
			onPackage();
		} else {
			// 设置自动加属性
			if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
				// 仅在商品有属性时弹出
				if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_not_auto_show", false)) {
					if (productData != null && productData.getProperties() != null
							&& productData.getProperties().size() > 0) {
						curOrderDetailData = orderDetailData;
						isAutoProperty = true;
						onMethod();
					}
				} else {
					curOrderDetailData = orderDetailData;
					isAutoProperty = true;
					onMethod();
				}
			}
		}

		setBottom();
		// The guard skips scrolling when the list is empty (index -1).
		int index = lvOrderInfo.getItems().size() - 1;
		if (index > -1 && index < lvOrderInfo.getItems().size()) {
			lvOrderInfo.scrollTo(index);
		}
	}


	private void initCategoryOneData() {
		ArrayList<ProductCategoryData> datas = cateSM.getProductCategoryDataStandard(moduleKey);
		// The list returned by the manager is sorted in place.
		Collections.sort(datas);
		categoryOneFlowManager.initDatas(datas);
		flowCategoryOneController.initNotHide();
	}

	private void initCategoryTwoData() {
		// Without a first-level selection or children, the second level is left as it was.
		if (categoryOneFlowManager.getSelectedData() == null
				|| categoryOneFlowManager.getSelectedData().getChildren() == null) {
			return;
		}

		ArrayList<ProductCategoryData> datas = new ArrayList<>();
		for (Long id : categoryOneFlowManager.getSelectedData().getChildren()) {
			ProductCategoryData categoryData = cateSM.getProductCategoryDataMap().get(id);
			// Child ids missing from the map, or not listed for this module, are skipped.
			if (categoryData != null && categoryData.getModuleList() != null
					&& categoryData.getModuleList().contains(moduleKey)) {
				datas.add(categoryData);
			}
		}

		Collections.sort(datas);
		categoryTwoFlowManager.initDatas(datas);
		flowCategoryTwoController.init();
	}

	private void initProduct() {
		btnProductUp.setManaged(false);
		btnProductUp.setVisible(false);
		btnProductUp1.setManaged(false);
		btnProductUp1.setVisible(false);
		btnProductDown.setManaged(false);
		btnProductDown.setVisible(false);
		btnProductDown1.setManaged(false);
		btnProductDown1.setVisible(false);

		productDatas.clear();

		// 判断是搜索还是分类
		if (!tfSearch.getText().isEmpty()) {
			// 搜索
			ArrayList<ProductData> datas = CateAppManager.getInstance().getCateTableManager().getProductTable()
					.findDataBySearch(tfSearch.getText().trim());
			for (ProductData productData : datas) {
				ProductData product = CateSerializableManager.getInstance().findProductData(productData.getId());
				// Search hits are looked up again by id. Those not found, with status 3, already
				// listed, or not in this module are dropped. The category path needs no module
				// check because findProductList takes moduleKey.
				if (product == null || product.getStatus() == 3) {
					continue;
				}
				if (productDatas.contains(product)) {
					continue;
				}
				if (product.getModuleList() == null || (!product.getModuleList().contains(moduleKey))) {
					continue;
				}
				productDatas.add(product);
			}
		} else {
			// 分类
			ProductCategoryData productCategoryData = null;
			// A selected second-level category takes precedence over the first level.
			if (categoryTwoFlowManager.getSelectedData() != null) {
				productCategoryData = categoryTwoFlowManager.getSelectedData();
			} else {
				productCategoryData = categoryOneFlowManager.getSelectedData();
			}

			ArrayList<ProductData> list = null;
			if (productCategoryData != null) {
				list = CateSerializableManager.getInstance().findProductList(productCategoryData.getId(), moduleKey);
			}
			if (list != null && productCategoryData != null) {
				for (ProductData productData : list) {
					if (productData == null || productData.getStatus() == 3) {
						continue;
					}
					if (productDatas.contains(productData)) {
						continue;
					}
					productDatas.add(productData);
				}
			}
		}

		if (productDatas != null) {
			Collections.sort(productDatas);
			// Label mode is initialised even with no products. Picture mode clears the pane
			// instead.
			if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", true)) {
				productLabelFlowManager.initDatas(productDatas);
				flowProductLabelController.init();
			} else {
				if (productDatas.size() > 0) {
					productPictureFlowManager.initDatas(productDatas);
					flowProductPictureController.init();

					// Logos are fetched on a task scheduled after 100 ms under the
					// DOWNLOAD_PICTURE key. The task blocks until downProductLogo counts the latch
					// down, refreshes the pictures on the FX thread, and then cancels itself so it
					// runs once. If interrupted, it skips the refresh but still cancels.
					MXThreadManager.scheduleWithFixedDelayCancelCreate(100L, () -> {

						CountDownLatch countDown = new CountDownLatch(1);
						cateApp.getRestaurantWorker().downProductLogo(productDatas, countDown);
						try {
							countDown.await();
							Platform.runLater(() -> {
								productPictureFlowManager.refresh();
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						MXThreadManager.cancelScheduledTask(DOWNLOAD_PICTURE);
					}, DOWNLOAD_PICTURE);
				} else {
					productPictureFlowManager.clear();
					flowProductPictureController.init();
				}
			}
		}
	}

}
