/* Stand-in for TapTargetView's TapTarget: the view to highlight (a view, a toolbar menu item or its navigation button), title, description and colours. */
package com.b.a;

import android.view.View;
import android.widget.Toolbar;

import java.util.ArrayList;

public class c {
    private final View view;
    private final Toolbar toolbar;
    private final int menuItemId;
    final CharSequence title, description;
    int dimColor = android.R.color.black, outerCircleColor = android.R.color.holo_blue_dark;
    int targetCircleColor = android.R.color.white, textColor = android.R.color.white;
    boolean drawShadow, cancelable = true;

    private c(View view, Toolbar toolbar, int menuItemId, CharSequence title, CharSequence description) {
        this.view = view;
        this.toolbar = toolbar;
        this.menuItemId = menuItemId;
        this.title = title;
        this.description = description;
    }

    public static c a(View view, CharSequence title, CharSequence description) {
        return new c(view, null, 0, title, description);
    }

    public static c a(android.support.v7.widget.Toolbar toolbar, int menuItemId, CharSequence title, CharSequence description) {
        return new c(null, toolbar, menuItemId, title, description);
    }

    public static c a(android.support.v7.widget.Toolbar toolbar, CharSequence title, CharSequence description) {
        return new c(null, toolbar, 0, title, description);
    }

    public c d(int color) {
        dimColor = color;
        return this;
    }

    public c a(int color) {
        outerCircleColor = color;
        return this;
    }

    public c b(int color) {
        targetCircleColor = color;
        return this;
    }

    public c c(int color) {
        textColor = color;
        return this;
    }

    public c a(boolean shadow) {
        drawShadow = shadow;
        return this;
    }

    public c b(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /* The view to highlight; the toolbar itself when its menu item or navigation button is not there. */
    View view() {
        if (view != null) {
            return view;
        }
        View target = menuItemId != 0 ? toolbar.findViewById(menuItemId) : null;
        if (menuItemId == 0) {
            CharSequence savedDescription = toolbar.getNavigationContentDescription();
            toolbar.setNavigationContentDescription("tap-target-navigation");
            ArrayList<View> found = new ArrayList<>();
            toolbar.findViewsWithText(found, "tap-target-navigation", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            toolbar.setNavigationContentDescription(savedDescription);
            target = found.isEmpty() ? null : found.get(0);
        }
        return target != null ? target : toolbar;
    }
}
