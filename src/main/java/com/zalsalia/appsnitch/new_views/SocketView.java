/*
 * Renders one network connection as a list row. bindView looks up the row's child views and wires
 * the tap-to-expand header, and buildView then fills those views from a SocketObject, so bindView
 * must run before buildView. The expanded flag is the state shared between the header listener and
 * the layout. Tapping the app name opens AppActivity for that package, and the two copy icons put
 * the IP or the host name on the clipboard.
 */
package com.zalsalia.appsnitch.new_views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsalia.appsnitch.AbstractViewHolder;
import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.model.SocketObject;
import com.zalsalia.appsnitch.model.TimeStampHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class SocketView extends AbstractViewHolder {
    CircleImageView countryFlag, appIcon;
    TextView tld, protocol, appName, ip, ipAdress, ts, moreService, moreProtocol, morePort, moreDestination, countryName, lockText, host;
    ImageView lock, local, local2, lock2, copyIp, copyHost, serverIcon;

    /**
     * Tracks whether the detail panel is showing. It starts false to match the panel that bindView
     * hides, and each header tap flips it after changing the panel and the arrow.
     */
    boolean expanded = false;

    public SocketView(Context context) {
        super(context, R.layout.item_new_socket);
    }

    @Override
    public void bindView(View convertView) {
        final LinearLayout lyt_detail = (LinearLayout) convertView.findViewById(R.id.lyt_detail);
        // The detail panel starts collapsed each time the child views are bound, and the header
        // listener below opens it.
        lyt_detail.setVisibility(View.GONE);
        final LinearLayout lyt_top = (LinearLayout) convertView.findViewById(R.id.lyt_top);
        final ImageView indecator = (ImageView) convertView.findViewById(R.id.indecator);
        lyt_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open details are closed by this click, closed ones opened.
                if (expanded) {
                    lyt_detail.setVisibility(View.GONE);
                    // The arrow icon points down while the details are hidden and up while they
                    // are shown.
                    indecator.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_keyboard_arrow_down_black_24dp));
                } else {
                    lyt_detail.setVisibility(View.VISIBLE);

                    indecator.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_keyboard_arrow_up_black_24dp));
                }

                // This flip comes after the branch so that the test above reads the state from
                // before this tap.
                expanded = !expanded;

            }
        });

        this.countryFlag = (CircleImageView) convertView.findViewById(R.id.countryFlag);
        this.countryName = (TextView)  convertView.findViewById(R.id.countryName);
        this.tld = (TextView)  convertView.findViewById(R.id.tld);
        this.protocol = (TextView)  convertView.findViewById(R.id.protocol);
        this.ip = (TextView)  convertView.findViewById(R.id.ip);
        this.appIcon = (CircleImageView) convertView.findViewById(R.id.appIcon);
        this.appName = (TextView)  convertView.findViewById(R.id.appName);
        this.local = (ImageView)  convertView.findViewById(R.id.local);
        this.local2 = (ImageView)  convertView.findViewById(R.id.local2);
        this.ts = (TextView)  convertView.findViewById(R.id.ts);
        this.serverIcon = (ImageView) convertView.findViewById(R.id.serverIcon);
        this.lock = (ImageView)  convertView.findViewById(R.id.lock);
        this.ipAdress = (TextView) convertView.findViewById(R.id.ipAdress);
        this.moreService = (TextView) convertView.findViewById(R.id.moreService);
        this.moreProtocol = (TextView) convertView.findViewById(R.id.moreProtocol);
        this.morePort = (TextView) convertView.findViewById(R.id.morePort);
        this.moreDestination = (TextView) convertView.findViewById(R.id.moreDestination);
        this.lock2 = (ImageView)  convertView.findViewById(R.id.lock2);
        this.lockText = (TextView)  convertView.findViewById(R.id.lockText);
        this.copyIp = (ImageView)  convertView.findViewById(R.id.copyIp);
        this.copyHost = (ImageView)  convertView.findViewById(R.id.copyHost);
        this.host = (TextView)  convertView.findViewById(R.id.host);
    }

    @Override
    public void buildView(Object object) {
        // The object must be a SocketObject, and any other type throws ClassCastException here.
        final SocketObject socketObject = (SocketObject) object;
        serverIcon.setImageDrawable(socketObject.getServerObject().getIcon(getContext()));
        this.countryFlag.setImageDrawable(socketObject.getCountryObject(getContext()).getFlag());
        this.countryName.setText(socketObject.getCountry());
        this.appName.setText(socketObject.getAppObject(getContext()).getAppName());
        appName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppActivity receives the package name under the "package" extra.
                Intent intent = new Intent(getContext(), AppActivity.class);
                intent.putExtra("package", socketObject.getPackageName());
                getContext().startActivity(intent);
            }
        });
        this.appIcon.setImageDrawable(socketObject.getAppObject(getContext()).getIcon());
        this.tld.setText(socketObject.getTld());
        this.ip.setText(socketObject.getProtocol().toUpperCase() + " " + socketObject.getIp());
        this.ipAdress.setText(socketObject.getIp());
        this.protocol.setText(socketObject.getService().toUpperCase() + " " + socketObject.getPort());
        this.ts.setText(TimeStampHelper.readable(socketObject.getTimestamp()));
        this.host.setText(socketObject.getHostname());
        // Each listener captures this call's socketObject, so rebuilding the row replaces the
        // listeners and later copies use the new values.
        copyIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText("IP address", socketObject.getIp());
            }
        });
        copyHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText("Host name", socketObject.getHostname());

            }
        });
        this.morePort.setText(socketObject.getPort());
        this.moreProtocol.setText(socketObject.getProtocol().toUpperCase());
        // servicesAsText returns markup. API 24 and later use the compact-mode overload, and older
        // releases use the single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.moreService.setText(Html.fromHtml(socketObject.servicesAsText(getContext()), Html.FROM_HTML_MODE_COMPACT));
        } else
        {
            this.moreService.setText(Html.fromHtml(socketObject.servicesAsText(getContext())));

        }
        // Both states are written on every call. The local markers and a red "Local" are set
        // first, then replaced by hidden markers and a white "Remote" when the connection is not
        // local.
        local.setVisibility(View.VISIBLE);
        local2.setVisibility(View.VISIBLE);
        moreDestination.setText("Local");
        moreDestination.setTextColor(ContextCompat.getColor(getContext(),R.color.Red500));

        if(!socketObject.isLocalConnection())
        {
            local.setVisibility(View.GONE);
            local2.setVisibility(View.GONE);
            moreDestination.setText("Remote");
            moreDestination.setTextColor(Color.WHITE);
        }
        // The lock defaults to the encrypted look, with the header lock hidden and the detail lock
        // and label green.
        lock.setVisibility(View.GONE);
        lock2.setColorFilter(ContextCompat.getColor(getContext(),R.color.Green500));
        lockText.setText("encrypted");
        lockText.setTextColor(ContextCompat.getColor(getContext(),R.color.Green500));
        if(socketObject.isUnencrypted())
        {
            lock.setVisibility(View.VISIBLE);
            lock.setColorFilter(ContextCompat.getColor(getContext(),R.color.Red500));

            lock2.setColorFilter(ContextCompat.getColor(getContext(),R.color.Red500));
            lockText.setText("unencrypted");
            lockText.setTextColor(ContextCompat.getColor(getContext(),R.color.Red500));


        }

        // This check runs after the unencrypted case, so a connection that is both unencrypted and
        // irregular ends up orange with the label "Unusual".
        if(socketObject.isIrregular())
        {
            lock.setVisibility(View.VISIBLE);
            lock.setColorFilter(ContextCompat.getColor(getContext(),R.color.Orange500));
            lock2.setColorFilter(ContextCompat.getColor(getContext(),R.color.Orange500));

            lockText.setTextColor(ContextCompat.getColor(getContext(),R.color.Orange500));
            lockText.setText("Unusual");
        }
    }
    /**
     * Puts the text on the primary clip as plain text under the given label, then shows a toast
     * with that label, for example "IP address copied to clipboard".
     */
    public void copyText(String label, String text)
    {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label,text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), label + " copied to clipboard", Toast.LENGTH_SHORT ).show();

    }
}
