package hu.dravalor.tippmix.network.DTO;

import java.util.List;

/**
 * Tippmix data transfer object for the competitions of one sport.
 */
public class DTOSportCompetition extends DTOBase {
    /**
     * Null when the JSON omits it.
     */
    private List<DTOCompetition> competitions;

    /**
     * @return List of competitions.
     */
    public List<DTOCompetition> getCompetitions() {
        return competitions;
    }

    /**
     * @param competitions
     *            List of competitions.
     */
    public void setCompetitions(List<DTOCompetition> competitions) {
        this.competitions = competitions;
    }
}
