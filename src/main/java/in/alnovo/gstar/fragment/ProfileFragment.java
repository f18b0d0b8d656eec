/*
 * Builds a profile view from values saved in PrefStore and decorates views found through m() that
 * sit outside its own layout. a(LayoutInflater, ViewGroup, Bundle) inflates fragment_profile once
 * and fills name, email, mobile and address, with fallbacks for empty values. It also shows
 * card_picture, expands the outer app bar and, when a picture path is stored, starts the t request
 * chain with this object as its ac argument. a(Bitmap, t.d) then fills the cover and rounded
 * picture and makes the picture open PictureActivity. f() hides the card and collapses the same
 * app bar again.
 */
package in.alnovo.gstar.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.a.ac;
import com.e.a.t;
import com.makeramen.roundedimageview.RoundedImageView;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.PictureActivity;
import in.alnovo.gstar.R;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.gstar.util.PrefStore;
import in.alnovo.gstar.util.UiUtils;

/**
 * Implementing ac lets the request chain at the end of a(LayoutInflater, ViewGroup, Bundle) take
 * this object itself as its last argument; the three a/b overrides with Bitmap and Drawable
 * parameters are the ac methods.
 */
public class ProfileFragment extends android.support.v4.a.h implements ac {

    /*Fragment's global views*/
    private AppBarLayout appBarLayout;
    /**
     * Not part of this class's own layout: looked up through m() on the first view build, so it
     * stays null until then and is shared by the bitmap callback and its click listener.
     */
    private RoundedImageView pictureImage;
    /**
     * Cached after the first build so later calls return the same view without reading preferences
     * or starting a new picture request.
     */
    private View rootView;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        d(true);
    }

    @Override
    public void a(Drawable errorDrawable) {
        // Nothing here. We don't need to take any action here
    }

    @Override
    public void a(final Bitmap bitmap, t.d from) {
        // With a null bitmap nothing changes: the picture keeps whatever image it had, with its
        // colour filter already cleared before the request.
        if (bitmap != null) {
            // Any exception here is only printed, and steps that ran before it stay applied, so
            // the cover can be set while the picture is not.
            try {
                /*Set bitmap to cover image*/
                ImageView coverImage = (ImageView) m().findViewById(R.id.img_cover);
                // The cover gets a small blurred copy: a 500x400 bitmap is scaled by 0.2 to 100x80
                // before a radius 8 blur, so the blur runs on far fewer pixels.
                coverImage.setImageBitmap(UiUtils.blurBitmap(bitmap, 0.2f, 8));
                /*Set bitmap to rounded imageview*/
                pictureImage.setImageBitmap(bitmap);
                // The picture is made visible only here, once a bitmap has arrived.
                pictureImage.setVisibility(View.VISIBLE);
                // The listener is attached only after a loaded bitmap, so taps before that open
                // nothing from this class.
                pictureImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(m(), PictureActivity.class);
                        /*Use shared element transition for Activity in Lollipop*/
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The pair tags pictureImage with the name "picture"; the started
                            // screen must give its matching view the same transition name for the
                            // element to animate between them.
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(m(),
                                    new Pair<View, String>(pictureImage, "picture"));
                            a(intent, options.toBundle());
                        } else {
                            // Below Lollipop the activity starts with no transition options.
                            a(intent);
                        }
                    }
                });
            } catch (Exception exception) {
                exception.printStackTrace();
            }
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
        // All the work below runs only on the first call; a second call skips the card, app bar
        // and preference steps and returns the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
            /*Makes activity's Card picture visibile*/
            m().findViewById(R.id.card_picture).setVisibility(View.VISIBLE);
            /*Set smooth scrolling*/
            NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
            scrollView.setSmoothScrollingEnabled(true);
            /*The layout's own app bar is for the Settings sheet*/
            rootView.findViewById(R.id.app_bar_layout).setVisibility(View.GONE);
            /*AppBarLayout of activity*/
            appBarLayout = (AppBarLayout) m().findViewById(R.id.app_bar_layout);
            // Expanded here and collapsed again in f(); both calls use this same stored reference.
            appBarLayout.setExpanded(true);
            /*Rounded profile picture imageview of activity*/
            pictureImage = (RoundedImageView) m().findViewById(R.id.img_picture);
            /*Fetching profile values from app's shared preferences*/
            try {
                PrefStore store = new PrefStore(m());
                String userID = store.getString("user_id");
                // PrefStore.getString returns "" for a missing key, so none of these is null; with
                // both names empty, name is " ", which trims to "" and drops to the user id
                // fallback, where "ab.cd@host" becomes "AB CD".
                String name = store.getString("first_name") + " " + store.getString("last_name");
                String picture = store.getString("picture");
                String mobile = store.getString("mobile");
                // Empty email, mobile and address get placeholder text; a stored address "A,B" is
                // shown as "A, B".
                String address = store.getString("address");
            /*Setting user's name*/
                if (!name.trim().equals("")) {
                    ((TextView) rootView.findViewById(R.id.txt_name)).setText(name.toUpperCase());
                } else if (!userID.trim().equals("")) {
                    ((TextView) rootView.findViewById(R.id.txt_name)).setText(userID.split("@")[0].replace(".", " ").toUpperCase());
                } else {
                    ((TextView) rootView.findViewById(R.id.txt_name)).setText("Hello User!");
                }
            /*Setting user's email*/
                ((TextView) rootView.findViewById(R.id.txt_email)).setText((userID.trim().equals("") ? c(R.string.email) : userID));
            /*Setting user's mobile*/
                ((TextView) rootView.findViewById(R.id.txt_mobile)).setText((mobile.trim().equals("") ? "Not Available" : mobile));
            /*Setting user's address*/
                ((TextView) rootView.findViewById(R.id.txt_address)).setText((address.trim().equals("") ? "Not Available" : address.replace(",", ", ")));
            /*Fetching user's profile picture from server*/
                if (!picture.trim().equals("")) {
                    // Any colour filter on pictureImage is removed before a real picture is
                    // requested, so the loaded photo is not tinted.
                    pictureImage.setColorFilter(null);
                    // The URL is getApiUrl() plus the part of picture after "webapps/", with
                    // spaces as %20: "/x/webapps/img/a b.png" gives "<api>img/a%20b.png"; when
                    // "webapps/" is absent, indexOf gives -1 and the first 7 characters are
                    // dropped.
                    t.a(m())
                            .a(store.getApiUrl() + picture.substring(picture.indexOf("webapps/") + "webapps/".length()).replace(" ", "%20"))
                            .a(R.drawable.img_user_profile)
                            .b(R.drawable.img_user_profile)
                            .a(this);
                }
            } catch (Exception exception) {
                // rootView is assigned before this try, so after a failure the partly filled view
                // is still cached and returned on every later call.
                exception.printStackTrace();
            }
        }
        return rootView;
    }

    @Override
    public void b(Drawable placeHolderDrawable) {
        // Nothing here. We don't need to take any action here
    }

    @Override
    public void f() {
        super.f();
        /*Hides activity's Card picture and collapses the app bar*/
        m().findViewById(R.id.card_picture).setVisibility(View.GONE);
        // Uses the app bar reference stored during the first view build.
        appBarLayout.setExpanded(false);
    }

    @Override
    public void v() {
        super.v();
        AppUtils.setupToolbar(this, "");
        // Runs on every v() call, so the screen is tracked each time and not only when rootView is
        // first built.
        AnalyticsTracker.trackScreen(m().getApplication(), c(R.string.scr_prof));
    }
}
