/*
 * Stand-in for the support library's FragmentManager (obfuscated as m): it wraps the framework FragmentManager.
 */
package android.support.v4.a;

import android.app.FragmentManager;

public class m {
    final FragmentManager manager;

    public m(FragmentManager manager) {
        this.manager = manager;
    }

    public r a() {
        return new r(manager.beginTransaction());
    }

    public h a(int id) {
        return (h) manager.findFragmentById(id);
    }

    public void a(final b listener) {
        manager.addOnBackStackChangedListener(listener::a);
    }

    public void a(String name, int flags) {
        manager.popBackStack(name, flags);
    }

    public void b() {
        manager.popBackStack();
    }

    /* OnBackStackChangedListener */
    public interface b {
        void a();
    }
}
