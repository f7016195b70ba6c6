/*
 * Holds the views of one country row built from item_row_country and fills them from a
 * CountryObject, while the caller supplies rank and percentage separately through the setters.
 * bindView assigns the fields that buildView, setRank and setPercentage write to, so it must run
 * on the inflated root before any of them.
 */
package com.zalsalia.appsnitch.Adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalsalia.appsnitch.AbstractViewHolder;
import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.model.CountryObject;

import de.hdodenhof.circleimageview.CircleImageView;

public class CountryRow extends AbstractViewHolder {
    public CircleImageView country_flag;
    public TextView rank;
    public TextView name;
    public TextView count;
    public TextView percentage;


    public CountryRow(Context context) {
        super(context, R.layout.item_row_country);
    }

    @Override
    public void bindView(View root) {
        this.country_flag = (CircleImageView)root.findViewById(R.id.country_flag);
        this.rank = (TextView)root.findViewById(R.id.rank);
        this.name = (TextView)root.findViewById(R.id.name);
        this.count = (TextView)root.findViewById(R.id.count);
        this.percentage = (TextView)root.findViewById(R.id.percentage);
    }

    @Override
    public void buildView(Object object) {
        CountryObject countryObject = (CountryObject) object;
        country_flag.setImageDrawable(countryObject.getFlag());
        name.setText(countryObject.getCountryName());
        count.setText("" + countryObject.getCount());
    }

    public void setRank(int value) {
        // The empty-string concatenation makes setText receive text rather than an int resource
        // id.
        rank.setText("" + value);
    }

    public void setPercentage(int value) {
        // Appends a percent sign to the whole number, so 42 is shown as "42%".
        percentage.setText(value + "%");
    }
}
