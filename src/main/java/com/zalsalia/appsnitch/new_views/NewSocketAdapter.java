/*
 * List adapter that shows each stored connection through a SocketView row and reuses row views as
 * the list scrolls.
 */
package com.zalsalia.appsnitch.new_views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalsalia.appsnitch.AbstractViewHolder;
import com.zalsalia.appsnitch.model.SocketObject;

public class NewSocketAdapter extends ArrayAdapter<SocketObject> {
    public NewSocketAdapter(@NonNull Context context) {
        // Resource 0 is passed because getView builds its own rows and never uses ArrayAdapter's
        // default inflation.
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        AbstractViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new SocketView(getContext());
            convertView =  viewHolder.getConvertView();
            convertView.setTag(viewHolder);
        }else{
            // A recycled view carries its SocketView in the tag set above, so it is refilled
            // rather than rebuilt.
            viewHolder = (SocketView)convertView.getTag();
        }
        viewHolder.buildView(getItem(position));
        return convertView;
    }
}
