/*
 * Inflates activity_main once and hands out its root LinearLayout along with the toolbar and
 * bottom navigation views found inside it. The only way to get an instance is the static inflate.
 * Callers reach the views through the public fields and the root through getRoot.
 */
package com.example.blitzcodereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.meltadex.blitzcodereader.R;

/**
 * View binding of layout activity_main, written by hand because nothing generates bindings in
 * this build.
 */
public final class ActivityMainBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final BottomNavigationView navView;

    private ActivityMainBinding(LinearLayout rootView, Toolbar toolbar, BottomNavigationView navView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.navView = navView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent and attachToRoot false, so the root comes back
        // detached. The layout's root must be a LinearLayout, or the cast below throws.
        View root = inflater.inflate(R.layout.activity_main, null, false);
        return new ActivityMainBinding((LinearLayout) root, root.findViewById(R.id.toolbar),
                root.findViewById(R.id.nav_view));
    }
}
