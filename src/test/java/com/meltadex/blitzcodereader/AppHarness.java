/*
 * Runs a TCP server on the loopback address for MainActivity's client to reach, and bundles the
 * Robolectric steps the tests share: launching with a server extra, pressing dialog buttons,
 * reading the label and polling. connect chains these in the order the app needs: launch, confirm,
 * accept, answer, then wait for the label. close stops MainActivity's static client before closing
 * the sockets, so one test's connection does not carry into the next.
 */
package com.meltadex.blitzcodereader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * A server on 127.0.0.1 for the app to connect to, and the few steps that the tests share.
 */
class AppHarness implements AutoCloseable {
    final ServerSocket server;
    Socket client;
    BufferedReader in;
    PrintWriter out;

    AppHarness() throws IOException {
        // Port 0 lets the system choose a free port, which address() reads back. The backlog of 1
        // fits the single connection each test expects. The 5 s timeout makes accept fail instead
        // of hanging when the app never connects.
        server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        server.setSoTimeout(5000);
    }

    String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** Waits for the app's connection and answers it with the given line. */
    void accept(String answer) throws IOException {
        client = server.accept();
        // Reads from the app also give up after 5 s, so a readLine waiting for a line that never
        // comes fails the test.
        client.setSoTimeout(5000);
        in = new BufferedReader(new InputStreamReader(client.getInputStream()));
        // Autoflush makes each println go out at once instead of waiting in the buffer.
        out = new PrintWriter(client.getOutputStream(), true);
        out.println(answer);
    }

    /**
     * Starts MainActivity as Connector hands a scanned server over, confirms its dialog, answers
     * "True" and waits for the connected label.
     */
    ActivityController<MainActivity> connect() throws Exception {
        ActivityController<MainActivity> controller = launch(address());
        click(R.id.confirm_button);
        accept("True");
        MainActivity activity = controller.get();
        waitFor(() -> label(activity).equals(activity.getString(R.string.connecting)));
        return controller;
    }

    @Override
    public void close() throws IOException {
        if (MainActivity.mTcpClient != null) {
            MainActivity.mTcpClient.stopClient();
            MainActivity.mTcpClient = null;
        }
        if (client != null) {
            client.close();
        }
        server.close();
    }

    static ActivityController<MainActivity> launch(String dataConnect) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (dataConnect != null) {
            intent.putExtra(MainActivity.APP_PREFERENCES_DATA, dataConnect);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The preferences that MainActivity stores the server, Kasse, version and type in. */
    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textConnect)).getText().toString();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart (about 5 s in all). Between checks it runs the work
        // queued on the main looper, so updates posted there from the socket thread take effect.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition still false after the last try fails the
        // test.
        assertTrue(condition.getAsBoolean());
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    static void click(int buttonId) {
        dialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
