/*
 * Pairs a search title with its details; the constructor sets both, the setters can change either
 * later, and no value is checked for null or empty.
 */
package io.ixdenor.pc.cashdesk.model.data;

public class BookSearchData {
    private String searchTitle;
    private String searchDetails;

    public BookSearchData(String searchTitle, String searchDetails) {
        this.searchTitle = searchTitle;
        this.searchDetails = searchDetails;
    }

    public String getSearchTitle() {
        return searchTitle;
    }

    public void setSearchTitle(String searchTitle) {
        this.searchTitle = searchTitle;
    }

    public String getSearchDetails() {
        return searchDetails;
    }

    public void setSearchDetails(String searchDetails) {
        this.searchDetails = searchDetails;
    }
}
