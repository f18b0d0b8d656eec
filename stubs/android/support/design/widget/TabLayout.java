/*
 * Stand-in for the design library's TabLayout: a HorizontalScrollView holding a LinearLayout strip of tab views,
 * each a LinearLayout [icon ImageView, one-line title TextView] or the tab's custom view; the strip fills the width
 * (fixed mode shares the room left over) and scrolls when the tabs don't fit. The selected tab is underlined in the
 * theme's accent colour. Set up with a ViewPager, it builds one tab per page, titled with the page title, rebuilds
 * them when the adapter is replaced or changes, and keeps the selected tab and the current page in step.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    private static final int MODE_FIXED = 1;

    private final LinearLayout strip;
    private final Paint indicator = new Paint();
    private final List<e> tabs = new ArrayList<>();
    private final List<b> listeners = new ArrayList<>();
    private e selected;
    private int mode = MODE_FIXED;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromPager();
        }
    };

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TypedArray accent = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        indicator.setColor(accent.getColor(0, 0));
        accent.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The 2dp bar jumps to the new tab, where the design library slides its indicator across.
        if (selected != null)
            canvas.drawRect(selected.view.getLeft(), getHeight() - 2 * getResources().getDisplayMetrics().density,
                    selected.view.getRight(), getHeight(), indicator);
    }

    public void setTabMode(int mode) {
        this.mode = mode;
        for (e tab : tabs)
            tab.view.setLayoutParams(tabParams());
    }

    private LinearLayout.LayoutParams tabParams() {
        // Fixed mode here gives each tab weight 1 over a wrap_content width, so wider titles get
        // wider tabs; the design library's fixed, fill-gravity mode sets width 0 so all tabs come
        // out equal.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                mode == MODE_FIXED ? 1 : 0);
    }

    public e a() {
        return new e(this);
    }

    public void a(e tab) {
        addTab(tab, tabs.isEmpty());
    }

    private void addTab(e tab, boolean select) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, tabParams());
        if (select)
            tab.e();
    }

    public void a(b listener) {
        listeners.add(listener);
    }

    public e a(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selected == null ? -1 : selected.position;
    }

    public int getTabCount() {
        return tabs.size();
    }

    private void selectTab(e tab) {
        e old = selected;
        if (old == tab) {
            if (tab != null)
                for (int i = listeners.size() - 1; i >= 0; i--)
                    listeners.get(i).c(tab);
            return;
        }
        if (old != null) {
            old.view.setSelected(false);
            for (int i = listeners.size() - 1; i >= 0; i--)
                listeners.get(i).b(old);
        }
        selected = tab;
        invalidate();
        if (tab != null) {
            tab.view.setSelected(true);
            smoothScrollTo(tab.view.getLeft() - (getWidth() - tab.view.getWidth()) / 2, 0);
            for (int i = listeners.size() - 1; i >= 0; i--)
                listeners.get(i).a(tab);
        }
    }

    /**
     * A null pager throws NullPointerException here, while the design library accepts null and
     * detaches from the previous pager.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        if (pager == null)
            a(new b() {
                @Override
                public void a(e tab) {
                    if (pager != null)
                        pager.setCurrentItem(tab.position);
                }

                @Override
                public void b(e tab) {
                }

                @Override
                public void c(e tab) {
                }
            });
        if (pager != viewPager) {
            final ViewPager listened = viewPager;
            viewPager.a(new ViewPager.f() {
                @Override
                public void a(int state) {
                }

                @Override
                public void a(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void b(int position) {
                    if (listened == pager && position != getSelectedTabPosition() && TabLayout.this.a(position) != null)
                        TabLayout.this.a(position).e();
                }
            });
            viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
                @Override
                public void onAdapterChanged(ViewPager source, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                    if (source == pager)
                        setPagerAdapter(newAdapter);
                }
            });
        }
        pager = viewPager;
        setPagerAdapter(viewPager.getAdapter());
    }

    private void setPagerAdapter(PagerAdapter adapter) {
        if (pagerAdapter != null)
            pagerAdapter.unregisterDataSetObserver(adapterObserver);
        pagerAdapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(adapterObserver);
        populateFromPager();
    }

    private void populateFromPager() {
        tabs.clear();
        strip.removeAllViews();
        selected = null;
        if (pagerAdapter == null)
            return;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            e tab = a();
            tab.title.setText(pagerAdapter.getPageTitle(i));
            addTab(tab, false);
        }
        if (a(pager.getCurrentItem()) != null)
            selectTab(a(pager.getCurrentItem()));
    }

    /* Tab */
    public static class e {
        private final TabLayout parent;
        private final LinearLayout view;
        private final TextView title;
        private View customView;
        private int position = -1;

        e(TabLayout parent) {
            this.parent = parent;
            Context context = parent.getContext();
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            view.setClickable(true);
            view.setOnClickListener(v -> e());
            ImageView icon = new ImageView(context);
            // The icon never shows: this stub has no setIcon, unlike the design library's Tab.
            icon.setVisibility(View.GONE);
            view.addView(icon);
            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            title.setPadding(padding, padding, padding, padding);
            view.addView(title);
        }

        public View a() {
            return customView;
        }

        /**
         * Passing null throws from addView, unlike the design library, where null removes the
         * custom view and brings the default title back.
         */
        public e a(View custom) {
            if (customView != null)
                view.removeView(customView);
            customView = custom;
            title.setVisibility(View.GONE);
            view.addView(custom);
            return this;
        }

        public int c() {
            return position;
        }

        public void e() {
            parent.selectTab(this);
        }
    }

    /* OnTabSelectedListener */
    public interface b {
        void a(e tab);

        void b(e tab);

        void c(e tab);
    }
}
