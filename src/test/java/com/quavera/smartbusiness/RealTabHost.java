package com.quavera.smartbusiness;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and adds no tab views to the
 * TabWidget, which the documents' tab styling reads; these shadows replace it (and its tab spec)
 * and implement nothing, so Android's TabHost code runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * The tab spec gets its own empty shadow as well, so Robolectric's spec shadow is replaced
	 * too.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
