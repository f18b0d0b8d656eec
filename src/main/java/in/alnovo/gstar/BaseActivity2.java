package in.alnovo.gstar;

import android.os.Bundle;

public abstract class BaseActivity2 extends BaseActivity {

    protected abstract int getLayoutResource();

    protected abstract int getBackgroundResource();

    @Override
    protected int getBackgroundResId() {
        return getBackgroundResource();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
    }
}
