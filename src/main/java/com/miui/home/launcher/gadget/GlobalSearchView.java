package com.miui.home.launcher.gadget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.miui.mihome.R;

/**
 * The global search gadget (4x1): a search bar; a tap opens search through the launcher's
 * onSearchRequested.
 */
public class GlobalSearchView extends TextView implements GadgetView, View.OnClickListener {

    public GlobalSearchView(Context context) {
        super(context);
        setText(R.string.global_search_hint);
        setTextColor(context.getResources().getColor(R.color.global_search_text));
        setBackgroundColor(context.getResources().getColor(R.color.global_search_bar));
        setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ((Activity) getContext()).onSearchRequested();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRemoved() {
    }

    @Override
    public void onEnterEditing() {
    }

    @Override
    public void onExitEditing() {
    }

    @Override
    public void onResult(Bundle data) {
    }
}
