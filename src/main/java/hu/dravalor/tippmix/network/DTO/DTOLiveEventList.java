package hu.dravalor.tippmix.network.DTO;

import java.util.List;

/**
 * Tippmix data transfer object for a list of live {@link DTOEvent} instances.
 */
public class DTOLiveEventList {
    /**
     * Read from the JSON key "live"; it is null, not empty, when that key is missing.
     */
    private List<DTOEvent> live;

    /**
     * @return List of live events.
     */
    public List<DTOEvent> getLive() {
        return live;
    }

    /**
     * @param live
     *            List of live events.
     */
    public void setLive(List<DTOEvent> live) {
        this.live = live;
    }
}
