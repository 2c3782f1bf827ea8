package com.meltadex.blitzcodereader;

import static com.meltadex.blitzcodereader.AppHarness.click;
import static com.meltadex.blitzcodereader.AppHarness.dialog;
import static com.meltadex.blitzcodereader.AppHarness.dialogText;
import static com.meltadex.blitzcodereader.AppHarness.settings;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.meltadex.blitzcodereader.classes.Connector;
import com.meltadex.blitzcodereader.classes.ConnectorMeltadex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    private static Result code(String text) {
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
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
        assertEquals("127.0.0.1:6000", MainActivity.applicationKasse);
        assertEquals("127.0.0.1:6000", settings().getString(MainActivity.APP_PREFERENCES_Kasse, null));
    }
}
