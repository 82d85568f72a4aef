package com.telraria.huntsman.view;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the message list.
 */
public class CustomItemAnimator extends DefaultItemAnimator {

    public CustomItemAnimator() {
        // An expanded or collapsed row is rebound in place instead of cross-faded with a copy.
        setSupportsChangeAnimations(false);
    }
}
