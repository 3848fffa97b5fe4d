/*
 * Wires two buttons to an MXPaneCellManager's paging: the up button calls lastPage, the down
 * button calls nextPage, and the arrow images are refreshed from hasLast and hasNext after each
 * move and each init. init hides the buttons and frees their layout space when there is at most
 * one page, while initNotHide only toggles visibility, so the space stays reserved.
 */
package io.ixdenor.pc.cashdesk.core;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.manager.MXResourcesManager;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

public class PageController {
    private MXPaneCellManager cellManager;
    private Button btnUp;
    private Button btnDown;

    public PageController(MXPaneCellManager cellManager, Button btnUp, Button btnDown) {
        this.cellManager = cellManager;
        this.btnUp = btnUp;
        this.btnDown = btnDown;
        // setOnAction replaces any handler already on the buttons, so only the latest
        // PageController built on a pair is active.
        btnUp.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent arg0) {
                cellManager.lastPage();
                check();
            }
        });
        btnDown.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent arg0) {
                cellManager.nextPage();
                check();
            }
        });
    }

    public void init() {
        if (cellManager.getPageCount() > 1) {
            btnUp.setManaged(true);
            btnUp.setVisible(true);
            btnDown.setManaged(true);
            btnDown.setVisible(true);
        } else {
            btnUp.setManaged(false);
            btnUp.setVisible(false);
            btnDown.setManaged(false);
            btnDown.setVisible(false);
        }
        check();
    }

    public void initNotHide() {
        if (cellManager.getPageCount() > 1) {
            btnUp.setVisible(true);
            btnDown.setVisible(true);
        } else {
            btnUp.setVisible(false);
            btnDown.setVisible(false);
        }
        check();
    }

    /**
     * Shows the valid icon when a move in that direction is possible and the null icon otherwise.
     */
    private void check() {
        if (cellManager.hasLast()) {
            btnUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
        } else {
            btnUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
        }
        if (cellManager.hasNext()) {
            btnDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
        } else {
            btnDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
        }
    }
}
