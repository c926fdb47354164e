package hu.dravalor.tippmix.network.DTO;

import java.util.List;

/**
 * Event result data transfer object grouped by events.
 */
public class DTOResultListByEvent {
    /**
     * Uses the same data key as DTOResultListByDate, but the entries are sport groups with no date
     * level above them.
     */
    private List<DTOSportResults> data;

    /**
     * @return Event results grouped by events.
     */
    public List<DTOSportResults> getData() {
        return data;
    }

    /**
     * @param data
     *            Event results grouped by events.
     */
    public void setData(List<DTOSportResults> data) {
        this.data = data;
    }
}
