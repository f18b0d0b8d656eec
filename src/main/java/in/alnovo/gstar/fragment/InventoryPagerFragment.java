/*
 * Hosts the inventory tabs, taking its title and status URL from fixed resources and creating one
 * InventoryListFragment per tab position.
 */
package in.alnovo.gstar.fragment;

import android.os.Bundle;

import in.alnovo.gstar.R;
import in.alnovo.gstar.controller.ApiClient;

public class InventoryPagerFragment extends BaseTabFragment {

    @Override
    protected String getTitle() {
        return c(R.string.scr_inve);
    }

    @Override
    protected String getUrl() {
        return ApiClient.DEVICE_STATUS_URL;
    }

    @Override
    protected android.support.v4.a.h createFragment(int position) {
        android.support.v4.a.h fragment = new InventoryListFragment();

        // Tab 0 gets no arguments and so lists status 0, and every other tab uses its position as
        // the status number.
        if (position != 0) {
            Bundle args = new Bundle();
            args.putInt("status", position);
            fragment.g(args);
        }

        return fragment;
    }
}
