/*
 * Small flag-and-name tile for one country, shown in the countries tab strip. bindView looks up
 * the two views that buildView then fills, so bindView must have run on the layout before
 * buildView is called. Tapping the flag opens DetailActivity for that country.
 */
package com.zalsalia.appsnitch.new_views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalsalia.appsnitch.AbstractViewHolder;
import com.zalsalia.appsnitch.DetailActivity;
import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.model.CountryObject;

import de.hdodenhof.circleimageview.CircleImageView;

public class CountryViewSmall extends AbstractViewHolder {
    CircleImageView icon_flag ;
    TextView name ;

    public CountryViewSmall(Context context) {
        super(context, R.layout.item_country_small);
    }

    @Override
    public void bindView(View convertView) {
        icon_flag = (CircleImageView) convertView.findViewById(R.id.icon_flag);
        name = (TextView) convertView.findViewById(R.id.name);
    }

    @Override
    public void buildView(Object object) {
        // The argument must be a CountryObject; any other type fails this cast. It is final so the
        // click listener can read it later.
        final CountryObject countryObject = (CountryObject)object;
        icon_flag.setImageDrawable(countryObject.getFlag());
        name.setText(countryObject.getCountryName());

        icon_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DetailActivity.class);
                // The country name, not an id, is passed as the "country" extra.
                intent.putExtra("country", countryObject.getCountryName());
                getContext().startActivity(intent);
            }
        });
    }
}
