/*
 * Robolectric tests that drive MainActivity through its start animation, its consent dialog, its
 * three buttons, and the Install screen they can lead to. Helpers prepare the simulated device:
 * they pause frames so that animations advance only with the clock, take the network away,
 * register other apps in the shadow package manager, and read back broadcasts and started
 * activities. Each test builds fresh activities with start(), but the application's preferences,
 * registered packages and broadcasts persist for the whole test. Later steps in a test therefore
 * rely on earlier ones. Tests that go offline expect a button to act at once, while the online
 * test expects an ad to be shown first.
 */
package com.synotro.themes.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.synotro.themes.gold.util.AnimatedLogoFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Package registered as the installed launcher, and expected as the package of the activity
     * started after the theme is applied.
     */
    private static final String GO_LAUNCHER = "com.gau.go.launcherex";

    /**
     * The application whose shadows hold the package manager, connectivity and broadcast state
     * that the helpers change.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the app with frames that run only as the clock moves on, so animations take time. */
    private static MainActivity startInRealTime() {
        // This must happen before the activity is built, so that animations begun during setup
        // also wait on the clock.
        ShadowChoreographer.setPaused(true);
        return start();
    }

    /** Moves the clock on a frame at a time, so that each frame sees the time it runs at. */
    private static void idleFor(long millis) {
        // Steps in 16 ms frames, rounded up: 1900 ms runs 119 frames and moves the clock 1904 ms.
        for (long frame = 0; frame < millis; frame += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, so its start-up
        // work has run.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void goOffline() {
        // With no active network, the app sees no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Registers another app: a package with one activity that answers the given filter. */
    private void install(String packageName, IntentFilter filter) {
        // The activity name is made up from the package; only the filter matters when intents are
        // resolved.
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** Makes the given app the only one that views the scheme: other launches then fail. */
    private void installOnlyViewerOf(String packageName, String scheme) {
        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
        viewer.addCategory(Intent.CATEGORY_DEFAULT);
        viewer.addDataScheme(scheme);
        install(packageName, viewer);
        // From here on, startActivity throws ActivityNotFoundException for any intent that no
        // registered filter answers. This lasts for the rest of the test, including for activities
        // started later.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private void installGoLauncher() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter gives the package a launchable activity, so the app can
        // find it and start it.
        install(GO_LAUNCHER, launcher);
    }

    /**
     * All broadcasts the application has sent in this test, in the order they were sent.
     */
    private List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private void assertThemeApplied(MainActivity activity) {
        // Only the first broadcast is checked, so each caller expects the theme broadcast to come
        // before any other.
        Intent theme = broadcasts().get(0);
        assertEquals("com.gau.go.launcherex.MyThemes.mythemeaction", theme.getAction());
        // The default of 0 makes a missing extra fail the check instead of passing it.
        assertEquals(1, theme.getIntExtra("type", 0));
        assertEquals("com.synotro.themes.gold", theme.getStringExtra("pkgname"));
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(GO_LAUNCHER, launched.getComponent().getPackageName());
        // Shows that the activity called finish() after launching.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startPlaysLogoThenFadesInButtonsAndScrollsBackground() {
        MainActivity activity = startInRealTime();
        WebView background = activity.findViewById(R.id.background);
        ShadowWebView web = shadowOf(background);
        // The page is loaded with a base URL in the drawable resources, so its relative image
        // source resolves there.
        assertEquals("file:///android_res/drawable/", web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("src=background.jpg"));
        TextView[] buttons = {activity.findViewById(R.id.apply_theme),
                activity.findViewById(R.id.more_apps), activity.findViewById(R.id.rate)};
        for (TextView button : buttons) {
            assertEquals("NanumBrushScript-Regular.ttf",
                    shadowOf(button.getTypeface()).getFontDescription().getFamilyName());
        }

        // the logo starts after 500 ms and traces its outline before the fill begins
        idleFor(1900);
        // About 1904 ms in, the logo's 500 ms delay and 1500 ms trace have not both passed, so the
        // buttons are still transparent.
        for (TextView button : buttons) {
            assertEquals(0f, button.getAlpha(), 0f);
        }
        // A further 1200 ms brings the clock to about 3104 ms, by which point the buttons must be
        // fully opaque.
        idleFor(1200);
        for (TextView button : buttons) {
            assertEquals(1f, button.getAlpha(), 0f);
        }

        // Robolectric's WebView loads nothing, so the test fires the page-finished callback
        // itself; scrolling is expected only after it.
        web.getWebViewClient().onPageFinished(background, "file:///android_res/drawable/");
        idleFor(500);
        // background_ins is 400 x 250, shown at the screen's height
        float width = 400f * activity.getResources().getDisplayMetrics().heightPixels / 250;
        // Expects 30% of the scaled image width: a height of 500 px gives a width of 800 px and a
        // scroll of 240.
        assertEquals((int) (width * 0.3f), background.getScrollX());
    }

    @Test
    public void logoResetStopsItAndStartPlaysItAgain() {
        MainActivity activity = startInRealTime();
        AnimatedLogoFragment logo = (AnimatedLogoFragment) activity.getFragmentManager()
                .findFragmentById(R.id.animated_logo_fragment);
        // A one-element array, so that the anonymous Runnable can count into a captured final
        // variable.
        final int[] fills = {0};
        logo.setOnFillStartedCallback(new Runnable() {
            @Override
            public void run() {
                fills[0]++;
            }
        });
        // At 1000 ms the trace is still running. Idling 3000 ms more with no fill shows that
        // reset() cancelled the fill rather than delaying it.
        idleFor(1000);
        logo.reset();
        idleFor(3000);
        assertEquals(0, fills[0]);

        // Called directly, start() has no 500 ms delay: 1408 ms is short of the 1500 ms trace, and
        // 208 ms more (1616 ms in all) passes it, so exactly one fill has begun.
        logo.start();
        idleFor(1400);
        assertEquals(0, fills[0]);
        idleFor(200);
        assertEquals(1, fills[0]);
    }

    @Test
    public void consentDialogShowsAtEachStartUntilOk() {
        MainActivity first = start();
        // Returns the most recently created dialog of the whole test, which is how a later start
        // can be seen to show none.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Cookies Consent", shadowOf(dialog).getTitle());
        assertEquals(R.drawable.ic_yes, shadowOf(dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .getCompoundDrawables()[0]).getCreatedFromResId());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs work posted to the main thread, so the click's effects are in place before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertView("http://www.publisher.example/#!privacypolicy/c1t44",
                shadowOf(first).getNextStartedActivity());

        // The dialog is not yet accepted, so a second start shows a new one.
        start();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting stores false under this key in the app's private preferences.
        assertFalse(context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE)
                .getBoolean("isFirstRun", true));

        start();
        // The latest dialog is still the earlier one, so this third start showed no dialog.
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void applyThemeWithGoLauncherBroadcastsOpensItAndFinishes() {
        installGoLauncher();
        // Offline, no ad stands in the way, so a single click applies the theme.
        goOffline();
        MainActivity activity = start();
        activity.findViewById(R.id.apply_theme).performClick();
        assertThemeApplied(activity);
    }

    @Test
    public void applyThemeShowsLoadedAdFirstAndAppliesWhenItCloses() {
        installGoLauncher();
        MainActivity activity = start();
        activity.findViewById(R.id.apply_theme).performClick();
        // Online, the click shows the ad instead: nothing is broadcast or launched yet.
        assertTrue(broadcasts().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Idling the main looper delivers the ad's callbacks; once the ad has closed, the theme is
        // applied.
        shadowOf(Looper.getMainLooper()).idle();
        assertThemeApplied(activity);

        // the ad requested on closing is shown first again
        int sent = broadcasts().size();
        activity.findViewById(R.id.apply_theme).performClick();
        // No new broadcast: the second click went to the reloaded ad again.
        assertEquals(sent, broadcasts().size());
    }

    @Test
    public void applyThemeWithoutGoLauncherOpensInstallWhichOpensItsStorePage() {
        goOffline();
        MainActivity activity = start();
        activity.findViewById(R.id.apply_theme).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Install.class.getName(), install.getComponent().getClassName());

        // Robolectric records started activities but does not launch them, so the test builds
        // Install itself from the recorded intent.
        Install screen = Robolectric.buildActivity(Install.class, install).setup().get();
        screen.findViewById(R.id.install_go_launcher).performClick();
        assertView("market://details?id=com.gau.go.launcherex",
                shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void moreAppsOpensPublisherPageOrTheStoreSearchWhenNothingOpensIt() {
        goOffline();
        MainActivity activity = start();
        activity.findViewById(R.id.more_apps).performClick();
        // Without checking, any intent resolves, so the first link opens.
        assertView("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&hl=en",
                shadowOf(activity).getNextStartedActivity());

        // Now only market links can open, so the https link fails and the button falls back to a
        // store search.
        installOnlyViewerOf("store.app", "market");
        activity = start();
        activity.findViewById(R.id.more_apps).performClick();
        assertView("market://search?q=pub:Example Publisher",
                shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateOpensThisAppsStorePage() {
        goOffline();
        MainActivity activity = start();
        activity.findViewById(R.id.rate).performClick();
        // No activity check is on yet, so the market link opens directly.
        assertView("market://details?id=com.synotro.themes.gold",
                shadowOf(activity).getNextStartedActivity());

        // with no store app, the retry opens the store's web page in a browser
        installOnlyViewerOf("browser.app", "https");
        activity = start();
        activity.findViewById(R.id.rate).performClick();
        // Only https links open now, so the market link fails and the store's web page is opened
        // instead.
        assertView("https://play.google.com/store/apps/details?id=com.synotro.themes.gold",
                shadowOf(activity).getNextStartedActivity());
    }
}
