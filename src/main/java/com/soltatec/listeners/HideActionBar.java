/*
 * Ties vertical swipes to the action bar: a swipe toward the top hides it, one toward the bottom
 * shows it, and each handler then returns whatever the parent class's handler returns.
 */
package com.soltatec.listeners;

import android.util.Log;

import androidx.appcompat.app.ActionBar;

public class HideActionBar extends OnSwipeTouchListener {

	final ActionBar actionBar;

	public HideActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;		
	}

    @Override
    public boolean onSwipeTop() {
    	Log.d("HideActionBar", "onSwipeTop");
    	actionBar.hide();
        return super.onSwipeTop();
    }

    @Override
    public boolean onSwipeBottom() {
    	Log.d("HideActionBar", "onSwipeBottom");
        actionBar.show();
        return super.onSwipeBottom();
    }
}
