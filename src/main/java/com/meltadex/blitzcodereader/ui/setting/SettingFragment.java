/*
 * Builds the settings tab from fragment_setting. Two labels are filled from the app's private
 * preferences, and two buttons each start a scanner activity: Connector for the server and
 * ConnectorMeltadex for the Kasse. The values are read only when the view is created, so a newly
 * scanned address shows once the view is built again.
 */
package com.meltadex.blitzcodereader.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meltadex.blitzcodereader.MainActivity;
import com.meltadex.blitzcodereader.R;
import com.meltadex.blitzcodereader.classes.Connector;
import com.meltadex.blitzcodereader.classes.ConnectorMeltadex;

/**
 * Settings tab: shows the stored server and Kasse and starts the scanner screen for each.
 */
public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting, container, false);
        // Uses the same preference file and keys as MainActivity. A key that was never stored
        // yields an empty string, so the label shows only its prefix, as in "Server: ".
        SharedPreferences settings = requireContext().getSharedPreferences(
                MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE);
        ((TextView) root.findViewById(R.id.setting_server)).setText(getString(R.string.setting_server,
                settings.getString(MainActivity.APP_PREFERENCES_DATA, "")));
        ((TextView) root.findViewById(R.id.setting_kasse)).setText(getString(R.string.setting_kasse,
                settings.getString(MainActivity.APP_PREFERENCES_Kasse, "")));
        root.findViewById(R.id.button_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), Connector.class));
            }
        });
        root.findViewById(R.id.button_kasse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ConnectorMeltadex.class));
            }
        });
        return root;
    }
}
