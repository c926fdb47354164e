package hu.dravalor.tippmix.network.DTO;

import java.util.List;

/**
 * Tippmix data transfer object for a paginated list of {@link DTOEvent} instances.
 */
public class DTOEventList {
    /**
     * The count field is the total across all pages, while events holds at most hitsPerPage of
     * them. The number of pages is ceil(count / hitsPerPage); for example, 45 events at 20 per
     * page gives 3 pages.
     */
    private int hitsPerPage;
    private int page;

    private int count;
    /**
     * The min and max odds cover only the events in this page, not all count events, and both
     * default to 0.0 when absent.
     */
    private float minOdds;

    private float maxOdds;
    private List<DTOEvent> events;

    /**
     * @return Number of events in a page.
     */
    public int getHitsPerPage() {
        return hitsPerPage;
    }

    /**
     * @param hitsPerPage
     *            Number of events in a page.
     */
    public void setHitsPerPage(int hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
    }

    /**
     * @return Page number.
     */
    public int getPage() {
        return page;
    }

    /**
     * @param page
     *            Page number.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * @return Total number of events.
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count
     *            Total number of events.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @return List of events.
     */
    public List<DTOEvent> getEvents() {
        return events;
    }

    /**
     * @param events
     *            List of events.
     */
    public void setEvents(List<DTOEvent> events) {
        this.events = events;
    }

    /**
     * @return The lowest odds value from every event in the page.
     */
    public float getMinOdds() {
        return minOdds;
    }

    /**
     * @param minOdds
     *            The lowest odds value from every event in the page.
     */
    public void setMinOdds(float minOdds) {
        this.minOdds = minOdds;
    }

    /**
     * @return The highest odds value from every event in the page.
     */
    public float getMaxOdds() {
        return maxOdds;
    }

    /**
     * @param maxOdds
     *            The highest odds value from every event in the page.
     */
    public void setMaxOdds(float maxOdds) {
        this.maxOdds = maxOdds;
    }
}
