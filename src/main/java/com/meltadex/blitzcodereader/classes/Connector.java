/*
 * Reads a barcode with the camera, accepts it when the text before its first colon is an IP
 * address, and asks the user whether to save it as the server setting. onCreate builds the scanner
 * view, the target intent and two reusable dialogs, then requests camera permission; only a grant
 * registers this activity for results and starts the camera. Each decoded code goes through
 * handleResult to either the error dialog or checkIP's confirm dialog, and scanning stays paused
 * until a dialog button resumes it; confirming sends the whole scanned text to MainActivity as the
 * extra "DataConnect".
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

public class Connector extends AppCompatActivity implements ZXingScannerView.ResultHandler{

    private static final String TAG = "Test";
    private ZXingScannerView mScannerView;
    /**
     * Created once and reused, so each confirm writes the same "DataConnect" extra again.
     */
    Intent intentMain;
    boolean cp = true;
    /**
     * Both dialogs live for the whole activity; every scan resets their texts and listeners before
     * show.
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

        // On denial nothing is set up, so the view shows no preview and handleResult is never
        // called.
        Dexter.withContext(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        mScannerView.setResultHandler(Connector.this); // Register ourselves as a handler for scan results.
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

        // matches needs the whole first piece to be an address, so "printer:80" fails and opens
        // the error dialog.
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
                    mScannerView.resumeCameraPreview(Connector.this);
                }
            });
            sweetAlertDialogError.show();
        }
    }
    public void checkIP(final String scandata)
    {
        sweetAlertDialog.setTitleText("Servereinstellungen speichern");
        sweetAlertDialog.setContentText(scandata);
        sweetAlertDialog.setCancelText("Nein");
        sweetAlertDialog.setConfirmText("Ja");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            public void onClick(SweetAlertDialog sDialog) {

                // This path does not resume the preview; once MainActivity covers the screen,
                // onStop releases the camera.
                intentMain.putExtra("DataConnect", scandata);
                startActivity(intentMain);
            }
        });
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                mScannerView.resumeCameraPreview(Connector.this);
            }
        });
        sweetAlertDialog.show();


    }

}
