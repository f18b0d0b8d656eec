/*
 * Stand-in for the support library's PagerAdapter, under the short name p: the framework's
 * internal PagerAdapter, with the count, page title and change notice under the short names the app uses.
 */
package android.support.v4.view;

import com.android.internal.widget.PagerAdapter;

public abstract class p extends PagerAdapter {

    public abstract int b();

    public CharSequence c(int position) {
        return null;
    }

    public void c() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return c(position);
    }
}
