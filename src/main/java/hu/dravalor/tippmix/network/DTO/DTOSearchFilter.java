package hu.dravalor.tippmix.network.DTO;

/**
 * Search filter request data transfer object: the chosen sport and competition group whose lower
 * filter levels are asked for. Send to the server only.
 */
public class DTOSearchFilter extends DTOBase {
    /**
     * An id of 0 means nothing is chosen on that level.
     */
    private int sportId;
    private int competitionGroupId;
    /**
     * true asks for the filters of finished events (results), false for upcoming ones.
     */
    private boolean resultFilter;

    /**
     * @return The chosen sport id.
     */
    public int getSportId() {
        return sportId;
    }

    /**
     * @param sportId
     *            The chosen sport id.
     */
    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    /**
     * @return The chosen competition group id.
     */
    public int getCompetitionGroupId() {
        return competitionGroupId;
    }

    /**
     * @param competitionGroupId
     *            The chosen competition group id.
     */
    public void setCompetitionGroupId(int competitionGroupId) {
        this.competitionGroupId = competitionGroupId;
    }

    /**
     * @return true if the filters of finished events are asked for.
     */
    public boolean isResultFilter() {
        return resultFilter;
    }

    /**
     * @param resultFilter
     *            true if the filters of finished events are asked for.
     */
    public void setResultFilter(boolean resultFilter) {
        this.resultFilter = resultFilter;
    }
}
