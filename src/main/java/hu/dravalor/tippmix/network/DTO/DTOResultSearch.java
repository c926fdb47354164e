package hu.dravalor.tippmix.network.DTO;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import hu.dravalor.tippmix.network.DTO.serializer.ResultSearchTypeSerializer;

/**
 * Event result search request data transfer object.
 */
public class DTOResultSearch extends DTOBase {
    /**
     * Result search type.
     */
    @JsonSerialize(using = ResultSearchTypeSerializer.class)
    public static enum ResultSearchType {
        /**
         * Each constant carries a lowercase string through getVal. Its JSON output is produced by
         * ResultSearchTypeSerializer instead of Jackson's default constant-name output.
         */
        DATE("date"),
        EVENT("event");

        private String type;

        ResultSearchType(String type) {
            this.type = type;
        }

        public String getVal() {
            return type;
        }
    }

    /**
     * These ids are primitive ints, so NON_NULL inclusion never drops them. An id left unset is
     * sent as 0.
     */
    private int sportId;
    private int competitionGroupId;
    private int competitionId;

    /**
     * The search covers 1 day from today unless the interval is changed.
     */
    private int interval = 1;

    /**
     * The type has no default, so with the shared mapper it is left out of the JSON until set.
     * Market defaults to PRE_MATCH, and searchBy is omitted while it is null.
     */
    private ResultSearchType type;
    private DTOSearch.SearchType market = DTOSearch.SearchType.PRE_MATCH;
    private String searchBy;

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
     * @return Number of days to search from today.
     */
    public int getInterval() {
        return interval;
    }

    /**
     * @param interval
     *            Number of days to search from today.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * @return Response tree structure type.
     */
    public ResultSearchType getType() {
        return type;
    }

    /**
     * @param type
     *            Response tree structure type.
     */
    public void setType(ResultSearchType type) {
        this.type = type;
    }

    /**
     * @return Market type to search in.
     */
    public DTOSearch.SearchType getMarket() {
        return market;
    }

    /**
     * @param market
     *            Market type to search in.
     */
    public void setMarket(DTOSearch.SearchType market) {
        this.market = market;
    }

    /**
     * @return Search query string.
     */
    public String getSearchBy() {
        return searchBy;
    }

    /**
     * @param searchBy
     *            Search query string.
     */
    public void setSearchBy(String searchBy) {
        this.searchBy = searchBy;
    }
}
