package hu.dravalor.tippmix.network.DTO;

import java.util.List;

/**
 * Event results of one sport and competition.
 */
public class DTOSportResults extends DTOBase {
    /**
     * Null when the JSON omits it.
     */
    private List<DTOEvent> events;

    /**
     * @return List of finished events with their results.
     */
    public List<DTOEvent> getEvents() {
        return events;
    }

    /**
     * @param events
     *            List of finished events with their results.
     */
    public void setEvents(List<DTOEvent> events) {
        this.events = events;
    }
}
