package miui.app.screenelement;

import android.view.View;
import android.view.ViewGroup;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherTestSupport;
import com.miui.home.launcher.gadget.ClockGadgetView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpDebugTest {
    static void walk(View v, String indent) {
        if (v instanceof ClockGadgetView) {
            ClockGadgetView c = (ClockGadgetView) v;
            System.out.println("CLOCK " + c.getWidth() + "x" + c.getHeight() + " attached=" + c.isAttachedToWindow() + " children=" + c.getChildCount());
            if (c.getChildCount() > 0) {
                AdvancedView a = (AdvancedView) c.getChildAt(0);
                System.out.println("  adv " + a.getWidth() + "x" + a.getHeight() + " started=" + a.mStarted + " paused=" + a.mPaused + " fin=" + a.mFinished + " attached=" + a.isAttachedToWindow());
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), indent + " ");
        }
    }

    @Test
    public void debug() throws Exception {
        Launcher launcher = LauncherTestSupport.start().get();
        for (int i = 0; i < 5; i++) {
            LauncherTestSupport.idle();
            Thread.sleep(300);
        }
        walk(launcher.getWindow().getDecorView(), "");
    }
}
