/*
 * Stand-in for the support library's ViewPager: the framework's internal ViewPager, which holds one page listener;
 * this one hands each page event on to every listener added with a(f), and tells its adapter listeners when the
 * adapter is replaced.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.internal.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends com.android.internal.widget.ViewPager {
    private final List<f> pageListeners = new ArrayList<>();
    private final List<OnAdapterChangeListener> adapterListeners = new ArrayList<>();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The framework ViewPager's one page listener slot is taken here to fan events out to the
        // listeners added with a(f). A later setOnPageChangeListener call replaces that fan-out,
        // whereas the support ViewPager keeps its set listener apart from the added ones.
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (f listener : new ArrayList<>(pageListeners))
                    listener.a(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                for (f listener : new ArrayList<>(pageListeners))
                    listener.b(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (f listener : new ArrayList<>(pageListeners))
                    listener.a(state);
            }
        });
    }

    public void a(f listener) {
        pageListeners.add(listener);
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        adapterListeners.add(listener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter old = getAdapter();
        super.setAdapter(adapter);
        for (OnAdapterChangeListener listener : new ArrayList<>(adapterListeners))
            listener.onAdapterChanged(this, old, adapter);
    }

    /* OnPageChangeListener */
    public interface f {
        void a(int state);

        void a(int position, float positionOffset, int positionOffsetPixels);

        void b(int position);
    }

    public interface OnAdapterChangeListener {
        void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter);
    }
}
