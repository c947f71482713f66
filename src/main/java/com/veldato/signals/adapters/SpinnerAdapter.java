package com.veldato.signals.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * String items for the screens' Spinners. The layouts given to the constructor and to
 * setDropDownViewResource must have a TextView as their root, as ArrayAdapter expects.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    /**
     * ArrayAdapter wraps items in a fixed-size list, so add() and remove() throw.
     */
    public SpinnerAdapter(Context context, int layoutResId, String[] items) {
        super(context, layoutResId, items);
    }
}
