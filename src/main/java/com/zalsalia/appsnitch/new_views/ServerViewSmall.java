/*
 * Small icon-and-label tile for one server in the servers tab strip, built on the same layout as
 * the country tile. bindView finds the icon and name views that buildView fills. Tapping the icon
 * opens DetailActivity with the server's getTld value as the "tld" extra, where the country tile
 * sends "country" instead.
 */
package com.zalsalia.appsnitch.new_views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalsalia.appsnitch.AbstractViewHolder;
import com.zalsalia.appsnitch.DetailActivity;
import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.model.ServerObject;

import de.hdodenhof.circleimageview.CircleImageView;

public class ServerViewSmall extends AbstractViewHolder {

    public ServerViewSmall(Context context) {
        super(context, R.layout.item_country_small);
    }

    CircleImageView icon_flag ;
    TextView name ;

    @Override
    public void bindView(View convertView) {
        icon_flag = (CircleImageView) convertView.findViewById(R.id.icon_flag);
        name = (TextView) convertView.findViewById(R.id.name);

    }

    @Override
    public void buildView(Object object) {
        // The object must be a ServerObject; it is final so the click listener can read it later.
        final ServerObject serverObject = (ServerObject)object;
        icon_flag.setImageDrawable(serverObject.getIcon(getContext()));
        name.setText(serverObject.getTld());

        icon_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DetailActivity.class);
                intent.putExtra("tld", serverObject.getTld());
                getContext().startActivity(intent);
            }
        });

    }
}
