/*
 * Stand-in for the support library's Fragment (android.support.v4.app.Fragment, obfuscated as h).
 * It is the framework Fragment; each framework callback is handed on to the short name the app overrides.
 */
package android.support.v4.a;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.c;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class h extends android.app.Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        v();
    }

    public void v() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        c();
    }

    public void c() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        f();
    }

    public void f() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        e(isVisibleToUser);
    }

    public void e(boolean isVisibleToUser) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        a(menu, inflater);
    }

    public void a(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        a(menu);
    }

    public void a(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    public boolean a(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a(requestCode, resultCode, data);
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void a(Intent intent, Bundle options) {
        startActivity(intent, options);
    }

    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public Bundle j() {
        return getArguments();
    }

    /**
     * Throws ClassCastException unless the host activity is a c; the support library returns the
     * host FragmentActivity without a cast.
     */
    public c m() {
        return (c) getActivity();
    }

    public Resources n() {
        return getResources();
    }

    /**
     * Each call builds a new m around the child manager, so two calls never give the same object,
     * whereas the support library's getChildFragmentManager returns one manager per fragment.
     */
    public m p() {
        return new m(getChildFragmentManager());
    }

    public boolean s() {
        return isAdded();
    }

    public View u() {
        return getView();
    }

    public String c(int resId) {
        return getString(resId);
    }
}
