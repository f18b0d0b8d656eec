/*
 * Subclasses supply a layout resource, and onCreate sets it as the content view after the base
 * setup.
 */
package in.alnovo.gstar;

import android.os.Bundle;

public abstract class BaseLayoutActivity extends BaseActivity {

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
    }
}
