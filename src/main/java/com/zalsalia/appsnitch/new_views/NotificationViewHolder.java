/*
 * Row for one notification activity entry: it shows the message, a readable timestamp, and the
 * icon and name of the app the entry belongs to. Unseen entries get a lighter background, and
 * tapping a row opens AppActivity for that app's package. bindView finds the views once per
 * layout, and buildView refills all of them for each entry, which lets the adapter reuse rows.
 */
package com.zalsalia.appsnitch.new_views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsalia.appsnitch.AbstractViewHolder;
import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.model.AppObject;
import com.zalsalia.appsnitch.model.NotificationActivityObject;
import com.zalsalia.appsnitch.model.TimeStampHelper;

public class NotificationViewHolder extends AbstractViewHolder {

    LinearLayout holder;
    TextView message, app_name, timestamp;
    ImageView icon;

    public NotificationViewHolder(Context context) {
        super(context, R.layout.item_notification_activity);
    }

    @Override
    public void bindView(View convertView) {
        holder = (LinearLayout) convertView.findViewById(R.id.holder);
        message = (TextView)convertView.findViewById(R.id.message);
        timestamp = (TextView)convertView.findViewById(R.id.timestamp);
        app_name = (TextView)convertView.findViewById(R.id.app_name);
        icon = (ImageView)convertView.findViewById(R.id.icon);
    }

    @Override
    public void buildView(Object object) {
        final NotificationActivityObject notificationActivityObject = (NotificationActivityObject)object;
        // An AppObject is built here only to resolve the package's icon and display name.
        AppObject appObject = new AppObject(getContext(), notificationActivityObject.getPackage_name(), notificationActivityObject.getTime_stamp(), 0);
        message.setText(notificationActivityObject.getMessage());
        timestamp.setText(TimeStampHelper.readable(notificationActivityObject.getTime_stamp()));
        icon.setImageDrawable(appObject.getIcon());
        app_name.setText(appObject.getAppName());
        // The background is cleared before the unseen check; otherwise a recycled row last used
        // for an unseen entry would keep its highlight.
        holder.setBackgroundColor(Color.TRANSPARENT);
        // A seen value of 0 marks an unread entry; any other value leaves the row transparent.
        if(notificationActivityObject.getSeen() == 0){
            holder.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.DarkCardLighter));
        }
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AppActivity.class);
                // AppActivity reads this "package" extra in onCreate to load the app's
                // connections.
                intent.putExtra("package", notificationActivityObject.getPackage_name());
                getContext().startActivity(intent);
            }
        });
    }
}
