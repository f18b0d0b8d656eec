/*
 * Stand-in for appcompat's AppCompatActivity (obfuscated as c): a framework Activity whose support fragment
 * manager and action bar wrap the framework ones; back pops that back stack first, as FragmentActivity does.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.a.m;
import android.support.v7.widget.Toolbar;

public class c extends Activity {

    public m f() {
        return new m(getFragmentManager());
    }

    public a g() {
        return getActionBar() == null ? null : new a(getActionBar());
    }

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().isStateSaved() || !getFragmentManager().popBackStackImmediate()) super.onBackPressed();
    }
}
