/*
 * Stand-in for ResideMenu: a drawer that wraps the activity's content; opening shrinks the content to the right and
 * shows the left menu (in.alnovo.gstar's view_left_menu layout) after it, drawn and touched below it. A swipe to the
 * right opens it (unless it starts on an ignored view or the direction is disabled); a tap on the shrunk content or a
 * swipe to the left closes it.
 */
package com.d.a;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import in.alnovo.gstar.R;

import java.util.ArrayList;
import java.util.List;

public class b extends FrameLayout {
    private final View leftMenu;
    private final FrameLayout content;
    private final List<View> ignoredViews = new ArrayList<>();
    private final List<Integer> disabledDirections = new ArrayList<>();
    private final int touchSlop;
    private boolean opened, ignoring, onContent;
    private float downX, downY;

    public b(Context context) {
        super(context);
        leftMenu = LayoutInflater.from(context).inflate(R.layout.view_left_menu, this, false);
        content = new FrameLayout(context);
        content.setTranslationZ(1);
        addView(content);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShadowVisible(boolean visible) {
        content.setElevation(visible ? 16 * getResources().getDisplayMetrics().density : 0);
    }

    public void a(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View activityContent = decor.getChildAt(0);
        decor.removeViewAt(0);
        content.addView(activityContent);
        TypedArray background = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        content.setBackground(background.getDrawable(0));
        background.recycle();
        decor.addView(this, 0);
    }

    /**
     * The direction is ignored and every item goes into the left menu, unlike ResideMenu, which
     * puts items given its right direction into a separate right menu.
     */
    public void a(c item, int direction) {
        ((LinearLayout) leftMenu.findViewById(R.id.layout_left_menu)).addView(item);
    }

    public void setSwipeDirectionDisable(int direction) {
        disabledDirections.add(direction);
    }

    public View getLeftMenuView() {
        return leftMenu;
    }

    public void a(View view) {
        ignoredViews.add(view);
    }

    public void b(View view) {
        ignoredViews.remove(view);
    }

    public boolean b() {
        return opened;
    }

    /**
     * Opens the left menu whatever the direction, where ResideMenu opens its right menu for the
     * right direction.
     */
    public void a(int direction) {
        opened = true;
        if (leftMenu.getParent() == null) {
            addView(leftMenu);
        }
        content.animate().scaleX(0.6f).scaleY(0.6f).translationX(getWidth() * 0.5f).setDuration(250);
    }

    public void a() {
        opened = false;
        content.animate().scaleX(1).scaleY(1).translationX(0).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!opened) {
                    removeView(leftMenu);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            ignoring = isInIgnoredView(event);
            Rect bounds = new Rect();
            content.getHitRect(bounds);
            onContent = opened && bounds.contains((int) downX, (int) downY);
            return onContent;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && !ignoring && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(event.getY() - downY) && (opened ? dx < 0 : dx > 0 && !disabledDirections.contains(0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (!opened && !ignoring && dx > touchSlop && !disabledDirections.contains(0)) {
                a(0);
            } else if (opened && (onContent || dx < -touchSlop)) {
                a();
            }
        }
        return true;
    }

    private boolean isInIgnoredView(MotionEvent event) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            if (view.getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
