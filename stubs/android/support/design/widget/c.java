/*
 * Stand-in for the design library's BottomSheetDialog (obfuscated as c): a Dialog that fills the window with a
 * CoordinatorLayout and puts the content in a sheet whose layout params carry a BottomSheetBehavior.
 * A tap outside the sheet cancels the dialog.
 */
package android.support.design.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class c extends Dialog {

    public c(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(View view) {
        CoordinatorLayout coordinator = new CoordinatorLayout(getContext());
        coordinator.setOnClickListener(v -> cancel());
        FrameLayout sheet = new FrameLayout(getContext());
        sheet.setClickable(true);
        sheet.addView(view);
        CoordinatorLayout.d params = new CoordinatorLayout.d(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.behavior = new BottomSheetBehavior<FrameLayout>();
        coordinator.addView(sheet, params);
        super.setContentView(coordinator);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
