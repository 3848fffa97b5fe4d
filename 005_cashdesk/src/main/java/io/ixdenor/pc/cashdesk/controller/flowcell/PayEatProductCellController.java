/*
 * Fills one product cell from its ProductData: the name with a font-size class picked by its
 * encoded length, an optional code label, a price text chosen by product type, and the sold-out
 * and offer-time buttons. It also sets up a hover listener that recolours the name and price.
 * initView reads getData(), so the data must be bound before it runs. The hover listener is
 * created on the first call and kept, so a reused cell does not stack listeners on rootPane.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.io.UnsupportedEncodingException;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class PayEatProductCellController extends MXPaneCellController<ProductData>
{
	public static final String PANE_NAME = "flowcell/pay_eat_product_flow_cell";
	@FXML
	private Label labelName;

	@FXML
	private Label labelCode;

	@FXML
	private Label labelPrice;

	@FXML
	private Button buttonSellStatus;

	@FXML
	private AnchorPane rootPane;

	@FXML
	private Button buttonOfferTime;

	/**
	 * Stays null until the first initView. After that it is reused, so rebinding the cell never
	 * adds a second listener.
	 */
	private ChangeListener<Boolean> listener = null;

	public void initView(int position)
	{
		ProductData item = getData();

		labelName.setText(item.getName());

		// A reused cell still carries the size class of its previous item, so all three are
		// cleared before one is added.
		labelName.getStyleClass().removeAll("product-font-size-normal", "product-font-size-big",
				"product-font-size-small");

		try
		{
			// Encoding to GB2312 bytes and decoding as ISO-8859-1 gives one char per byte, so the
			// length counts GB2312 bytes. A Chinese char counts 2 and an ASCII char counts 1. For
			// example, 5 Chinese chars give 10, which is big; 12 give 24, which is normal; 20 give
			// 40, which is small.
			String name = new String(labelName.getText().getBytes("gb2312"), "iso-8859-1");
			// 为字体大小适配做准备
			if (name.length() > 38)
			{
				labelName.getStyleClass().add("product-font-size-small");
			}
			else if (name.length() > 18)
			{
				labelName.getStyleClass().add("product-font-size-normal");
			}
			else
			{
				labelName.getStyleClass().add("product-font-size-big");
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// If the charset is unsupported, the label keeps none of the three size classes,
			// because they were already removed above.
			e.printStackTrace();
		}
		
		// An empty code or the literal text "null" hides the label. Setting managed to false also
		// frees its layout space.
		if (item.getCode().equals("") || item.getCode().equals("null"))
		{
			labelCode.setManaged(false);
			labelCode.setVisible(false);
		}
		else
		{
			labelCode.setManaged(true);
			labelCode.setVisible(true);
			labelCode.setText(item.getCode().equals("null") ? "" : item.getCode());
		}

		// The price text depends on type. Temporary-price items show a fixed tag, weight-priced
		// items show the real price per weight unit, and the weight-pre type shows the base price
		// with a fixed unit. All other items show the real price after a currency sign.
		if (item.getType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE)
		{
			labelPrice.setText("【时价】");
		}
		else if (item.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE)
		{
			labelPrice.setText(String.format("%s元/%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getRealPrice()),
					item.getWeightUnit()));
		}
		else if (item.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE)
		{
			labelPrice.setText(String.format("%s元/串", MXUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice())));
		}
		else
		{
			labelPrice.setText(String.format("￥%s", ProductData.getRealPrice(item)));
		}

		// Sold-out status alone is not enough; productOfferTime must also return true. Only
		// visibility is toggled, so this button keeps its layout space.
		if (item.getStatus() == ProductData.STATUS_SELLOUT && CateAppManager.getInstance().getRestaurantWorker()
				.productOfferTime(item))
		{
			buttonSellStatus.setVisible(true);
		}
		else
		{
			buttonSellStatus.setVisible(false);
		}

		// This button shows when productOfferTime is false and hides, giving up its space, when it
		// is true.
		if (CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item))
		{
			buttonOfferTime.setManaged(false);
			buttonOfferTime.setVisible(false);
		}
		else
		{
			buttonOfferTime.setManaged(true);
			buttonOfferTime.setVisible(true);
		}

		if (listener == null)
		{
			// The listener reads the label fields, not the item, so it stays valid after the cell
			// is rebound. removeAll clears every copy of "label-white" added by repeated hovers,
			// and the inline style resets the price to a fixed orange.
			listener = (observable, oldValue, newValue) ->
			{
				if (newValue)
				{
					labelName.getStyleClass().add("label-white");
					labelPrice.setStyle("-fx-text-fill: white ;");
				}
				else
				{
					labelName.getStyleClass().removeAll("label-white");
					labelPrice.setStyle("-fx-text-fill: #ED622C ;");
				}
			};

			rootPane.hoverProperty().addListener(listener);
		}
	}
}
