/*
 * Ties vertical swipes to the action bar: a swipe up hides it and a swipe down shows it. Swipe
 * detection comes from OnSwipeTouchListener, and each override returns whatever the superclass
 * handler returns, so event consumption is unchanged.
 */
package com.soltatec.common.listeners;

import android.util.Log;

import androidx.appcompat.app.ActionBar;

public class HideActionBar extends OnSwipeTouchListener {
    final ActionBar actionBar;
    //----------------------------------------------------------------------------------------------

    public HideActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public boolean onSwipeTop() {
        Log.d("HideActionBar", "onSwipeTop");

        // No state is kept here; the next swipe down shows the bar again.
        actionBar.hide();

        return super.onSwipeTop();
    }

    @Override
    public boolean onSwipeBottom() {
        Log.d("HideActionBar", "onSwipeBottom");

        actionBar.show();

        return super.onSwipeBottom();
    }
    //----------------------------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------------------------
