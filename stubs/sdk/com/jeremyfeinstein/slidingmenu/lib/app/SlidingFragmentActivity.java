// Stand-in for the SlidingMenu library's
// com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity (not served).
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose window holds a SlidingMenu: setContentView puts the layout in as the
 * content, setBehindContentView puts the layout in as the menu, so views of both are found
 * through findViewById.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		SlidingMenu sm = getSlidingMenu();
		sm.setContent(getLayoutInflater().inflate(layoutResID, sm, false));
		attach(sm);
	}

	public void setBehindContentView(int layoutResID) {
		SlidingMenu sm = getSlidingMenu();
		sm.setMenu(getLayoutInflater().inflate(layoutResID, sm, false));
		attach(sm);
	}

	private void attach(SlidingMenu sm) {
		if (sm.getParent() == null) {
			super.setContentView(sm);
		}
	}
}
