/*
 * Adapter for the countries table: each row shows a country, its rank taken from its list
 * position, and its share of the total passed in through setSize.
 */
package com.zalsalia.appsnitch.new_views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalsalia.appsnitch.Adapters.CountryRow;
import com.zalsalia.appsnitch.model.CountryObject;

public class CountryTableAdapter extends ArrayAdapter<CountryObject>{
    public CountryTableAdapter(@NonNull Context context) {
        super(context, 0);
    }
    /**
     * Divisor for percentages; until setSize is called it is 1, so each percentage would be the
     * count times 100.
     */
    int size = 1;
    public void setSize(int size) {
        this.size = size;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is built only when the list has no view to recycle; the row object is stored
        // in the view's tag, so a recycled view is refilled instead of looked up again.
        CountryRow viewHolder;
        if(convertView == null){
            viewHolder = new CountryRow(getContext());
            convertView =  viewHolder.getConvertView();
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (CountryRow)convertView.getTag();
        }
        CountryObject countryObject = getItem(position);
        viewHolder.buildView(countryObject);
        viewHolder.setRank(position+1);
        // Integer math truncates: with a total of 7 and a count of 2, 200 / 7 gives 28.
        viewHolder.setPercentage((countryObject.getCount()*100)/size);
        return convertView;
    }
}
