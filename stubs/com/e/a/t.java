/* Stand-in for Picasso (com.squareup.picasso.Picasso, obfuscated as t): hands on to the real Picasso 2.5.2 singleton. */
package com.e.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class t {
    private static t instance;
    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static synchronized t a(Context context) {
        if (instance == null) {
            instance = new t(Picasso.with(context));
        }
        return instance;
    }

    public x a(String path) {
        return new x(picasso.load(path));
    }

    /* Picasso.LoadedFrom */
    public enum d {
        MEMORY, DISK, NETWORK
    }
}
