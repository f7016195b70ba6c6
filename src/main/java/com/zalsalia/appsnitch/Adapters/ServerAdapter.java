/*
 * Lists ServerObject entries as item_server rows showing an icon, the tld, a connection count and
 * a readable timestamp. getView inflates a row when none is recycled, stores a ViewHolder in its
 * tag, and fills the row from the item at that position. A recycled view that has no holder in its
 * tag is replaced by a freshly inflated row.
 */
package com.zalsalia.appsnitch.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.model.ServerObject;
import com.zalsalia.appsnitch.model.TimeStampHelper;

public class ServerAdapter extends ArrayAdapter<ServerObject> {

    public ServerAdapter(@NonNull Context context) {
        // Resource id 0 is passed because getView inflates item_server itself.
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_server, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // a recycled view without a holder tag gets inflated anew
        if (viewHolder == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_server, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        viewHolder.tld.setText(getItem(position).getTld());
        // The count is turned into a String so that setText does not read it as a resource id.
        viewHolder.connection_count.setText("" + getItem(position).getCount());
        viewHolder.timestamp.setText(TimeStampHelper.readable(getItem(position).getTimeStamp()));
        // The icon is resolved with the adapter's context on every bind.
        viewHolder.icon.setImageDrawable(getItem(position).getIcon(getContext()));
        return convertView;
    }

    /**
     * Caches one row's child views. Because it is a non-static inner class, each holder keeps an
     * implicit reference to the adapter.
     */
    private class ViewHolder {
        ImageView icon;
        TextView tld;
        TextView timestamp;
        TextView connection_count;

        public ViewHolder(View root) {
            icon = (ImageView) root.findViewById(R.id.app_icon);
            // The tld is shown in the view whose layout id is ip_adress.
            tld = (TextView) root.findViewById(R.id.ip_adress);
            timestamp = (TextView) root.findViewById(R.id.app_timestamp);
            connection_count = (TextView) root.findViewById(R.id.connection_count);
        }
    }

}
