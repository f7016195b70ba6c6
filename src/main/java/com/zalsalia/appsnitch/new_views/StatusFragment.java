/*
 * Builds a status screen for one app. onCreateView reads the app's dangerous permissions, its
 * unusual and unencrypted connection counts, its install source and its system and debug flags
 * from an AppObject, and writes a line for each into the inflated layout. Two buttons open the
 * system app-details settings page and the store listing for the app's package.
 */
package com.zalsalia.appsnitch.new_views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.model.AppObject;

import java.util.List;

/**
 * Shows a summary of one app's risk signals. A fragment that the system recreates gets no
 * setAppObject call and takes the activity's app object.
 */
public class StatusFragment extends Fragment {
    /**
     * Set through setAppObject before the view is created, or filled in from the host activity in
     * onCreateView.
     */
    AppObject appObject;

    public void setAppObject(AppObject appObject)
    {
        this.appObject = appObject;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_status, container, false);
        if (appObject == null)
            appObject = ((AppActivity) getActivity()).appObject;
        final TextView debugText = (TextView)  root.findViewById(R.id.debugText);
        final TextView sourceText = (TextView)  root.findViewById(R.id.sourceText);
        final TextView systemText = (TextView)  root.findViewById(R.id.systemText);
        final TextView unusualText = (TextView)  root.findViewById(R.id.unusualText);
        final TextView unencryptedText = (TextView)  root.findViewById(R.id.unencryptedText);
        Button btn_store = (Button) root.findViewById(R.id.btn_store);
        Button btn_permissions = (Button) root.findViewById(R.id.btn_permissions);
        btn_permissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPermissions(appObject.getPackageName());
            }
        });

        btn_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(appObject.getPackageName());
            }
        });
        TextView permissionStatus = (TextView) root.findViewById(R.id.permissionStatus);
        List<String> permissions = appObject.getDangerousPermission(getContext());
        // With no dangerous permissions the permissions button is hidden and the status text keeps
        // its layout value.
        if(permissions.size() != 0) {
            permissionStatus.setText("⚠️ Access to " + TextUtils.join(", ", permissions));
        } else {
            btn_permissions.setVisibility(View.GONE);
        }
        int unencryptedCount = appObject.getUnencryptedConnectionsCount(getContext());
        int unusualCount = appObject.getUnusualConnectionsCount(getContext());
        // A count of zero leaves the layout's text untouched, so only positive counts produce a
        // warning.
        if(unusualCount > 0)
            unusualText.setText("⚠️ Found " + unusualCount + " unusual ports.");
        if(unencryptedCount > 0)
            unencryptedText.setText("⛔️ Found " + unencryptedCount + " unencrypted connections.");


        // The store button is hidden by default and shown only when the app was not installed from
        // Google Play.
        btn_store.setVisibility(View.GONE);
        // The system check below is a separate if, not an else. For a system process it overwrites
        // sourceText with the factory message even after the store warning was written, and the
        // store button stays visible.
        if(!appObject.isGooglePlayInstalled()) {
            sourceText.setText("⚠️ Not installed from Google store.");
            btn_store.setVisibility(View.VISIBLE);
        } if(!appObject.isSystemProcess())
        {
            systemText.setText("✅ No.");
        }else
            sourceText.setText("ℹ️ Shipped with the phone by factory.");

        // Only a non-debug app changes this text, and for a debug app the layout's text stays.
        if(!appObject.isDebugApp())
        {
            debugText.setText("✅ No.");
        }

        return root;
    }
    public void openPermissions(String packageName)
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package: URI such as package:com.example, which the app details settings screen
        // uses to pick the app.
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        startActivity(intent);
    }
    public void openStore(String appPackageName)
    {
        try {
            // Tries the store app's market: scheme first. If no activity handles it,
            // ActivityNotFoundException falls back to the same listing over https in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
