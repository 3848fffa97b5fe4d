/*
 * Fills one row of the advanced member query list from a MemberInfoData item: a selection radio
 * image, a 1-based row number, whether the card has been handed out, card number, name, phone,
 * remaining balance, creation date and old card number. The list cell framework calls initView for
 * each row. It rewrites every label and the image on each call, so a reused cell keeps nothing
 * from the item it showed before.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class MemberAdvancedQueryCellController implements MXListCellController<MemberInfoData> {

    public static final String PANE_NAME = "listcell/member_advanced_query_list_cell";


    @FXML  private ImageView imageViewIssueChoice;
    @FXML  private Label labelMemberIssueListCode;
    @FXML  private Label labelMemberIssueListStatus;
    @FXML  private Label labelMemberIssueListNumber;
    @FXML  private Label labelMemberIssueListName;
    @FXML  private Label labelMemberIssueListPhone;
    @FXML  private Label labelMemberIssueListAcount;
    @FXML  private Label labelMemberIssueListCreateTime;
    @FXML  private Label labelMemberIssueListOldNumber;

    /**
     * Both radio images are loaded once per controller, and initView only swaps between them
     * according to item.isSelect().
     */
    private Image imageYes = MXResourcesManager.getDataImage("yes_radio_icon.png");
    private Image imageNo = MXResourcesManager.getDataImage("no_radio_icon.png");
    /**
     * The pattern keeps only the date part and pads with zeros, so day 5 of month 3 prints as
     * "03-05" after the year and no time of day is shown.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    public void initialize(URL location, ResourceBundle resources) {


    }

    @Override
    public void initView(int index, MemberInfoData item, boolean empty) {

        if (item.isSelect()){
            imageViewIssueChoice.setImage(imageYes);
        }else {
            imageViewIssueChoice.setImage(imageNo);
        }

        labelMemberIssueListCode.setText(String.valueOf(index + 1));
        // Only the status MEMBER_CARD_STATUS_NOT_HANDED shows the "no" resource string; any other
        // card status value shows "yes".
        labelMemberIssueListStatus.setText(item.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_NOT_HANDED ?
                MXUtilsResources.getDefaultResourceBundle().getString("no"):
                MXUtilsResources.getDefaultResourceBundle().getString("yes"));
        labelMemberIssueListNumber.setText(item.getCardNumber());
        labelMemberIssueListName.setText(item.getName());
        labelMemberIssueListPhone.setText(item.getPhone());
        labelMemberIssueListAcount.setText(item.getRemainAmount()+ "");
        labelMemberIssueListCreateTime.setText(df.format(item.getCreateTime()));
        // An empty old card number shows as "--" so the column is never left blank.
        labelMemberIssueListOldNumber.setText(item.getOldCardNumber().isEmpty() ? "--" : item.getOldCardNumber());


    }

}
