/*
 * Checks each tab of MainActivity's bottom navigation. Home must show its text. The camera and
 * barcode tabs must forward codes in order over a live AppHarness connection. Settings must show
 * stored values and start the scanners. ListenerEditText must report every key before the input
 * method. Tabs are switched by selecting the menu item and idling the main looper so the
 * navigation host swaps the fragment.
 */
package com.meltadex.blitzcodereader;

import static com.meltadex.blitzcodereader.AppHarness.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.meltadex.blitzcodereader.classes.Connector;
import com.meltadex.blitzcodereader.classes.ConnectorMeltadex;
import com.meltadex.blitzcodereader.classes.ListenerEditText;
import com.meltadex.blitzcodereader.ui.camerascan.CameraScanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private static void open(MainActivity activity, int tab) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(tab);
        // Idles so the fragment change caused by the selection has run before the test looks up
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsVersionAndType() {
        MainActivity activity = launch(null).get();
        // Matches home_text filled with the version and type that MainActivity stored from the
        // manifest.
        assertEquals("Version: 1.0.0\nTyp: Scanner",
                ((TextView) activity.findViewById(R.id.text_home)).getText().toString());
    }

    @Test
    public void cameraTabSendsEachCodeAndScansOn() throws Exception {
        try (AppHarness server = new AppHarness()) {
            MainActivity activity = server.connect().get();
            open(activity, R.id.navigation_camerascan);
            // The current tab's fragment lives in the nav host's child fragment manager as its
            // primary navigation fragment.
            Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
            CameraScanFragment scan = (CameraScanFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();

            // Two results in a row check that both are sent, in order, over the same connection.
            scan.handleResult(new Result("4006381333931", null, null, BarcodeFormat.EAN_13));
            scan.handleResult(new Result("96385074", null, null, BarcodeFormat.EAN_8));
            assertEquals("4006381333931", server.in.readLine());
            assertEquals("96385074", server.in.readLine());
        }
    }

    @Test
    public void barcodeTabSendsTheFieldOnEnter() throws Exception {
        try (AppHarness server = new AppHarness()) {
            MainActivity activity = server.connect().get();
            open(activity, R.id.navigation_barcode);
            ListenerEditText input = activity.findViewById(R.id.barcode_input);
            input.setText("4006381333931");
            input.requestFocus();
            // Both down and up are dispatched, as a keyboard would send them. The fragment acts
            // only on ACTION_DOWN, so the pair sends the field once.
            input.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            input.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

            assertEquals("4006381333931", server.in.readLine());
            // The field is emptied right after sending.
            assertEquals("", input.getText().toString());
        }
    }

    @Test
    public void settingsShowStoredValuesAndStartTheScanners() {
        // The Kasse value is stored beforehand, because only the server comes in through the
        // launch extra.
        AppHarness.settings().edit().putString(MainActivity.APP_PREFERENCES_Kasse, "127.0.0.1:6000").apply();
        MainActivity activity = launch("127.0.0.1:5000").get();
        open(activity, R.id.navigation_setting);

        // The labels show whatever settings holds when the tab's view is built.
        assertEquals("Server: 127.0.0.1:5000", ((TextView) activity.findViewById(R.id.setting_server)).getText().toString());
        assertEquals("Kasse: 127.0.0.1:6000", ((TextView) activity.findViewById(R.id.setting_kasse)).getText().toString());
        activity.findViewById(R.id.button_server).performClick();
        assertEquals(Connector.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.button_kasse).performClick();
        assertEquals(ConnectorMeltadex.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listenerSeesEveryKeyWithoutConsumingIt() {
        ListenerEditText field = new ListenerEditText(RuntimeEnvironment.getApplication(), null);
        List<Integer> keys = new ArrayList<>();
        field.setKeyImeChangeListener((keyCode, event) -> keys.add(keyCode));
        // false from dispatchKeyEventPreIme means the key was not consumed and still reaches
        // normal handling. BACK is included to show that it passes too.
        assertFalse(field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_BACK), keys);
    }
}
