/*
 * Tests the three scanner activities, Connector, ConnectorMeltadex and ConnectorKassa, by handing
 * decoded results straight to handleResult instead of camera frames. A scanned server or Kasse
 * address is confirmed in a dialog, and the intent that confirmation starts is given to
 * MainActivity, which must store the address. Text that is not an address asks for another scan.
 * Camera state is read from the library's private fields by reflection, and grantCamera runs
 * before each test so the screens may open the camera.
 */
package com.meltadex.blitzcodereader;

import static com.meltadex.blitzcodereader.AppHarness.click;
import static com.meltadex.blitzcodereader.AppHarness.dialog;
import static com.meltadex.blitzcodereader.AppHarness.dialogText;
import static com.meltadex.blitzcodereader.AppHarness.settings;
import static com.meltadex.blitzcodereader.AppHarness.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.meltadex.blitzcodereader.classes.Connector;
import com.meltadex.blitzcodereader.classes.ConnectorKassa;
import com.meltadex.blitzcodereader.classes.ConnectorMeltadex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    private static Result code(String text) {
        // Only the text matters to the handlers, so no raw bytes or result points are given.
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    private static ZXingScannerView scanner(Activity screen) {
        // Takes the first child of the content frame, which must be the scanner view or the cast
        // fails.
        return (ZXingScannerView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A field of the scanner view, read as the library holds it. */
    private static Object field(ZXingScannerView view, Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(view);
        } catch (ReflectiveOperationException e) {
            // Turns a missing or unreadable field into a test failure.
            throw new AssertionError(e);
        }
    }

    private static Camera camera(Activity screen) {
        CameraWrapper wrapper = (CameraWrapper) field(scanner(screen), BarcodeScannerView.class, "mCameraWrapper");
        // Returns null until the camera has been opened, which is what waitFor polls on.
        return wrapper == null ? null : wrapper.mCamera;
    }

    @Before
    public void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void scannedServerIsStoredAndOffered() {
        Connector connector = Robolectric.buildActivity(Connector.class).setup().get();
        connector.handleResult(code("127.0.0.1:5000"));
        assertEquals("Servereinstellungen speichern", dialogText(R.id.title_text));
        click(R.id.confirm_button);
        Intent started = shadowOf(connector).getNextStartedActivity();

        // Starting MainActivity with the intent Connector produced must store the address and show
        // the server dialog with it.
        Robolectric.buildActivity(MainActivity.class, started).setup();
        assertEquals("127.0.0.1:5000", settings().getString(MainActivity.APP_PREFERENCES_DATA, null));
        assertEquals("Verbindung zum Server", dialogText(R.id.title_text));
        assertEquals("127.0.0.1:5000", dialogText(R.id.content_text));
    }

    @Test
    public void textThatIsNoIpAsksToRescan() {
        Connector connector = Robolectric.buildActivity(Connector.class).setup().get();
        connector.handleResult(code("4006381333931"));
        assertEquals("IP not validate", dialogText(R.id.title_text));
        click(R.id.confirm_button);
        // Confirming only dismisses the dialog and starts nothing, so the scanner stays open for
        // another try.
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(connector).getNextStartedActivity());
    }

    @Test
    public void scannedKasseIsStored() {
        ConnectorMeltadex connector = Robolectric.buildActivity(ConnectorMeltadex.class).setup().get();
        connector.handleResult(code("127.0.0.1:6000"));
        assertEquals("Kassen Servereinstellungen speichern", dialogText(R.id.title_text));
        click(R.id.confirm_button);

        Robolectric.buildActivity(MainActivity.class, shadowOf(connector).getNextStartedActivity()).setup();
        // The Kasse address must land both in the static field and in preferences.
        assertEquals("127.0.0.1:6000", MainActivity.applicationKasse);
        assertEquals("127.0.0.1:6000", settings().getString(MainActivity.APP_PREFERENCES_Kasse, null));
    }

    @Test
    public void leavingAScannerReleasesTheCameraAndComingBackStartsIt() throws Exception {
        // Runs the same lifecycle check on each of the three screens in turn.
        for (Class<? extends Activity> screen : List.of(Connector.class, ConnectorMeltadex.class, ConnectorKassa.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            // The camera is opened asynchronously, so the test polls until it is set.
            waitFor(() -> camera(controller.get()) != null);
            Camera camera = camera(controller.get());

            controller.pause().stop();
            // The screen's name is the assertion message, showing which of the three kept its
            // camera.
            assertTrue(screen.getSimpleName(), shadowOf(camera).isReleased());
            controller.restart().resume();
            waitFor(() -> camera(controller.get()) != null);
        }
    }

    @Test
    public void kassaRescanScansAgain() {
        ConnectorKassa connector = Robolectric.buildActivity(ConnectorKassa.class).setup().get();
        scanner(connector).setResultHandler(null); // as the view does before it hands a code over
        connector.handleResult(code("4006381333931"));
        click(R.id.confirm_button);
        // Reading mResultHandler directly shows that confirming the rescan made the activity the
        // handler again, so the next code reaches it.
        assertSame(connector, field(scanner(connector), ZXingScannerView.class, "mResultHandler"));
    }
}
