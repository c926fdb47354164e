package hu.dravalor.tippmix.network.DTO;

import java.util.List;

/**
 * Odds update data transfer object.
 */
public class DTOOddsUpdate extends DTOBase {
    /**
     * The list is null when the JSON has no data field, and the getter returns it as stored.
     */
    private List<DTOOddsUpdateEvent> data;

    /**
     * @return Odds update instances.
     */
    public List<DTOOddsUpdateEvent> getData() {
        return data;
    }

    /**
     * @param data
     *            Odds update instances.
     */
    public void setData(List<DTOOddsUpdateEvent> data) {
        this.data = data;
    }

}
