/*
 * Shows the stored details of one finished event: its name in the collapsing toolbar, sport,
 * competition, date, first score and its market results. The event arrives as a JSON string in the
 * launching intent and is parsed with the shared mapper from NetworkManager in onCreate.
 * fillLayout is called only after all views are bound and the list has its layout manager, because
 * it reads the parsed event and writes straight into those views. The up button simply finishes
 * the screen.
 */
package hu.dravalor.tippmix.ui.activty;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.NetworkManager;
import hu.dravalor.tippmix.ui.activty.parent.AdViewActivity;
import hu.dravalor.tippmix.ui.adapter.MarketResultAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class ResultEventActivity extends AdViewActivity {
    /**
     * Intent extra key holding the event serialized as JSON; the results list screen writes it
     * with the same mapper before starting this activity.
     */
    public static final String EXTRA_DTO_EVENT_JSON = "eventJson";
    DTOEvent event;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    TextView sport;
    TextView champ;
    TextView result;
    TextView date;
    RecyclerView listView;
    MarketResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.activity_result_event);

        listView = findViewById(R.id.list_market);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        sport = findViewById(R.id.txt_eventSport);
        champ = findViewById(R.id.txt_eventChamp);
        date = findViewById(R.id.txt_eventDate);
        result = findViewById(R.id.txt_eventResult);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        try {
            // Parsing must happen before fillLayout, which reads every displayed value from this
            // field.
            event = NetworkManager.getMapper().readValue(getIntent().getStringExtra(EXTRA_DTO_EVENT_JSON), DTOEvent.class);
        }catch (IOException e){
            // On a parse failure an empty DTOEvent is used, so the screen still opens and
            // fillLayout runs against the default values of its getters.
            event = new DTOEvent();

        }

        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        fillLayout();
    }

    /**
     * Public but reads event and the bound views, so it can only run after onCreate has set both.
     */
    public void fillLayout(){
        collapsingToolbar.setTitle(event.getEventName());
        sport.setText(event.getSportName());
        champ.setText(event.getCompetitionName());
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.RESULT_EVENT_DATE_FORMAT);
        date.setText(sdf.format(event.getEventDate()));

        // The score text is built from the first score result only; a null list, an empty list or
        // a null first entry all leave the text blank. For example scores 2 and 1 give "2-1".
        if(event.getScoreResults() != null && event.getScoreResults().size() > 0 && event.getScoreResults().get(0) != null){
            result.setText(event.getScoreResults().get(0).getScoreParticipant1() + "-" + event.getScoreResults().get(0).getScoreParticipant2());
        }else{
            result.setText("");
        }

        adapter = new MarketResultAdapter(event.getMarkets());
        listView.setAdapter(adapter);
        // Hidden loading only after the market adapter is attached, so the list is ready when it
        // appears.
        hideLoading();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is the up arrow enabled in onCreate; finishing returns to whichever
            // screen started this one.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
