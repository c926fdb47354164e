package hu.dravalor.tippmix.network.DTO;

import java.util.List;

/**
 * {@link DTOEvent} ids to listen for. Send to the server only.
 */
public class DTOOddsUpdateFilter extends DTOBase {
    /**
     * This object is only sent to the server, and with NON_NULL inclusion a null details list is
     * left out of the request body.
     */
    private List<DTOOddsUpdateFilterEvent> details;

    /**
     * @return Event instances.
     */
    public List<DTOOddsUpdateFilterEvent> getDetails() {
        return details;
    }

    /**
     * @param details
     *            Event instances.
     */
    public void setDetails(List<DTOOddsUpdateFilterEvent> details) {
        this.details = details;
    }
}
