/*
 * Keeps the starred contacts as Contact records and renders each one lazily into a single bitmap
 * holding the photo and the name. loadContacts refills the list and clamps the row, prepareIndex
 * renders a row's bitmaps, and setCurrentIndex and bindSlot push rows into the six children; child
 * slot*2+column shows row currentIndex-1+slot. The gesture detector turns vertical flings into
 * step calls. The content observer is registered in onCreate and removed in onDestroy, and it
 * reloads the list on any contacts change.
 */
package com.miui.home.launcher.gadget;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.miui.mihome.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The favourite contacts gadget (4x4): the starred contacts of the host's contacts provider, two
 * to a row, photo with the name below. Three rows show: the previous row faded, the current row,
 * the next row faded (the six ImageViews in pairs, alpha by sAlphaLevels). A vertical fling steps
 * to the next or previous row with a fade; a tap on a photo opens that contact.
 */
public class FavoriteContactsView extends ViewGroup implements GadgetView, View.OnClickListener {
    /**
     * Alpha for each slot, top to bottom; step fades each child from its slot's level to the level
     * of the slot it moves into.
     */
    static final float[] sAlphaLevels = {0.4f, 1.0f, 0.4f};
    private static final String[] PROJECTION = {Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME};
    private static final int IMAGE_SIZE = 160;
    private static final long STEP_DURATION = 300;

    /** Row shown in the middle pair; targetIndex is the row being stepped to, -1 when none. */
    int currentIndex;
    int targetIndex = -1;
    private final ArrayList<Contact> contacts = new ArrayList<Contact>();
    private final GestureDetector gestureDetector;
    private final ContentObserver contactsObserver;

    private static class Contact {
        long id;
        String lookupKey;
        String name;
        Bitmap image;
    }

    public FavoriteContactsView(Context context) {
        super(context);
        // The six children are in slot order: 0 and 1 form the top pair, 2 and 3 the middle, 4 and
        // 5 the bottom. i / 2 picks the slot, so the outer pairs get alpha 255 * 0.4 = 102 and the
        // middle pair gets 255.
        for (int i = 0; i < 6; i++) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setAlpha((int) (255.0f * sAlphaLevels[i / 2]));
            image.setOnClickListener(this);
            addView(image);
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a fling that is more vertical than horizontal steps. An upward fling
                // (negative velocityY) moves to the next row; a downward one moves to the previous
                // row.
                if (Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                step(velocityY < 0 ? 1 : -1);
                return true;
            }
        });
        // new Handler() binds to the looper of the thread that runs the constructor, so onChange
        // and the reload run on that thread.
        contactsObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                loadContacts();
            }
        };
    }

    private int getRowCount() {
        // Two contacts to a row, rounding up: 5 contacts make 3 rows, and the last row holds one
        // contact.
        return (contacts.size() + 1) / 2;
    }

    /** Reads the starred contacts, keeping the current row where it still exists. */
    void loadContacts() {
        // The old records and their bitmaps are dropped, so the prepareIndex calls below render
        // every bitmap again.
        contacts.clear();
        ContentResolver resolver = getContext().getContentResolver();
        try (Cursor cursor = resolver.query(Contacts.CONTENT_URI, PROJECTION, Contacts.STARRED + "=?",
                new String[] {"1"}, Contacts.DISPLAY_NAME + " ASC")) {
            // A null cursor leaves the list empty; a failed query is logged and keeps whatever was
            // read before the failure.
            while (cursor != null && cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.id = cursor.getLong(0);
                contact.lookupKey = cursor.getString(1);
                contact.name = cursor.getString(2);
                contacts.add(contact);
            }
        } catch (RuntimeException e) {
            Log.w("FavoriteContactsView", "cannot read the starred contacts", e);
        }
        // Clamps the row into 0 to rowCount-1: with 7 rows and currentIndex 9, it becomes 6. With
        // no contacts, the min gives -1 and the max raises it to 0, so every slot binds to an
        // empty row and shows nothing.
        int index = Math.max(0, Math.min(currentIndex, getRowCount() - 1));
        setCurrentIndex(index);
        // Renders the rows on either side as well; prepareIndex ignores -1 and rows past the end,
        // so the edges need no special case.
        prepareIndex(index - 1);
        prepareIndex(index);
        prepareIndex(index + 1);
    }

    /** Loads the images of row index (photo and name) and shows them if the row is in view. */
    void prepareIndex(int index) {
        if (index < 0 || index >= getRowCount()) {
            return;
        }
        // Covers both columns of the row and stops at the last contact when the row has only one.
        for (int i = index * 2; i < Math.min(index * 2 + 2, contacts.size()); i++) {
            Contact contact = contacts.get(i);
            if (contact.image == null) {
                contact.image = createImage(contact);
            }
        }
        // Maps the row to its pair: row currentIndex-1 goes to slot 0, currentIndex to slot 1 and
        // currentIndex+1 to slot 2. Rows further away are rendered but not shown.
        int slot = index - currentIndex + 1;
        if (slot >= 0 && slot < 3) {
            bindSlot(slot, index);
        }
    }

    /** Shows rows index - 1, index and index + 1 in the three pairs. */
    void setCurrentIndex(int index) {
        currentIndex = index;
        for (int slot = 0; slot < 3; slot++) {
            // A row before 0 or past the end binds null images and null descriptions.
            bindSlot(slot, index - 1 + slot);
        }
    }

    private void bindSlot(int slot, int row) {
        for (int column = 0; column < 2; column++) {
            ImageView image = (ImageView) getChildAt(slot * 2 + column);
            Contact contact = getContact(row, column);
            image.setImageBitmap(contact == null ? null : contact.image);
            image.setContentDescription(contact == null ? null : contact.name);
        }
    }

    private Contact getContact(int row, int column) {
        int i = row * 2 + column;
        // Negative rows need the row >= 0 check: row -1, column 1 gives i = -1, which passes the
        // size test and would make get throw.
        return row >= 0 && i < contacts.size() ? contacts.get(i) : null;
    }

    private Bitmap createImage(Contact contact) {
        Bitmap photo = null;
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contact.id);
        // Any failure to open or decode the photo is only logged; the default drawable takes its
        // place below.
        try (InputStream in = Contacts.openContactPhotoInputStream(getContext().getContentResolver(), uri)) {
            if (in != null) {
                photo = BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            Log.w("FavoriteContactsView", "cannot read the photo of " + uri, e);
        }
        if (photo == null) {
            photo = BitmapFactory.decodeResource(getResources(), R.drawable.contact_photo_default);
        }
        // The bitmap is 160 wide and 200 tall. The photo is stretched into the top 160 by 160
        // square, and the name goes in the 40-pixel strip below, at text size 20 with its baseline
        // at about 186.7.
        Bitmap image = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE + IMAGE_SIZE / 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (photo != null) {
            canvas.drawBitmap(photo, null, new Rect(0, 0, IMAGE_SIZE, IMAGE_SIZE), paint);
        }
        if (contact.name != null) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(IMAGE_SIZE / 8f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(contact.name, IMAGE_SIZE / 2f, IMAGE_SIZE + IMAGE_SIZE / 6f, paint);
        }
        return image;
    }

    /** Moves one row down (1) or up (-1): the pairs slide by a row and fade to their new level. */
    void step(int direction) {
        int target = currentIndex + direction;
        // Refuses while a step is still running (targetIndex is not -1) and at either end of the
        // rows.
        if (targetIndex != -1 || target < 0 || target >= getRowCount()) {
            return;
        }
        targetIndex = target;
        // Each pair moves by a third of the view height, which is the height of one row.
        int rowHeight = getHeight() / 3;
        for (int i = 0; i < 6; i++) {
            int slot = i / 2;
            // The slot each pair lands in. For direction 1, slot 1 moves to 0 and slot 2 to 1,
            // while slot 0 leaves the view and fades to 0; the other two take their new levels,
            // 0.4 and 1.0.
            int newSlot = slot - direction;
            Animation fade = new AlphaAnimation(sAlphaLevels[slot],
                    newSlot >= 0 && newSlot < 3 ? sAlphaLevels[newSlot] : 0f);
            if (i == 0) {
                // On the fade itself, not on the set: a set reports its end before it counts as
                // ended, so the listener's clearAnimation would report it a second time.
                fade.setAnimationListener(new ImageFadeListener(this));
            }
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(fade);
            // Slides up for direction 1 and down for -1.
            animation.addAnimation(new TranslateAnimation(0, 0, 0, -direction * rowHeight));
            animation.setDuration(STEP_DURATION);
            getChildAt(i).startAnimation(animation);
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped child back to its contact: child 3 is slot 1, column 1, so it is the
        // second contact of row currentIndex.
        int i = indexOfChild(v);
        Contact contact = getContact(currentIndex - 1 + i / 2, i % 2);
        if (contact == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Contacts.getLookupUri(contact.id, contact.lookupKey));
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("FavoriteContactsView", "no activity shows " + intent.getData());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true only when the detector reports a fling, so taps still reach the child
        // ImageViews while a fling takes over the gesture.
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // Always claims the event, so the detector keeps receiving the rest of a gesture that
        // began outside any child.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child gets exactly half the width and a third of the height, the same grid
        // onLayout uses.
        int childWidth = MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height / 3, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / 2;
        int cellHeight = (b - t) / 3;
        for (int i = 0; i < getChildCount(); i++) {
            int left = (i % 2) * cellWidth;
            int top = (i / 2) * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }

    @Override
    public void onCreate() {
        // Registered before the first load so that later changes trigger a reload; true also
        // reports changes to URIs below CONTENT_URI.
        getContext().getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, contactsObserver);
        loadContacts();
    }

    @Override
    public void onDestroy() {
        getContext().getContentResolver().unregisterContentObserver(contactsObserver);
    }
}
