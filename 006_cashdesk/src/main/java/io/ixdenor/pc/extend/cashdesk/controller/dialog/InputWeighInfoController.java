/*
 * Runs the dialog where a cashier enters the weight and unit price of a weighed dish, by on-screen
 * keypad or from electronic-scale readings kept in the user config. It shows a final amount of
 * unit price × weight × the product's base discount − its base coupon. setProduct must be called
 * before use: the text listeners, autoWeigh and the confirm paths read product and moduleKey. The
 * focus listeners and onClick share isInputUnitPrice, isInputWeight and keyboardValue to route
 * keypad presses. The listeners and setAutoWeigh fill basePrice and finalPrice, which onConfirm
 * passes to the restaurant worker to build an OrderDetailData for the ConfirmListener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.extend.cashdesk.view.LabelTextFieldImagePane;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class InputWeighInfoController extends MXDialogController {
	public static String PANE_NAME = "dialog/input_weigh_info";

	private ConfirmListener confirmListener;

	private ProductData product;
	/**
	 * Text of the selected unit radio button; stays empty until the group listener fires, then is
	 * used in the price label and in every order built on confirm.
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
	private Label lbProductName;

	@FXML
	private Label lbProductUnitPrice;

	@FXML
	private Label lbCoupon;

	@FXML
	private Label lbFinalPrice;

	@FXML
	private Label lbUnit;

	@FXML
	private TextFieldDecimalImagePane lfiNewBasePrice;

	@FXML
	private LabelTextFieldImagePane lfiInputWeigh;

	@FXML
	private Button productPicture;

	@FXML
	private Button btnDel;

	@FXML
	private Button btnPoint;

	@FXML
	private Button btnClear;

	private ToggleGroup group;

	/**
	 * Keypad buffer; each focus change resets it, and onClick reloads it from the focused field
	 * before editing, so it mirrors that field's text.
	 */
	private String keyboardValue = "";
	/**
	 * 标识变更的属性
	 */
	private boolean isInputUnitPrice = false;
	/**
	 * At most one of these two flags is true after a focus event; while both are false, keypad
	 * presses change no field.
	 */
	private boolean isInputWeight = false;
	/**
	 * Unit price currently shown in the price label; updated only after an entered price passes
	 * the limit checks.
	 */
	private BigDecimal newUnitPrice;
	/**
	 * Price × weight before discount and coupon in manual mode; in auto mode it is the scale's
	 * total, or zero when the scale reports no unit price.
	 */
	private BigDecimal basePrice;
	/**
	 * Amount after base discount and coupon; the manual weighed-dish confirm path needs it above
	 * zero.
	 */
	private BigDecimal finalPrice;

	/**
	 * "eatIn" shows the weighed/estimated title row; it must be non-null before autoWeigh runs
	 * with auto off.
	 */
	private String moduleKey;

	@FXML
	private ToggleButton tbWeighProduct;

	@FXML
	private ToggleButton tbPickProduct;

	private ToggleGroup titleGroup;

	@FXML
	private HBox hboxTitle;

	@FXML
	private CheckBox checkBoxAuto;

	@FXML
	private GridPane gridPaneKeyboard;

	/**
	 * Choices returned by the more-method dialog; initOrderDetailMethodData replaces the whole
	 * list, and confirm turns it into extra order lines.
	 */
	private ArrayList<OrderDetailMethodData> orderDetailMethodDatas;

	@FXML
	private ListView<Label> lvMoreMethod;

	@Override
	protected void onCreate() {
		// Created once here so that onStartRepeat can clear it and confirm can convert it even
		// when no methods were chosen.
		orderDetailMethodDatas = new ArrayList<>();
		// 称重商品和估重商品
		titleGroup = new ToggleGroup();
		tbWeighProduct.setToggleGroup(titleGroup);
		tbPickProduct.setToggleGroup(titleGroup);

		group = new ToggleGroup();
		rbOne.setToggleGroup(group);
		rbTwo.setToggleGroup(group);
		rbThree.setToggleGroup(group);
		rbFour.setToggleGroup(group);

		// The two scale services are started only when no InputWeighPreController instance is
		// registered.
		if (MXController.getController(InputWeighPreController.class) == null) {
			//启动电子称自动称重服务
			CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
			CateAppManager.getInstance().getRestaurantWorker().startElectronicScalePServer();
		}
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();

		// Resets per-showing state so a reused dialog starts from zero amounts and empty fields.
		basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		newUnitPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		finalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		lfiInputWeigh.getTextField().clear();
		lfiNewBasePrice.getTextField().clear();
		lbFinalPrice.setText(String.format("最终金额: ￥%s", "0.00"));
		// Selecting the weighed toggle fires the title listener when the selection changes, which
		// also clears the weight field.
		tbWeighProduct.setSelected(true);

		// Restores the saved auto switch; if this changes the checkbox, its listener reconfigures
		// the layout and loads the stored reading.
		checkBoxAuto.setSelected(CateXmlConfig.getUserConfig().getBoolean("auto_weigh_switch", false));
		orderDetailMethodDatas.clear();
		lvMoreMethod.getItems().clear();
	}

	/**
	 * 初始化自动称重的数据
	 */
	private void getAutoWeighData() {
		// Reads the last stored scale reading; all three values must be non-empty or nothing is
		// applied.
		String weigh = CateXmlConfig.getUserConfig().getString("electronic_weight", "");
		String unitPrice = CateXmlConfig.getUserConfig().getString("electronic_unit_price", "");
		String totalPrice = CateXmlConfig.getUserConfig().getString("electronic_total_price", "");

		if (weigh.isEmpty() || unitPrice.isEmpty() || totalPrice.isEmpty()) return;

		// setAutoWeigh applies the reading only while auto mode is on and a product is set.
		setAutoWeigh(MXUtilsBigDecimal.getBigDecimal(weigh), MXUtilsBigDecimal.getBigDecimal(unitPrice),
				MXUtilsBigDecimal.getBigDecimal(totalPrice));
	}

	@Override
	protected void onControl() {
		// Gaining focus makes the price field the keypad target, moves the highlight and starts a
		// fresh keypad buffer.
		lfiNewBasePrice.getTextField().focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				isInputUnitPrice = true;
				lfiNewBasePrice.getTextField().getStyleClass().add("text-field-foused");
				// The weight highlight sits on the pane, not its inner text field, so removal must
				// target the pane; removeAll drops every copy that repeated adds left.
				lfiInputWeigh.getStyleClass().removeAll("text-field-foused");
				isInputWeight = false;
				keyboardValue = "";
			}
		});

		lfiInputWeigh.getTextField().focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				isInputWeight = true;
				lfiInputWeigh.getStyleClass().add("text-field-foused");
				lfiNewBasePrice.getTextField().getStyleClass().removeAll("text-field-foused");
				isInputUnitPrice = false;
				keyboardValue = "";
			}
		});

		// Null is skipped because clearing a toggle group reports no selection; otherwise the unit
		// and both unit labels follow the chosen radio button.
		group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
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
				lbProductUnitPrice.setText(String.format("￥%s/%s", MXUtilsBigDecimal.bigDecimal2String_2(newUnitPrice),
						unit));

				lbUnit.setText(unit);
			}
		});

		//最新单价的输入变更事件
		lfiNewBasePrice.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			// Any exception thrown in these steps is swallowed by the catch, leaving the labels as
			// they were.
			try {
				if (newValue.isEmpty()) {
					//清空价格显示
					lbFinalPrice.setText(String.format("最终金额: ￥%s", "0.00"));
					return;
				}

				// A bare sign or point is reverted, so the field never holds only "-" or "."; the
				// revert re-enters this listener with the old text.
				if (newValue.equals("-") || newValue.equals(".")) {
					lfiNewBasePrice.getTextField().setText(oldValue);
					return;
				}

				// In auto mode valid input still returns below without updating newUnitPrice,
				// basePrice or finalPrice, because setAutoWeigh sets those labels itself.
				if (checkBoxAuto.isSelected()) {
					//自动称重下的单价不能修改过多-也不能超过最大值
					if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(
							MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
						lfiNewBasePrice.getTextField().setText(oldValue);
						CateDialogHelper.showToastDialog("单价设置不能超过9999999.99元", 1);
						return;
					}
					//校验总金额
					if (!lfiInputWeigh.getTextField().getText().trim().isEmpty()) {
						// Rejects a price whose total with the current weight passes the limit,
						// e.g. 10000 × 1000 = 10000000 > 9999999.99.
						if (MXUtilsBigDecimal.getBigDecimal(newValue).multiply(
								MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText().trim())).compareTo(
								MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
							lfiNewBasePrice.getTextField().setText(oldValue);
							CateDialogHelper.showToastDialog("最终金额不能超过9999999.99元", 1);
							return;
						}
					}
					return;
				} else {
					//非自动称重下的单价不能修改过多-也不能超过最大值
					if (!lfiNewBasePrice.getTextField().getText().equals(".") &&
							!lfiNewBasePrice.getTextField().getText().equals("-")) {
						if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(
								MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
							lfiNewBasePrice.getTextField().setText(oldValue);
							CateDialogHelper.showToastDialog("单价设置不能超过9999999.99元", 1);
							return;
						}
						//校验总金额
						if (!lfiInputWeigh.getTextField().getText().trim().isEmpty()) {
							if (MXUtilsBigDecimal.getBigDecimal(newValue).multiply(
									MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText().trim())).compareTo(
									MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
								lfiNewBasePrice.getTextField().setText(oldValue);
								CateDialogHelper.showToastDialog("最终金额不能超过9999999.99元", 1);
								return;
							}
						}
					} else {
						lfiNewBasePrice.getTextField().setText("");
						return;
					}
				}



				// Only input that passed every check above reaches this point.
				newUnitPrice = MXUtilsBigDecimal.getBigDecimal(newValue);//单价变更后新单价
				lbProductUnitPrice.setText(String.format("￥%s/%s", MXUtilsBigDecimal.bigDecimal2String_2(newUnitPrice),
						unit));

				// Example: price 12.50 and weight 2.000 give basePrice 25.000; a discount of 0.9
				// and coupon of 1 give finalPrice 22.5 − 1 = 21.5. An empty weight shows zero
				// while still keeping the new unit price.
				if (lfiInputWeigh.getTextField().getText().trim().isEmpty()) {
					//重量的输入框为空 则不用计算


					//清空价格显示
					lbFinalPrice.setText(String.format("最终金额: ￥%s", "0.00"));
					return;
				} else {
					//使用重量重新计算 总金额
					//原基础价
					basePrice = (MXUtilsBigDecimal.getBigDecimal(newValue)).multiply(MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText()));
					//基础折扣
					finalPrice = basePrice.multiply(product.getBaseDiscount()).subtract(product.getBaseCoupon());

					lbFinalPrice.setText(String.format("最终金额: ￥%s", MXUtilsBigDecimal.bigDecimal2String_2(finalPrice)));
				}
			} catch (Exception e) {
				return;
			}
		});

		//重量输入
		lfiInputWeigh.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			// Any exception thrown in these steps, including a null product, is swallowed by the
			// catch.
			try {
				if (newValue.isEmpty()) {
					lbFinalPrice.setText(String.format("最终金额: ￥%s", "0.00"));
					return;
				}

				if (newValue.equals("-") || newValue.equals(".")) {
					lfiInputWeigh.getTextField().setText(oldValue);
					return;
				}

				// Auto mode skips all checks and totals, since the fields are read-only and
				// setAutoWeigh computes the amounts.
				if (checkBoxAuto.isSelected()) {
					//自动称重不做校验
					return;
				} else {
					//非自动称重下校验重量格式和最大值
					if (!lfiInputWeigh.getTextField().getText().equals(".") &&
							!lfiInputWeigh.getTextField().getText().equals("-")) {
						// Accepts digits with at most three decimals; "1.2345" fails, the field
						// reverts, and the checks then run on the restored text.
						if (!newValue.matches("\\d*([.]\\d{0,3})?$")) {
							// 非数字格式
							lfiInputWeigh.getTextField().setText(oldValue);
							newValue = lfiInputWeigh.getTextField().getText().trim();

						}

						// The weight limit is 9999.999; a value exactly equal to it is allowed.
						if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(
								MXUtilsBigDecimal.getBigDecimal("9999.999")) == 1) {
							CateDialogHelper.showToastDialog("重量设置不能超过9999.999单位值", 1);
							lfiInputWeigh.getTextField().setText(oldValue);
							return;
						}

						//校验总金额
						if (!lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
							// Weight × current price must stay within 9999999.99, e.g. 9999.999 ×
							// 1000 exceeds it and is reverted.
							if (MXUtilsBigDecimal.getBigDecimal(newValue).multiply(
									MXUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText().trim())).compareTo(
									MXUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
								lfiInputWeigh.getTextField().setText(oldValue);
								CateDialogHelper.showToastDialog("最终金额不能超过9999999.99元", 1);
								return;
							}
						}
					} else {
						lfiInputWeigh.getTextField().setText("");
						return;
					}
				}

				//校验总金额
				if (lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
					//单价不存在 清空价格显示
					lbFinalPrice.setText(String.format("最终金额: ￥%s", "0.00"));
					// Without a price there is nothing to multiply, so the amount shows zero.
					return;
				}

				//重新计算总金额
				//使用重量重新计算 总金额
				//原基础价
				basePrice = (MXUtilsBigDecimal.getBigDecimal(newValue)).multiply(MXUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText()));
				//基础折扣
				finalPrice = basePrice.multiply(product.getBaseDiscount()).subtract(product.getBaseCoupon());

				// Example: weight 0.500 × price 30 = 15; discount 0.8 gives 12 and coupon 2 gives
				// 10.
				lbFinalPrice.setText(String.format("最终金额: ￥%s", MXUtilsBigDecimal.bigDecimal2String_2(finalPrice)));
			} catch (Exception e) {
				return;
			}
		});

		// Clicking the selected toggle again deselects it and gives null, so the old toggle is
		// reselected to keep one chosen.
		titleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				if (newValue == tbWeighProduct) {
					checkBoxAuto.setVisible(true);
					lfiInputWeigh.requestFocus();
					lfiInputWeigh.getTextField().clear();
					// Weighed mode shows the auto switch and clears the weight, while estimated
					// mode hides it and prefixes the weight with "约: ".
					lfiInputWeigh.setLabelText("");
				} else if (newValue == tbPickProduct) {
					checkBoxAuto.setVisible(false);
					lfiInputWeigh.setLabelText("约: ");
				}
			} else {
				oldValue.setSelected(true);
			}
		});

		//自动称重
		checkBoxAuto.selectedProperty().addListener((observable, oldValue, newValue) -> {
			// Persists and applies the new mode, then pulls the last stored reading, which takes
			// effect only when the switch is now on.
			autoWeigh(newValue);
			getAutoWeighData();
		});
	}

	/**
	 * 自动称重
	 *
	 * @param isAuto
	 */
	private void autoWeigh(boolean isAuto) {
		// Saved right away so onStartRepeat restores the same mode next time.
		CateXmlConfig.getUserConfig().setValue("auto_weigh_switch", isAuto).saveConfig();

		if (isAuto) {
			hboxTitle.setVisible(false);
			hboxTitle.setManaged(false);
			// Auto mode fixes the unit to the first radio button; the other three are disabled
			// below.
			rbOne.setSelected(true);

			// Warns only when neither scale port name is configured.
			if (CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "").isEmpty() &&
					CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name", "").isEmpty()) {
				CateDialogHelper.showToastDialog("您还没设置电子秤，【自动称重】功能将不能使用，请往【堂食设置】进行设置", 2);
			}
		} else {
			if (moduleKey.equals("eatIn")) {
				hboxTitle.setVisible(true);
				hboxTitle.setManaged(true);
			} else {
				hboxTitle.setVisible(false);
				hboxTitle.setManaged(false);
			}

			// An online method of 2 hides the title row whatever the module is.
			if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 2) {
				hboxTitle.setVisible(false);
				hboxTitle.setManaged(false);
			}
		}

		rbTwo.setDisable(isAuto);
		rbThree.setDisable(isAuto);
		rbFour.setDisable(isAuto);
		// In auto mode both fields are read-only, so their values come only from setAutoWeigh.
		lfiNewBasePrice.getTextField().setEditable(!isAuto);
		lfiInputWeigh.getTextField().setEditable(!isAuto);

		if (isAuto) {
			// The auto label adds a "(KG)" suffix after the unit.
			lbProductUnitPrice.setText(String.format("￥%s/%s(KG)", MXUtilsBigDecimal.bigDecimal2String_2(newUnitPrice),
					unit));
		} else {
			lbProductUnitPrice.setText(String.format("￥%s/%s", MXUtilsBigDecimal.bigDecimal2String_2(newUnitPrice),
					unit));
			// Restoring the product price fires the price listener; the weight is cleared for
			// fresh manual input.
			lfiNewBasePrice.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(product.getBasePrice()));
			lfiInputWeigh.getTextField().clear();
			lfiInputWeigh.requestFocus();
		}

		// The on-screen keypad is only for manual entry.
		gridPaneKeyboard.setVisible(!isAuto);
	}

	/**
	 * 自动称重 电子秤的回调信息
	 *
	 * @param weight    新重量
	 * @param unitPrice 新价格
	 */
	public void setAutoWeigh(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice) {
		// Scale callback; it does nothing unless auto mode is on and a product is set.
		if (checkBoxAuto.isSelected() && product != null) {
			// A negative reading is clamped to zero.
			if (weight.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1)
				weight = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

			// Rounds half-up to three places, e.g. 1.23456 becomes 1.235; the weight listener
			// returns early in auto mode.
			lfiInputWeigh.getTextField().setText(weight.setScale(3, BigDecimal.ROUND_HALF_UP).toString());


			// A zero unit price from the scale falls back to the product's price, e.g. 20 × 0.9 ×
			// 1.5 − 2 = 25, and basePrice is set to zero.
			if (unitPrice.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
				//单价为空 则使用商品的单价

				lfiNewBasePrice.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(product.getBasePrice()));

				finalPrice = ((product.getBasePrice()).multiply(product.getBaseDiscount())).multiply(weight).subtract(product
						.getBaseCoupon());
				lbFinalPrice.setText(String.format("最终金额: ￥%s", finalPrice.setScale(2, BigDecimal.ROUND_HALF_UP)));

				basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			} else {
				//单价有效 更新电子秤单价信息

				lfiNewBasePrice.getTextField().setText(String.valueOf(unitPrice));
				// Otherwise the scale's own total is shown and kept as basePrice, with no discount
				// or coupon applied here.
				lbFinalPrice.setText(String.format("最终金额: ￥%s", MXUtilsBigDecimal.bigDecimal2String_2(totalPrice)));
				//原基础价
				basePrice = totalPrice;
			}
		}

	}

	@FXML
	public void onConfirm() {

		// Auto path checks that the weight is non-empty, the price is non-empty and the weight is
		// not zero, then builds the line from scale values and basePrice.
		if (checkBoxAuto.isSelected()) {
			if (lfiInputWeigh.getTextField().getText().trim().isEmpty()) {
				CateDialogHelper.showToastDialog("商品重量不能为空!", 1);
				return;
			}

			if (lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
				CateDialogHelper.showToastDialog("商品最新价格不能为空!", 1);
				return;
			}

			if ((MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText().trim())).compareTo(MXUtilsBigDecimal
					.BIG_DECIMAL_ZERO) == 0) {
				CateDialogHelper.showToastDialog("商品重量不能为0!", 1);
				return;
			}



			OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createAutoWeighProduct(
					product, moduleKey,
					MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText().trim()), unit, basePrice,
					MXUtilsBigDecimal.bigDecimalFloor_2(MXUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText().trim())),
					1);
			// Each chosen method group becomes an extra detail line on the built order line.
			orderDetailData.getDetailDatas().addAll(methodDataToOrderDetails(orderDetailMethodDatas).values());
			// The dialog closes before the listener is told, and only if a listener was set.
			close();

			if (confirmListener != null)
				confirmListener.onConfirm(orderDetailData);
		} else {
			// Manual weighed path: both fields are required, and finalPrice from the listeners
			// must be above zero.
			if (tbWeighProduct.isSelected()) {
				if (lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
					CateDialogHelper.showToastDialog("最新单价不能为空!", 1);
					return;
				}

				if (lfiInputWeigh.getTextField().getText().trim().isEmpty()) {
					CateDialogHelper.showToastDialog("菜品重量不能为空!", 1);
					return;
				}

				if (finalPrice.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
					// The price passed on is the entered price times the base discount, run
					// through bigDecimalFloor_2.
					OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createTimeOrderDetailDataByProduct(product,
							moduleKey, MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText().trim()), unit, basePrice,
							MXUtilsBigDecimal.bigDecimalFloor_2(MXUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField()
									.getText().trim()).multiply(product.getBaseDiscount())));
					orderDetailData.getDetailDatas().addAll(methodDataToOrderDetails(orderDetailMethodDatas).values());
					close();

					if (confirmListener != null)
						confirmListener.onConfirm(orderDetailData);
				} else {
					CateDialogHelper.showToastDialog("商品总额不能为零!", 1);
				}
			} else if (tbPickProduct.isSelected()) {
				// Estimated path needs only the weight; no price or amount check applies.
				if (lfiInputWeigh.getTextField().getText().trim().isEmpty()) {
					CateDialogHelper.showToastDialog("商品大约重量不能为空!", 1);
					return;
				}

				OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createTimeOrderDetailDataByPickProduct(
						product,
						moduleKey, MXUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getTextField().getText().trim()), unit);
				orderDetailData.getDetailDatas().addAll(methodDataToOrderDetails(orderDetailMethodDatas).values());
				close();

				if (confirmListener != null)
					confirmListener.onConfirm(orderDetailData);
			}
		}
	}

	@FXML
	public void onCancel() {
		close();
	}


	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	/**
	 * Sets the title row visibility with the same rules as autoWeigh, then loads the product;
	 * returns this so calls can be chained.
	 */
	public InputWeighInfoController setProduct(ProductData product, String moduleKey) {
		this.product = product;
		this.moduleKey = moduleKey;

		if (moduleKey.equals("eatIn")) {
			hboxTitle.setVisible(true);
			hboxTitle.setManaged(true);
		} else {
			hboxTitle.setVisible(false);
			hboxTitle.setManaged(false);
		}

		if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 2) {
			hboxTitle.setVisible(false);
			hboxTitle.setManaged(false);
		}

		initProduct(product);

		return this;
	}

	private void initProduct(ProductData data) {
		// A null product leaves the dialog unchanged.
		if (data != null) {
			newUnitPrice = data.getBasePrice();
			lbProductName.setText(data.getName());
			lbProductUnitPrice.setText(String.format("￥%s/%s", MXUtilsBigDecimal.bigDecimal2String_2(newUnitPrice),
					data.getWeightUnit()));

			StringBuilder sb = new StringBuilder();

			// Only a discount below 1 is shown, e.g. 0.85 × 100 gives "【85折】"; a coupon above zero
			// adds its own tag.
			if (data.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) == -1) {
				sb.append(String.format("【%s折】", MXUtilsBigDecimal.bigDecimal2String_0(data.getBaseDiscount()
						.multiply(MXUtilsBigDecimal.getBigDecimal("100")))));
			}
			if (data.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				sb.append(String.format("【优惠%s元】", MXUtilsBigDecimal.bigDecimal2String_2(data.getBaseCoupon())));
			}

			// "无" is shown when neither tag applies.
			lbCoupon.setText(String.format("优惠折扣: %s", sb.length() > 0 ? sb.toString() : "无"));

			// Setting the price fires the price listener, which recomputes the amount from any
			// weight present.
			lfiNewBasePrice.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(data.getBasePrice()));

			// Selects the radio button whose text matches the product's unit; with no match, the
			// previous selection and unit stay.
			if (data.getWeightUnit().equals(rbOne.getText())) {
				rbOne.setSelected(true);
			} else if (data.getWeightUnit().equals(rbTwo.getText())) {
				rbTwo.setSelected(true);
			} else if (data.getWeightUnit().equals(rbThree.getText())) {
				rbThree.setSelected(true);
			} else if (data.getWeightUnit().equals(rbFour.getText())) {
				rbFour.setSelected(true);
			}

			// A thumbnail is used only if its cached file exists; a named but missing file leaves
			// the picture style unchanged.
			if (data.getThumbnail() != null && !data.getThumbnail().equals("") && !data.getThumbnail().equals("null")) {
				File sf = new File("data/cache/image//" + data.getThumbnail());

				if (sf.exists()) {
					// The style change runs later on the JavaFX application thread.
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							productPicture.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
									.getDataURL("").toExternalForm()
									+ "/cache/image/" + data.getThumbnail()));
						}
					});
				}
			} else {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						productPicture.setStyle(String.format("-fx-background-image: url(%s)",
								MXResourcesManager.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
					}
				});
			}
			// Applies the current mode and stored reading now that product is set.
			autoWeigh(checkBoxAuto.isSelected());
			getAutoWeighData();
		}
	}

	@FXML
	private void onClick(ActionEvent btn) {

		// Reloads the buffer from the focused field so text typed directly is kept.
		if (isInputUnitPrice)
			keyboardValue = lfiNewBasePrice.getTextField().getText().trim();
		else if (isInputWeight)
			keyboardValue = lfiInputWeigh.getTextField().getText().trim();

		Button button = (Button) btn.getSource();

		StringBuilder sb = new StringBuilder(keyboardValue);

		// Example: "12." plus button "5" gives "12.5"; delete on "12.5" gives "12.", and delete on
		// empty text does nothing.
		if (button == btnPoint) {
			keyboardValue = sb.append(".").toString();
		} else if (button == btnDel) {
			if (keyboardValue.length() > 0)
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
		} else if (button == btnClear) {
			keyboardValue = "";
		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}

		// Writing back fires the field's listener, which may revert invalid text.
		if (isInputUnitPrice)
			lfiNewBasePrice.getTextField().setText(keyboardValue.trim());
		else if (isInputWeight)
			lfiInputWeigh.getTextField().setText(keyboardValue.trim());
	}

	@FXML
	public void onMoreMethod() {
		// Opens the method dialog with an empty order line; only a non-empty result replaces the
		// current choices, so an empty confirm keeps them.
		CateDialogHelper.showDialog(PropertyMethodPaneController.class, getDialog()).setProductDetails(3, new OrderDetailData
				())
				.setPropertyMothedListener(new PropertyMethodPaneController.PropertyMothedListener() {
					@Override
					public void onPropertyMothedConfrim(OrderDetailData orderDetailData) {
						if (orderDetailData.getMethodDataList() != null && orderDetailData.getMethodDataList().size() > 0) {
							initOrderDetailMethodData(orderDetailData.getMethodDataList());
						}
					}
				});
	}

	private void initOrderDetailMethodData(ArrayList<OrderDetailMethodData> orderDetailMethodDatas) {
		// The list reference is replaced, not copied; the view is rebuilt with one "name: remark"
		// label per method.
		this.orderDetailMethodDatas = orderDetailMethodDatas;

		lvMoreMethod.getItems().clear();

		for (Map.Entry<String, OrderDetailData> data : methodDataToOrderDetails(orderDetailMethodDatas).entrySet()) {
			Label lbPoint = new Label();
			lbPoint.getStyleClass().add("label-point");

			Label label = new Label(String.format("%s: %s", data.getKey(), data.getValue().getRemark()));
			label.setGraphic(lbPoint);
			label.getStyleClass().add("label-more-method");
			lvMoreMethod.getItems().add(label);
		}
	}

	private HashMap<String, OrderDetailData> methodDataToOrderDetails(ArrayList<OrderDetailMethodData>
			orderDetailMethodDatas) {
		// Groups choices by method id; an empty list yields an empty map, and product must be set.
		HashMap<Long, ArrayList<OrderDetailMethodData>> hashMap = new HashMap<>();
		ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
		HashMap<String, OrderDetailData> detailHashMap = new HashMap<>();

		for (OrderDetailMethodData data : orderDetailMethodDatas) {
			if (hashMap.get(data.getMethodId()) != null) {
				hashMap.get(data.getMethodId()).add(data);
			} else {
				ArrayList<OrderDetailMethodData> methodDatas = new ArrayList<>();
				methodDatas.add(data);
				hashMap.put(data.getMethodId(), methodDatas);
			}
		}

		for (ArrayList<OrderDetailMethodData> data : hashMap.values()) {
			BigDecimal basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			StringBuilder sb = new StringBuilder();

			// Joins choice names with commas and sums their extra prices, e.g. "A" 1.00 and "B"
			// 0.50 give "A,B" and 1.50.
			for (OrderDetailMethodData orderDetailMethodData : data) {
				sb.append(orderDetailMethodData.getChooseName());
				sb.append(",");
				basePrice = basePrice.add(orderDetailMethodData.getPlusPrice());
			}

			sb.trimToSize();
			// Drops the trailing comma; each group holds at least one choice, so the buffer is
			// never empty here.
			sb.deleteCharAt(sb.length() - 1);

			String name = String.format("【%s】%s", product.getName(), data.get(0).getMethodName());
			String remark = sb.toString();

			detailDatas.add(CateAppManager.getInstance().getRestaurantWorker()
					.createOrderDetailDataByMoreMethodProduct(basePrice, name, product.getCategoryId(), product
							.getProductMakeId(), remark));

			// Keyed by method name, so two method ids that share a name keep only the group
			// written last.
			detailHashMap.put(data.get(0).getMethodName(), CateAppManager.getInstance().getRestaurantWorker()
					.createOrderDetailDataByMoreMethodProduct(basePrice, name, product.getCategoryId(), product
							.getProductMakeId(), remark));
		}

		return detailHashMap;
	}

	/**
	 * Receives the built order line after the dialog has closed.
	 */
	public interface ConfirmListener {
		void onConfirm(OrderDetailData orderDetailData);
	}

}
