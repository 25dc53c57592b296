/*
 * Drives MainActivity under Robolectric against a StubServer that serves a temporary folder, so
 * each test sets the server's answer by writing files or adding contexts. A section button posts
 * its page to the WebView, which the PostingWebView shadow records. A check against
 * connessione.html then decides whether the page shows or the alert comes up. Tests wait in real
 * time for the app's HTTP thread and then move the main looper's clock. Other tests cover the
 * community and info buttons, the double back press, the timed dialog check driven by the
 * "dialogo" preferences, the interstitial schedule and checkInstaller.
 */
package com.vallenex.carlocaianiello.pronosticifreeedition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import tips.StubServer;

/**
 * Registering the shadow here makes every WebView built in these tests record its postUrl calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.PostingWebView.class)
public class MainActivityTest {

    /** Robolectric's WebView does not record postUrl: this one does. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * These are static, so the last posted URL and body outlive any single WebView. A test
         * that needs to see a new post clears url first, as the alert test does.
         */
        static String url;
        static String data;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostingWebView.url = url;
            PostingWebView.data = new String(postData);
        }
    }

    @Rule
    public TemporaryFolder www = new TemporaryFolder();
    private HttpServer server;
    /**
     * The semaphore starts with no permits, so a handler that acquires it blocks until the test
     * releases it. tearDown releases one permit so that a blocked server thread can end before the
     * server stops.
     */
    private final Semaphore hold = new Semaphore(0);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(www.getRoot());
        // This body lets pages show. Other text, such as MANUTENZIONE in the alert test, brings up
        // the alert instead.
        serve("connessione.html", "CONNESSIONE STABILITA\n");
        launch();
    }

    /**
     * setup() runs create, start and resume. The controller is kept so that a test can pause the
     * activity later, as the ad test does.
     */
    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        hold.release();
        server.stop(0);
    }

    private void serve(String name, String body) throws Exception {
        File file = new File(www.getRoot(), "pronosticiProf/" + name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), body);
    }

    /** Lets the app's HTTP thread finish in real time, then moves the app's clock. */
    private static void idle(int millis) throws InterruptedException {
        // The second sleep gives time to any background request started by tasks that ran during
        // idleFor.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(500);
    }

    private boolean alertShown() {
        // Both the dialog's showing flag and its decor visibility must hold, so an alert that is
        // showing but hidden counts as not shown.
        return MainActivity.alertDialog.isShowing()
                && MainActivity.alertDialog.getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }

    private int background(Button button) {
        // Robolectric records the resource a drawable was created from, so backgrounds are
        // compared by resource id.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void launchesWithItsButtons() {
        // ids and labels are parallel arrays in the same order.
        int[] ids = {R.id.idFortunosa, R.id.idMultiple, R.id.idOver, R.id.idBomba, R.id.idSuperSingole,
                R.id.idResult, R.id.idTelegram, R.id.idInfoBottom};
        String[] labels = {"THE LUCKY", "MULTIPLES", "OVER", "BOMB", "SUPER SINGLES", "RESULTS", "FACEBOOK", "INFO"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((Button) activity.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void sectionPostsItsPageAndShowsItOnceTheServerAnswers() throws Exception {
        Button[] buttons = {activity.fortunosaButton, activity.multipleButton, activity.overButton,
                activity.bombaButton, activity.superSingoleButton, activity.resultButton};
        // Pages are indexed like the buttons, so the bomb and results buttons both post
        // passa-a-pro.
        String[] pages = {"fortunosa", "multipla", "over", "passa-a-pro", "raddoppio", "passa-a-pro"};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            for (Button button : buttons) {
                // While a section loads, only the clicked button has the selected background, and
                // none of the six takes clicks until the page answers.
                assertEquals(button == buttons[i] ? R.drawable.bottoneselezionato : R.drawable.bottoni, background(button));
                assertFalse(button.isClickable());
            }
            assertEquals("http://tips.example/pronosticiProf/" + pages[i] + ".php?lingua=inglese&versione=versionedue",
                    PostingWebView.url);
            // Every section posts this same body.
            assertEquals("verifica=com.android.vending", PostingWebView.data);
            // After one second of app time the check has answered: the page is visible, the
            // progress bar is hidden and the clicked button takes clicks again.
            idle(1000);
            assertEquals(View.VISIBLE, activity.webView.getVisibility());
            assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
            assertTrue(buttons[i].isClickable());
            assertFalse(alertShown());
        }
        // The latest toast still carries the first section's text, so the later section clicks
        // showed no toast with other text.
        assertEquals("The lucky slip of the day", ShadowToast.getTextOfLatestToast());

        // a check still running at 1 s: the page waits for its answer
        server.createContext("/pronosticiProf/connessione.html", exchange -> {
            // This longer context wins over the root one for this path. The check therefore blocks
            // on hold and stays unanswered until the test releases it.
            hold.acquireUninterruptibly();
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("CONNESSIONE STABILITA\n".getBytes());
            exchange.close();
        });
        activity.overButton.performClick();
        idle(1000);
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        assertFalse(alertShown());
        hold.release();
        // Only 100 ms more is needed once the answer arrives, so the page shows when the check
        // ends rather than at a later fixed time.
        idle(100);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertFalse(alertShown());
    }

    @Test
    public void alertShowsWhenTheServerSaysOtherwiseOrIsDownAndItsButtonsCloseOrRetry() throws Exception {
        // Rewriting the file makes the next check read MANUTENZIONE instead of the accepted text.
        serve("connessione.html", "MANUTENZIONE\n");
        activity.overButton.performClick();
        idle(1000);
        assertTrue(alertShown());
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        // With the alert up, the section button takes clicks again, so the buttons are not left
        // locked.
        assertTrue(activity.overButton.isClickable());

        activity.chiudiAlertButton.performClick();
        assertFalse(alertShown());
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());

        // With the server stopped the check cannot connect, and the alert shows just as it does
        // for the wrong text.
        server.stop(0);
        activity.multipleButton.performClick();
        idle(1000);
        assertTrue(alertShown());

        // The new server gets a new port, and start() points the proxy properties at it, so the
        // app's next request reaches it.
        server = StubServer.start(www.getRoot());
        serve("connessione.html", "CONNESSIONE STABILITA\n");
        // Clearing url makes the assertion below prove that the retry button itself posted a page.
        PostingWebView.url = null;
        // The retry button hides the alert at once and posts the last section tried, here
        // multipla.
        activity.provolaButton.performClick();
        assertFalse(alertShown());
        assertEquals("http://tips.example/pronosticiProf/multipla.php?lingua=inglese&versione=versionedue",
                PostingWebView.url);
        idle(1000);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertFalse(alertShown());
    }

    @Test
    public void communityOpensFacebookInEnglish() {
        activity.telegramButton.performClick();
        Intent intent = nextStarted();
        assertEquals(Uri.parse("https://www.facebook.com/examplepage/"), intent.getData());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    @Config(qualifiers = "it")
    public void communityOpensTelegramInItalianAppOrLink() {
        assertEquals("TELEGRAM", activity.telegramButton.getText().toString());
        activity.telegramButton.performClick();
        Intent intent = nextStarted();
        assertEquals(Uri.parse("https://t.me/joinchat/INVITE_CODE"), intent.getData());
        // With no app that resolves the link, the intent carries no package, so any browser can
        // open it.
        assertNull(intent.getPackage());

        // Registering an activity in the org.telegram.messenger package lets the package manager
        // resolve a package-qualified ACTION_VIEW of the same link.
        ResolveInfo telegram = new ResolveInfo();
        telegram.activityInfo = new ActivityInfo();
        telegram.activityInfo.packageName = "org.telegram.messenger";
        telegram.activityInfo.name = "org.telegram.ui.LaunchActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/joinchat/INVITE_CODE"))
                        .setPackage("org.telegram.messenger"), telegram);
        activity.telegramButton.performClick();
        // Once that package resolves the intent, the click targets the package.
        assertEquals("org.telegram.messenger", nextStarted().getPackage());
    }

    @Test
    public void infoHidesThePageResetsTheButtonsAndOpensInfo() {
        // A section is selected first so the test can check that info resets its background.
        activity.resultButton.performClick();
        activity.infoButton.performClick();
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        assertEquals(R.drawable.bottoni, background(activity.resultButton));
        assertEquals(Info.class.getName(), nextStarted().getComponent().getClassName());

        Info info = Robolectric.buildActivity(Info.class).setup().get();
        info.closeText.performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void backPressesTwoSecondsApartOnlyToast() {
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // This press comes 2000 ms after the first, so it counts as a new first press: it toasts
        // again and the activity keeps running.
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    private SharedPreferences dialogPrefs(boolean stato, long timeFine) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("dialogo", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the next launch reads these values.
        prefs.edit().putBoolean("stato", stato).putLong("TimeFine", timeFine).commit();
        return prefs;
    }

    /**
     * Serves the answer, relaunches and advances 15 s of app time so the new launch's check runs.
     * It then returns the next started activity, or null when none was started.
     */
    private Intent dialogCheck(String answer) throws Exception {
        serve("dialogo.php", answer);
        // Without this removal, the setUp activity's check would also run during the idle and
        // could add a started activity of its own.
        activity.dialogoHandler.removeCallbacksAndMessages(null); // the earlier launch's check
        launch();
        idle(15000);
        return nextStarted();
    }

    @Test
    public void dialogCheckOpensDialogoWhenForcedOrWhileStatoHolds() throws Exception {
        // FORCED opens Dialogo even with stato false and TimeFine an hour ahead. PUBBLICITA opens
        // it only while stato is true.
        dialogPrefs(false, System.currentTimeMillis() + 3600000);
        assertEquals(Dialogo.class.getName(), dialogCheck("FORCED\n").getComponent().getClassName());
        dialogPrefs(true, 0);
        assertEquals(Dialogo.class.getName(), dialogCheck("PUBBLICITA\n").getComponent().getClassName());
    }

    @Test
    public void dialogCheckSetsStatoOnceTimeFineHasPassedAndNothingWhenDown() throws Exception {
        // prefs is the same named preferences object the app writes to, so reading it after each
        // check shows the app's change.
        SharedPreferences prefs = dialogPrefs(false, System.currentTimeMillis() + 3600000);
        assertNull(dialogCheck("PUBBLICITA\n"));
        assertFalse(prefs.getBoolean("stato", true));

        // With TimeFine already past, PUBBLICITA opens nothing on this check but sets stato to
        // true.
        dialogPrefs(false, System.currentTimeMillis() - 1000);
        assertNull(dialogCheck("PUBBLICITA\n"));
        assertTrue(prefs.getBoolean("stato", false));

        // With the server down, even FORCED opens nothing.
        server.stop(0);
        assertNull(dialogCheck("FORCED\n"));
    }

    @Test
    public void adsShowByTheCountOfAdsOpenedOnlyInTheForeground() throws Exception {
        // By 7 s of app time adCount is 1 and the second interstitial is not loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, activity.adCount);
        assertFalse(activity.secondInterstitial.isLoaded());

        // At 120 s in total adCount is 2, and the first interstitial is loaded, ready for
        // showInterstitial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(113));
        assertEquals(2, activity.adCount);
        assertFalse(activity.secondInterstitial.isLoaded());
        assertTrue(activity.firstInterstitial.isLoaded());

        // showInterstitial shows the loaded first ad. InterstitialAd.show() unloads it and calls
        // onAdOpened, and within 40 s the count reaches 3.
        activity.showInterstitial();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(3, activity.adCount);
        assertFalse(activity.firstInterstitial.isLoaded());

        activity.showInterstitial(); // two calls, as from two listener calls: one ad
        activity.showInterstitial();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(4, activity.adCount);

        // After a pause, a call shows nothing and the count stays at 4.
        controller.pause();
        activity.showInterstitial();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(4, activity.adCount);
    }

    @Test
    public void checkInstallerTellsWhetherAnInstallerIsRecorded() {
        // The package manager has no installer recorded for the app at first, so checkInstaller is
        // false until setInstallerPackageName records one.
        assertFalse(activity.checkInstaller(activity));
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertTrue(activity.checkInstaller(activity));
    }
}
