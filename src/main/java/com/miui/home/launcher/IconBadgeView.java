/*
 * Base view for a launcher icon made of an image, a title, a message badge and an optional drop
 * shadow; the child views are found by id once inflation finishes. Measuring caps the badge width
 * and positions it over the icon, and drawing builds the shadow bitmap lazily from the icon's
 * bitmap. setFrame can turn a pure position change into a short slide. setBadge sets the badge
 * text and either loads a background drawable from another package's resources or falls back to a
 * default.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mihome.R;

public abstract class IconBadgeView extends FrameLayout implements IconBadge {
    /**
     * 47 dp converted to pixels once, when the class loads; wider badges are clamped to this width
     * in onMeasure.
     */
    private static final int maxMessageWidth = ScreenUtils.dpToPixel(47);
    public static float disabledIconAlpha = 0.5f;
    private int badgeResId;
    private int iconMargin;
    protected ImageView mIcon;
    private TextView messageView;
    private int messageTopMargin;
    private ImageView shadowView;
    private TextView titleView;
    private boolean titleHidden = false;
    private boolean animateMove = false;

    /**
     * Draws the icon's blurred alpha mask only through its shadow layer, offset 1 px across and
     * one blur radius down, at the icon's position inside this view. The result is a new bitmap
     * the size of the whole view.
     */
    private Bitmap createShadowBitmap(int rw, int rh, Bitmap b) {
        Bitmap bmOut = Bitmap.createBitmap(rw, rh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOut);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint p = new Paint();
        float normalRadius = getContext().getResources().getDimension(R.dimen.icon_shadow_size);
        p.setMaskFilter(new BlurMaskFilter(normalRadius, BlurMaskFilter.Blur.INNER));
        // The mask is a temporary alpha-only bitmap, recycled as soon as it has been drawn.
        Bitmap mask = b.extractAlpha(p, null);
        Paint shadowPaint = new Paint();
        // A fully transparent colour, so only the shadow layer shows, not the mask itself.
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setShadowLayer(normalRadius, 1.0f, normalRadius, getContext().getResources().getColor(R.color.icon_shadow));
        canvas.drawBitmap(mask, this.mIcon.getLeft(), this.mIcon.getTop(), shadowPaint);
        mask.recycle();
        return bmOut;
    }

    private void setBadgeBackground(String packageName, int resId) {
        // Without a package or a positive resource id the default badge background is used, and
        // badgeResId keeps its previous value.
        if (resId <= 0 || packageName == null) {
            this.messageView.setBackgroundResource(R.drawable.lock_screen_preview_count);
            return;
        }
        // Loads the drawable from the named package's resources; if the package or the resource is
        // missing, the current background and badgeResId stay as they were.
        try {
            this.messageView.setBackgroundDrawable(this.mContext.getPackageManager().getResourcesForApplication(packageName).getDrawable(resId));
            this.badgeResId = resId;
        } catch (Resources.NotFoundException e) {
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public void setIconBitmap(Bitmap icon) {
        this.mIcon.setImageBitmap(icon);
    }

    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    public void setMessage(CharSequence text) {
        setBadge(text, null, 0);
    }

    @Override
    public void setBadge(CharSequence text, String packageName, int resId) {
        // INVISIBLE rather than GONE, so an empty badge still keeps its place in the layout.
        this.messageView.setVisibility(TextUtils.isEmpty(text) ? INVISIBLE : VISIBLE);
        this.messageView.setText(text);
        setBadgeBackground(packageName, resId);
    }

    public void setIcon(Drawable icon) {
        this.mIcon.setImageDrawable(icon);
    }

    public void setTitleHidden(boolean hiddenTitle) {
        this.titleHidden = hiddenTitle;
        this.titleView.setVisibility(this.titleHidden ? GONE : VISIBLE);
    }

    public void setAnimateMove(boolean animated) {
        this.animateMove = animated;
    }

    @Override
    public CharSequence getMessage() {
        // Returns null instead of an empty string, so callers can test for a missing message.
        return !isMessageEmpty() ? this.messageView.getText() : null;
    }

    @Override
    public int getBadgeResId() {
        return this.badgeResId;
    }

    @Override
    public boolean isMessageEmpty() {
        return this.messageView.getText().length() == 0;
    }

    public boolean getTitleHidden() {
        return this.titleHidden;
    }

    public IconBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; this turns it on so the shadow can be built while
        // drawing.
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        this.messageTopMargin = getResources().getDimensionPixelSize(R.dimen.icon_message_top_margin);
        this.iconMargin = getResources().getDimensionPixelSize(R.dimen.icon_width_margin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With the title hidden, or the shadow preference off (it defaults to on), the shadow is
        // hidden; it is then rebuilt the next time drawing finds it GONE.
        if (this.titleHidden || !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_key_icon_shadow", true)) {
            this.shadowView.setVisibility(GONE);
            return;
        }
        int rw = getMeasuredWidth();
        int rh = getMeasuredHeight();
        Drawable icon = this.mIcon.getDrawable();
        // The shadow is built only from a BitmapDrawable, only while the shadow view is GONE, and
        // only once the view has a size, so each hide-and-show cycle makes one bitmap rather than
        // one per frame.
        if ((icon instanceof BitmapDrawable) && this.shadowView.getVisibility() == GONE && rw > 0 && rh > 0) {
            this.shadowView.setImageBitmap(createShadowBitmap(rw, rh, ((BitmapDrawable) icon).getBitmap()));
            this.shadowView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        // Later methods use these four children without null checks, so the inflated layout needs
        // all four ids.
        this.mIcon = (ImageView) findViewById(R.id.icon_icon);
        this.messageView = (TextView) findViewById(R.id.icon_msg);
        this.titleView = (TextView) findViewById(R.id.icon_title);
        this.shadowView = (ImageView) findViewById(R.id.icon_shadow_layer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int iconWidth = this.mIcon.getMeasuredWidth();
        int msgWidth = this.messageView.getMeasuredWidth();
        FrameLayout.LayoutParams msgLp = (FrameLayout.LayoutParams) this.messageView.getLayoutParams();
        if (msgWidth > maxMessageWidth) {
            msgWidth = maxMessageWidth;
            msgLp.width = msgWidth;
        }
        // The horizontal margin centres the badge on a point messageTopMargin to the right of the
        // icon's centre: an icon of 96, a badge of 40 and a margin of 8 give 8 + 48 − 20 = 36.
        msgLp.setMargins((this.messageTopMargin + (iconWidth / 2)) - (msgWidth / 2), this.messageTopMargin, 0, 0);
        this.messageView.setLayoutParams(msgLp);
        FrameLayout.LayoutParams iconLp = (FrameLayout.LayoutParams) this.mIcon.getLayoutParams();
        // The icon's top margin is one twelfth of its width, for example 8 px for a 96 px icon.
        iconLp.setMargins(this.iconMargin, (int) (iconWidth * 0.083333336f), this.iconMargin, 0);
        this.mIcon.setLayoutParams(iconLp);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        int oldLeft = this.mLeft;
        int oldTop = this.mTop;
        int oldRight = this.mRight;
        int oldBottom = this.mBottom;
        boolean isChanged = super.setFrame(left, top, right, bottom);
        // Animate only a pure move: position changed while size stayed the same
        boolean shouldAnimate = this.animateMove && getAnimation() == null && getVisibility() == VISIBLE && (oldLeft != this.mLeft || oldTop != this.mTop) && oldBottom - oldTop == this.mBottom - this.mTop && oldRight - oldLeft == this.mRight - this.mLeft;
        if (shouldAnimate) {
            // Starts at the old position relative to the new one and slides to zero: a move from
            // left 100 to left 200 starts at −100 px and takes 300 ms.
            Animation moveAnimation = new TranslateAnimation(oldLeft - this.mLeft, 0.0f, oldTop - this.mTop, 0.0f);
            moveAnimation.setDuration(300);
            startAnimation(moveAnimation);
        }
        return isChanged;
    }
}
