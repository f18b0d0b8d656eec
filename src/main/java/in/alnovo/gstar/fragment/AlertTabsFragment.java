/*
 * A tab container for alerts whose title is the scr_alrt string and whose URL is the device type
 * URL; every tab is a DeviceAlertListFragment.
 */
package in.alnovo.gstar.fragment;

import android.os.Bundle;
import android.support.v4.a.h;

import in.alnovo.gstar.R;
import in.alnovo.gstar.controller.ApiClient;

public class AlertTabsFragment extends BaseTabFragment {

    @Override
    protected String getTitle() {
        return c(R.string.scr_alrt);
    }

    @Override
    protected String getUrl() {
        return ApiClient.DEVICE_TYPE_URL;
    }

    @Override
    protected h createFragment(int position) {
        h fragment = new DeviceAlertListFragment();

        // Tab 0 gets no arguments, so its list keeps device type 0; any other tab passes its
        // position, so tab 2 sends device_type 2.
        if (position != 0) {
            Bundle args = new Bundle();
            args.putInt("device_type", position);

            fragment.g(args);
        }

        return fragment;
    }
}
