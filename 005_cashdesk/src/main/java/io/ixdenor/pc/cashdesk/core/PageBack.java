package io.ixdenor.pc.cashdesk.core;

import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.data.PageBean;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;

/**
 * Slices a list into pages for the current curPage and drives two arrow buttons. initPageData sets
 * target to the visible sublist, hides the buttons when the list fits in max items, and picks
 * enabled or disabled arrow images. pageUp and pageDown only move curPage within the bounds of the
 * last PageBean, and target changes only when initPageData runs again.
 */
public class PageBack<T> {
    /**
     * Null until initPageData first gets a non-null list, so pageDown returns false before then.
     */
    public PageBean pageBean;

    public int curPage;
    public List<T> target;
    public int max;

    private Button btnUp;
    private Button btnDown;

    public PageBack(int max, Button btnUp, Button btnDown) {
        this.curPage = 1;
        this.max = max;
        this.btnUp = btnUp;
        this.btnDown = btnDown;
    }

    public boolean pageUp() {
        if (curPage > 1) {
            this.curPage--;
            return true;
        }
        return false;
    }

    public boolean pageDown() {
        if (pageBean != null) {
            if (this.curPage < pageBean.getPageCount()) {
                this.curPage++;
                return true;
            }
        }
        return false;
    }

    public void initPageData(List<T> datas) {
        initPageData(datas, true);
    }

    public void initPageData(List<T> datas, boolean isManaged) {
        if (datas != null) {
            // With max 10, a list of 10 items hides both buttons and 11 shows them; with isManaged
            // false the hidden buttons still take layout space.
            if (datas.size() <= max) {
                btnUp.setVisible(false);
                btnDown.setVisible(false);
                if (isManaged) {
                    btnUp.setManaged(false);
                    btnDown.setManaged(false);
                }
            } else {
                btnUp.setVisible(true);
                btnDown.setVisible(true);
                if (isManaged) {
                    btnUp.setManaged(true);
                    btnDown.setManaged(true);
                }
            }

            pageBean = new PageBean(datas.size(), max);
            pageBean.setCurPage(curPage);
            int pagesSize = pageBean.getPageSize();
            // Example: page size 10, curPage 3 and 25 items gives 20 to 30, clamped to 25. If the
            // list shrinks to 15, the range becomes 20 to 15, so the first page is shown instead
            // and only the PageBean is reset to page 1; curPage keeps its value.
            int firstIndex = (curPage - 1) * pagesSize;
            int toIndex = curPage * pagesSize;
            if (toIndex > datas.size()) {
                toIndex = datas.size();
            }
            if (firstIndex > toIndex) {
                firstIndex = 0;
                toIndex = Math.min(pagesSize, datas.size());
                pageBean.setCurPage(1);
            }

            if (curPage == 1) {
                btnUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
            } else {
                btnUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
            }
            if (curPage == pageBean.getPageCount()) {
                btnDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
            } else {
                btnDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
            }
            // subList is a view backed by datas, so later changes to datas show through target.
            target = datas.subList(firstIndex, toIndex);
        } else {
            // A null list gives an empty target and leaves the buttons and pageBean as they were.
            target = new ArrayList<>();
        }
    }


}
