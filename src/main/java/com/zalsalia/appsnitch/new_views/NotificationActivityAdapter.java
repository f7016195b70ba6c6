/*
 * List adapter that shows stored notification activity entries through NotificationViewHolder
 * rows. Each row's holder is kept in its view's tag, so recycled views are filled again rather
 * than built anew.
 */
package com.zalsalia.appsnitch.new_views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalsalia.appsnitch.AbstractViewHolder;
import com.zalsalia.appsnitch.model.NotificationActivityObject;

public class NotificationActivityAdapter extends ArrayAdapter<NotificationActivityObject>{

    public NotificationActivityAdapter(@NonNull Context context) {
        super(context,0);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        AbstractViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new NotificationViewHolder(getContext());
            convertView =  viewHolder.getConvertView();
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (NotificationViewHolder)convertView.getTag();
        }
        // buildView resets and refills every field of the row, so a view taken over from another
        // entry shows nothing of that entry.
        viewHolder.buildView(getItem(position));
        return convertView;
    }
}
