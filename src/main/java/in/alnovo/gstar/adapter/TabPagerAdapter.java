/*
 * Keeps fragments and titles as two parallel lists, filled together by addFragment and emptied
 * together by clearPages, so one index gives a page and its title. a, b and c(int) read them by
 * position, and clearPages ends by calling the inherited c().
 */
package in.alnovo.gstar.adapter;

import android.support.v4.a.h;
import android.support.v4.a.m;
import android.support.v4.a.q;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends q {

    private final List<h> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(m fm) {
        super(fm);
    }

    @Override
    public h a(int position) {
        return fragments.get(position);
    }

    public void addFragment(h fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }

    public void clearPages() {
        fragments.clear();
        titles.clear();
        c();
    }
}
