/*
 * Launches MainActivity through the package's launcher intent, adding a server from the server
 * system property if one is given. It prints the toolbar label, the title and text of any open
 * dialog, and the titles of the bottom tabs. It then draws the window's decor view into a bitmap
 * and saves it as a PNG. NATIVE graphics mode is what lets that drawing produce real pixels.
 */
package com.meltadex.blitzcodereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does, in Robolectric: mvn test -Dtest=LaunchApp [-Dserver=host:port].
 * A server address is handed over as the "DataConnect" extra, as Connector does. Prints what the
 * screen shows and writes target/launch.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String server = System.getProperty("server");
        // An empty property counts as absent, so the intent then carries no server extra.
        if (server != null && !server.isEmpty()) {
            intent.putExtra(MainActivity.APP_PREFERENCES_DATA, server);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work still queued on the main looper, such as a dialog shown after setup, before
        // the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Toolbar: " + ((Button) activity.findViewById(R.id.textConnect)).getText());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return null or a dismissed dialog, so both cases are checked.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.title_text)).getText()
                    + " / " + ((TextView) dialog.findViewById(R.id.content_text)).getText());
        }
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.size(); i++) {
            titles.append(' ').append(tabs.getItem(i).getTitle());
        }
        System.out.println(titles);

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture matches the window
        // Robolectric set up.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Picture: target/launch.png");
    }
}
