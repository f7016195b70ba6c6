/*
 * Table row for one server that reuses the country row's layout and views. It fills the flag slot
 * with the server's icon, the name with its getTld value and the count as text, while rank and
 * percentage come from the CountryRow setters.
 */
package com.zalsalia.appsnitch.new_views;

import android.content.Context;

import com.zalsalia.appsnitch.Adapters.CountryRow;
import com.zalsalia.appsnitch.model.ServerObject;

public class ServerRow extends CountryRow{
    public ServerRow(Context context) {
        super(context);
    }

    @Override
    public void buildView(Object object) {
        ServerObject serverObject = (ServerObject)object;
        country_flag.setImageDrawable(serverObject.getIcon(getContext()));
        name.setText(serverObject.getTld());
        count.setText(""+serverObject.getCount());
    }
}
