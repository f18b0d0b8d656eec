/*
 * Stand-in for the support library's FragmentPagerAdapter (obfuscated as q): each page is a fragment of the given
 * manager, added to the pager the first time the pager needs it, then shown and hidden; once the pages are in
 * place, the current page is told it is visible and only its menu is shown.
 */
package android.support.v4.a;

import android.app.FragmentTransaction;
import android.support.v4.view.p;
import android.view.View;
import android.view.ViewGroup;

public abstract class q extends p {
    private final m fragmentManager;
    private FragmentTransaction transaction;
    private h current;
    private h primary;

    public q(m fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract h a(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null)
            transaction = fragmentManager.manager.beginTransaction();
        h fragment = a(position);
        if (fragment.isAdded())
            transaction.show(fragment);
        else
            transaction.add(container.getId(), fragment);
        if (fragment != primary)
            fragment.setMenuVisibility(false);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null)
            transaction = fragmentManager.manager.beginTransaction();
        transaction.hide((h) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        current = (h) object;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
        if (current != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            primary = current;
            if (primary != null) {
                primary.setMenuVisibility(true);
                primary.setUserVisibleHint(true);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((h) object).getView() == view;
    }
}
