package com.meltadex.blitzcodereader.ui.barcode;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.meltadex.blitzcodereader.MainActivity;
import com.meltadex.blitzcodereader.R;
import com.meltadex.blitzcodereader.classes.ListenerEditText;

/**
 * Barcode tab: a code typed into the field, or by a hardware scanner that ends it with Enter, is
 * sent to the server on Enter and the field is emptied.
 */
public class BarcodeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_barcode, container, false);
        final ListenerEditText input = root.findViewById(R.id.barcode_input);
        input.setKeyImeChangeListener(new ListenerEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    MainActivity.sendMessage(input.getText().toString());
                    input.setText("");
                }
            }
        });
        return root;
    }
}
