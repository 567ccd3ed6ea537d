/*
 * Gives a TabHost's tabs a light look. Every tab gets the unselected background and a black title,
 * then the current tab is switched to the selected background and a white title. The listener
 * variant repeats this on each tab change, so the highlight follows the selection.
 */
package com.obnoria.erp.helpers;

import android.graphics.Color;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.obnoria.erp.R;

public class ThemeHelper {	
	public static void setTabHostLightTheme(TabHost tabHost) {
		// Resetting every tab first clears the highlight from the previously selected one. Each
		// tab view must hold a TextView with id android.R.id.title for the casts to work.
		for (int tabIndex = 0; tabIndex < tabHost.getTabWidget()
				.getChildCount(); tabIndex++) {		
			View selectedTab = tabHost.getTabWidget().getChildAt(tabIndex);
			selectedTab.setBackgroundResource(R.drawable.light_theme_tab_unselected);				
			((TextView) selectedTab.findViewById(android.R.id.title))
					.setTextColor(Color.BLACK);
		}		
		View selectedTab = tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab());
		selectedTab.setBackgroundResource(R.drawable.light_theme_tab_selected);				
		((TextView) selectedTab.findViewById(android.R.id.title))
				.setTextColor(Color.WHITE);
	}
	
	public static void setTabHostLightThemeWithListener(final TabHost tabHost) {
		setTabHostLightTheme(tabHost);
		// Replaces any tab-change listener set earlier on this TabHost.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				setTabHostLightTheme(tabHost);
			}
		});		
	}
}
