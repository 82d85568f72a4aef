/*
 * Turns a grid of on-screen buttons into key codes. The constructor registers this object as the
 * click listener on every grandchild of the root view. Each click maps the clicked view's id to a
 * digit or back key code and forwards it to the listener set through setOnKeyEventListener. The
 * root and each of its direct children must be ViewGroups, or the casts in the constructor throw.
 */
package com.telraria.huntsman.holder;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telraria.huntsman.R;

public class KeyboardHolder implements View.OnClickListener {

    protected OnKeyEventListener mOnKeyEventListener;

    /**
     * Walks exactly two levels, treating each direct child as a row and each of its children as a
     * key; views nested deeper get no listener.
     */
    public KeyboardHolder(View rootView) {
        ViewGroup rootLayout = (ViewGroup) rootView;
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            ViewGroup childLayout = (ViewGroup) rootLayout.getChildAt(i);
            for (int j = 0; j < childLayout.getChildCount(); j++) {
                childLayout.getChildAt(j).setOnClickListener(this);
            }
        }
    }

    public void setOnKeyEventListener(OnKeyEventListener onKeyEventListener) {
        mOnKeyEventListener = onKeyEventListener;
    }

    @Override
    public void onClick(View v) {
        // 0 marks an id with no mapping, and none of the mapped key codes is 0. Such clicks are
        // dropped, as is any click made while no listener is set.
        int key = 0;
        switch (v.getId()) {
            case R.id.key1:
                key = KeyEvent.KEYCODE_1;
                break;
            case R.id.key2:
                key = KeyEvent.KEYCODE_2;
                break;
            case R.id.key3:
                key = KeyEvent.KEYCODE_3;
                break;
            case R.id.key4:
                key = KeyEvent.KEYCODE_4;
                break;
            case R.id.key5:
                key = KeyEvent.KEYCODE_5;
                break;
            case R.id.key6:
                key = KeyEvent.KEYCODE_6;
                break;
            case R.id.key7:
                key = KeyEvent.KEYCODE_7;
                break;
            case R.id.key8:
                key = KeyEvent.KEYCODE_8;
                break;
            case R.id.key9:
                key = KeyEvent.KEYCODE_9;
                break;
            case R.id.key0:
                key = KeyEvent.KEYCODE_0;
                break;
            case R.id.keyBack:
                key = KeyEvent.KEYCODE_BACK;
                break;
        }
        if (mOnKeyEventListener != null && key != 0) {
            mOnKeyEventListener.onKeyDown(key);
        }
    }

    public interface OnKeyEventListener {
        void onKeyDown(int keyCode);
    }
}
