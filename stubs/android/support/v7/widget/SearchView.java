/*
 * Stand-in for appcompat's SearchView: the framework SearchView, taking the close and query listeners under
 * appcompat's short names.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQueryTextListener(final c listener) {
        setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.a_(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.b(newText);
            }
        });
    }

    public void setOnCloseListener(final b listener) {
        setOnCloseListener(new OnCloseListener() {
            @Override
            public boolean onClose() {
                return listener.a();
            }
        });
    }

    /* OnCloseListener */
    public interface b {
        boolean a();
    }

    /* OnQueryTextListener */
    public interface c {
        boolean a_(String query);

        boolean b(String newText);
    }
}
