/*
 * Runs the app's main screen: it reads version and type from manifest meta-data, stores a server
 * address and Kasse passed as intent extras in the "Setting" preferences, and wires the bottom
 * navigation to the nav host. On each creation it either offers to connect to the stored address
 * or offers a QR scan that opens Connector. Connecting runs in ConnectTask, which builds the
 * shared static mTcpClient on a background thread and passes server messages back to the UI
 * through publishProgress. The toolbar label toggles the connection, and stopping the client from
 * the label, onStop or onDestroy restarts the activity through reload().
 */
package com.meltadex.blitzcodereader;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.meltadex.blitzcodereader.classes.Connector;
import com.meltadex.blitzcodereader.classes.TcpClient;
import com.meltadex.blitzcodereader.ui.home.HomeFragment;
import com.example.blitzcodereader.databinding.ActivityMainBinding;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult compares against to recognise the answer to the
     * camera request.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    /**
     * Preference file name and keys; the DataConnect and Kasse keys double as the names of the
     * intent extras read in onCreate.
     */
    public static final String APP_PREFERENCES = "Setting";
    public static final String APP_PREFERENCES_DATA = "DataConnect";
    public static final String APP_PREFERENCES_Kasse = "Kasse";
    public static final String APP_PREFERENCES_Status = "Status";
    public static final String APP_PREFERENCES_Version = "Version";
    public static final String APP_PREFERENCES_Type = "Type";

    /**
     * Static, so the values outlive a reload() restart for as long as the process lives and are
     * shared by every instance.
     */
    public static String applicationType, applicationVersion;
    public static String applicationKasse;
    /**
     * A null value means no connection. It is assigned on the background thread in doInBackground
     * and cleared by the label, onStop, onDestroy and onPostExecute; sendMessage and the connect
     * paths check it first.
     */
    public static TcpClient mTcpClient;
    private ActivityMainBinding binding;
    private Toolbar toolBar;
    public static boolean status;
    public static boolean appStatus;
    SharedPreferences mSettings;
    String ipAddress;
    String langer;
    Button textConnect;
    Intent main;
    Intent intentConnector;
    SweetAlertDialog sweetAlertDialogError;
    SweetAlertDialog sweetAlertDialogConnected;
    SweetAlertDialog sweetAlertDialogDisconnected;
    SweetAlertDialog sweetAlertDialogConnect;
    HomeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before anything else because setupVersionAndType and the intent-extra handling
        // below both write to it.
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        sweetAlertDialogError = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialogConnect = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialogConnected = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.SUCCESS_TYPE);
        sweetAlertDialogDisconnected = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        // The binding is inflated before setContentView, so the label can already be found through
        // the toolbar view.
        textConnect = binding.toolbar.findViewById(R.id.textConnect);
        main = new Intent(this, MainActivity.class);

        // get meta-data from manifest
        try {
            // If the manifest has no meta-data bundle, getString throws and the catch ignores it,
            // so the two fields keep their previous values, null in a fresh process.
            ApplicationInfo info = this.getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle aBundle = info.metaData;
            applicationVersion = aBundle.getString("appVersion");
            applicationType = aBundle.getString("appType");
        } catch (Exception e) {
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // permitAll removes every StrictMode penalty on this thread, so disk or network work done
        // on the main thread is not reported or stopped.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Receives the static fields just filled from meta-data, so it only writes them to
        // preferences.
        setupVersionAndType(applicationVersion, applicationType);

        setContentView(binding.getRoot());
        intentConnector = new Intent(MainActivity.this, Connector.class);
        // An address delivered with the launching intent replaces the stored one; since reload()
        // reuses this intent, the extra is written again on each restart.
        if (getIntent().getSerializableExtra(APP_PREFERENCES_DATA) != null) {
            ipAddress = (String) getIntent().getSerializableExtra(APP_PREFERENCES_DATA);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString(APP_PREFERENCES_DATA, ipAddress);
            editor.apply();
        }
        if (getIntent().getSerializableExtra(APP_PREFERENCES_Kasse) != null) {
            applicationKasse = (String) getIntent().getSerializableExtra(APP_PREFERENCES_Kasse);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString(APP_PREFERENCES_Kasse, applicationKasse);
            editor.apply();
        }
        // Reset on every creation of the activity.
        status = false;
        // Whether the address key exists decides which dialog opens: the connect prompt when it
        // does, the QR-scan prompt when it does not.
        if (mSettings.contains(APP_PREFERENCES_DATA)) {
            ipAddress = (mSettings.getString(APP_PREFERENCES_DATA, ""));

            sweetAlertDialogConnect.setTitleText("Verbindung zum Server");
            sweetAlertDialogConnect.setContentText(ipAddress);
            sweetAlertDialogConnect.setConfirmText("Ja");
            sweetAlertDialogConnect.setCancelText("Nein");
            sweetAlertDialogConnect.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    Log.v("Client inti", String.valueOf(mTcpClient));
                    // Prevents a second task, and a second client, when one already exists.
                    if (mTcpClient == null) {
                        new ConnectTask().execute(ipAddress);
                    }
                    sDialog.dismissWithAnimation();
                }
            });
            sweetAlertDialogConnect.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                }
            });
            sweetAlertDialogConnect.show();
        } else {
            sweetAlertDialogError.setTitleText("Verbindungseinstellungen fehlen");
            sweetAlertDialogError.setContentText("QR-Code für Verbindung scannen?");
            sweetAlertDialogError.setConfirmText("Ja");
            sweetAlertDialogError.setCancelText("Nein");
            sweetAlertDialogError.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                    // Opens Connector; until an address arrives, ipAddress stays null and tapping
                    // the label does nothing.
                    MainActivity.this.startActivity(intentConnector);
                }
            });
            sweetAlertDialogError.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                }
            });
            sweetAlertDialogError.show();
        }
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.

        BottomNavigationView navView = findViewById(R.id.nav_view);
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home,R.id.navigation_camerascan,
                R.id.navigation_barcode ,R.id.navigation_setting
        )
                .build();

        NavController   navController = Navigation.findNavController(
                this, R.id.nav_host_fragment_activity_main);
        // Keeps the bottom navigation selection and the nav host's current destination in step.
        NavigationUI.setupWithNavController(binding.navView, navController);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime camera permission exists only from API 23; below that it is granted at
            // install time.
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA_REQUEST_CODE);
            }
        }
        textConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label works as a toggle. With no client it connects to the stored server, if
                // there is one. Otherwise it stops the client, clears the field and restarts the
                // activity.
                if (mTcpClient == null) {
                    if (ipAddress != null) {
                        new ConnectTask().execute(ipAddress);
                    }
                }
                else
                {
                    // The client is stopped and cleared before reload(), so onStop and onDestroy
                    // of the finishing instance find null and do not reload a second time.
                    mTcpClient.stopClient();


                    mTcpClient= null;
                    textConnect.setText(R.string.getrennt);
                    // Restarts the activity so its onCreate shows the connect prompt again.
                    reload();
                }


            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Updates the static field and persists it under the same key that onCreate fills from the
     * Kasse intent extra.
     */
    public void setupKasse(String kasse) {
        SharedPreferences.Editor editor = mSettings.edit();
        applicationKasse = kasse;
        editor.putString(APP_PREFERENCES_Kasse, applicationKasse);
        editor.apply();
    }

    public void setupVersionAndType(String version, String type) {
        SharedPreferences.Editor editor = mSettings.edit();
        applicationType = type;
        applicationVersion = version;
        editor.putString(APP_PREFERENCES_Version, applicationVersion);
        editor.putString(APP_PREFERENCES_Type, applicationType);
        editor.apply();
    }

    /**
     * Static so it can be called without an activity reference; when no client exists the message
     * is dropped without notice.
     */
    public static void sendMessage(String message) {
        if (mTcpClient != null) {
            mTcpClient.sendMessage(message);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_CAMERA_REQUEST_CODE) {

            // An empty result array, as when the request is interrupted, falls to the denied
            // branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();


            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }

        }
    }

    public void ToastMsg(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Reuses the error dialog created in onCreate and replaces its listeners; "Reconnect" restarts
     * the activity, whose onCreate offers the stored address again.
     */
    public void showMessageSwal2() {
        sweetAlertDialogError.setTitleText("Server nicht run");
        sweetAlertDialogError.setConfirmText("Reconnect");
        sweetAlertDialogError.setCancelText("Abbrechen");
        sweetAlertDialogError.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialogError.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                reload();
                sDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialogError.show();
    }

    /**
     * Restarts with the same intent so its extras are applied again; the zero transitions and
     * FLAG_ACTIVITY_NO_ANIMATION keep the finish and start from animating.
     */
    public void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }
    public void showDisconnectedMessageSwal() {
        sweetAlertDialogDisconnected.setTitleText("Disconnected");
        sweetAlertDialogDisconnected.setConfirmText("OK");
        sweetAlertDialogDisconnected.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialogDisconnected.show();
    }

    public void showMessageSwal() {
        sweetAlertDialogConnected.setTitleText("Connected");
        sweetAlertDialogConnected.setConfirmText("OK");
        sweetAlertDialogConnected.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialogConnected.show();
    }

    /**
     * Leaving the foreground with a live client stops it and restarts the activity; with no
     * client, nothing happens.
     */
    @Override
    protected void onStop() {
        super.onStop();



        if (mTcpClient != null){
            mTcpClient.stopClient();
            mTcpClient= null;
            reload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same teardown as onStop, for the case where a client is still set when the activity is
        // destroyed.
        if (mTcpClient != null) {
            mTcpClient.stopClient();
            mTcpClient= null;
            reload();
        }
    }

    /**
     * Takes the "host:port" string as its parameter, publishes each server message as progress,
     * and ends with a string code that onPostExecute reads.
     */
    public class ConnectTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... message) {

            //we create a TCPClient object
            String str = message[0];

            // The address must have the form "host:port". "host:5000" gives parts[0] = "host" and
            // parts[1] = "5000". Without a colon there is no port, and the connection fails.
            String[] parts = str.split(":");
            // Returning here leaves mTcpClient untouched and makes onPostExecute show the "server
            // not running" dialog.
            if (parts.length < 2) {
                return "failed";
            }
            mTcpClient = new TcpClient(parts[0], parts[1], new TcpClient.OnMessageReceived() {
                @Override
                //here the messageReceived method is implemented
                public void messageReceived(String message) {
                    //this method calls the onProgressUpdate
                    publishProgress(message);
                }
            });
            // doInBackground returns only after run() returns. Messages that arrive before then
            // reach the UI through publishProgress. The result tells onPostExecute how it ended.
            boolean closedByServer = mTcpClient.run();
            // Three outcomes: TcpClient.status false gives "failed"; status true and run()
            // returning true gives "closed"; status true and run() returning false gives null. For
            // example, a server that accepts the connection and later closes it yields "closed",
            // so the disconnected dialog appears.
            return !TcpClient.status ? "failed" : closedByServer ? "closed" : null;
        }

        /**
         * A connection that could not be made or that the server ended is reported; one that the
         * user stopped (label, onStop, onDestroy) is not.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                return;
            }
            // Clearing the field lets the label or the connect prompt start a fresh task.
            mTcpClient = null;
            MainActivity.this.textConnect.setText(R.string.getrennt);
            if (result.equals("failed")) {
                showMessageSwal2();
            } else {
                showDisconnectedMessageSwal();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Log.v("TCP", "C: Message = " + values[0]);
            // A message exactly "True" marks the connection as established and shows the success
            // dialog; every other message sets the label to the disconnected text.
            if (values[0].equals("True")) {
                Log.v("TCP", "C: Message = " + values[0]);
                MainActivity.this.textConnect.setText(R.string.connecting);
                showMessageSwal();
            }
            else{
                Log.v("TCP","C: Message = " + values[0]);
                MainActivity.this.textConnect.setText(R.string.getrennt);
            }
        }
    }

}
