/*
 * A plain view whose only behaviour is a fixed dark grey background; it draws nothing else and
 * handles no touches itself.
 */
package com.dalrevio.screenlocker.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Covers the screen in a dim colour during the countdown, so that the white number reads on it.
 */
public class BlankLockView extends View {

    public BlankLockView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }
}
