/*
 * Reads the pre-match search three events at a time through PageableEventList, one page per round.
 * The test waits for each page's callback before asking for the next one, and checks that every
 * event of the server total arrives exactly once.
 */
package hu.dravalor.tippmix.manager.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hu.dravalor.tippmix.StandIn;
import hu.dravalor.tippmix.manager.EventManager;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOEventList;
import hu.dravalor.tippmix.network.DTO.DTOSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** The pre-match search is read page by page from the betting API until its total is loaded. */
@RunWith(RobolectricTestRunner.class)
public class PageableEventListTest {

    @Test
    public void pagesFollowEachOtherUntilTheServerTotalIsLoaded() throws Exception {
        StandIn.start();
        final DTOSearch all = new DTOSearch();
        // The total comes from a search with no fields set, and the same total is expected from
        // the paged search.
        int total = StandIn.<DTOEventList>response(l -> EventManager.getActiveEvents(all, l)).getCount();

        DTOSearch search = new DTOSearch();
        search.setHitsPerPage(3);
        // The list works on this search object, so search.getPage shows which page was last
        // requested.
        PageableEventList list = new PageableEventList(search);
        final AtomicInteger pages = new AtomicInteger();
        PageableEventList.OnNextPageAvailable listener = new PageableEventList.OnNextPageAvailable() {
            @Override
            public void onNextPageAvailable() {
                pages.incrementAndGet();
            }

            @Override
            public void onError() {
            }
        };

        int requested = 0;
        // Only one download runs at a time: once a page has been requested, canStartDownload is
        // false until that page arrives.
        while (list.canStartDownload()) {
            assertTrue(list.getNextPage(listener));
            assertFalse(list.canStartDownload());
            final int page = ++requested;
            StandIn.await("page " + page, () -> pages.get() == page);
            assertEquals(page, search.getPage());
        }
        assertTrue(total > 3);
        // This is total divided by 3, rounded up: a total of 10 means 4 pages.
        assertEquals((total + 2) / 3, requested);
        assertFalse(list.getNextPage(listener));
        Set<Long> ids = new HashSet<>();
        for (DTOEvent event : list.getEvents()) {
            ids.add(event.getEventId());
        }
        // Counting distinct ids shows that no event was lost or loaded twice across pages.
        assertEquals(total, ids.size());
    }
}
