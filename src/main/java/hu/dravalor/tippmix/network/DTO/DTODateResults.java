package hu.dravalor.tippmix.network.DTO;

import java.util.List;

/**
 * Event result tree by date.
 */
public class DTODateResults {
    /**
     * The date is kept as raw JSON text, unlike DTOEvent's java.util.Date, and nothing here parses
     * or checks its format.
     */
    private String date;
    private List<DTOSportResults> sportCompetitions;

    /**
     * @return Date of the result.
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date
     *            Date of the result.
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return List of event results by sport and competition.
     */
    public List<DTOSportResults> getSportCompetitions() {
        return sportCompetitions;
    }

    /**
     * @param sportCompetitions
     *            List of event results by sport and competition.
     */
    public void setSportCompetitions(List<DTOSportResults> sportCompetitions) {
        this.sportCompetitions = sportCompetitions;
    }
}
