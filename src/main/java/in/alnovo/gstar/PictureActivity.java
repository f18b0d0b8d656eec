/*
 * Shows the full-size picture stored under the PrefStore key picture, building its URL from the
 * API URL plus the path after webapps/, with spaces escaped as %20.
 */
package in.alnovo.gstar;

import android.app.Activity;
import android.os.Bundle;

import com.e.a.t;

import in.alnovo.gstar.custom.CustomImageView;
import in.alnovo.gstar.util.PrefStore;

public class PictureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        PrefStore store = new PrefStore(this);
        String picture = store.getString("picture");
        t.a(this).a(store.getApiUrl() + picture.substring(picture.indexOf("webapps/") + "webapps/".length()).replace(" ", "%20"))
                .a((CustomImageView) findViewById(R.id.img_picture));
    }
}
