/*
 * Results search screen: the user picks a time interval from a spinner and presses the floating
 * button to fetch finished events grouped by date. onClick gathers the sport and competition group
 * from the inherited searchFilter, the inherited championshipId and the chosen interval into a
 * DTOResultSearch, then passes it to EventManager with this activity as the listener. Both
 * listener callbacks wrap their view work in runOnUiThread before touching the UI. Once the parent
 * reports the filter is downloaded, a first search runs without a click. Tapping an event
 * serializes it to JSON and opens ResultEventActivity.
 */
package hu.dravalor.tippmix.ui.activty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.EventManager;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOResultListByDate;
import hu.dravalor.tippmix.network.DTO.DTOResultSearch;
import hu.dravalor.tippmix.network.DTO.DTOSearchFilter;
import hu.dravalor.tippmix.network.NetworkManager;
import hu.dravalor.tippmix.ui.activty.parent.EventSearchActivity;
import hu.dravalor.tippmix.ui.adapter.ResultsAdapter;
import hu.dravalor.tippmix.ui.adapter.spinner.IntervalAdapter;

public class ResultsActivity extends EventSearchActivity implements View.OnClickListener, EventManager.OnRequestCompleteListener<DTOResultListByDate>, ResultsAdapter.OnEventClickListener {
    RecyclerView listResults;
    FloatingActionButton searchButton;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    Spinner date;
    ResultsAdapter adapter;
    /**
     * Used by onClick until the spinner reports a selection, then overwritten with the interval of
     * the chosen row.
     */
    int searchInterval = 1;

    @Override
    protected DTOSearchFilter createFilter(){
        DTOSearchFilter filter = new DTOSearchFilter();
        filter.setResultFilter(true);
        return filter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        searchButton = (FloatingActionButton)findViewById(R.id.fab_search);
        listResults = findViewById(R.id.list_results);
        date = findViewById(R.id.spinner_date);
        date.setAdapter(new IntervalAdapter(Constants.RESULT_INTERVALS));

        collapsingToolbar.setTitle(getString(R.string.results));
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);

        setSupportActionBar(toolbar);


        LinearLayoutManager eventsLayoutManager = new LinearLayoutManager(this);
        eventsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listResults.setLayoutManager(eventsLayoutManager);

        searchButton.setOnClickListener(this);

        date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is mapped to its interval through the IntervalAdapter built
                // from Constants.RESULT_INTERVALS, not used directly.
                searchInterval = ((IntervalAdapter)ResultsActivity.this.date.getAdapter()).getInterval(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // The clicked view is never read, which lets onSearchFilterDownloaded call this method
        // with null.
        DTOResultSearch resultSearch = new DTOResultSearch();
        resultSearch.setSportId(searchFilter.getSportId());
        resultSearch.setCompetitionGroupId(searchFilter.getCompetitionGroupId());
        resultSearch.setCompetitionId(championshipId);
        resultSearch.setInterval(searchInterval);
        EventManager.getResultsByDate(resultSearch, this);
        // The loading indicator started here is hidden again in both onResponseSuccess and
        // onNetworkError, so every request ends with it hidden.
        showLoading();
    }

    @Override
    public void onResponseSuccess(DTOResultListByDate eventList) {
        // The adapter is built inside the callback, but it is attached and the loading indicator
        // hidden only inside runOnUiThread, since views must be changed on the main thread.
        adapter = new ResultsAdapter(eventList, this,this, getString(R.string.ad_native_event_results),3);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listResults.setAdapter(adapter);
                hideLoading();
            }
        });

    }

    @Override
    public void onNetworkError(Exception error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading is hidden before the short retry toast, so the user can press search
                // again.
                hideLoading();
                Toast.makeText(ResultsActivity.this, R.string.network_error_please_retry, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onEventClick(DTOEvent event) {
        // The event travels as JSON under the extra key that ResultEventActivity parses in its
        // onCreate.
        Intent intent = new Intent(this,ResultEventActivity.class);
        try {
            intent.putExtra(ResultEventActivity.EXTRA_DTO_EVENT_JSON, NetworkManager.getMapper().writeValueAsString(event));
        }catch (JsonProcessingException e){
            //TODO: error handling
        }
        // If serialization failed, the extra is absent but the detail screen is still started.
        startActivityForResult(intent, NO_RELOAD_REQUEST_CODE);
    }


    @Override
    protected void onSearchFilterDownloaded() {
        // Runs the first search automatically with the default interval once the filter is
        // available.
        onClick(null);
    }
}
