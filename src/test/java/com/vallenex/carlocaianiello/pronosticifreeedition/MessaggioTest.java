/*
 * Drives Messaggio against a StubServer that serves pronosticiProf/inclusione/aNotifica.html from
 * a temporary folder. Each marker line in the notice, such as <titolo>, <sottotitolo>, <newline>
 * or <aggiorna>, starts a block that Messaggio renders as one TextView in its container. The fetch
 * runs off the main thread and the render comes 1.5 s later on the main looper, so tests sleep in
 * real time and then move the looper. Tests cover the markers and the update button, failure and
 * retry with the server down, with no network or after a dropped fetch, and task clean-up on
 * resume or recreation.
 */
package com.vallenex.carlocaianiello.pronosticifreeedition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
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

import tips.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessaggioTest {

    @Rule
    public TemporaryFolder www = new TemporaryFolder();
    private HttpServer server;
    /**
     * The semaphore starts empty, so the dropping handler blocks until the test releases it.
     * tearDown releases one permit so a blocked server thread can end.
     */
    private final Semaphore hold = new Semaphore(0);

    @Before
    public void setUp() throws Exception {
        // The server reads files on each request, so a later notice() call takes effect on the
        // next fetch.
        notice("<titolo>\nTitolo\n<sottotitolo>\nuno\ndue\n<newline>\n<aggiorna>\nVoce\n");
        server = StubServer.start(www.getRoot());
    }

    private void notice(String body) throws Exception {
        File notice = new File(www.getRoot(), "pronosticiProf/inclusione/aNotifica.html");
        notice.getParentFile().mkdirs();
        Files.writeString(notice.toPath(), body);
    }

    @After
    public void tearDown() {
        hold.release();
        server.stop(0);
    }

    /** Lets the fetch thread finish in real time, then the 1.5 s render. */
    private static void render() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static String text(Messaggio messaggio, int index) {
        return ((TextView) messaggio.container.getChildAt(index)).getText().toString();
    }

    @Test
    public void rendersEachMarkerAndTheUpdateButtonOpensTheStore() throws Exception {
        Messaggio messaggio = Robolectric.buildActivity(Messaggio.class).setup().get();
        render();
        // Four markers give four views: "Titolo" with its newline, the two subtitle lines joined,
        // an empty view for <newline>, and "Voce" for <aggiorna>.
        assertEquals(4, messaggio.container.getChildCount());
        TextView title = (TextView) messaggio.container.getChildAt(0);
        assertEquals("Titolo\n", title.getText().toString());
        // getTextSize() returns pixels, and dividing by scaledDensity gives the size in sp, here
        // 20.
        assertEquals(20f, title.getTextSize() / title.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(Color.GRAY, title.getCurrentTextColor());
        assertEquals("uno\ndue\n", text(messaggio, 1));
        assertEquals("", text(messaggio, 2));
        assertEquals("Voce\n", text(messaggio, 3));
        assertEquals(R.drawable.pronostici,
                shadowOf(messaggio.container.getChildAt(3).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, messaggio.updateButton.getVisibility());
        assertEquals(View.INVISIBLE, messaggio.retryText.getVisibility());

        // The update button starts a view intent for the store page of the package named in the
        // URI.
        messaggio.updateButton.performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.updateapp"),
                shadowOf(messaggio).getNextStartedActivity().getData());

        // A trailing <sottotitolo> with one line still renders "uno\n". A lone <titolo> renders an
        // empty view.
        notice("<sottotitolo>\nuno\n"); // markers on the last lines
        messaggio = Robolectric.buildActivity(Messaggio.class).setup().get();
        render();
        assertEquals("uno\n", text(messaggio, 0));
        notice("<titolo>\n");
        messaggio = Robolectric.buildActivity(Messaggio.class).setup().get();
        render();
        assertEquals("", text(messaggio, 0));
    }

    @Test
    public void notAvailableWhenServerDownOrNoNetworkAndRetryLoadsAgain() throws Exception {
        server.stop(0);
        Messaggio messaggio = Robolectric.buildActivity(Messaggio.class).setup().get();
        render();
        // With the server stopped the fetch fails, and the first view holds the not-available text
        // while retry is visible.
        assertEquals("Contenuto non disponibile...\n\r Clicca su riprova \n\n", text(messaggio, 0));
        assertEquals(View.VISIBLE, messaggio.retryText.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network, retry renders only one view and stays visible, even though a
        // server is up again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The new server gets a new port, and start() points the proxy properties at it.
        server = StubServer.start(www.getRoot());
        messaggio.retryText.performClick();
        render();
        assertEquals(1, messaggio.container.getChildCount());
        assertEquals(View.VISIBLE, messaggio.retryText.getVisibility());

        // With the network restored, retry fetches and renders all four views and hides itself.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        messaggio.retryText.performClick();
        render();
        assertEquals(4, messaggio.container.getChildCount());
        assertEquals(View.INVISIBLE, messaggio.retryText.getVisibility());
    }

    @Test
    public void rendersOnceTheFetchEndsAndRetryDropsTheLinesOfAFailedOne() throws Exception {
        // one line, then the connection drops when the test says so
        server.createContext("/pronosticiProf/inclusione/aNotifica.html", exchange -> {
            // The handler sends one line, blocks on hold, then throws, so the body is cut off
            // partway.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("Voce\n".getBytes());
            exchange.getResponseBody().flush();
            hold.acquireUninterruptibly();
            throw new IOException("connection dropped");
        });
        Messaggio messaggio = Robolectric.buildActivity(Messaggio.class).setup().get();
        render();
        // Nothing renders while the fetch is still open, even after 1.5 s, so the render waits for
        // the fetch to end.
        assertEquals(0, messaggio.container.getChildCount());
        hold.release();
        render();
        assertEquals(View.VISIBLE, messaggio.retryText.getVisibility());

        // Removing the context lets the root handler serve the file again. Retry then gives four
        // views, not five, so the partial "Voce" line of the failed fetch is dropped.
        server.removeContext("/pronosticiProf/inclusione/aNotifica.html");
        messaggio.retryText.performClick();
        render();
        assertEquals(4, messaggio.container.getChildCount());
    }

    @Test
    public void resumingOrTurningTheScreenCancelsTheShutdownOfAPause() {
        ActivityController<Messaggio> controller = Robolectric.buildActivity(Messaggio.class).setup();
        // Any shutdown task the pause posted must be gone after resume, leaving the render, no
        // later than 1.5 s ahead, as the last task.
        controller.pause().resume();
        assertTrue(lastTask() <= SystemClock.uptimeMillis() + 1500); // the render comes last
        // recreate() pauses, stops and destroys the activity and builds a new one, and the same
        // bound must hold.
        controller.recreate();
        assertTrue(lastTask() <= SystemClock.uptimeMillis() + 1500);
    }

    private static long lastTask() {
        // The last scheduled task time is on the main looper's clock, so it compares with
        // SystemClock.uptimeMillis().
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis();
    }
}
