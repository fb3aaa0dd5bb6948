/*
 * A DrawerLayout with a single switch that locks or unlocks its drawers, optionally closing them
 * in the same call.
 */
package com.garrivia.chickenfree.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * MainActivity's DrawerLayout; screens such as the onboarding lock it.
 */
public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Locked drawers stay closed; with closeNow a drawer that is open is closed at once.
     */
    public void setDrawerEnabled(boolean enabled, boolean closeNow) {
        // LOCK_MODE_LOCKED_CLOSED also blocks the user's swipes, not just the open state.
        setDrawerLockMode(enabled ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED);
        if (closeNow) {
            closeDrawers();
        }
    }
}
