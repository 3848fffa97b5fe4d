/*
 * Collects the weight and unit price of a weighed product and turns them into an order line.
 * setProduct fills the dialog from a product. The listeners wired in onControl then recompute the
 * total as price × weight × discount − coupon whenever either field changes. The on-screen keypad
 * writes into whichever of the two fields last took focus. In auto-weigh mode the fields come from
 * scale readings, either stored in user config or pushed through setAutoWeigh. onConfirm validates
 * the input for the active mode, builds the line through the restaurant worker, attaches the
 * grouped add-on method lines, closes the dialog and hands the line to the ConfirmListener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

/**
 * 输入重量信息控制器
 */
public class InputWeighInfoController extends MXDialogController {

	public static String PANE_NAME = "dialog/input_weigh_info";
	/**
	 * Set through setConfirmListener; onConfirm calls it only after the dialog has been closed.
	 */
	private ConfirmListener confirmListener;
	private ProductData product;		// 选择的商品
	/**
	 * Text of the selected unit radio button. It starts empty, so the price label shows no unit
	 * until a toggle is chosen, and it is passed to the worker on confirm.
	 */
	private String unit = "";

	@FXML
	private RadioButton rbOne;
	@FXML
	private RadioButton rbTwo;
	@FXML
	private RadioButton rbThree;
	@FXML
	private RadioButton rbFour;

	@FXML
	private Label lbProductName;			// 商品名称
	@FXML
	private Label lbProductUnitPrice;	// 商品单价
	@FXML
	private Label lbCoupon;				// 商品折扣
	@FXML
	private Label lbFinalPrice;	// 商品最终金额
	@FXML
	private Label lbUnit;		// 商品单位

	@FXML
	private TextFieldDecimalImagePane lfiNewBasePrice;	// 最新售价

	@FXML
	private LabelTextFieldImagePane lfiInputWeigh;		// 输入重量

	@FXML
	private Button productPicture;		// 商品图

	@FXML
	private Button btnDel;		// 删除按钮
	@FXML
	private Button btnPoint;	// 小数点
	@FXML
	private Button btnClear;	// 清空按钮

	/**
	 * Holds the four unit radio buttons so that only one unit can be selected at a time.
	 */
	private ToggleGroup group;

	/**
	 * Working copy of the target field's text for the keypad. It is reset to empty whenever focus
	 * moves between the price and weight fields.
	 */
	private String keyboardValue = "";	// 键盘的值
	// 是否正在输入商品的最新单价
	private boolean isInputUnitPrice = false;
	// 是否正在输入商品的重量
	private boolean isInputWeight = false;

	// 最新的单价
	private BigDecimal newUnitPrice;		// 最新的单价
	/**
	 * Weight × unit price before discount and coupon, or the scale's total in auto mode. It is
	 * sent to the worker as the base amount and stays zero when the scale reports no unit price.
	 */
	private BigDecimal basePrice;		// 基础金额
	/**
	 * basePrice × discount − coupon, as last computed. The weigh branch of onConfirm requires it
	 * to be above zero.
	 */
	private BigDecimal finalPrice;		// 最终金额

	/**
	 * Set by setProduct; only "eatIn" shows the weigh/pick title row.
	 */
	private String moduleKey;
	@FXML
	private ToggleButton tbWeighProduct;			// 称重商品
	@FXML
	private ToggleButton tbPickProduct;				// 摘果商品
	/**
	 * Weigh-versus-pick toggles. Its listener reselects the old toggle on deselection, so one of
	 * the two is always selected.
	 */
	private ToggleGroup titleGroup;	// 标题组
	@FXML
	private HBox hboxTitle;							// 标题

	@FXML
	private CheckBox checkBoxAuto;					// 自动称重

	@FXML
	private GridPane gridPaneKeyboard;				// 键盘页面

	/**
	 * Add-on method entries picked through onMoreMethod. The list is replaced wholesale by
	 * initOrderDetailMethodData and cleared on every reopen.
	 */
	private ArrayList<OrderDetailMethodData> orderDetailMethodDatas;	// 选中订单的加菜法
	@FXML
	private ListView<Label> lvMoreMethod;	// 加菜法

	// 输入重量信息回调
	public interface ConfirmListener{
		public void onConfirm(OrderDetailData orderDetailData);
	}

	/**
	 * One-time setup that binds the two toggle groups and may start both scale services.
	 */
	@Override
	protected void onCreate() {
		orderDetailMethodDatas = new ArrayList<OrderDetailMethodData>();
		// 标题按钮组
		titleGroup = new ToggleGroup();
		tbWeighProduct.setToggleGroup(titleGroup);
		tbPickProduct.setToggleGroup(titleGroup);

		group = new ToggleGroup();
		rbOne.setToggleGroup(group);
		rbTwo.setToggleGroup(group);
		rbThree.setToggleGroup(group);
		rbFour.setToggleGroup(group);

		// 称重预设控制器不存在时，启动电子秤服务
		if (MXController.getController(InputWeighPreController.class) == null) {
			CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
			CateAppManager.getInstance().getRestaurantWorker().startElectronicScalePServer();
		}
	}

	/**
	 * Runs on every reopen. It zeroes the amounts, clears both fields, selects the weigh tab,
	 * restores the auto switch from config and drops earlier add-on methods.
	 */
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		//初始化数据
		basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		newUnitPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		finalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

		lfiInputWeigh.getTextField().clear();
		lfiNewBasePrice.getTextField().clear();
		lbFinalPrice.setText(String.format("最终金额: ￥%s", "0.00"));

		// Selecting this toggle fires the title listener only if the selection actually changes,
		// which refocuses and clears the weight field.
		tbWeighProduct.setSelected(true);

		//获得是否自动称重参数
		checkBoxAuto.setSelected(CateXmlConfig.getUserConfig().getBoolean("auto_weigh_switch", false));

		// 初始化加菜法
		orderDetailMethodDatas.clear();
		lvMoreMethod.getItems().clear();
	}

	// 获得自动称重商品数据
	private void getAutoWeighData() {
		// Reads the last scale reading saved in user config. If any of the three values is
		// missing, nothing is applied.
		String weigh = CateXmlConfig.getUserConfig().getString("electronic_weight", "");
		String unitPrice = CateXmlConfig.getUserConfig().getString("electronic_unit_price", "");
		String totalPrice = CateXmlConfig.getUserConfig().getString("electronic_total_price", "");

		if (weigh.isEmpty() || unitPrice.isEmpty() || totalPrice.isEmpty()) {
			return;
		}
		setAutoWeigh(MXUtilsBigDecimal.getBigDecimal(weigh), MXUtilsBigDecimal.getBigDecimal(unitPrice), MXUtilsBigDecimal.getBigDecimal(totalPrice));
	}

	/**
	 * Wires every listener of the dialog. The field listeners revert bad input by writing oldValue
	 * back, which re-enters the same listener with the restored text.
	 */
	@Override
	protected void onControl() {
		/**
		 * 输入商品最新单价时触发
		 */
		lfiNewBasePrice.getTextField().focusedProperty().addListener((observable, oldValue, newValue) -> {
			try {
				// The two focus listeners pick the keypad target and keep the two flags exclusive.
				// Losing focus changes nothing, so the last focused field stays the target.
				if (newValue){
					isInputUnitPrice = true;

					// removeAll drops every copy of the highlight class, so the duplicates added
					// on repeated refocus do not leave the highlight behind.
					lfiNewBasePrice.getTextField().getStyleClass().add("text-field-foused");
					lfiInputWeigh.getStyleClass().removeAll("text-field-foused");

					isInputWeight = false;
					keyboardValue = "";
				}
			} catch (Exception e) {
			}
		});

		lfiInputWeigh.getTextField().focusedProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if (newValue){
					isInputWeight = true;
					lfiInputWeigh.getStyleClass().add("text-field-foused");
					lfiNewBasePrice.getTextField().getStyleClass().removeAll("text-field-foused");

					isInputUnitPrice = false;
					keyboardValue = "";
				}
			} catch (Exception e) {
			}
		});

		/**
		 * 商品单位监听
		 */
		group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			try {
				// A null toggle (deselection) is ignored. Otherwise the unit label and the price
				// label are rebuilt with the current newUnitPrice.
				if (newValue != null) {
					if (newValue == rbOne) {
						unit = rbOne.getText();
					} else if (newValue == rbTwo) {
						unit = rbTwo.getText();
					} else if (newValue == rbThree) {
						unit = rbThree.getText();
					} else if (newValue == rbFour) {
						unit = rbFour.getText();
					}
					lbProductUnitPrice.setText(String.format("￥%s/%s", MXUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), unit));

					lbUnit.setText(unit);
				}
			} catch (Exception e) {
			}
		});

		// Price listener. For example, price 12.50, weight 2.000, discount 0.8 and coupon 1 give
		// base 25.00 and final 25.00 × 0.8 − 1 = 19.00.
		lfiNewBasePrice.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if (newValue.isEmpty()) {
					lbFinalPrice.setText(String.format("最终金额: ￥%s", "0.00"));
					return;
				}

				// A lone sign or point cannot be parsed as a number, so the previous text is
				// restored.
				if (newValue.equals("-") || newValue.equals(".")) {
					lfiNewBasePrice.getTextField().setText(oldValue);
					return;
				}

				if (checkBoxAuto.isSelected()) {				// 是否自动称重
					// 判断输入的数是否大于最大值9999999.99
					if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
						// compareTo == 1 means strictly greater, so exactly 9999999.99 is still
						// accepted.
						lfiNewBasePrice.getTextField().setText(oldValue);
						CateDialogHelper.showToastDialog("单价设置不能超过9999999.99元", 1);
						return;
					}

					// In auto mode only the two bounds are checked. The labels and amounts are
					// then set by setAutoWeigh, not here.
					if (lfiInputWeigh.getTextField().getText().trim().isEmpty()) return;
					// 计算商品重量X新单价
					if (MXUtilsBigDecimal.getBigDecimal(newValue).multiply(MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText().trim())).compareTo(MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
						lfiNewBasePrice.getTextField().setText(oldValue);
						CateDialogHelper.showToastDialog("最终金额不能超过9999999.99元", 1);
					}
					return;
				}

				if (lfiNewBasePrice.getTextField().getText().equals(".") || lfiNewBasePrice.getTextField().getText().equals("-")) {
					lfiNewBasePrice.getTextField().setText("");
					return;
				}

				// 判断输入的数是否大于最大值9999999.99
				if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
					// Same inclusive upper bound as in auto mode, applied to manual entry.
					lfiNewBasePrice.getTextField().setText(oldValue);
					CateDialogHelper.showToastDialog("单价设置不能超过9999999.99元", 1);
					return;
				}

				// 计算商品重量X新单价
				if (!lfiInputWeigh.getTextField().getText().trim().isEmpty()
						&& MXUtilsBigDecimal.getBigDecimal(newValue).multiply(MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText().trim())).compareTo(MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
					// Rejects a price whose product with the current weight exceeds the cap. For
					// example, 5000000 × 2 = 10000000 is refused and the old price is restored.
					lfiNewBasePrice.getTextField().setText(oldValue);
					CateDialogHelper.showToastDialog("最终金额不能超过9999999.99元", 1);
					return;
				}

				// newUnitPrice changes only after every check passes, so rejected input leaves the
				// previous price in place.
				newUnitPrice = MXUtilsBigDecimal.getBigDecimal(newValue);
				lbProductUnitPrice.setText(String.format("￥%s/%s", MXUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), unit));

				// Without a weight no total can be formed, so the label falls back to zero.
				if (lfiInputWeigh.getTextField().getText().trim().isEmpty()) {
					lbFinalPrice.setText(String.format("最终金额: ￥%s", "0.00"));
					return;
				}
				// 输入的最新单价X输入的重量 = 基础金额
				// 基础金额X商品折扣 - 商品优惠 = 最终金额
				basePrice = MXUtilsBigDecimal.getBigDecimal(newValue).multiply(MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText()));
				finalPrice = basePrice.multiply(product.getBaseDiscount()).subtract(product.getBaseCoupon());
				lbFinalPrice.setText(String.format("最终金额: ￥%s", MXUtilsBigDecimal.bigDecimal2String_2(finalPrice)));
			} catch (Exception e) {
			}
		});

		// Weight listener. It mirrors the price listener but also limits the format to at most
		// three decimals and the value to 9999.999.
		lfiInputWeigh.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if (newValue.isEmpty()) {
					lbFinalPrice.setText(String.format("最终金额: ￥%s", "0.00"));
					return;
				}

				if (newValue.equals("-") || newValue.equals(".")) {
					lfiInputWeigh.getTextField().setText(oldValue);
					return;
				}

				// In auto mode the weight comes from the scale, so no checks or recomputation are
				// done here.
				if (checkBoxAuto.isSelected()) {	// 是否自动称重
					return;
				}

				if (lfiInputWeigh.getTextField().getText().equals(".") || lfiInputWeigh.getTextField().getText().equals("-")) {
					lfiInputWeigh.getTextField().setText("");
					return;
				}

				// Accepts digits with an optional point and up to three decimals. For example,
				// "1.2345" fails and the field reverts, then newValue is re-read so the checks
				// below see the restored text.
				if (!newValue.matches("\\d*([.]\\d{0,3})?$")) {
					lfiInputWeigh.getTextField().setText(oldValue);
					newValue = lfiInputWeigh.getTextField().getText().trim();
				}

				// Upper bound 9999.999 is inclusive; anything greater is reverted with a toast.
				if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("9999.999")) == 1) {
					CateDialogHelper.showToastDialog("重量设置不能超过9999.999单位值", 1);
					lfiInputWeigh.getTextField().setText(oldValue);
					return;
				}

				// 计算商品重量X新单价
				if (!lfiNewBasePrice.getTextField().getText().trim().isEmpty()
						&& MXUtilsBigDecimal.getBigDecimal(newValue).multiply(MXUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText().trim())).compareTo(MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
					// Same product cap as the price listener, seen from the weight side.
					lfiInputWeigh.getTextField().setText(oldValue);
					CateDialogHelper.showToastDialog("最终金额不能超过9999999.99元", 1);
					return;
				}

				if (lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
					lbFinalPrice.setText(String.format("最终金额: ￥%s", "0.00"));
					return;
				}
				// 输入的最新单价X输入的重量 = 基础金额
				// 基础金额X商品折扣 - 商品优惠 = 最终金额
				basePrice = MXUtilsBigDecimal.getBigDecimal(newValue).multiply(MXUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText()));
				// For example, weight 1.5 and price 20 give base 30; the discount and coupon are
				// then applied from the product.
				finalPrice = basePrice.multiply(product.getBaseDiscount()).subtract(product.getBaseCoupon());
				lbFinalPrice.setText(String.format("最终金额: ￥%s", MXUtilsBigDecimal.bigDecimal2String_2(finalPrice)));
			} catch (Exception e) {
			}
		});

		// 监听标题按钮组选中事件
		titleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			// Weigh shows the auto checkbox and clears and focuses the weight field. Pick hides
			// the checkbox and prefixes the weight with "约: ".
			if (newValue != null) {
				if (newValue == tbWeighProduct) {
					checkBoxAuto.setVisible(true);
					// 当选中称重商品时，设置重量默认获取焦点，并清空输入框值
					lfiInputWeigh.requestFocus();
					lfiInputWeigh.getTextField().clear();

					lfiInputWeigh.setLabelText("");
				} else if (newValue == tbPickProduct) {
					checkBoxAuto.setVisible(false);

					lfiInputWeigh.setLabelText("约: ");
				}
			} else {
				oldValue.setSelected(true);
			}
		});

		// 自动称重选中事件
		checkBoxAuto.selectedProperty().addListener((observable, oldValue, newValue) -> {
			// 更新选中状态，保存到本地
			autoWeigh(newValue);
			// Reloads stored scale values after the switch changes. When the switch was turned
			// off, setAutoWeigh returns at once.
			getAutoWeighData();
		});
	}

	/**
	 * 切换自动称重状态
	 * @param isAuto 是否开启自动称重
	 */
	private void autoWeigh(boolean isAuto) {
		// Saved immediately so that onStartRepeat restores the same mode on the next open.
		CateXmlConfig.getUserConfig().setValue("auto_weigh_switch", isAuto).saveConfig();

		if (isAuto) {
			hboxTitle.setVisible(false);
			hboxTitle.setManaged(false);
			// Auto mode pins the first unit and disables the others below. The price label then
			// carries a "(KG)" suffix.
			rbOne.setSelected(true);

			// Warns when neither scale port name is configured; the mode is still switched on.
			if (CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "").isEmpty() &&
					CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name", "").isEmpty()) {
				CateDialogHelper.showToastDialog("您还没设置电子秤，【自动称重】功能将不能使用，请往【堂食设置】进行设置", 2);
			}
		} else {
			// When auto is off, the title row follows the same rules as setProduct: shown only for
			// "eatIn" and hidden when the online method is 2.
			if (moduleKey.equals("eatIn")) {
				hboxTitle.setVisible(true);
				hboxTitle.setManaged(true);
			} else {
				hboxTitle.setVisible(false);
				hboxTitle.setManaged(false);
			}

			// 线上点单方式为2时不显示
			if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 2) {
				hboxTitle.setVisible(false);
				hboxTitle.setManaged(false);
			}
		}

		// 设置按钮可用状态
		rbTwo.setDisable(isAuto);
		rbThree.setDisable(isAuto);
		rbFour.setDisable(isAuto);

		// 设置文本框不可用状态
		lfiNewBasePrice.getTextField().setEditable(!isAuto);
		// In auto mode both fields are read-only, so only setAutoWeigh and the scale can fill
		// them.
		lfiInputWeigh.getTextField().setEditable(!isAuto);

		if (isAuto) {
			lbProductUnitPrice.setText(String.format("￥%s/%s(KG)", MXUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), unit));
		} else {
			// Turning auto off resets the price field to the product's base price, which fires the
			// price listener, then clears the weight for fresh entry.
			lbProductUnitPrice.setText(String.format("￥%s/%s", MXUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), unit));
			// 给最新售价设置默认值
			lfiNewBasePrice.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(product.getBasePrice()));
			// 关闭自动称重时，清空重量输入框并获取焦点
			lfiInputWeigh.getTextField().clear();
			lfiInputWeigh.requestFocus();
		}

		// The keypad is hidden while auto mode makes both fields read-only.
		gridPaneKeyboard.setVisible(!isAuto);
	}

	/**
	 * 自动称重商品处理
	 * @param weight 商品重量
	 * @param unitPrice 商品最新单价
	 * @param totalPrice 商品最新总价
	 */
	public void setAutoWeigh(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice) {
		// Ignored unless auto mode is on and a product is set. Negative weights are clamped to
		// zero, and the weight is shown half-up to three decimals, for example 1.23456 becomes
		// 1.235.
		if (!checkBoxAuto.isSelected() || product == null) return;

		if (weight.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
			weight = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		}
		lfiInputWeigh.getTextField().setText(weight.setScale(3, BigDecimal.ROUND_HALF_UP).toString());

		if (unitPrice.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
			// A zero unit price from the scale means the product's own price is used. For example,
			// price 10, discount 0.9, weight 2 and coupon 0.5 give 17.50.
			lfiNewBasePrice.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(product.getBasePrice()));
			finalPrice = product.getBasePrice().multiply(product.getBaseDiscount()).multiply(weight).subtract(product.getBaseCoupon());
			lbFinalPrice.setText(String.format("最终金额: ￥%s", finalPrice.setScale(2, BigDecimal.ROUND_HALF_UP)));
			basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		} else {
			// Otherwise the scale's unit price and total are taken as they are, and the total
			// becomes the base amount.
			lfiNewBasePrice.getTextField().setText(String.valueOf(unitPrice));
			lbFinalPrice.setText(String.format("最终金额: ￥%s", MXUtilsBigDecimal.bigDecimal2String_2(totalPrice)));
			basePrice = totalPrice;
		}
	}

	@FXML
	public void onConfirm() {
		// Modes are checked in order: auto first, whatever the title toggle says, then weigh, then
		// pick. Each valid path closes the dialog before notifying the listener.
		if (checkBoxAuto.isSelected()) {		// 是否自动称重
			if (lfiInputWeigh.getTextField().getText().trim().isEmpty()) {
				// 如果要输入的重量为空，则弹框提示
				CateDialogHelper.showToastDialog("商品重量不能为空!", 1);
			} else if (lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
				// 如果要输入的售价为空，则弹框提示
				CateDialogHelper.showToastDialog("商品最新价格不能为空!", 1);
			} else if (MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
				// A zero scale weight is rejected even though the field is filled.
				CateDialogHelper.showToastDialog("商品重量不能为0!", 1);
			} else {
				//生成商品订单
				OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createAutoWeighProduct(product,
						moduleKey,
						MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText().trim()),
						unit,
						basePrice,	// 基础金额
						MXUtilsBigDecimal.bigDecimalFloor_2(MXUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText().trim())),	// 商品单价
						1);	// 消费份数
				// 设置加菜法数据
				orderDetailData.getDetailDatas().addAll(methodDataToOrderDetails(orderDetailMethodDatas).values());

				close();
				confirmListener.onConfirm(orderDetailData);
			}
		} else if (tbWeighProduct.isSelected()) {	// 称重商品
			// Weigh branch. finalPrice comes from the last listener recompute, so a coupon at
			// least as large as the discounted amount ends in the zero-total toast. The unit price
			// sent to the worker is the latest price × discount.
			if (lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
				// 如果要输入的售价为空，则弹框提示
				CateDialogHelper.showToastDialog("最新单价不能为空!", 1);
			} else if (lfiInputWeigh.getTextField().getText().trim().isEmpty()) {
				// 如果要输入的重量为空，则弹框提示
				CateDialogHelper.showToastDialog("菜品重量不能为空!", 1);
			} else if (finalPrice.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				//生成商品订单
				OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createTimeOrderDetailDataByProduct(product,
						moduleKey,
						MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText().trim()),
						unit,
						basePrice,	// 基础金额
						MXUtilsBigDecimal.bigDecimalFloor_2(MXUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText().trim()).multiply(product.getBaseDiscount())));	// 商品单价 = 最新单价 X 折扣
				// 设置加菜法数据
				orderDetailData.getDetailDatas().addAll(methodDataToOrderDetails(orderDetailMethodDatas).values());

				close();
				confirmListener.onConfirm(orderDetailData);
			} else {
				CateDialogHelper.showToastDialog("商品总额不能为零!", 1);
			}
		} else if (tbPickProduct.isSelected()) {	// 摘果商品
			// Pick branch needs only the approximate weight; no price or total is passed to the
			// worker.
			if (lfiInputWeigh.getTextField().getText().trim().isEmpty()) {
				// 如果要输入的重量为空，则弹框提示
				CateDialogHelper.showToastDialog("商品大约重量不能为空!", 1);
			} else {
				//生成商品订单
				OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createTimeOrderDetailDataByPickProduct(product,
						moduleKey,
						MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText().trim()),
						unit);

				// 设置加菜法数据
				orderDetailData.getDetailDatas().addAll(methodDataToOrderDetails(orderDetailMethodDatas).values());

				close();
				confirmListener.onConfirm(orderDetailData);
			}
		}
	}

	@FXML
	public void onCancel() {
		close();
	}

	public void setConfirmListener(ConfirmListener confirmListener){
		this.confirmListener = confirmListener;
	}

	/**
	 * Returns this for chaining. It must follow the dialog's creation because it touches the
	 * controls and applies the auto mode to the new product.
	 */
	public InputWeighInfoController setProduct(ProductData productData, String moduleKey){
		this.product = productData;
		this.moduleKey = moduleKey;

		// Shows the title row only for "eatIn"; the online-method check below can still hide it.
		if (moduleKey.equals("eatIn")) {
			hboxTitle.setVisible(true);
			hboxTitle.setManaged(true);
		} else {
			hboxTitle.setVisible(false);
			hboxTitle.setManaged(false);
		}

		// 线上点单方式为2时不显示
		if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 2) {
			hboxTitle.setVisible(false);
			hboxTitle.setManaged(false);
		}

		initProduct(product);
		return this;
	}

	private void initProduct(ProductData data) {
		// A null product leaves the dialog untouched.
		if (data != null) {
			newUnitPrice = data.getBasePrice();
			lbProductName.setText(data.getName());
			lbProductUnitPrice.setText(String.format("￥%s/%s", MXUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), data.getWeightUnit()));

			StringBuilder sb = new StringBuilder();
			// A discount is shown only below 1. For example, 0.85 × 100 is formatted as "【85折】".
			if (data.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) == -1) {
				sb.append(String.format("【%s折】", MXUtilsBigDecimal.bigDecimal2String_0(data.getBaseDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))));
			}

			if (data.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				sb.append(String.format("【优惠%s元】", MXUtilsBigDecimal.bigDecimal2String_2(data.getBaseCoupon())));
			}

			lbCoupon.setText(String.format("优惠折扣: %s", sb.length() > 0 ? sb.toString() : "无"));

			// Setting this text fires the price listener, which recomputes the amounts.
			lfiNewBasePrice.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(data.getBasePrice()));

			// Selects the radio button whose text matches the product's unit. With no match, the
			// previous selection stays.
			if (data.getWeightUnit().equals(rbOne.getText())) {
				rbOne.setSelected(true);
			} else if (data.getWeightUnit().equals(rbTwo.getText())) {
				rbTwo.setSelected(true);
			} else if (data.getWeightUnit().equals(rbThree.getText())) {
				rbThree.setSelected(true);
			} else if (data.getWeightUnit().equals(rbFour.getText())) {
				rbFour.setSelected(true);
			}

			// A named thumbnail is used only if its cached file exists. With no thumbnail the
			// placeholder image is set, and a named but uncached one leaves the picture as it was.
			if (data.getThumbnail() != null && !data.getThumbnail().equals("") && !data.getThumbnail().equals("null")) {
				// 本地缓存图片存在时才使用
				File sf = new File("data/cache/image/" + "/" + data.getThumbnail());
				if (sf.exists()) {
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							productPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataURL("").toExternalForm() + "/cache/image/" + data.getThumbnail()));
						}
					});
				}
			} else {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						productPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
					}
				});
			}

			// Reapplies the current auto mode to the new product. When the mode is off, this
			// resets the price field and clears the weight.
			autoWeigh(checkBoxAuto.isSelected());

			// 获得连接的电子秤商品数据
			getAutoWeighData();
		}
	}

	@FXML
	private void onClick(ActionEvent btn){
		// Re-reads the target field because the user may have typed or the listeners may have
		// reverted the text. For example, "12" plus key 5 gives "125", and Del then gives "12".
		if (isInputUnitPrice) {
			keyboardValue = lfiNewBasePrice.getTextField().getText().trim();
		} else if (isInputWeight) {
			keyboardValue = lfiInputWeigh.getTextField().getText().trim();
		}

		Button button = (Button) btn.getSource();

		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnPoint) {
			keyboardValue = sb.append(".").toString();
		} else if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else if (button == btnClear) {
			keyboardValue = "";
		} else {
			keyboardValue = sb.append(((Button)btn.getSource()).getText()).toString();
		}

		// If neither field has had focus, the key press has no visible effect; the written text
		// still passes through the field listeners.
		if (isInputUnitPrice) {
			lfiNewBasePrice.getTextField().setText(keyboardValue.trim());
		} else if (isInputWeight) {
			lfiInputWeigh.getTextField().setText(keyboardValue.trim());
		}
	}

	// 加菜法
	@FXML
	public void onMoreMethod() {
		// Opens the method picker as a child of this dialog with an empty order line. A confirmed
		// non-empty selection replaces the current add-on list.
		CateDialogHelper.showDialog(PropertyMethodPaneController.class, getDialog()).setProductDetails(PropertyMethodPaneController.TYPE_MORE_METHOD, new OrderDetailData()).setPropertyMothedListener(new PropertyMethodPaneController.PropertyMothedListener() {
			@Override
			public void onPropertyMothedConfrim(OrderDetailData orderDetailData) {
				if (orderDetailData.getMethodDataList() != null && orderDetailData.getMethodDataList().size() > 0) {
					// 在列表中添加数据
					initOrderDetailMethodData(orderDetailData.getMethodDataList());
				}
			}
		});
	}

	private void initOrderDetailMethodData(ArrayList<OrderDetailMethodData> orderDetailMethodDatas) {
		// Replaces rather than merges the list, then shows one row per method group as "method:
		// choices".
		this.orderDetailMethodDatas = orderDetailMethodDatas;

		lvMoreMethod.getItems().clear();

		// 初始化加菜法VIEW
		for (Map.Entry<String, OrderDetailData> data : methodDataToOrderDetails(orderDetailMethodDatas).entrySet()) {
			Label lbPoint = new Label();
			lbPoint.getStyleClass().add("label-point");

			Label label = new Label(String.format("%s: %s", data.getKey(), data.getValue().getRemark()));
			label.setGraphic(lbPoint);
			label.getStyleClass().add("label-more-method");

			lvMoreMethod.getItems().add(label);
		}
	}

	// 将加菜法数据转换为orderDetailData
	private HashMap<String, OrderDetailData> methodDataToOrderDetails(ArrayList<OrderDetailMethodData> orderDetailMethodDatas) {
		// Groups entries by method id. Each group yields one detail line priced at the sum of its
		// plusPrice values and keyed by method name, so groups sharing a name keep only the last.
		// For example, choices A at 1.00 and B at 2.50 give remark "A,B" and price 3.50.
		HashMap<String, OrderDetailData> detailHashMap = new HashMap<String, OrderDetailData>();
		// 将列表按照method分组
		HashMap<Long, ArrayList<OrderDetailMethodData>> hashMap = new HashMap<Long, ArrayList<OrderDetailMethodData>>();
		for (OrderDetailMethodData data : orderDetailMethodDatas) {
			if (hashMap.get(data.getMethodId()) != null) {
				hashMap.get(data.getMethodId()).add(data);
			} else {
				ArrayList<OrderDetailMethodData> methodDatas = new ArrayList<OrderDetailMethodData>();
				methodDatas.add(data);
				hashMap.put(data.getMethodId(), methodDatas);
			}
		}

		ArrayList<OrderDetailData> detailDatas = new ArrayList<OrderDetailData>();
		// 生成订单时，需要将加菜法加到菜品上
		for (ArrayList<OrderDetailMethodData> data : hashMap.values()) {
			// 计算菜品每个加菜法+加价之后的总金额
			BigDecimal basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			StringBuilder sb = new StringBuilder();
			for (OrderDetailMethodData orderDetailMethodData : data) {
				sb.append(orderDetailMethodData.getChooseName());
				sb.append(",");
				basePrice = basePrice.add(orderDetailMethodData.getPlusPrice());
			}
			sb.trimToSize();
			// Drops the trailing comma; every group holds at least one entry, so the builder is
			// never empty here.
			sb.deleteCharAt(sb.length() - 1);

			// 拼接加菜法名称和加菜法
			String name = String.format("【%s】%s", product.getName(), data.get(0).getMethodName());
			// 拼接加菜法与加菜法内容
			String remark = sb.toString();
			detailDatas.add(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByMoreMethodProduct(
					basePrice,
					name,
					product.getCategoryId(),
					product.getProductMakeId(),
					remark));

			// 将数据加入Map
			detailHashMap.put(data.get(0).getMethodName(), CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByMoreMethodProduct(
					basePrice,
					name,
					product.getCategoryId(),
					product.getProductMakeId(),
					remark));
		}

		return detailHashMap;
	}
}
