package com.zalsalia.appsnitch.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalsalia.appsnitch.new_views.CountryTableAdapter;

/**
 * Country list of the main screen: the ranked table rows, each with its share of all listed
 * connections.
 */
public class CountryAdapter extends CountryTableAdapter {

    public CountryAdapter(@NonNull Context context) {
        super(context);
    }

    /**
     * Every change of the rows (addAll, clear) ends here, so the total is taken anew each time.
     */
    @Override
    public void notifyDataSetChanged() {
        int size = 0;
        for (int i = 0; i < getCount(); i++) {
            size += getItem(i).getCount();
        }
        // Counts 2 and 1 give a total of 3, shown as 66% and 33%. setSize comes before super so
        // the redraw uses the new total.
        setSize(size);
        super.notifyDataSetChanged();
    }
}
