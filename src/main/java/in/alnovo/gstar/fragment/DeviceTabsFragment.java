/*
 * Supplies the device screen's title and type-list URL and builds one DeviceLiveListFragment per
 * tab: position 0 gets no arguments, so its deviceType stays 0, and position 2, for example, gets
 * device_type=2.
 */
package in.alnovo.gstar.fragment;

import android.os.Bundle;

import in.alnovo.gstar.R;
import in.alnovo.gstar.controller.ApiClient;

public class DeviceTabsFragment extends BaseTabFragment {
    @Override
    protected String getTitle() {
        return c(R.string.scr_repo);
    }

    @Override
    protected String getUrl() {
        return ApiClient.DEVICE_TYPE_URL;
    }

    @Override
    protected android.support.v4.a.h createFragment(int position) {
        android.support.v4.a.h fragment = new DeviceLiveListFragment();
        if (position != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("device_type", position);
            fragment.g(bundle);
        }
        return fragment;
    }
}
