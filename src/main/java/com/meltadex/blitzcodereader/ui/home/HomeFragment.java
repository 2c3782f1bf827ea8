package com.meltadex.blitzcodereader.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meltadex.blitzcodereader.MainActivity;
import com.meltadex.blitzcodereader.R;

/**
 * Home tab: shows the version and type that MainActivity read from the manifest.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * The view may be made while MainActivity inflates its layout, before it reads the manifest;
     * by the time the fragment starts, MainActivity.onCreate has finished.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((TextView) requireView()).setText(getString(R.string.home_text, MainActivity.applicationVersion,
                MainActivity.applicationType));
    }
}
