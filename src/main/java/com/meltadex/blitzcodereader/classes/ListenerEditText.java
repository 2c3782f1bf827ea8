/*
 * An edit text that passes each key event arriving before the input method to one optional
 * listener, set by setKeyImeChangeListener.
 */
package com.meltadex.blitzcodereader.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class ListenerEditText extends AppCompatEditText {
    public ListenerEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private KeyImeChange keyImeChangeListener;


    public void setKeyImeChangeListener(KeyImeChange listener){
        keyImeChangeListener = listener;
    }

    public interface KeyImeChange {
        public void onKeyIme(int keyCode, KeyEvent event);
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeChangeListener != null) {
            keyImeChangeListener.onKeyIme(keyCode, event);
        }
        // Returning false leaves the key to the input method, so Back still closes the keyboard.
        return false;
    }
}
