/*
 * Drives the system settings page. On creation it fills the business-name label and the
 * branch-number label from the current branch data, and it hides the skin picker. It formats the
 * version label from its own original text. Three handlers open other setting panes through the
 * app manager. Choosing a skin compares the MD5 of the chosen image file with a fixed value kept
 * for that file name. A match applies the background to the "skinstyle" CSS; a mismatch shows an
 * error whose confirmation exits the program.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsFile;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ErrorController;
import io.ixdenor.pc.extend.cashdesk.controller.setting.EatInSettingController;
import io.ixdenor.pc.extend.cashdesk.controller.setting.PrinterSettingController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.MXCssRootManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

/**
 * 系统设置管理页
 * 
 *
 */
public class MainSettingManageController extends MXController {
    public static String PANE_NAME = "main/main_setting_manage";

    @FXML
    private Label labelBusinessName;
    @FXML
    private Label lbBusinessNum;
    @FXML
    private Label labelVersion;

    /**
     * Keeps the label's text as loaded from FXML so it can serve as the String.format template
     * after the label itself has been overwritten with the formatted value.
     */
    private String lbBusinessNumText;

    /**
     * Template for the version label, saved for the same reason: it is formatted again on every
     * onStartRepeat, so it must not come from the label's current, already filled text.
     */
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
    private CateAppManager cateApp;
    @FXML
    GridPane gpSkin;
    @FXML
    Button setPeeling;

    @Override
    protected void onCreate() {
        cateApp = CateAppManager.getInstance();
        // Both templates must be read here, before the setText calls below replace the labels'
        // text.
        lbBusinessNumText = lbBusinessNum.getText();
        labelVersionText = labelVersion.getText();
        labelBusinessName.setText(CateSerializableManager.getInstance().getCurSubbranchData().getBusinessName());
        lbBusinessNum.setText(
                String.format(lbBusinessNumText, CateSerializableManager.getInstance().getCurSubbranchData().getNum()));
        // The grid is both unmanaged and invisible, so while hidden it takes no layout space as
        // well as not being drawn.
        gpSkin.setManaged(false);
        gpSkin.setVisible(false);
    }

    @Override
    protected void onStartRepeat() {

        // Formats from the saved template, so repeated runs always start from the unfilled
        // pattern.
        labelVersion.setText(String.format(labelVersionText, MXAppConfig.VERSION_NAME));
    }

    @FXML
    public void onSettings_1() {
        // The cast depends on the pane created for this name having an EatInSettingController.
        // initData is called on that returned controller straight away.
        EatInSettingController controller = (EatInSettingController) cateApp
                .initRootPaneByFxmlName(EatInSettingController.PANE_NAME);
        controller.initData();
    }

    @FXML
    public void onSettings_2() {

        // This pane is opened by its literal FXML name rather than by a PANE_NAME constant.
        cateApp.initRootPaneByFxmlName("setting/product_manage");
    }

    @FXML
    public void onSettings_3() {
        cateApp.initRootPaneByFxmlName(PrinterSettingController.PANE_NAME);
    }

    /**
     * 显示皮肤选择区
     */
    @FXML
    public void onSkin() {
        // Undoes the two-step hide from onCreate and hideSkin.
        gpSkin.setManaged(true);
        gpSkin.setVisible(true);
    }

    /**
     * 隐藏皮肤选择区
     */
    public void hideSkin() {
        // 当前按钮为hover情况下 不让他进行隐藏
        if (!setPeeling.isHover()) {
            // Skipped while the skin button is hovered, so moving the pointer onto that button
            // does not hide the picker.
            gpSkin.setManaged(false);
            gpSkin.setVisible(false);
        }
    }

    /**
     * 更换皮肤
     */
    @FXML
    public void changeSkin(ActionEvent event) {
        // The clicked button's id plus ".jpg" gives the file name. For example, a button with id
        // bg3 maps to data/image/bg/bg3.jpg.
        String name =((Button) event.getSource()).getId() + ".jpg";
        File filename = new File("data/image/bg", name);
        String fileMD5 = MXUtilsFile.getFileMD5(filename);
        // Each known file name has its own expected hash. An id matching none of the nine names
        // falls to the default branch and is treated as a failed check.
        switch (name) {
            case "bg1.jpg":
                go2Skin(fileMD5.equals("b87bff057be3d5dea90f076b540f97ab"), name);
                break;
            case "bg2.jpg":
                go2Skin(fileMD5.equals("46ec0667f1530446083ca0efe853a332"), name);
                break;
            case "bg3.jpg":
                go2Skin(fileMD5.equals("6381bce50d5afe9eccf91e6fa2da889f"), name);
                break;
            case "bg4.jpg":
                go2Skin(fileMD5.equals("24e772790a47fc66fc69f86f687ac16d"), name);
                break;
            case "bg5.jpg":
                go2Skin(fileMD5.equals("da8e35b5382b1a838897a9d3b372e137"), name);
                break;
            case "bg6.jpg":
                go2Skin(fileMD5.equals("dbb24aec0106b50ccc542ab9893c8fd6"), name);
                break;
            case "bg7.jpg":
                go2Skin(fileMD5.equals("5e602237039418bc1b437efc89a89509"), name);
                break;
            case "bg8.jpg":
                go2Skin(fileMD5.equals("e7ed8c010b1bcee42654b5a4699341db"), name);
                break;
            case "bg9.jpg":
                go2Skin(fileMD5.equals("64fdb59abdb89d16a7fd4f7e85ffd803"), name);
                break;
            default:
                go2Skin(false, name);
                break;
        }
        MXCssRootManager.getInstance("skinstyle").setBg(((Button) event.getSource()).getId() + ".jpg").saveCss().loadCss();

    }
    
    @MXRunOnFx
    private void go2Skin(boolean flag, String name) {
        // flag is the result of the hash comparison made in changeSkin.
        if (flag) {
            // Sets the background, writes the CSS, then reloads it, in that order.
            MXCssRootManager.getInstance("skinstyle").setBg(name).saveCss().loadCss();

        } else {
            CateDialogHelper.showErrorDialog("非法的皮肤文件！请在合法范围内使用程序，不要修改客户端！", new ErrorController.ErrorListener() {

                @Override
                public void onSubmit() {
                    // The app manager's exit runs first so its own shutdown happens.
                    // System.exit(0) then ends the JVM.
                    CateAppManager.getInstance().exit();
                    System.exit(0);
                }
            });
        }

    }

}
