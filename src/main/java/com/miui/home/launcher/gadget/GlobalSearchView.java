/*
 * A TextView styled as a search bar; it is its own click listener, and its only behaviour is to
 * forward the click to the hosting activity.
 */
package com.miui.home.launcher.gadget;

import android.app.Activity;
import android.content.Context;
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

    /**
     * Precondition: the view was created with an Activity as its context; any other context throws
     * ClassCastException on the first click.
     */
    @Override
    public void onClick(View v) {
        ((Activity) getContext()).onSearchRequested();
    }
}
