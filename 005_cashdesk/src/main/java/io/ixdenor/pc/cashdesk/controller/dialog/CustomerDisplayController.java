/*
 * Lets the operator choose a customer display port from the names MXCustomerDisplay reports, send
 * test values to it, and save the choice in the user config. onCreate builds the paged selection
 * cells once. onStartRepeat reloads the port names on every show and preselects the saved port, or
 * the first one if nothing is saved or the saved name is no longer listed. The four test buttons
 * all go through onTest, and sure stores the selected name under "customer_display_name" and then
 * closes through cancel, which also clears the cells.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.display.MXCustomerDisplay;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.CustomerDisplayData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

public class CustomerDisplayController extends MXDialogController {

    public  static String PANE_NAME="dialog/customer_display";
    @FXML Button btnComUp;
    @FXML Button btnComDown;
    @FXML private FlowPane comContent;
    @FXML
    private Label labelSelected;

    private String labelSelectedText;

    /**
     * Number of port cells per page; btnComUp and btnComDown move between pages through
     * comPageController.
     */
    private int MAX_COM_NUM = 8;
    private MXSelectedCellManager<CustomerDisplayData> customerDisplayFlowManager;
    private PageController comPageController;

    private List<CustomerDisplayData> customerDisplayDatas;
    @Override
    protected void onCreate() {
        // The label's original text is kept as a format template, whose %s is filled with the
        // selected port name or a dash.
        labelSelectedText = labelSelected.getText();
        customerDisplayDatas = new ArrayList<>();
        // The callback reads the selection from the manager rather than from its arguments, so the
        // label always shows the manager's current state.
        customerDisplayFlowManager =MXSelectedCellManager.createInstance(comContent, "flowcell/customer_display_flow_cell",(Node selectedNode, CustomerDisplayData selectedData)->{
            if(customerDisplayFlowManager.getSelectedData()!=null){
                labelSelected.setText(String.format(labelSelectedText,customerDisplayFlowManager.getSelectedData().getName()));
            }else {
                labelSelected.setText(String.format(labelSelectedText,"——"));
            }
        });
        customerDisplayFlowManager.setPageSize(MAX_COM_NUM);

        comPageController = new PageController(customerDisplayFlowManager,btnComUp,btnComDown);
    }

    @Override
    protected void onStartRepeat() {
        customerDisplayDatas.clear();
        // The list is rebuilt on every show, so ports that appeared since the last show are
        // offered.
        for(String data:MXCustomerDisplay.getComNames()){
            customerDisplayDatas.add(new CustomerDisplayData(data));
        }
        initComs();
        String com = CateXmlConfig.getUserConfig().getString("customer_display_name","");
        if(com.trim().isEmpty()){
            customerDisplayFlowManager.select(0);
        }else {
            int index = MXCustomerDisplay.getComNames().indexOf(com);
            if(index!=-1){
                customerDisplayFlowManager.select(index);
            }else {

                customerDisplayFlowManager.select(0);
            }
        }
    }

    private void initComs(){
        customerDisplayFlowManager.initDatas(customerDisplayDatas);
        comPageController.init();
    }

    @FXML
    public void onAmount(){
        onTest(ApplicationConfig.CUSTOMER_DIAPLAY_AMOUNT);
    }

    @FXML
    public void onChange(){
        onTest(ApplicationConfig.CUSTOMER_DIAPLAY_CHANGE);
    }

    @FXML
    public void onPrice(){
        onTest(ApplicationConfig.CUSTOMER_DIAPLAY_PRICE);
    }
    @FXML
    public void onTotal(){
        onTest(ApplicationConfig.CUSTOMER_DIAPLAY_TOTAL);
    }

    /**
     * Each type writes a fixed sample value (amount 1.00, change 2.00, price 3.00, total 4.00), so
     * the operator can tell which field the display shows.
     */
    private void onTest(int type){
        if(customerDisplayFlowManager.getSelectedData()==null){

            CateDialogHelper.showToastDialog("您还没选择一个客显模块，请先选择一个客选模块",2);
            return;
        }
        try {

            switch (type){
                case ApplicationConfig.CUSTOMER_DIAPLAY_AMOUNT:
                    MXCustomerDisplay.writeDataAmount(customerDisplayFlowManager.getSelectedData().getName(),"1.00");
                    break;
                case ApplicationConfig.CUSTOMER_DIAPLAY_CHANGE:
                    MXCustomerDisplay.writeDataChange(customerDisplayFlowManager.getSelectedData().getName(),"2.00");
                    break;
                case ApplicationConfig.CUSTOMER_DIAPLAY_PRICE:
                    MXCustomerDisplay.writeDataPrice(customerDisplayFlowManager.getSelectedData().getName(),"3.00");
                    break;
                case ApplicationConfig.CUSTOMER_DIAPLAY_TOTAL:
                    MXCustomerDisplay.writeDataTotal(customerDisplayFlowManager.getSelectedData().getName(),"4.00");
                    break;
            }
        }catch (Exception e){
            CateDialogHelper.showToastDialog("错误的端口名称或该端口不是顾客显示屏，请重新选择",2);
            e.printStackTrace();
        }
    }

    @FXML
    public void sure(){
        if(customerDisplayFlowManager.getSelectedData()==null){

            CateDialogHelper.showToastDialog("您还没选择一个客显模块，请先选择一个客选模块",2);
            return;
        }
        // setValue returns the config, so saveConfig can be chained; the name is saved before the
        // success toast appears.
        CateXmlConfig.getUserConfig().
                setValue("customer_display_name",customerDisplayFlowManager.getSelectedData().getName()).saveConfig();
        CateDialogHelper.showToastDialog("保存成功!",1);
        cancel();
    }

    @FXML
    public void cancel(){
        this.close();
        // The cells are cleared after closing, and the next show fills them again in
        // onStartRepeat.
        customerDisplayFlowManager.clear();
    }
}
