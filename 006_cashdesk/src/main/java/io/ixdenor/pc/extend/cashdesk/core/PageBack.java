/*
 * Pages an in-memory list for a view with up and down buttons. initPageData cuts the current page
 * out of the given list into target and sets the buttons' visibility and arrow icons. pageUp and
 * pageDown only move curPage and report whether it moved, so callers call initPageData again to
 * refresh target. pageDown needs pageBean, which exists only after initPageData has been given a
 * non-null list.
 */
package io.ixdenor.pc.extend.cashdesk.core;

import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.model.data.PageBean;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;

public class PageBack<T>{
	
	/**
	 * Rebuilt on every initPageData call that gets a non-null list.
	 */
	public PageBean pageBean;
	public List<T> target;
	public int max;
	/**
	 * One-based page number; pageUp keeps it at 1 or above.
	 */
	public int curPage = 1;
	private Button btnUp;
	private Button btnDown;
	
	public PageBack(int max,Button btnUp,Button btnDown){
		this.max = max;
		this.btnUp = btnUp;
		this.btnDown = btnDown;
	}
	
	public boolean pageUp(){
		if( curPage > 1 ){
			curPage -= 1;
			return true;
		}
		return false;
	}
	
	public boolean pageDown(){
		if( pageBean!=null && curPage < pageBean.getPageCount() ){
			curPage += 1;
			return true;
		}
		return false;
	}

	public void initPageData(List<T> datas){
		initPageData(datas,true);
	}
	
	/**
	 * With isManaged false only visibility changes, so hidden buttons still take layout space.
	 */
	public void initPageData(List<T> datas,boolean isManaged){
		if( datas != null ){
			// The buttons hide when everything fits on one page, e.g. max 10 with 10 items.
			if( datas.size() <= this.max ){
				btnUp.setVisible(false);
				btnDown.setVisible(false);
				if( isManaged ){
					btnUp.setManaged(false);
					btnDown.setManaged(false);
				}
			}else{
				btnUp.setVisible(true);
				btnDown.setVisible(true);
				if( isManaged ){
					btnUp.setManaged(true);
					btnDown.setManaged(true);
				}
			}
			pageBean = new PageBean(datas.size(), this.max);
			pageBean.setCurPage(curPage);
			int pagesSize = pageBean.getPageSize();
			// Example: a page size of 10, curPage 3 and 25 items give firstIndex 20 and toIndex
			// 30, which is cut to 25, so items 20 to 24 are shown.
			int firstIndex = (curPage - 1) * pagesSize;
			int toIndex = curPage * pagesSize;
			if( toIndex > datas.size() ){
				toIndex = datas.size();
			}
			// When curPage is past the data, e.g. the list shrank to 5 items while on page 3,
			// firstIndex 20 exceeds toIndex 5, so the first page is shown and pageBean is set back
			// to page 1.
			if( firstIndex > toIndex ){
				firstIndex = 0;
				toIndex = Math.min(pagesSize, datas.size());
				pageBean.setCurPage(1);
			}
			
			if( curPage == 1 ){
				btnUp.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
			}else{
				btnUp.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
			}
			if( curPage == pageBean.getPageCount() ){
				btnDown.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
			}else{
				btnDown.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
			}
			// subList returns a view backed by datas, not a copy.
			target = datas.subList(firstIndex, toIndex);
		}else{
			// A null list gives an empty target and leaves pageBean and both buttons as they were.
			target = new ArrayList<>();
		}
	}
	
}
