/*
 * Builds the countries tab: a horizontal strip of small flag tiles and a ranked table of the same
 * countries. The strip loop also adds up every country's count, and that total goes to the table
 * adapter as the base for each row's percentage.
 */
package com.zalsalia.appsnitch.new_views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.model.AppObject;
import com.zalsalia.appsnitch.model.CountryObject;

import java.util.List;

public class CountriesFragment extends Fragment {

    AppObject appObject ;
    public void setAppObject(AppObject appObject) {
        this.appObject = appObject;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.fragment_countries, container, false);

        LinearLayout hScrollHolder = (LinearLayout) root.findViewById(R.id.hScrollHolder);
        // A fragment that the system recreates gets no setAppObject call; it takes the activity's.
        if (appObject == null)
            appObject = ((AppActivity) getActivity()).appObject;
        List<CountryObject> countryObjects = appObject.getCountries(getContext());
        // Running total of all countries' counts; for counts 6, 3 and 1 it reaches 10, which the
        // table then divides by.
        int size = 0 ;
        for(CountryObject co:countryObjects) {
            CountryViewSmall countryViewSmall = new CountryViewSmall(getContext());
            countryViewSmall.buildView(co);
            hScrollHolder.addView(countryViewSmall.getConvertView());
            size+=co.getCount();
        }

        ListView table = (ListView)root.findViewById(R.id.table);
        CountryTableAdapter countryTableAdapter = new CountryTableAdapter(getContext());
        // The total is set before the rows are added, so the first draw already uses it instead of
        // the adapter's default of 1.
        countryTableAdapter.setSize(size);
        table.setAdapter(countryTableAdapter);
        countryTableAdapter.addAll(countryObjects);
        return root;
    }

}
