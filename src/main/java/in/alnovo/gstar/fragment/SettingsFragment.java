/*
 * Builds a settings view once and sends clicks on three of its views to a change password screen,
 * a sheet showing a copy of the profile layout, or ProfileActivity. onClick builds that sheet each
 * time: it reads the same preference keys as ProfileFragment and requests the picture with the
 * same URL rule through an anonymous ac. onTouch and tintCardView recolour the two cards while
 * they are pressed. The last activity time from PrefStore is shown when the view is first built.
 */
package in.alnovo.gstar.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.a.ac;
import com.e.a.t;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.ChangePasswordActivity;
import in.alnovo.gstar.MainActivity;
import in.alnovo.gstar.ProfileActivity;
import in.alnovo.gstar.R;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.gstar.util.PrefStore;
import in.alnovo.gstar.util.UiUtils;

/**
 * One instance is registered as both click and touch listener on views in fragment_setting, so
 * onClick and onTouch tell them apart only by the view passed in.
 */
public class SettingsFragment extends android.support.v4.a.h implements View.OnClickListener, View.OnTouchListener {

    /**
     * Cached after the first build; later calls return the same view with its listeners already
     * attached.
     */
    private View rootView;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        d(true);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three cases fall through and do nothing.
        switch (v.getId()) {
            /*Starts activity for changing account password*/
            case R.id.cardChangePassword:
                a(new Intent(m(), ChangePasswordActivity.class));
                break;
            /*Opens profile in a bottom sheet dialog*/
            case R.id.cardProfile:
                // getDimension gives the value in pixels as a float; the cast truncates it, so
                // 200.7 becomes 200.
                int height = (int) m().getResources().getDimension(R.dimen.bottomsheet_peek_height_profile);

                final android.support.design.widget.c sheet = new android.support.design.widget.c(m());
                // A new sheet and a fresh profile layout are built on every click, inflated with
                // no parent, so nothing carries over from an earlier sheet.
                final View sheetView = m().getLayoutInflater().inflate(R.layout.fragment_profile, null);
                // The sheet keeps the layout's own collapsing toolbar but hides its title, unlike
                // ProfileFragment, which hides this layout's whole app bar.
                CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) sheetView.findViewById(R.id.collapsing_toolbar);
                collapsingToolbarLayout.setTitle("");
                collapsingToolbarLayout.setTitleEnabled(false);

                ((AppBarLayout) sheetView.findViewById(R.id.app_bar_layout)).a(new AppBarLayout.b() {
                    @Override
                    public void a(AppBarLayout appBarLayout, int verticalOffset) {
                        appBarLayout.a(true, true);
                    }
                });
                /*Height for circular image insode collapsing toolbar*/
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only on Lollipop and later is the toolbar given height + 64 as both minimum
                    // and layout height, in pixels: a peek height of 200 gives 264.
                    collapsingToolbarLayout.setMinimumHeight(height + 64);
                    collapsingToolbarLayout.getLayoutParams().height = (height + 64);
                }
            /*Fetching profile fields from app shared preferences*/
                PrefStore store = new PrefStore(m());
                // PrefStore.getString returns "" for missing keys, so the string calls below never
                // see null.
                final String userID = store.getString("user_id");
                // Both names empty gives " ", which trims to "", so the user id is used; if that
                // is also empty, split yields one empty string and the name text is blank, with no
                // "Hello User!" case.
                final String name = store.getString("first_name") + " " + store.getString("last_name");
                // An empty picture passes null as the address instead of skipping the request, as
                // ProfileFragment does.
                final String picture = store.getString("picture");
                /*Populating prfile parameters for user*/
                ((TextView) sheetView.findViewById(R.id.txt_name)).setText((name.trim().equals("") ? userID.split("@")[0].replace(".", " ").toUpperCase() : name.toUpperCase()));
                ((TextView) sheetView.findViewById(R.id.txt_email)).setText(userID);
                ((TextView) sheetView.findViewById(R.id.txt_mobile)).setText(store.getString("mobile"));
                ((TextView) sheetView.findViewById(R.id.txt_address)).setText(store.getString("address"));
                /*Fetching profile picture from app server*/
                t.a(m())
                        .a(picture.trim().equals("") ? null : store.getApiUrl() + picture.substring(picture.indexOf("webapps/") + "webapps/".length()).replace(" ", "%20"))
                        .a(R.drawable.img_user_profile)
                        .b(R.drawable.img_user_profile)
                        .a(new ac() {
                            // Writes into img_picture and img_cover of this sheet's own layout,
                            // not the outer views that ProfileFragment uses.
                            @Override
                            public void a(Bitmap bitmap, t.d from) {
                            /*Populates profile picture at respective imageviews*/
                                ((ImageView) sheetView.findViewById(R.id.img_picture)).setImageBitmap(bitmap);
                                ((ImageView) sheetView.findViewById(R.id.img_cover)).setImageBitmap(UiUtils.blurBitmap(bitmap, 0.2f, 8));
                            }

                            @Override
                            public void a(Drawable errorDrawable) {
                                // Nothing here. We don't need to take any action here
                            }

                            @Override
                            public void b(Drawable placeHolderDrawable) {
                                // Nothing here. We don't need to take any action here
                            }
                        });
                // Must come before the next line: sheetView was inflated with no parent, so
                // getParent() is null until setContentView places it.
                sheet.setContentView(sheetView);
                // The behaviour is looked up on the parent that setContentView gave sheetView, and
                // is handed STATE_EXPANDED so the sheet does not stay at its peek height.
                BottomSheetBehavior.a((View) sheetView.getParent()).b(BottomSheetBehavior.STATE_EXPANDED);
                // img_back in this sheet layout only dismisses the sheet; no other state is
                // changed.
                sheetView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /*Closes expanded profile view*/
                        sheet.dismiss();
                    }
                });
                // Shown only after content, state and listeners are all set up.
                sheet.show();
                break;
             /*Starts profile activity*/
            case R.id.txt_Profile:
                a(new Intent(m(), ProfileActivity.class));
                break;
        }
    }

    @Override
    public void a(Menu menu) {
        super.a(menu);
        // Clearing after the super call leaves the menu empty, whatever super added to it.
        menu.clear();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting, container, false);
            /*Setting timing so user is notified about the last activity*/
            ((TextView) rootView.findViewById(R.id.txt_last_updated)).setText(MainActivity.dateFormat.format(new PrefStore(m()).getLong("last_activity")));
            rootView.findViewById(R.id.txt_Profile).setOnClickListener(this);
            /*Setting on click listener to redirect user at change password activity*/
            rootView.findViewById(R.id.cardChangePassword).setOnClickListener(this);
            rootView.findViewById(R.id.cardProfile).setOnClickListener(this);
            // Touch listeners go only on the two cards, because onTouch hands the view to
            // tintCardView, which casts it to CardView.
            rootView.findViewById(R.id.cardChangePassword).setOnTouchListener(this);
            rootView.findViewById(R.id.cardProfile).setOnTouchListener(this);
        }
        return rootView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressing gives an accent background with white text; both lifting and a cancelled
        // gesture restore white with grey, so a card does not stay tinted when the gesture is
        // taken away.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tintCardView(v, android.support.v4.content.ContextCompat.c(m(), R.color.color_accent), Color.WHITE);
                break;
            case MotionEvent.ACTION_UP:
                tintCardView(v, Color.WHITE, Color.GRAY);
                break;
            case MotionEvent.ACTION_CANCEL:
                tintCardView(v, Color.WHITE, Color.GRAY);
                break;
        }
        // Returning false leaves the event unconsumed, so the same card still gets its click and
        // reaches onClick.
        return false;
    }

    @Override
    public void v() {
        super.v();
        // Sets the toolbar title on every v() call.
        AppUtils.setupToolbar(this, "Settings");
        AnalyticsTracker.trackScreen(m().getApplication(), c(R.string.scr_sett));
    }

    /*Tints textview's colour and drawabale at the same time*/
    private void tintTextView(View view, int colour) {
        // Callers must pass a TextView; tintCardView passes only children that passed an
        // instanceof TextView check.
        TextView textView = (TextView) view;
        // Changing TextView Text Colour
        textView.setTextColor(colour);
        // The four compound drawable slots (start, top, end, bottom) are tinted with the text
        // colour; empty slots are null and skipped.
        Drawable[] drawables = textView.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // Changing TextView Drawable Colour
                drawable.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /*Tints cardview's background and the first textview found in it*/
    private void tintCardView(View view, int bgColor, int textColor) {
        // Only the first child that is a TextView or a ViewGroup is acted on: a TextView is tinted
        // directly; a ViewGroup has only its direct children searched, one level deep.
        CardView card = (CardView) view;
        // Changing CardView Color
        card.setCardBackgroundColor(bgColor);
        for (int i = 0; i < card.getChildCount(); i++) {
            if (card.getChildAt(i) instanceof TextView) {
                tintTextView(card.getChildAt(i), textColor);
                break;
            }
            // Check if a ViewGroup
            if (card.getChildAt(i) instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) card.getChildAt(i);
                // Check TextView in ViewGroup
                for (int j = 0; j < viewGroup.getChildCount(); j++) {
                    if (viewGroup.getChildAt(j) instanceof TextView) {
                        // Change Color of the TextView
                        tintTextView(viewGroup.getChildAt(j), textColor);
                        return;
                    }
                }
                // After the first ViewGroup the method returns even if no TextView was found in
                // it, so later children of the card are never searched.
                return;
            }
        }
    }
}
