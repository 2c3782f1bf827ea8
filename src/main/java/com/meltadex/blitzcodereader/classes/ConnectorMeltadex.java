/*
 * Camera scanner for a server address: it accepts a barcode whose text before the first colon is
 * an IP address and asks, under the title "Kassen Servereinstellungen speichern", whether to save
 * it. Camera permission is requested in onCreate and only its grant registers the handler and
 * starts the camera; onStop and onRestart then release and reopen it. Each result pauses decoding,
 * and either the error dialog's "Rescan" or the confirm dialog's "Nein" resumes it, while "Ja"
 * starts MainActivity with the whole scanned text.
 */
package com.meltadex.blitzcodereader.classes;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.meltadex.blitzcodereader.MainActivity;
import com.google.zxing.Result;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Same scanner flow as Connector, but a confirmed scan is handed to MainActivity under the extra
 * "Kasse".
 */
public class ConnectorMeltadex extends AppCompatActivity implements ZXingScannerView.ResultHandler{

    private static final String TAG = "Test";
    private ZXingScannerView mScannerView;
    /**
     * Reused for each confirmation, so repeated confirms overwrite the same extra.
     */
    Intent intentMain;
    boolean cp = true;
    /**
     * Created once; every scan sets fresh texts and listeners on the same instance before showing
     * it.
     */
    SweetAlertDialog sweetAlertDialog;
    SweetAlertDialog sweetAlertDialogError;
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
        intentMain = new Intent(this, MainActivity.class);
        sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        sweetAlertDialogError= new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);

        // Permission is checked on every creation; denial or a rationale request leaves the camera
        // off and no results arrive.
        Dexter.withContext(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        mScannerView.setResultHandler(ConnectorMeltadex.this); // Register ourselves as a handler for scan results.
                        mScannerView.startCamera(); // Start camera once permission is granted
                    }
                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {}
                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {}

                }).check();
    }

    /**
     * The camera is held only while this screen is seen: it is released when another screen or
     * app covers it, and opened again on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mScannerView.stopCamera();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mScannerView.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        String[] separated = rawResult.getText().split(":");

        if (Patterns.IP_ADDRESS.matcher(separated[0]).matches())
        {
            checkIP(rawResult.getText());
        }
        else
        {
            sweetAlertDialogError.setTitleText("IP not validate");
            sweetAlertDialogError.setContentText("Please try again");
            sweetAlertDialogError.setConfirmText("Rescan");
            sweetAlertDialogError.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                    // Passing this activity back lets the next scan arrive in handleResult.
                    mScannerView.resumeCameraPreview(ConnectorMeltadex.this);
                }
            });
            sweetAlertDialogError.show();
        }
    }
    public void checkIP(final String scandata)
    {
        sweetAlertDialog.setTitleText("Kassen Servereinstellungen speichern");
        sweetAlertDialog.setContentText(scandata);
        sweetAlertDialog.setCancelText("Nein");
        sweetAlertDialog.setConfirmText("Ja");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            public void onClick(SweetAlertDialog sDialog) {

                // The key comes from MainActivity, unlike the literal "DataConnect" used by the
                // other two scanners; the value keeps its port.
                intentMain.putExtra(MainActivity.APP_PREFERENCES_Kasse, scandata);
                startActivity(intentMain);
            }
        });
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                // Declining resumes the preview so another code can be scanned.
                mScannerView.resumeCameraPreview(ConnectorMeltadex.this);
            }
        });
        sweetAlertDialog.show();


    }
    public boolean checkIPString(String dataConnect)
    {
        return true;

    }
}
