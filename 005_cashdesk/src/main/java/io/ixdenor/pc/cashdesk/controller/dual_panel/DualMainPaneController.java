/*
 * Drives the customer-facing second-screen pane: title and bottom bars coloured from the cash
 * register settings, a rotating carousel of cached images with dot indicators, and the current
 * order's items, totals and checkout amounts. onCreate must run first, because it captures the
 * FXML label texts as format templates and sets up the list. initDual then applies the settings,
 * while setOrder, checkout and setSelect update the view as the order changes. The item selected
 * in the list decides which product thumbnail is shown.
 */
package io.ixdenor.pc.cashdesk.controller.dual_panel;

import com.alibaba.fastjson.JSONArray;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.cashdesk.controller.dialog.DualPanelShowPaywayController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.EatSubbranchCashRegisterSettingData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;

public class DualMainPaneController extends MXController {
	
	public static final String PANE_NAME = "dual_panel/dual_main_pane";
	/**
	 * Fallback bar colour, used when there is no settings row or its colour is empty.
	 */
	private static final String DEFAULT_COLOR= "rgb(255,136,59)";

	@FXML
	private Label labelSubbranchName;
	private String labelSubbranchNameText;
	@FXML
	private ListView<OrderDetailData> listViewDetail;
	private CateDatabaseManager cateDB;

	@FXML
	private VBox vboxNoOrder;
	@FXML
	private Label labelOrderAmount;
	@FXML
	private Label labelTable;
	@FXML
	private Label labelPayableAmount;
	@FXML
	private Label labelReceivedAmount;
	@FXML
	private Label labelCouponAmount;
	@FXML
	private Label labelZhaolingAmount;
	@FXML
	private Label lbOrderCount;
	/**
	 * Each of these holds its label's original FXML text as a String.format template, so every
	 * update formats from the template rather than from the previously formatted text.
	 */
	private String labelOrderAmountText;
	private String labelPayableAmountText;
	private String labelReceivedAmountText;
	private String labelCouponAmountText;
	private String labelZhaolingAmountText;

	@FXML
	private GridPane gridPaneRoot;
	@FXML
	private GridPane gridTitle;
	@FXML
	private GridPane gridPaneBottom;
	@FXML
	private Button btnLogo;
	@FXML
	private BorderPane borderPaneCaeousel;
	@FXML
	private HBox hboxRadioButton;
	/**
	 * Index of the carousel image currently shown; it is shared between initDual and its scheduled
	 * rotation task.
	 */
	private int position = 0;
	private ArrayList<ImageView> ivDatas;
	private ArrayList<String> images;
	private ArrayList<OrderDetailData> detailDatas;
	@FXML Label lbProductLogo;
	
	@Override
	protected void onCreate() {
		detailDatas = new ArrayList<>();
		ivDatas = new ArrayList<>();
		images = new ArrayList<>();
		cateDB = CateAppManager.getInstance().getCateTableManager();

		// The templates are read before any setText, so they still contain the FXML placeholders.
		labelSubbranchNameText = labelSubbranchName.getText();
		labelOrderAmountText = labelOrderAmount.getText();
		labelPayableAmountText = labelPayableAmount.getText();
		labelReceivedAmountText = labelReceivedAmount.getText();
		labelCouponAmountText = labelCouponAmount.getText();
		labelZhaolingAmountText = labelZhaolingAmount.getText();
		// The name label is filled with the business name from the first subbranch row.
		labelSubbranchName.setText(String.format(labelSubbranchNameText,cateDB.getSubbranchTable().getFirstData().getBusinessName()));

		listViewDetail.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/dual_panel_order_detail_list_cell"));
		// Starts in the empty state: no items, the no-order box visible and every amount shown as
		// 0.00.
		setOrder("", 0, null);
		
		ObservableList<Screen> screen = Screen.getScreens();
		if (screen.size() > 1) {
			Screen s = screen.get(1);
			// Same per-resolution stylesheet lookup as the launcher, but under the main_pane
			// folder and applied to the root grid.
			int x = (int)(s.getBounds().getMaxX() - s.getBounds().getMinX()), y = (int)(s.getBounds().getMaxY() - s.getBounds().getMinY());
			File file = new File(String.format("data/css/dual_panel/main_pane/s%dx%d.css", x,y));
			if(file.exists()) {
				gridPaneRoot.getStylesheets().add(MXResourcesManager.getDataCssURL(String.format("dual_panel/main_pane/s%dx%d", x, y)).toExternalForm());
			}
		}
	}
	/**
	 * Rebuilds the second-screen styling from the first non-deleted cash register setting row.
	 * Calling it again clears the images, dots and position and replaces the rotation task
	 * registered under the key initDual.
	 */
	public void initDual(){
		images.clear();
		btnLogo.setManaged(false);
		btnLogo.setVisible(false);
 		ArrayList<EatSubbranchCashRegisterSettingData> settingDatas = cateDB.getEatSubbranchCashRegisterSettingTable().getAllDataListNotDelete();
		if (settingDatas.size() > 0) {
 			EatSubbranchCashRegisterSettingData settingData = settingDatas.get(0);
 			List<String> bgs = JSONArray.parseArray(settingDatas.get(0).getViceScreenBg(), String.class);
 			if(bgs!=null&&bgs.size()>0){
				for (String s : JSONArray.parseArray(settingDatas.get(0).getViceScreenBg(),String.class)) {
					// Only the part after the last slash is kept, so a/b/c.jpg becomes c.jpg,
					// because images are looked up by file name in data/cache/image.
					images.add(s.substring(s.lastIndexOf("/") + 1));
				}
			}
 			String color=settingData.getViceScreenColor();
 			// An empty colour falls back to DEFAULT_COLOR, and the same colour paints both the
 			// title and bottom bars.
 			if(color.isEmpty()) color=DEFAULT_COLOR;
			gridPaneBottom.setStyle(String.format("-fx-background-color: %s;",color));
			gridTitle.setStyle(String.format("-fx-background-color: %s;",color));
			// The logo is loaded from the local image cache by its file name, and the button is
			// made visible and managed only when a logo is configured.
			if(!settingData.getViceScreenLogo().isEmpty())
			btnLogo.setStyle(String.format("-fx-background-image: url(%s)", String.format("%s%s", MXResourcesManager.getDataURL("cache/image/").toExternalForm(), settingData.getViceScreenLogo().substring(settingData.getViceScreenLogo().lastIndexOf("/")+1))));
			if(settingData.getViceScreenLogo().isEmpty()){}else{
				btnLogo.setManaged(true);
				btnLogo.setVisible(true);
			}
			// With no background images, the dots are cleared and the rotation task is cancelled
			// before returning.
			hboxRadioButton.getChildren().clear();
			ivDatas.clear();
			position = 0;
			if(images.size()==0) {
				MXThreadManager.cancelScheduledTask("initDual");
				return;
			}
			// If the first image is not in the cache, the setting rows are passed to
			// CateSerializableManager instead, and the carousel background is not changed.
			File sf=new File(String.format("%s/%s", "data/cache/image",images.get(position)));
			if(sf.exists()) {
				borderPaneCaeousel.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataURL(String.format("cache/image/%s", images.get(position))).toExternalForm()));
			}else{
				CateSerializableManager.getInstance().createEatSubbranchCashRegisterSettingData(settingDatas);
			}
			// Dots and rotation are set up only for two or more images; a single image is shown
			// without rotation, and any earlier initDual task is cancelled.
			if (images.size() > 1) {
				for (int i = 0; i < images.size(); i++) {
					ImageView imageView=new ImageView();
					imageView.setFitHeight(12);
					imageView.setFitWidth(12);
					imageView.setImage(MXResourcesManager.getDataImage("order_setting_default_point.png"));
					hboxRadioButton.getChildren().add(imageView);
					ivDatas.add(imageView);
				}
				// Highlights the first dot to match position 0.
				if (ivDatas.size() > position) {
					for (ImageView imageView : ivDatas) {
						if (imageView == ivDatas.get(0)) {
							imageView.setImage(MXResourcesManager.getDataImage("order_setting_focus_now_point.png"));
						} else {
							imageView.setImage(MXResourcesManager.getDataImage("order_setting_default_point.png"));
						}
					}
				}
				// The task is registered under the key initDual, the same key the cancel calls
				// use, and each run does its UI work through the restaurant worker with
				// runAndWait.
				MXThreadManager.scheduleWithFixedDelayCancelOld(10000, 10000, () -> {
					CateAppManager.getInstance().getRestaurantWorker().runAndWait(() -> {
						if (images.size() > 0) {
							// Wraps to 0 after the last image; with 3 images, position runs 0, 1,
							// 2, 0.
							if (position >= images.size()-1) {
								position = 0;
							} else {
								position++;
							}
							File sf1=new File(String.format("%s/%s", "data/cache/image",images.get(position)));
							// A missing cached file leaves the previous background in place and
							// hands the settings to CateSerializableManager.
							if(sf1.exists()) {
								borderPaneCaeousel.setStyle(String.format("-fx-background-image: url(%s%s)", MXResourcesManager.getDataURL("cache/image/").toExternalForm(), images.get(position)));
							}else{
								CateSerializableManager.getInstance().createEatSubbranchCashRegisterSettingData(settingDatas);
							}
							// Moves the highlight to the dot at the new position.
							if (ivDatas.size() > position) {
								for (ImageView imageView : ivDatas) {
									if (imageView == ivDatas.get(position)) {
										imageView.setImage(MXResourcesManager.getDataImage("order_setting_focus_now_point.png"));
									} else {
										imageView.setImage(MXResourcesManager.getDataImage("order_setting_default_point.png"));
									}
								}
							}
						}
					});
				}, "initDual");
			}else{
				MXThreadManager.cancelScheduledTask("initDual");
			}
		}else{
			// Without a settings row, only the default colour is applied; the images and dots have
			// already been cleared and the logo hidden above.
			gridPaneBottom.setStyle(String.format("-fx-background-color: %s;",DEFAULT_COLOR));
			gridTitle.setStyle(String.format("-fx-background-color: %s;",DEFAULT_COLOR));
		}
	}

	/**
	 * Replaces the whole order view: list items, table label, item-count badge and order total.
	 * The payable, received, coupon and change amounts are reset to 0.00, so checkout must be
	 * called after setOrder to show them.
	 */
	public void setOrder(String tableName, int peopleCount, List<OrderDetailData> orderDetailDatas) {
		listViewDetail.getItems().clear();
		boolean isOrder = orderDetailDatas != null && orderDetailDatas.size() != 0;

		listViewDetail.setVisible(isOrder);
		listViewDetail.setManaged(isOrder);
		vboxNoOrder.setVisible(!isOrder);
		vboxNoOrder.setManaged(!isOrder);
		// A non-null order list with zero people is shown as one person; a null list, as in the
		// initial call, keeps 0.
		if(peopleCount == 0 && orderDetailDatas != null) {
			peopleCount = 1;
		}
		// A null or empty table name uses the fixed no-table text with the people count.
		if (tableName==null||tableName.isEmpty()) {
			labelTable.setText(String.format("无餐桌(%d人)",peopleCount));
		}else {
			labelTable.setText(String.format("%s(%d人)",tableName,peopleCount));
		}
		// detailDatas keeps only the top-level entries, while the list view also shows nested
		// entries.
		detailDatas.clear();
		int count=0;
		if (isOrder && orderDetailDatas!=null) {
			ArrayList<OrderDetailData> datas = new ArrayList<>();
			for (OrderDetailData orderDetailData : orderDetailDatas) {
				if(orderDetailData != null) {
					detailDatas.add(orderDetailData);
					datas.add(orderDetailData);
					// Entries with package id 0 add their nested details to the list and their
					// count to the badge; for example, two such entries with counts 2 and 3 give
					// 5. Entries with a nonzero package id are listed but not counted.
					if(orderDetailData.getPackageId() == 0L) {
						datas.addAll(orderDetailData.getOrderDetailDatas());
						count += orderDetailData.getCount();
					}
				}
			}
			listViewDetail.setItems(FXCollections.observableArrayList(datas));
			// The total is computed by OrderInfoData.getAllAmountWithPrivilege over every
			// displayed row, nested ones included, and formatted to two decimals.
			labelOrderAmount.setText(String.format(labelOrderAmountText, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(datas))));
		} else {
			labelOrderAmount.setText(String.format(labelOrderAmountText, "0.00"));
		}
		lbOrderCount.setText(String.valueOf(count));
		lbOrderCount.setVisible(count>0);
		lbOrderCount.setManaged(count>0);

		// Selects the last top-level entry, which scrolls it into view and updates the thumbnail.
		if(listViewDetail.getItems().size()>0){
			if(detailDatas.size()>0){
	            setSelect(detailDatas.size()-1);
			}
		}
		labelPayableAmount.setText(String.format(labelPayableAmountText, "0.00"));
		labelReceivedAmount .setText(String.format(labelReceivedAmountText, "0.00"));
		labelCouponAmount.setText(String.format(labelCouponAmountText, "0.00"));
		labelZhaolingAmount.setText(String.format(labelZhaolingAmountText, "0.00"));
		showProductLogo();
	}

	/**
	 * Hides the thumbnail, then shows the selected item's product thumbnail only if its name is
	 * non-empty, not the text null, and the file exists under data/cache/image/show. Any exception
	 * leaves it hidden.
	 */
	private void showProductLogo() {
		lbProductLogo.setVisible(false);
		lbProductLogo.setManaged(false);
		try {
			if(listViewDetail.getItems().size()>0){
				OrderDetailData orderDetailData=listViewDetail.getSelectionModel().getSelectedItem();
				if(orderDetailData!=null) {
					ProductData item=orderDetailData.getProductData();
					if (item!=null&&item.getThumbnail()!=null&&!item.getThumbnail().equals("")&& !item.getThumbnail().equals("null")) {
						File sf=new File("data/cache/image/show/"+item.getThumbnail());
						if(sf.exists()) {
							lbProductLogo.setVisible(true);
							lbProductLogo.setManaged(true);
							lbProductLogo.setStyle(String.format("-fx-background-image: url(%s%s)", MXResourcesManager.getDataURL("cache/image/show/").toExternalForm(), item.getThumbnail()));
						}
					}
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Returns the field itself, so callers see later changes made by setOrder.
	 */
	public ArrayList<OrderDetailData> getDetailDatas() {
		return detailDatas;
	}

	/**
	 * Fills the four amount templates with strings the caller has already formatted; they stay
	 * until the next setOrder resets them to 0.00.
	 */
	public void checkout(
			String payableAmount,
			String receivedAmount,
			String couponAmount,
			String zhaolingAmount
			) {
		labelPayableAmount .setText(String.format(labelPayableAmountText, payableAmount));
		labelReceivedAmount .setText(String.format(labelReceivedAmountText, receivedAmount));
		labelCouponAmount.setText(String.format(labelCouponAmountText, couponAmount));
		labelZhaolingAmount.setText(String.format(labelZhaolingAmountText, zhaolingAmount));
	}

	/**
	 * Opens the pay-way dialog on the stage registered as dual_panel_state and passes it the pay
	 * type.
	 */
	public void payGuide(int payType) {
		CateDialogHelper.showDialog(DualPanelShowPaywayController.class, MXStateManager.findStage("dual_panel_state"))
				.setPayWay(payType);
	}
	public void closeGuide() {
		// Closes the pay-way dialog only when its controller exists and is showing, so calling
		// this with no dialog open does nothing.
		DualPanelShowPaywayController showPaywayController = MXController.getController(DualPanelShowPaywayController.class);
		if (showPaywayController!=null&&showPaywayController.isShowing()) {
			showPaywayController.close();
		}
	}
	/**
	 * Selects by top-level index first. If that index is out of range or its entry is null, it
	 * falls back to selecting the list row at that position, where nested rows also count. The
	 * thumbnail is refreshed after selecting, and any exception is ignored.
	 */
	public void setSelect(int index) {
		try {
			if (index >= 0 && index < detailDatas.size() && detailDatas.get(index) != null) {
				listViewDetail.getSelectionModel().select(detailDatas.get(index));
				listViewDetail.scrollTo(detailDatas.get(index));
			} else if (listViewDetail.getItems().size() >= index + 1) {
				listViewDetail.getSelectionModel().select(index);
				listViewDetail.scrollTo(index);
			}
			showProductLogo();
		} catch (Exception e) {
			;
		}
	}
}
