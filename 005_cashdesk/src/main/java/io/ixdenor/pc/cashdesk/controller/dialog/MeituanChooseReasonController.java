/*
 * Shows a fixed list of reason codes as radio buttons in one toggle group and reports the chosen
 * code and its label to a registered listener. onCreate builds an ordered map of code to label,
 * empties the root box, adds one button per entry and preselects code 2010. onSure closes the
 * dialog first, then reads the selected button's user data back as an integer code.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

public class MeituanChooseReasonController extends MXDialogController {

    public static String PANE_NAME = "dialog/meituan_choose_reason";

    @FXML
    VBox vboxRoot;

    private ToggleGroup group;

    /**
     * The map keeps insertion order, so buttons appear in the order the entries are put, which
     * places 2007 between 2013 and 2014 rather than in numeric order.
     */
    private LinkedHashMap<String, String> reasonMap;

    private MeituanChooseReasonListener listener;

    @Override
    protected void onCreate() {
        reasonMap = new LinkedHashMap<>();
        reasonMap.put("2008", "店铺太忙");
        reasonMap.put("2009", "商品已售完");
        reasonMap.put("2010", "地址无法配送");
        reasonMap.put("2011", "店铺已打烊");
        reasonMap.put("2012", "联系不上用户");
        reasonMap.put("2013", "重复订单");
        reasonMap.put("2007", "其他原因");
        reasonMap.put("2014", "配送员取餐慢");
        reasonMap.put("2015", "配送员送餐慢");
        reasonMap.put("2016", "配送员丢餐、少餐、餐洒");

        group = new ToggleGroup();
        // The box is emptied first so it holds only the generated buttons.
        vboxRoot.getChildren().clear();
        for (Map.Entry<String, String> data : reasonMap.entrySet()) {
            RadioButton rb = new RadioButton(data.getValue());
            // The code string rides in the button's user data, so onSure gets it back without
            // looking anything up in reasonMap.
            rb.setUserData(data.getKey());
            rb.setToggleGroup(group);
            if (data.getKey().equals("2010")) {
                rb.setSelected(true);
            }
            vboxRoot.getChildren().add(rb);
        }
    }

    @FXML
    public void onSure() {
        close();
        Toggle toggle = group.getSelectedToggle();
        if (toggle != null) {
            if (listener != null) {
                try {
                    // The user data is turned into the int code, e.g. "2010" becomes 2010, and the
                    // button text is passed along as the label.
                    listener.onConfirm(Integer.valueOf(toggle.getUserData().toString()), ((RadioButton) toggle).getText());
                } catch (NumberFormatException e) {
                }
            }
        }

    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setMeituanChooseReasonListener(MeituanChooseReasonListener listener) {
        this.listener = listener;
    }

    public interface MeituanChooseReasonListener {
        public void onConfirm(int reasonCode, String reasonText);
    }

}
