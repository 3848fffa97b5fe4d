/*
 * Runs the cash desk settings screen. On creation it fills the shop name and number into label
 * templates read from the FXML, and each time the screen starts again it refreshes the version
 * label. A hidden skin grid is shown by onSkin and hidden by hideSkin. changeSkin checks the MD5
 * digest of the chosen background image before applying it through the skinstyle CSS manager. The
 * other handlers ask the shared CateAppManager to load a settings pane or start an update check.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsFile;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ErrorController;
import io.ixdenor.pc.cashdesk.controller.setting.EatInSettingController;
import io.ixdenor.pc.cashdesk.controller.setting.PrinterSettingController;
import io.ixdenor.pc.cashdesk.controller.setting.SelftakeSettingController;
import io.ixdenor.pc.cashdesk.controller.setting.TakeoutSettingController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.MXCssRootManager;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.update.UpdateManager;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

public class MainSettingManageController extends MXController {
    /**
     * Layout path for this screen, in the same form the handlers below pass to
     * initRootPaneByFxmlName.
     */
    public static String PANE_NAME = "main/main_setting_manage";
    @FXML
    private Label labelBusinessName;
    @FXML
    private Label lbBusinessNum;
    @FXML
    private Label labelVersion;

    /**
     * The original label texts, kept as format patterns. The labels are overwritten with formatted
     * text, so without these copies a later format call would run on text that is already filled
     * in.
     */
    private String lbBusinessNumText;
    private String labelVersionText;
    @FXML
    private Button buttonFullScreen;
    @FXML
    private Button buttonSelfTakeSetting;
    @FXML
    private Button buttonCustomerDiaplay;
    @FXML
    FlowPane flowFloor;
    @FXML
    BorderPane bp;
    private CateAppManager cateApp = CateAppManager.getInstance();

    @FXML
    GridPane gpSkin;

    @FXML
    Button setPeeling;

    @Override
    protected void onCreate() {
        // Read before the setText calls below, which replace these patterns.
        lbBusinessNumText = lbBusinessNum.getText();
        labelVersionText = labelVersion.getText();
        labelBusinessName.setText(CateSerializableManager.getInstance().getCurSubbranchData().getBusinessName());
        lbBusinessNum.setText(String.format(lbBusinessNumText, CateSerializableManager.getInstance().getCurSubbranchData().getNum()));
        // The skin picker starts hidden and takes no layout space until onSkin reveals it.
        gpSkin.setManaged(false);
        gpSkin.setVisible(false);
        // When an OEM config has a non-empty license value, the skin button is removed from view
        // and from layout, so the picker cannot be opened from it.
        if (CateXmlConfig.hasOemConfig() && !CateXmlConfig.getOemConfig().getString("license", "").isEmpty()) {
            setPeeling.setVisible(false);
            setPeeling.setManaged(false);
        }
    }

    @Override
    protected void onStartRepeat() {
        // Uses the pattern saved in onCreate, so each restart rebuilds the text from the raw
        // pattern instead of reformatting the previous result.
        labelVersion.setText(String.format(labelVersionText, MXAppConfig.VERSION_NAME));
    }

    @FXML
    public void onSkin() {
        gpSkin.setManaged(true);
        gpSkin.setVisible(true);
    }

    /**
     * Does nothing while the skin button is hovered; otherwise it hides the grid and takes it out
     * of layout.
     */
    public void hideSkin() {
        if (!setPeeling.isHover()) {
            gpSkin.setManaged(false);
            gpSkin.setVisible(false);
        }
    }

    @FXML
    public void changeSkin(ActionEvent event) {
        // The button id is the image base name. For example, a button with id bg3 maps to
        // data/image/bg/bg3.jpg relative to the working directory.
        String name = ((Button) event.getSource()).getId() + ".jpg";
        File file = new File("data/image/bg",name);
        String md5 = MXUtilsFile.getFileMD5(file);
        // Each name from bg1.jpg to bg9.jpg is compared with its own fixed digest. A match calls
        // go2Skin(true); a mismatch, or any other name, calls go2Skin(false).
        switch (name) {
            case "bg1.jpg":
                if (md5.equals("b87bff057be3d5dea90f076b540f97ab")) {
                    go2Skin(true, name);
                } else {
                    go2Skin(false, name);
                }
                break;
            case "bg2.jpg":
                if (md5.equals("46ec0667f1530446083ca0efe853a332")) {
                    go2Skin(true, name);
                } else {
                    go2Skin(false, name);
                }
                break;
            case "bg3.jpg":
                if (md5.equals("6381bce50d5afe9eccf91e6fa2da889f")) {
                    go2Skin(true, name);
                } else {
                    go2Skin(false, name);
                }
                break;
            case "bg4.jpg":
                if (md5.equals("24e772790a47fc66fc69f86f687ac16d")) {
                    go2Skin(true, name);
                } else {
                    go2Skin(false, name);
                }
                break;
            case "bg5.jpg":
                if (md5.equals("da8e35b5382b1a838897a9d3b372e137")) {
                    go2Skin(true, name);
                } else {
                    go2Skin(false, name);
                }
                break;
            case "bg6.jpg":
                if (md5.equals("dbb24aec0106b50ccc542ab9893c8fd6")) {
                    go2Skin(true, name);
                } else {
                    go2Skin(false, name);
                }
                break;
            case "bg7.jpg":
                if (md5.equals("5e602237039418bc1b437efc89a89509")) {
                    go2Skin(true, name);
                } else {
                    go2Skin(false, name);
                }
                break;
            case "bg8.jpg":
                if (md5.equals("e7ed8c010b1bcee42654b5a4699341db")) {
                    go2Skin(true, name);
                } else {
                    go2Skin(false, name);
                }
                break;
            case "bg9.jpg":
                if (md5.equals("64fdb59abdb89d16a7fd4f7e85ffd803")) {
                    go2Skin(true, name);
                } else {
                    go2Skin(false, name);
                }
                break;
            default:
                go2Skin(false, name);
                break;
        }

        MXCssRootManager.getInstance("skinstyle").setBg(((Button) event.getSource()).getId() + ".jpg").saveCss().loadCss();

    }

    /**
     * With result true, it writes the background name into the skinstyle CSS, saves it and reloads
     * it. With false, it shows an error dialog whose confirm handler ends the application.
     */
    @MXRunOnFx
    private void go2Skin(boolean result, String name) {
        if (result) {
            MXCssRootManager.getInstance("skinstyle").setBg(name).saveCss().loadCss();
        } else {
            CateDialogHelper.showErrorDialog("非法的皮肤文件！请在合法范围内使用程序，不要修改客户端！", new ErrorController.ErrorListener() {
                @Override
                public void onSubmit() {
                    // The app manager is shut down first, then System.exit(0) ends the process.
                    CateAppManager.getInstance().exit();
                    System.exit(0);
                }
            });
        }
    }

    @FXML
    public void checkUpdate() {
        // The app type comes from the launch config and falls back to pc_server_v3 when the key is
        // absent.
        UpdateManager.getInstance().checkUpdate(CateXmlConfig.getLaunConfig().getString("appType", "pc_server_v3"));
    }

    @FXML
    public void onEatintSetting() {
        // Unlike the other settings screens, eat-in needs initData called on the controller
        // returned by the load.
        EatInSettingController controller = cateApp
                .initRootPaneByFxmlName(EatInSettingController.PANE_NAME);
        controller.initData();
    }

    @FXML
    public void onTakeoutSetting() {
        cateApp.initRootPaneByFxmlName(TakeoutSettingController.PANE_NAME);

    }

    @FXML
    public void onProductSetting() {
        cateApp.initRootPaneByFxmlName("setting/product_manage");
    }

    @FXML
    public void onTakeselfSetting() {
        cateApp.initRootPaneByFxmlName(SelftakeSettingController.PANE_NAME);
    }

    @FXML
    public void onPrintSetting() {
        // Flags an existing printer controller to check printers before its pane is loaded. A null
        // lookup just skips the flag.
        PrinterSettingController controller = getController(PrinterSettingController.class);
        if (controller != null) {
            controller.setNeedCheckPrinter(true);
        }
        cateApp.initRootPaneByFxmlName(PrinterSettingController.PANE_NAME);
    }
}
