/*
 * Adapter for the servers table: each row is a ServerRow showing the server, its 1-based rank by
 * position, and its share of the total set through setSize.
 */
package com.zalsalia.appsnitch.new_views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalsalia.appsnitch.model.ServerObject;

public class ServerTableAdapter extends ArrayAdapter<ServerObject>{
    public ServerTableAdapter(@NonNull Context context) {
        super(context, 0);
    }
    /**
     * Divisor for percentages; it stays 1 until setSize runs, which would make each row show its
     * count times 100.
     */
    int size = 1 ;

    public void setSize(int size) {
        this.size = size;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ServerRow viewHolder;
        if(convertView == null){
            viewHolder = new ServerRow(getContext());
            convertView =  viewHolder.getConvertView();
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ServerRow)convertView.getTag();
        }
        ServerObject serverObject = getItem(position);
        viewHolder.buildView(serverObject);
        viewHolder.setRank(position+1);
        // Integer division truncates: a count of 1 out of 3 shows 33.
        viewHolder.setPercentage((serverObject.getCount()*100)/size);
        return convertView;
    }
}
