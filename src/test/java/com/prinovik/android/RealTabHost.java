/*
 * Neither shadow overrides anything, so TabHost gets only ShadowViewGroup's inherited view
 * handling and TabSpec none at all.
 */
package com.prinovik.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list of its own and finds the tab widget only
 * through the activity, so FragmentTab2, which builds its tabs before its view is attached, would
 * fail as no phone does. These shadows leave TabHost and its TabSpec to the framework's real code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * TabSpec is a plain object, not a view, so this shadow extends no shadow base.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
