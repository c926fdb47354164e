package hu.dravalor.tippmix.network.DTO;

import java.util.List;

/**
 * Search filter response data transfer object: the items of each filter level.
 */
public class DTOSearchFilterList extends DTOBase {
    /**
     * Each list is null when the JSON omits it.
     */
    private List<DTOBaseIdName> sports;
    private List<DTOCountry> competitionGroups;
    private List<DTOSportCompetition> sportCompetitions;

    /**
     * @return List of sports.
     */
    public List<DTOBaseIdName> getSports() {
        return sports;
    }

    /**
     * @param sports
     *            List of sports.
     */
    public void setSports(List<DTOBaseIdName> sports) {
        this.sports = sports;
    }

    /**
     * @return List of competition groups (countries) of the chosen sport.
     */
    public List<DTOCountry> getCompetitionGroups() {
        return competitionGroups;
    }

    /**
     * @param competitionGroups
     *            List of competition groups (countries) of the chosen sport.
     */
    public void setCompetitionGroups(List<DTOCountry> competitionGroups) {
        this.competitionGroups = competitionGroups;
    }

    /**
     * @return Competitions grouped by sport.
     */
    public List<DTOSportCompetition> getSportCompetitions() {
        return sportCompetitions;
    }

    /**
     * @param sportCompetitions
     *            Competitions grouped by sport.
     */
    public void setSportCompetitions(List<DTOSportCompetition> sportCompetitions) {
        this.sportCompetitions = sportCompetitions;
    }
}
