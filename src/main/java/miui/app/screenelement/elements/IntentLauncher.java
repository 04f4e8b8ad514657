/*
 * Turns an AdvancedSlider's launch target into an Intent, or runs a configured action when no
 * shortcut info is set. getIntent builds the Intent from launchInfo. Before the first build it
 * replaces launchInfo once with the shortcut the slider's shortcut manager finds by id. init and
 * finish pass the lifecycle on to whichever actions are set.
 */
package miui.app.screenelement.elements;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import miui.app.screenelement.ElementActionHandler;
import miui.app.screenelement.ElementActionSource;
import miui.app.screenelement.util.ShortcutInfo;

class IntentLauncher {
    public ShortcutInfo launchInfo;
    /**
     * Set after the first lookup, so the shortcut manager is asked at most once, even when that
     * lookup found nothing usable.
     */
    public boolean resolved;
    public ElementActionHandler primaryAction;
    public ElementActionSource secondaryAction;
    final AdvancedSlider slider;

    IntentLauncher(AdvancedSlider advancedSlider) {
        this.slider = advancedSlider;
    }

    private Intent buildIntent() {
        Intent intent = null;
        if (this.launchInfo != null) {
            ShortcutInfo resolvedInfo;
            if (!this.resolved) {
                resolvedInfo = this.slider.mContext.shortcutManager.findShortcut(this.launchInfo.id);
                // The found shortcut replaces launchInfo only if it has an action; otherwise the
                // original info is kept and used.
                if (resolvedInfo != null && !TextUtils.isEmpty(resolvedInfo.action)) {
                    this.launchInfo = resolvedInfo;
                }
                this.resolved = true;
            }
            // Without an action no Intent is built and null is returned.
            if (!TextUtils.isEmpty(this.launchInfo.action)) {
                Intent launch = new Intent(this.launchInfo.action);
                if (!TextUtils.isEmpty(this.launchInfo.type)) {
                    launch.setType(this.launchInfo.type);
                }
                if (!TextUtils.isEmpty(this.launchInfo.category)) {
                    launch.addCategory(this.launchInfo.category);
                }
                // A component is set only when both package and class names are present; otherwise
                // the Intent stays implicit, matched by action, type and category.
                if (!(TextUtils.isEmpty(this.launchInfo.packageName) || TextUtils.isEmpty(this.launchInfo.className))) {
                    launch.setComponent(new ComponentName(this.launchInfo.packageName, this.launchInfo.className));
                }
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent = launch;
            }
        }
        return intent;
    }

    public Intent getIntent() {
        Intent intent;
        if (this.launchInfo != null) {
            intent = buildIntent();
        } else {
            // The primary action takes precedence, and the secondary runs only when there is no
            // primary; the caller gets null in every case.
            if (this.primaryAction != null) {
                this.primaryAction.perform();
            } else if (this.secondaryAction != null) {
                this.secondaryAction.perform();
            }
            intent = null;
        }
        return intent;
    }

    public void finish() {
        if (this.primaryAction != null) {
            this.primaryAction.finish();
        }
        if (this.secondaryAction != null) {
            this.secondaryAction.finish();
        }
    }

    public void init() {
        if (this.primaryAction != null) {
            this.primaryAction.init();
        }
        if (this.secondaryAction != null) {
            this.secondaryAction.init();
        }
    }
}
