package cn.tallavia.halma.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import cn.tallavia.ccgamelibs.PrivacyManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The jobs in JOBS.md, with the app started from its manifest as a phone starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    @Before
    public void resetStaticState() {
        ReflectionHelpers.setStaticField(PrivacyManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PrivacyManager.class, "mActivity", null);
    }

    /** Builds the activity that the manifest's launcher entry names, as the README's start command does. */
    private static ActivityController<? extends Activity> launcher() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent);
    }

    private static void waitOneSecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void appStartInitialisesSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        assertEquals("Init success", ShadowLog.getLogsForTag("Sudoku").get(0).msg);
    }

    @Test
    public void gameScreenStartSetsWindowAndChecksConsentOneSecondLater() throws Exception {
        Activity activity = launcher().setup().get();
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertNotEquals(0, attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                attributes.layoutInDisplayCutoutMode);
        assertNull(ShadowDialog.getLatestDialog());
        waitOneSecond();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void instanceThatIsNotTaskRootDoesNothing() throws Exception {
        ActivityController<? extends Activity> controller = launcher();
        shadowOf(controller.get()).setIsTaskRoot(false);
        Activity activity = controller.setup().get();
        waitOneSecond();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
