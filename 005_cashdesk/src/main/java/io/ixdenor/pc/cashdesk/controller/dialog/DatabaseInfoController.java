/*
 * Shows a dialog asking for a database name and password, and passes them to a listener on confirm
 * or notifies it on cancel. The fields are cleared on every show, and both buttons call the
 * listener without a null check, so setDatabaseUpdateListener must be called before either button
 * is used.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

public class DatabaseInfoController extends MXDialogController {

    public static String PANE_NAME = "dialog/database_info";
    /**
     * Receives the outcome; both button handlers call it after the dialog has closed.
     */
    private DatabaseUpdateListener databaseUpdateListener;

    @FXML
    private Label lbDBname;                //服务器名
    @FXML
    private Label lbDBAddress;            //地址
    @FXML
    private Label lbDBPort;                //端口
    @FXML
    private TextField tfDataBaseName;    //数据库名称
    @FXML
    private PasswordField pfDataBasePassword;        //数据库密码

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Clearing both fields on reuse keeps an earlier name and password from appearing again.
        tfDataBaseName.setText("");
        pfDataBasePassword.setText("");
    }

    @FXML
    public void onCancel() {
        close();
        // Notified after close, so anything it opens is not covered by this dialog.
        databaseUpdateListener.doCancel();
    }

    @FXML
    public void onConfirm() {
        // The dialog closes before the listener gets the entered name and password.
        close();
        databaseUpdateListener.doConfirm(tfDataBaseName.getText(), pfDataBasePassword.getText());
    }

    public void setDatabaseUpdateListener(DatabaseUpdateListener databaseUpdateListener) {
        this.databaseUpdateListener = databaseUpdateListener;
    }

    public interface DatabaseUpdateListener {
        public void doConfirm(String databaseName, String databasePassword);
        public void doCancel();
    }
}
