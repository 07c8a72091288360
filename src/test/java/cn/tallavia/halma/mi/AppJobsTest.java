package cn.tallavia.halma.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.WindowManager;
import android.widget.TextView;

import cn.tallavia.ccgamelibs.PrivacyManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** The jobs in JOBS.md, with the app started from its manifest as a phone starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    @Before
    public void resetStaticState() {
        // Set by field name through reflection so each test starts with no PrivacyManager instance
        // or activity; laterLaunchSkipsDialogAndAsksNothingGranted also calls this mid-test so its
        // second launch behaves like a fresh process.
        ReflectionHelpers.setStaticField(PrivacyManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PrivacyManager.class, "mActivity", null);
    }

    /** Builds the activity that the manifest's launcher entry names, as the README's start command does. */
    private static ActivityController<? extends Activity> launcher() throws Exception {
        // The launch intent comes from the package manager's lookup for this application id, so
        // the test follows whichever activity the manifest marks as launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Only creates the controller; callers pick the lifecycle steps, such as setup() for
        // create through resume or pause().stop().destroy() to leave.
        return Robolectric.buildActivity(type, intent);
    }

    private static void waitOneSecond() {
        // Runs every main-looper task due within one second of simulated time, which lets a
        // delayed consent check fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void appStartInitialisesSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        // Depends on the SDK init message being the first log line under tag Sudoku.
        assertEquals("Init success", ShadowLog.getLogsForTag("Sudoku").get(0).msg);
    }

    @Test
    public void gameScreenStartSetsWindowAndChecksConsentOneSecondLater() throws Exception {
        Activity activity = launcher().setup().get();
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // Non-zero exactly when FLAG_KEEP_SCREEN_ON is set among the window flags.
        assertNotEquals(0, attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                attributes.layoutInDisplayCutoutMode);
        // No dialog right after setup, so the consent check must be posted with a delay rather
        // than shown during creation.
        assertNull(ShadowDialog.getLatestDialog());
        waitOneSecond();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void instanceThatIsNotTaskRootDoesNothing() throws Exception {
        ActivityController<? extends Activity> controller = launcher();
        // Set before setup() so the activity sees itself as not task root from its first lifecycle
        // call.
        shadowOf(controller.get()).setIsTaskRoot(false);
        Activity activity = controller.setup().get();
        waitOneSecond();
        assertNull(ShadowDialog.getLatestDialog());
        // The keep-screen-on flag stays unset, so such an instance must stop before configuring
        // its window.
        assertEquals(0, activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Tests pick these by index: granting 0 and 2 up front leaves 1 and 3 to be requested.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /** Starts the app and waits for the consent check. */
    private static Activity startAndWait() throws Exception {
        Activity activity = launcher().setup().get();
        waitOneSecond();
        return activity;
    }

    private static TextView view(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static String title() {
        return view(ShadowDialog.getLatestDialog(), R.id.tv_title).getText().toString();
    }

    private static void tap(int id) {
        view(ShadowDialog.getLatestDialog(), id).performClick();
    }

    /** What the SDK and ad stand-ins were asked to do, in order. */
    private static List<String> sdkCalls() {
        return ShadowLog.getLogs().stream()
                .filter(log -> log.tag.equals("MiCommplatform") || log.tag.equals("AdService"))
                .map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void consentDialogShowsTextAndOpensBothPages() throws Exception {
        Activity activity = startAndWait();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Not cancelable, so the back key cannot close the dialog and the user has to choose.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("用户协议与隐私政策", title());
        assertEquals("不同意", view(dialog, R.id.tv_cancel).getText().toString());
        assertEquals("同意并继续", view(dialog, R.id.tv_agree).getText().toString());
        TextView content = view(dialog, R.id.tv_1);
        Spanned text = (Spanned) content.getText();
        assertTrue(text.toString().startsWith("感谢您的选择"));
        Map<String, String> opened = new HashMap<>();
        // Clicks each link span in the body and pairs its visible text with the URL it opened;
        // getNextStartedActivity removes each intent from the queue, so every pass sees only the
        // intent its own click started.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(content);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.put(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString(),
                    intent.getDataString());
        }
        assertEquals(Map.of("《隐私政策》", "https://example.com/privacy.html",
                "《用户协议》", "https://example.com/agreement.html"), opened);
    }

    @Test
    public void agreeStoresFlagAsksMissingPermissionsThenConsentAdsAndLogin() throws Exception {
        // With permissions 0 and 2 granted, the request must list exactly WRITE_EXTERNAL_STORAGE
        // and READ_PHONE_STATE, in that order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[0], PERMISSIONS[2]);
        Activity activity = startAndWait();
        Dialog consent = ShadowDialog.getLatestDialog();
        tap(R.id.tv_agree);
        // After agreeing, the preferences hold exactly one entry: this key with the value false.
        assertEquals(Map.of("ff_is_dhajklhgajklg", false),
                activity.getPreferences(Context.MODE_PRIVATE).getAll());
        assertFalse(consent.isShowing());
        assertEquals(Arrays.asList(PERMISSIONS[1], PERMISSIONS[3]),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(List.of("onUserAgreed", "started", "miLogin"), sdkCalls());
        // Still the consent dialog, now hidden: agreeing opens no further dialog when login
        // succeeds.
        assertEquals(consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void declineOffersRethinkOrQuitAndStoresNothing() throws Exception {
        Activity activity = startAndWait();
        // Declining opens a reminder titled 提醒; its agree button goes back to consent, and
        // declining on consent and then on the reminder kills the process.
        tap(R.id.tv_cancel);
        assertEquals("提醒", title());
        tap(R.id.tv_agree);
        assertEquals("用户协议与隐私政策", title());
        tap(R.id.tv_cancel);
        tap(R.id.tv_cancel);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // A decline leaves no stored flag and makes no SDK or ad call.
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(sdkCalls().isEmpty());
    }

    @Test
    public void laterLaunchSkipsDialogAndAsksNothingGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        startAndWait();
        tap(R.id.tv_agree);
        Dialog first = ShadowDialog.getLatestDialog();
        // Clearing the logs and static state acts as a new process while the preferences written
        // by the first agree stay, so the second launch has to skip the dialog.
        ShadowLog.clear();
        resetStaticState();
        Activity later = startAndWait();
        // The newest dialog is still the first one, so none was shown on the second launch.
        assertEquals(first, ShadowDialog.getLatestDialog());
        // All permissions were granted, so no request is made at all.
        assertNull(shadowOf(later).getLastRequestedPermission());
        assertEquals(List.of("onUserAgreed", "started", "miLogin"), sdkCalls());
    }

    @Test
    public void leavingAndReopeningInSameProcessShowsConsentOnNewScreenOnly() throws Exception {
        // An activity destroyed before its one-second delay ends must show no dialog afterwards.
        launcher().setup().pause().stop().destroy();
        waitOneSecond();
        assertNull(ShadowDialog.getLatestDialog());
        ActivityController<? extends Activity> shown = launcher().setup();
        waitOneSecond();
        // This screen showed consent and was destroyed unanswered; the next one needs its own
        // dialog, and agreeing there must request permissions from that new activity.
        shown.pause().stop().destroy();
        Activity reopened = startAndWait();
        tap(R.id.tv_agree);
        assertNotNull(shadowOf(reopened).getLastRequestedPermission());
    }

    @Test
    public void failedLoginOffersRetryUntilLoginSucceeds() throws Exception {
        Activity activity = startAndWait();
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        tap(R.id.tv_agree);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("提 醒", title());
        assertFalse(shadowOf(failed).isCancelable());
        // The retry button closes the failure dialog and, since login fails again, shows a new one
        // with the same title.
        tap(R.id.tv_agree);
        Dialog again = ShadowDialog.getLatestDialog();
        assertFalse(failed.isShowing());
        assertTrue(again.isShowing());
        assertEquals("提 醒", title());
        shadowOf(network).setActiveNetworkInfo(connected);
        // With the network back, the third login succeeds and no further dialog appears.
        tap(R.id.tv_agree);
        assertFalse(again.isShowing());
        assertEquals(again, ShadowDialog.getLatestDialog());
        // Three logins: the first after agreeing, then one for each retry.
        assertEquals(3, ShadowLog.getLogsForTag("MiCommplatform").stream()
                .filter(log -> log.msg.equals("miLogin")).count());
        // The cancel button of the last failure dialog kills the process.
        view(again, R.id.tv_cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
