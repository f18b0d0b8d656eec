/*
 * Stand-in for appcompat's ActionBar (obfuscated as a): it wraps the framework ActionBar.
 */
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void b(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void b(int indicatorResId) {
        bar.setHomeAsUpIndicator(indicatorResId);
    }

    public void c(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void b(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }
}
