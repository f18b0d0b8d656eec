/*
 * Stand-in for android-maps-extensions' SupportMapFragment: a support fragment whose view is a plain map view; it
 * hands its map to the ready callbacks once its view exists (at once if the map already exists).
 */
package com.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class l extends android.support.v4.a.h {
    private DelegatingGoogleMap map;
    private final List<j> callbacks = new ArrayList<>();

    public static l e() {
        return new l();
    }

    public void a(j callback) {
        if (map != null) {
            callback.a(map);
        } else {
            callbacks.add(callback);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new DelegatingGoogleMap(inflater.getContext().getApplicationContext());
        }
        return new MapView(inflater.getContext(), map);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (j callback : callbacks) {
            callback.a(map);
        }
        callbacks.clear();
    }
}
