package com.zalsalia.appsnitch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the list row and tile holders: inflates the given layout once and lets the subclass look
 * up its views in bindView, then fill them for each item in buildView.
 */
public abstract class AbstractViewHolder {

    private Context context;
    private View convertView;

    public AbstractViewHolder(Context context, int layout) {
        this.context = context;
        this.convertView = LayoutInflater.from(context).inflate(layout, null);
        // Called from the constructor, so subclass field initializers run after bindView and would
        // overwrite any view it stored in such a field.
        bindView(convertView);
    }

    public abstract void bindView(View convertView);

    public abstract void buildView(Object object);

    public Context getContext() {
        return context;
    }

    public View getConvertView() {
        return convertView;
    }
}
