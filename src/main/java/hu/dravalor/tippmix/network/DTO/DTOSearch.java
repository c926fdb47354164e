package hu.dravalor.tippmix.network.DTO;

import java.util.Date;

/**
 * Pre-match event search request data transfer object. Send to the server only.
 */
public class DTOSearch extends DTOBase {
    /**
     * Market type to search in.
     */
    public static enum SearchType {
        PRE_MATCH, ALL;
    }

    /**
     * An id of 0 means no filtering on that level.
     */
    private int sportId;
    private int competitionGroupId;
    private int competitionId;
    /**
     * The day to search on. The shared mapper writes it as epoch milliseconds.
     */
    private Date date;
    private int hitsPerPage;
    /**
     * Pages are 1-based.
     */
    private int page;

    /**
     * @return The sport id to filter on.
     */
    public int getSportId() {
        return sportId;
    }

    /**
     * @param sportId
     *            The sport id to filter on.
     */
    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    /**
     * @return The competition group id to filter on.
     */
    public int getCompetitionGroupId() {
        return competitionGroupId;
    }

    /**
     * @param competitionGroupId
     *            The competition group id to filter on.
     */
    public void setCompetitionGroupId(int competitionGroupId) {
        this.competitionGroupId = competitionGroupId;
    }

    /**
     * @return Competition id to filter on.
     */
    public int getCompetitionId() {
        return competitionId;
    }

    /**
     * @param competitionId
     *            Competition id to filter on.
     */
    public void setCompetitionId(int competitionId) {
        this.competitionId = competitionId;
    }

    /**
     * @return The day to search on.
     */
    public Date getDate() {
        return date;
    }

    /**
     * @param date
     *            The day to search on.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * @return Number of events in a page.
     */
    public int getHitsPerPage() {
        return hitsPerPage;
    }

    /**
     * @param hitsPerPage
     *            Number of events in a page.
     */
    public void setHitsPerPage(int hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
    }

    /**
     * @return Requested page number.
     */
    public int getPage() {
        return page;
    }

    /**
     * @param page
     *            Requested page number.
     */
    public void setPage(int page) {
        this.page = page;
    }
}
