package hu.dravalor.tippmix.network.DTO;

import java.util.List;

/**
 * Event result data transfer object grouped by dates of events.
 */
public class DTOResultListByDate {
    /**
     * Holds the date-grouped result tree; it is null when the JSON has no data field.
     */
    private List<DTODateResults> data;

    /**
     * @return Event results grouped by dates of events.
     */
    public List<DTODateResults> getData() {
        return data;
    }

    /**
     * @param data
     *            Event results grouped by dates of events.
     */
    public void setData(List<DTODateResults> data) {
        this.data = data;
    }
}
