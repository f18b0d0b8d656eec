/* Stand-in for ResideMenu's ResideMenuItem: a row with an icon and a title. */
package com.d.a;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class c extends LinearLayout {
    private final ImageView iconView;
    private final String title;

    public c(Context context, int icon, String title) {
        super(context);
        this.title = title;
        float density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        iconView = new ImageView(context);
        iconView.setImageResource(icon);
        addView(iconView, new LayoutParams((int) (30 * density), (int) (30 * density)));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setPadding((int) (12 * density), 0, 0, 0);
        addView(titleView);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public String getTitle() {
        return title;
    }
}
