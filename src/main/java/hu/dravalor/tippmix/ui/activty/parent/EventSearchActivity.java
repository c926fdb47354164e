/*
 * Drives three cascading filter spinners for event search screens: sport, then country, then
 * championship. The first onResume builds the filter through the subclass's createFilter and
 * requests the options from EventManager. Each response refills all three spinners on the UI
 * thread and then calls the onSearchFilterDownloaded hook. Choosing a sport or country stores its
 * id in the shared searchFilter, resets the lower levels to zero and sends a new request; a
 * championship choice only sets championshipId. Subclasses must call setContentView with a layout
 * that holds the three spinners before onResume runs.
 */
package hu.dravalor.tippmix.ui.activty.parent;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.EventManager;
import hu.dravalor.tippmix.network.DTO.DTOBaseIdName;
import hu.dravalor.tippmix.network.DTO.DTOSearchFilter;
import hu.dravalor.tippmix.network.DTO.DTOSearchFilterList;
import hu.dravalor.tippmix.network.DTO.DTOSportCompetition;
import hu.dravalor.tippmix.ui.adapter.spinner.IdNameSpinnerAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class EventSearchActivity extends ActionBarActivity implements Spinner.OnItemSelectedListener {

  public static final int NO_RELOAD_REQUEST_CODE = 8;
  protected DTOSearchFilter searchFilter;
  private Spinner sport;
  private Spinner country;
  private Spinner championship;
  private boolean needReload = true;
  private SearchFiltersDownloaded searchListener;
  /**
   * 0 means no championship is chosen; it is reset whenever the sport or country changes.
   */
  protected int championshipId = 0;

  @Override
  public void setContentView(final int layoutResID) {
    super.setContentView(layoutResID);
    // The spinners exist only after super has inserted the layout into the drawer frame.
    sport = (Spinner) findViewById(R.id.spinner_sport);
    country = (Spinner) findViewById(R.id.spinner_country);
    championship = (Spinner) findViewById(R.id.spinner_championship);
    searchListener = new SearchFiltersDownloaded();
  }

  protected void fillSearchFields() {
    // The filter is kept for the life of the activity; once it is non-null, later resumes skip
    // this setup.
    searchFilter = createFilter();
    sport.setAdapter(new IdNameSpinnerAdapter(this));
    country.setAdapter(new IdNameSpinnerAdapter(this));
    championship.setAdapter(new IdNameSpinnerAdapter(this));
    // The spinners stay disabled until the first response, and onItemSelected ignores events from
    // a disabled spinner.
    setSpinnerEnabled(sport, false);
    setSpinnerEnabled(country, false);
    setSpinnerEnabled(championship, false);
    sport.setOnItemSelectedListener(this);
    country.setOnItemSelectedListener(this);
    championship.setOnItemSelectedListener(this);
    EventManager.getSearchFilters(searchFilter, searchListener);
  }

  private void setSpinnerEnabled(final Spinner spinner, final boolean enabled) {
    spinner.setEnabled(enabled);
    // The selected item view is disabled too, so it is drawn greyed; it is null while the spinner
    // has no items.
    if (spinner.getSelectedView() != null) {
      spinner.getSelectedView().setEnabled(enabled);
    }
  }

  private void setFilterSpinner(final Spinner spinner, final List<? extends DTOBaseIdName> list) {
    // A null list from the response is treated as empty, which leaves that spinner disabled.
    List<? extends DTOBaseIdName> newList = list == null ? new LinkedList<DTOBaseIdName>() : list;
    spinner.setEnabled(newList.size() != 0);
    ((IdNameSpinnerAdapter) spinner.getAdapter()).setItems(newList, this);
  }

  @Override
  public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
    // In this branch, country and championship are disabled until the new options arrive, so their
    // selection resets below are ignored.
    if (parent == sport && sport.isEnabled()) {
      searchFilter.setSportId(((IdNameSpinnerAdapter) sport.getAdapter()).getIdNameItem(position).getId());
      country.setEnabled(false);
      championship.setEnabled(false);
      // The lower levels fall back to position 0 and id 0, so the next request filters by sport
      // only. For example, picking sport id 5 sends sport 5, group 0, and sets championshipId to
      // 0.
      country.setSelection(0);
      searchFilter.setCompetitionGroupId(0);
      championship.setSelection(0);
      championshipId = 0;
      EventManager.getSearchFilters(searchFilter, searchListener);
      // The loading view is hidden again by either response callback.
      showLoading();
    } else if (parent == country && country.isEnabled()) {
      searchFilter.setCompetitionGroupId(((IdNameSpinnerAdapter) country.getAdapter()).getIdNameItem(position).getId());
      championship.setEnabled(false);
      championship.setSelection(0);
      championshipId = 0;
      EventManager.getSearchFilters(searchFilter, searchListener);
      showLoading();
    } else if (parent == championship && championship.isEnabled()) {
      // Stored only in the field; a championship choice sends no request and is not written into
      // searchFilter.
      championshipId = ((IdNameSpinnerAdapter) championship.getAdapter()).getIdNameItem(position).getId();
    }
  }

  @Override
  public void onNothingSelected(final AdapterView<?> parent) {

  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d("Tippmix", "onResume");
    // searchFilter is null only before the first fillSearchFields, so the spinners and listeners
    // are set up once per activity instance.
    if (searchFilter == null) {
      fillSearchFields();
    } else {
      this.needReload = true;
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == NO_RELOAD_REQUEST_CODE) {
      needReload = false;
    }
  }

  protected abstract DTOSearchFilter createFilter();

  /**
   * Hook run on the UI thread after each successful filter response, once the spinners are
   * refilled.
   */
  protected void onSearchFilterDownloaded() {

  }

  private class SearchFiltersDownloaded implements EventManager.OnRequestCompleteListener<DTOSearchFilterList> {

    @Override
    public void onResponseSuccess(final DTOSearchFilterList response) {
      // The callback thread is not assumed, so spinner updates are posted to the UI thread.
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          setFilterSpinner(sport, response.getSports());
          setFilterSpinner(country, response.getCompetitionGroups());
          // Championships of all returned sports are flattened into one list, skipping null lists.
          // For example, two sports with 3 and 2 competitions give five entries.
          List<DTOBaseIdName> championships = new LinkedList<>();
          if (response.getSportCompetitions() != null) {
            for (DTOSportCompetition sportCompetition : response.getSportCompetitions()) {
              if (sportCompetition.getCompetitions() != null) {
                championships.addAll(sportCompetition.getCompetitions());
              }
            }
          }
          setFilterSpinner(championship, championships);
          hideLoading();
          onSearchFilterDownloaded();
        }
      });
    }

    @Override
    public void onNetworkError(final Exception e) {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          hideLoading();
          // On failure the spinners keep their current state, so any spinner disabled by a
          // selection stays disabled until a later request succeeds.
          Toast.makeText(EventSearchActivity.this, R.string.network_error_please_retry, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }
}
