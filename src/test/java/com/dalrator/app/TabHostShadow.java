package com.dalrator.app;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import android.view.View;
import android.widget.TabHost;

/**
 * Robolectric's TabHost keeps the tab specs but puts no indicator in the
 * TabWidget, and clearAllTabs forgets nothing; the launcher counts the
 * TabWidget's children to tell a reload (app switch) from a first start. This
 * one keeps one indicator per tab and clears both, as the platform does.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
	@RealObject
	TabHost host;

	@Override
	@Implementation
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		// One blank view per tab keeps the TabWidget's child count equal to the number of tabs,
		// which is what the launcher counts.
		getTabWidget().addView(new View(host.getContext()));
	}

	@Implementation
	protected void clearAllTabs() {
		// tabSpecs and currentTab are private fields of ShadowTabHost, reached by name; renaming
		// them there breaks this method.
		List<?> specs = ReflectionHelpers.getField(this, "tabSpecs");
		specs.clear();
		// A current tab of -1 means no tab is selected, as on an empty TabHost.
		ReflectionHelpers.setField(this, "currentTab", -1);
		getTabWidget().removeAllViews();
	}
}
