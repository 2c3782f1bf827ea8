/*
 * Fills the fragment with a ZXingScannerView that runs the camera only between onResume and
 * onPause. The decoded text of each code is passed to MainActivity.sendMessage.
 */
package com.meltadex.blitzcodereader.ui.camerascan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.meltadex.blitzcodereader.MainActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Camera tab: every code read is sent to the server, then scanning goes on.
 */
public class CameraScanFragment extends Fragment implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScannerView = new ZXingScannerView(getContext());
        return mScannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before startCamera so the first decoded frame has a receiver.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        MainActivity.sendMessage(rawResult.getText());
        // Re-arms the preview with this handler after every result, so the next code is read as
        // well.
        mScannerView.resumeCameraPreview(this);
    }
}
