/*
 * Renders each AppObject in the adapter's list as an item_app row showing the app's icon, name,
 * connection count, readable timestamp and two badge icons, and opens AppActivity for the tapped
 * app. Rows are recycled through a ViewHolder kept in the row's tag, so a row's child views are
 * looked up only once, when it is inflated. Callers fill the list with the inherited ArrayAdapter
 * methods such as addAll and clear.
 */
package com.zalsalia.appsnitch.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.model.AppObject;
import com.zalsalia.appsnitch.model.TimeStampHelper;
import com.zalsalia.appsnitch.new_views.AppActivity;

public class AppAdapter extends ArrayAdapter<AppObject> {

    public AppAdapter(@NonNull Context context) {
        // Resource id 0 is passed because getView below inflates item_app itself, so
        // ArrayAdapter's own single-resource inflation is not used for these rows.
        super(context, 0);
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and searched for its children; a recycled row reuses the
        // holder stored by setTag, which relies on every convertView having been created by this
        // method.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_app, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.system = (ImageView) convertView.findViewById(R.id.system);
            viewHolder.google = (ImageView) convertView.findViewById(R.id.google);
            // The app name is shown in the view whose layout id is ip_adress.
            viewHolder.app_name = (TextView) convertView.findViewById(R.id.ip_adress);
            viewHolder.app_timestamp = (TextView) convertView.findViewById(R.id.app_timestamp);
            viewHolder.connection_count = (TextView)convertView.findViewById(R.id.connection_count);
            viewHolder.lst_item = (LinearLayout)convertView.findViewById(R.id.lst_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.app_icon.setImageDrawable(getItem(position).getIcon());
        viewHolder.app_name.setText(getItem(position).getAppName());
        // Concatenating with an empty string passes a String, because setText with a bare int
        // would treat the count as a string resource id.
        viewHolder.connection_count.setText("" + getItem(position).getCount());
        viewHolder.app_timestamp.setText(TimeStampHelper.readable(getItem(position).getTimeStamp()));
        // Both badges are reset to GONE first because a recycled row may still show the previous
        // item's badges. Each badge is then shown only when its own condition holds: a system
        // process shows the system badge, and an app not installed through Google Play shows the
        // google badge.
        viewHolder.system.setVisibility(View.GONE);
        viewHolder.google.setVisibility(View.GONE);
        if (getItem(position).isSystemProcess()) {
            viewHolder.system.setVisibility(View.VISIBLE);
        }
        if (!getItem(position).isGooglePlayInstalled()) {
            viewHolder.google.setVisibility(View.VISIBLE);
        }
        // Builds the granted-permissions string and writes it to the debug log on every bind of
        // every row.
        Log.d("sHALO", "" +getItem(position).getGrantedPermissions(getContext()).toString());
        // The listener is set again on each bind, so a recycled row always opens the activity for
        // its current position and passes that item's package name under the "package" extra.
        viewHolder.lst_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AppActivity.class);
                intent.putExtra("package", getItem(position).getPackageName());
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views. It is static, so it holds no reference to the adapter.
     */
    private static class ViewHolder {
        ImageView app_icon;
        TextView app_name;
        TextView app_timestamp;
        TextView connection_count;
        ImageView system;
        ImageView google;
        LinearLayout lst_item;
    }


}
