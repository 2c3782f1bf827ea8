/*
 * Drives MainActivity in Robolectric, mostly against a real loopback socket from AppHarness. Each
 * test checks what the user sees: the toolbar label, dialog titles and buttons, started
 * activities, stored preferences and the lines the server receives. The cases cover launcher
 * start, the missing-settings dialog, connecting and the server's answers, and disconnecting by
 * label, by server close and by onStop. They also cover a refused port, addresses without a port,
 * and the camera permission result. Every test that opens a connection does it inside
 * try-with-resources, so the harness closes the static client afterwards.
 */
package com.meltadex.blitzcodereader;

import static com.meltadex.blitzcodereader.AppHarness.click;
import static com.meltadex.blitzcodereader.AppHarness.dialog;
import static com.meltadex.blitzcodereader.AppHarness.dialogText;
import static com.meltadex.blitzcodereader.AppHarness.label;
import static com.meltadex.blitzcodereader.AppHarness.launch;
import static com.meltadex.blitzcodereader.AppHarness.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.meltadex.blitzcodereader.classes.Connector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsMainActivityWithToolbarTabsAndManifestData() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest names MainActivity as the launcher activity, then starts it
        // with that same intent.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        assertEquals(app.getString(R.string.getrennt), label(activity));
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(4, tabs.size());
        assertEquals(app.getString(R.string.title_setting), tabs.findItem(R.id.navigation_setting).getTitle());
        SharedPreferences settings = AppHarness.settings();
        // MainActivity stores the version and type in preferences while it starts. These are the
        // same values the home tab shows in TabsTest.
        assertEquals("1.0.0", settings.getString(MainActivity.APP_PREFERENCES_Version, null));
        assertEquals("Scanner", settings.getString(MainActivity.APP_PREFERENCES_Type, null));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 100 is the one that cameraPermissionAnswerShowsToast passes back to
        // onRequestPermissionsResult.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
    }

    @Test
    public void withoutStoredServerAsksToScanAndJaOpensConnector() {
        // With no extra, the missing-settings dialog is already up right after setup, and Ja must
        // start the Connector scanner.
        MainActivity activity = launch(null).get();
        assertEquals("Verbindungseinstellungen fehlen", dialogText(R.id.title_text));
        click(R.id.confirm_button);
        assertEquals(Connector.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void neinClosesTheMissingSettingsDialog() {
        launch(null);
        click(R.id.cancel_button);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void trueFromServerConnectsAndMessagesArriveAsLines() throws Exception {
        try (AppHarness server = new AppHarness()) {
            MainActivity activity = server.connect().get();
            assertEquals("Connected", dialogText(R.id.title_text));

            // sendMessage is static, so it reaches the open connection without the activity
            // reference. Each message arrives as one line.
            MainActivity.sendMessage("4006381333931");
            assertEquals("4006381333931", server.in.readLine());
        }
    }

    @Test
    public void sendMessageWithoutConnectionIsDropped() {
        // Passes as long as sendMessage returns without throwing while no client exists.
        MainActivity.mTcpClient = null;
        MainActivity.sendMessage("4006381333931");
    }

    @Test
    public void labelConnectsAndAnotherLineShowsDisconnectedLabel() throws Exception {
        try (AppHarness server = new AppHarness()) {
            MainActivity activity = launch(server.address()).get();
            // Nein closes the server dialog, so the label click, not the dialog, opens the
            // connection.
            click(R.id.cancel_button);
            activity.findViewById(R.id.textConnect).performClick();
            server.accept("True");
            waitFor(() -> label(activity).equals(activity.getString(R.string.connecting)));
            // A later line other than True, here Busy, must turn the label back to disconnected.
            server.out.println("Busy");
            waitFor(() -> label(activity).equals(activity.getString(R.string.getrennt)));
        }
    }

    @Test
    public void serverClosingTheConnectionShowsDisconnected() throws Exception {
        try (AppHarness server = new AppHarness()) {
            MainActivity activity = server.connect().get();
            // Closing the server side ends the app's read. The test expects a Disconnected dialog,
            // the disconnected label and a cleared static client.
            server.client.close();
            waitFor(() -> "Disconnected".equals(dialogText(R.id.title_text)));
            assertEquals(activity.getString(R.string.getrennt), label(activity));
            assertNull(MainActivity.mTcpClient);
        }
    }

    @Test
    public void serverNotRunningShowsReconnectDialog() throws Exception {
        // Binding and then closing a socket on port 0 yields a port nothing listens on, so the
        // app's connect is refused.
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        MainActivity activity = launch("127.0.0.1:" + gone.getLocalPort()).get();
        click(R.id.confirm_button);
        waitFor(() -> "Server nicht run".equals(dialogText(R.id.title_text)));
        assertEquals("Reconnect", dialogText(R.id.confirm_button));
        // Reconnect must finish this activity and start a new MainActivity.
        click(R.id.confirm_button);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectingWithoutServerOrPortDoesNotCrash() throws Exception {
        // A one-element array lets the lambda record a throwable from any thread. The previous
        // handler is restored in finally so later tests are unaffected.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            MainActivity activity = launch(null).get();
            // First case: a label click with no server stored. Second case: an address with no
            // port.
            activity.findViewById(R.id.textConnect).performClick();
            launch("127.0.0.1");
            click(R.id.confirm_button);
            waitFor(() -> "Server nicht run".equals(dialogText(R.id.title_text)));
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void labelDisconnectsAndReloadsWithoutDialog() throws Exception {
        try (AppHarness server = new AppHarness()) {
            MainActivity activity = server.connect().get();
            activity.findViewById(R.id.textConnect).performClick();

            assertNull(MainActivity.mTcpClient);
            assertEquals(activity.getString(R.string.getrennt), label(activity));
            // null is end of stream: the app closed its socket without sending a line.
            assertNull(server.in.readLine());
            assertTrue(activity.isFinishing());
            // Sleeps and idles so the reload's delayed work runs. The latest dialog still being
            // the earlier Connected one shows that no new dialog opened.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Connected", dialogText(R.id.title_text));
        }
    }

    @Test
    public void onStopDisconnects() throws Exception {
        try (AppHarness server = new AppHarness()) {
            ActivityController<MainActivity> controller = server.connect();
            // Stopping must drop the client and close the socket, which the server sees as end of
            // stream.
            controller.pause().stop();
            assertNull(MainActivity.mTcpClient);
            assertNull(server.in.readLine());
        }
    }

    @Test
    public void cameraPermissionAnswerShowsToast() {
        MainActivity activity = launch(null).get();
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("camera permission granted", ShadowToast.getTextOfLatestToast());
        // An empty grant array counts as denied.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[0]);
        assertEquals("camera permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuInflates() {
        MainActivity activity = launch(null).get();
        // The PopupMenu only supplies an empty Menu to inflate into.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.textConnect)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
    }
}
