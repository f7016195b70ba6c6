/*
 * Renders each SocketObject as an item_socket row showing the connection's ip, protocol, port,
 * host name and tld, the owning app's name and icon, a country flag, a timestamp and an HTML
 * service description. Four conditions each switch on a badge icon, a warning text and a warning
 * layout together: system process, unencrypted connection, local connection, and app not installed
 * through Google Play. Tapping the row flips an expanded flag stored on the item, which shows or
 * hides the extraView section. Because the flag lives on the item and not on the view, the state
 * carries over when rows are recycled and rebound.
 */
package com.zalsalia.appsnitch.Adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.model.SocketObject;
import com.zalsalia.appsnitch.model.TimeStampHelper;

public class SocketAdapter extends ArrayAdapter<SocketObject> {

    public SocketAdapter(@NonNull Context context) {
        // Resource id 0 is passed because getView inflates item_socket itself.
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The item is read once here and captured by the click listener below. The later
        // getItem(position) calls return the same object as long as the list has not changed.
        final SocketObject item = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_socket, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.appName = (TextView) convertView.findViewById(R.id.appName);
            viewHolder.systemWarning = (TextView) convertView.findViewById(R.id.systemWarning);
            viewHolder.systemWarning2 = (LinearLayout) convertView.findViewById(R.id.systemWarning2);
            viewHolder.localWarning = (TextView) convertView.findViewById(R.id.localWarning);
            viewHolder.localWarning2 = (LinearLayout) convertView.findViewById(R.id.localWarning2);
            viewHolder.secureWarning = (TextView) convertView.findViewById(R.id.secureWarning);
            viewHolder.secureWarning2 = (LinearLayout) convertView.findViewById(R.id.secureWarning2);
            viewHolder.officialWarning = (TextView) convertView.findViewById(R.id.officialWarning);
            viewHolder.officialWarning2 = (LinearLayout) convertView.findViewById(R.id.officialWarning2);
            viewHolder.port = (TextView) convertView.findViewById(R.id.port);
            viewHolder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.country_flag = (ImageView) convertView.findViewById(R.id.country_flag);
            viewHolder.unencrypted = (ImageView) convertView.findViewById(R.id.unencrypted);
            viewHolder.local = (ImageView) convertView.findViewById(R.id.local);
            viewHolder.system = (ImageView) convertView.findViewById(R.id.system);
            viewHolder.google = (ImageView) convertView.findViewById(R.id.google);
            viewHolder.ip_adress = (TextView) convertView.findViewById(R.id.ip_adress);
            viewHolder.timeStamp = (TextView) convertView.findViewById(R.id.app_timestamp);
            viewHolder.hostName = (TextView) convertView.findViewById(R.id.hostName);
            viewHolder.hostTld = (TextView) convertView.findViewById(R.id.hostTld);
            viewHolder.serviceDescription = (TextView) convertView.findViewById(R.id.serviceDescription);
            viewHolder.risk = (TextView) convertView.findViewById(R.id.risk);
            viewHolder.protocol = (TextView) convertView.findViewById(R.id.protocol);
            viewHolder.root = (LinearLayout) convertView.findViewById(R.id.root);
            viewHolder.extraView = (LinearLayout) convertView.findViewById(R.id.extraView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // extraView is hidden first and shown only for an expanded item, because a recycled row
        // keeps the visibility it had for its previous item.
        viewHolder.extraView.setVisibility(View.GONE);
        if (getItem(position).expanded) {
            viewHolder.extraView.setVisibility(View.VISIBLE);
        }
        // A final copy of the holder is kept so the anonymous click listener can capture it.
        final ViewHolder holder = viewHolder;
        // The listener is replaced on every bind, so it always acts on this row's current item and
        // holder.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the expanded flag on the item and then applies it directly to this row's
                // extraView. The adapter is not notified, so no other row is redrawn.
                if (item.expanded) {
                    getItem(position).expanded = false;
                } else {
                    getItem(position).expanded = true;
                }
                holder.extraView.setVisibility(View.GONE);
                if (getItem(position).expanded) {
                    holder.extraView.setVisibility(View.VISIBLE);
                }
            }
        });
        viewHolder.ip_adress.setText(item.getIp());
        viewHolder.protocol.setText(item.getProtocol());
        // From API 24 (N), Html.fromHtml takes a mode flag, and compact mode is used there. Older
        // releases fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewHolder.serviceDescription.setText(Html.fromHtml(getItem(position).servicesAsText(getContext()), Html.FROM_HTML_MODE_COMPACT));
        } else {
            viewHolder.serviceDescription.setText(Html.fromHtml(getItem(position).servicesAsText(getContext())));
        }
        viewHolder.appName.setText(item.getAppObject(getContext()).getAppName());
        viewHolder.hostTld.setText(item.getTld());
        viewHolder.hostName.setText(item.getHostname());
        viewHolder.port.setText(item.getPort());
        viewHolder.timeStamp.setText(TimeStampHelper.readable(item.getTimestamp()));
        // The risk text is hidden on every bind, and nothing here ever makes it visible.
        viewHolder.risk.setVisibility(View.GONE);
        viewHolder.country_flag.setImageDrawable(item.getCountryObject(getContext()).getFlag());
        viewHolder.app_icon.setImageDrawable(item.getAppObject(getContext()).getIcon());

        // Each group of three (badge icon, warning text, warning layout) is reset to GONE and then
        // shown together when its condition holds. The reset clears whatever a recycled row showed
        // for its previous item.
        viewHolder.system.setVisibility(View.GONE);
        viewHolder.systemWarning.setVisibility(View.GONE);
        viewHolder.systemWarning2.setVisibility(View.GONE);
        if (item.getAppObject(getContext()).isSystemProcess()) {
            viewHolder.system.setVisibility(View.VISIBLE);
            viewHolder.systemWarning.setVisibility(View.VISIBLE);
            viewHolder.systemWarning2.setVisibility(View.VISIBLE);
        }

        viewHolder.unencrypted.setVisibility(View.GONE);
        viewHolder.secureWarning.setVisibility(View.GONE);
        viewHolder.secureWarning2.setVisibility(View.GONE);
        if (item.isUnencrypted()) {
            viewHolder.unencrypted.setVisibility(View.VISIBLE);
            viewHolder.secureWarning.setVisibility(View.VISIBLE);
            viewHolder.secureWarning2.setVisibility(View.VISIBLE);
        }

        viewHolder.local.setVisibility(View.GONE);
        viewHolder.localWarning.setVisibility(View.GONE);
        viewHolder.localWarning2.setVisibility(View.GONE);
        if (item.isLocalConnection()) {
            viewHolder.local.setVisibility(View.VISIBLE);
            viewHolder.localWarning.setVisibility(View.VISIBLE);
            viewHolder.localWarning2.setVisibility(View.VISIBLE);
        }

        viewHolder.google.setVisibility(View.GONE);
        viewHolder.officialWarning.setVisibility(View.GONE);
        viewHolder.officialWarning2.setVisibility(View.GONE);
        // The condition is negated, so this group appears when the app was not installed through
        // Google Play.
        if (!item.getAppObject(getContext()).isGooglePlayInstalled()) {
            viewHolder.google.setVisibility(View.VISIBLE);
            viewHolder.officialWarning.setVisibility(View.VISIBLE);
            viewHolder.officialWarning2.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches one row's child views. Each field ending in 2 is the LinearLayout that pairs with the
     * warning TextView of the same name, and the two are always toggled together.
     */
    private static class ViewHolder {
        ImageView system;
        ImageView google;
        ImageView unencrypted;
        ImageView local;
        ImageView country_flag;
        ImageView app_icon;
        TextView appName;
        TextView officialWarning;
        LinearLayout officialWarning2;
        TextView systemWarning;
        LinearLayout systemWarning2;
        TextView localWarning;
        LinearLayout localWarning2;
        TextView secureWarning;
        LinearLayout secureWarning2;
        TextView ip_adress;
        TextView hostName;
        TextView hostTld;
        TextView risk;
        TextView timeStamp;
        TextView port;
        TextView protocol;
        TextView serviceDescription;
        LinearLayout root;
        LinearLayout extraView;
    }
}
