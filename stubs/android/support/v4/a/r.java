/*
 * Stand-in for the support library's FragmentTransaction: it wraps the framework FragmentTransaction.
 */
package android.support.v4.a;

import android.app.FragmentTransaction;

public class r {
    private final FragmentTransaction transaction;

    r(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public r a(int containerId, h fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    public r b(int containerId, h fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    public r a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public int c() {
        return transaction.commit();
    }
}
