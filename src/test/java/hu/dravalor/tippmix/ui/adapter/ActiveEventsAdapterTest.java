/*
 * Fills a LiveCoupon one tip short of its limit, adds a last tip on an extra fourth outcome, then
 * binds a single view holder to three events in turn. This checks how a row reacts to a refused
 * tick and whether a rebound row drops the previous event's columns. recorder collects the
 * adapter's tip reports into told. The holder is created and bound by hand against a RecyclerView
 * with a layout manager, so no layout pass runs.
 */
package hu.dravalor.tippmix.ui.adapter;

import static hu.dravalor.tippmix.CouponFixtures.recorder;
import static hu.dravalor.tippmix.CouponFixtures.tip;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.LiveCoupon;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOMarket;
import hu.dravalor.tippmix.network.DTO.DTOOutcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** The rows of the event lists: ticks on a full coupon and rows reused for another event. */
@RunWith(RobolectricTestRunner.class)
public class ActiveEventsAdapterTest {

    /**
     * Themed with AppTheme so the inflated rows can resolve their theme attributes.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void aFullCouponRejectsATickAndAReusedRowOfManyOutcomesKeepsNoOldColumns() throws Exception {
        Coupon coupon = new LiveCoupon();
        // Adds getMaximumTips minus one tips; the size of four checked below means three here.
        for (int i = 1; i < coupon.getMaximumTips(); i++) {
            coupon.addTip(context, tip(i, 10 * i, 1, 2f));
        }
        Tip scoreTip = tip(4, 40, 1, 2f);
        DTOOutcome fourth = fourthOutcome(scoreTip.getMarket(), 7.5f);
        // The last tip takes the added outcome 4 of event 4's market at 7.5, which fills the
        // coupon.
        coupon.addTip(context, new Tip(scoreTip.getMarket(), fourth, scoreTip.getEvent()));
        DTOEvent fifth = tip(5, 50, 1, 2f).getEvent();
        DTOEvent goals = tip(6, 60, 1, 2f).getEvent();
        // Gives event 6's market a fourth outcome at odds 6, more outcomes than the row's three
        // odds columns.
        fourthOutcome(goals.getMarkets().get(0), 6f);

        ActiveEventsAdapter adapter = new ActiveEventsAdapter(context, "ad", 100);
        List<String> told = new LinkedList<>();
        adapter.setOnTipSelectedListener(recorder(told));
        adapter.setCoupon(coupon);
        adapter.setEventList(Arrays.asList(fifth, goals, scoreTip.getEvent()));
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        ActiveEventsAdapter.ActiveEventViewHolder row = adapter.onCreateItemViewHolder(parent, 0);

        // Row 0 is event 5, which is not on the coupon; ticking its home odds is refused with
        // error and the coupon keeps four tips.
        adapter.onBindItemViewHolder(row, 0);
        row.itemView.findViewById(R.id.chkBox_oddsH).performClick();
        assertEquals(Arrays.asList("error"), told);
        assertEquals(4, coupon.getTips().size());

        // Rebound to event 6, whose market has four outcomes, the row hides all three odds
        // columns, so none keeps event 5's values.
        adapter.onBindItemViewHolder(row, 1);
        assertEquals(View.INVISIBLE, row.layoutOddsH.getVisibility());
        assertEquals(View.INVISIBLE, row.layoutOddsD.getVisibility());
        assertEquals(View.INVISIBLE, row.layoutOddsV.getVisibility());

        // a market of many outcomes with one on the coupon shows that one's odds
        adapter.onBindItemViewHolder(row, 2);
        assertEquals(View.VISIBLE, row.layoutOddsH.getVisibility());
        // The coupon's odds of 7.5 are shown with two decimals.
        assertEquals("7.50", row.oddsH.getText().toString());
    }

    private static DTOOutcome fourthOutcome(DTOMarket market, float odds) {
        // Appends outcome 4, with the same number as its real number text, to the market's own
        // list and returns it so callers can build a tip on it.
        DTOOutcome outcome = new DTOOutcome();
        outcome.setOutcomeNo(4);
        outcome.setOutcomeRealNo("4");
        outcome.setFixedOdds(odds);
        market.getOutcomes().add(outcome);
        return outcome;
    }
}
