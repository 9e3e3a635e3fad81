/*
 * Shows a searchable list of country names and returns the chosen CountryDetails to the calling
 * activity as a result. The names are copied from AppUtils.getCountryDetails into a list that
 * backs an ArrayAdapter. The toolbar search view filters that adapter as the query changes. A tap
 * looks the selected name up in the full details list and finishes with RESULT_OK and the match
 * under "selected_country".
 */
package com.quavodor.modules.app_init_auth.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

public class PickCountryActivity extends BaseActivity {

    private MaterialSearchView searchView;
    private ListView countriesListView;
    /**
     * Display names in the same order as countryDetailsList; it backs the list adapter, so it is
     * filled before initializeUi builds the adapter.
     */
    private List<String> countryNames = new ArrayList<>();
    private List<CountryDetails> countryDetailsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        searchView = findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        countriesListView = (ListView) findViewById(R.id.countriesListView);

        initCountryNameArray();
        initializeUi();
        setupToolbar();
        AppUtils.hideKeyboardOnLoadingScreen(this);
        sendScreenView("Pick country for registration");
    }

    private void initCountryNameArray() {
        countryDetailsList = AppUtils.getCountryDetails(this);
        for(CountryDetails favoriteCountry:countryDetailsList){
            countryNames.add(favoriteCountry.getCountryName());
        }
    }

    private void initializeUi() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, countryNames);
        countriesListView.setAdapter(adapter);
        countriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item is read from the adapter rather than indexed in countryDetailsList,
                // because filtering changes the positions. For example, after a search leaves one
                // row, position 0 is that country, not the first entry in the full list.
                String selectedCountryName = (String) parent.getItemAtPosition(position);
                for(CountryDetails ctDetails:countryDetailsList){
                    // Matching is by exact display name, and the first match sets the result and
                    // finishes the screen.
                    if(ctDetails.getCountryName().equals(selectedCountryName)){
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("selected_country",ctDetails);
                        setResult(RESULT_OK,resultIntent);
                        finish();
                    }
                }
            }
        });

        countriesListView.setTextFilterEnabled(true);
    }

    @Override
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.countryListToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.inflateMenu(R.menu.menu_pick_isd);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        // Attaching the toolbar's search item lets the search view open from that menu entry.
        searchView.setMenuItem(item);
        searchView.setHint("Search by country name");
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query applies the same filter as typing, then hides the keyboard;
                // returning true marks the submit as handled.
                applyTextSearch(query);
                AppUtils.hideKeyboardOnLeavingScreen(PickCountryActivity.this, searchView.getWindowToken());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; returning false leaves default handling in place.
                applyTextSearch(newText);
                return false;
            }
        });
    }

    private void applyTextSearch(String newText) {
        // The adapter set in initializeUi is an ArrayAdapter of strings, and its filter narrows
        // the visible names to the query text.
        ArrayAdapter<String> adapter= (ArrayAdapter<String>) countriesListView.getAdapter();
        adapter.getFilter().filter(newText);
    }
}
