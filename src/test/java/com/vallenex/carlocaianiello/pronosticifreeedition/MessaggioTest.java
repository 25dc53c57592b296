package com.vallenex.carlocaianiello.pronosticifreeedition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tips.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessaggioTest {

    @Rule
    public TemporaryFolder www = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        File notice = new File(www.getRoot(), "pronosticiProf/inclusione/aNotifica.html");
        notice.getParentFile().mkdirs();
        Files.writeString(notice.toPath(), "<titolo>\nTitolo\n<sottotitolo>\nuno\ndue\n<newline>\n<aggiorna>\nVoce\n");
        server = StubServer.start(www.getRoot());
    }

    @After
    public void tearDown() {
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
        assertEquals(4, messaggio.container.getChildCount());
        TextView title = (TextView) messaggio.container.getChildAt(0);
        assertEquals("Titolo\n", title.getText().toString());
        assertEquals(20f, title.getTextSize() / title.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(Color.GRAY, title.getCurrentTextColor());
        assertEquals("uno\ndue\n", text(messaggio, 1));
        assertEquals("", text(messaggio, 2));
        assertEquals("Voce\n", text(messaggio, 3));
        assertEquals(R.drawable.pronostici,
                shadowOf(messaggio.container.getChildAt(3).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, messaggio.updateButton.getVisibility());
        assertEquals(View.INVISIBLE, messaggio.retryText.getVisibility());

        messaggio.updateButton.performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.updateapp"),
                shadowOf(messaggio).getNextStartedActivity().getData());
    }

    @Test
    public void notAvailableWhenServerDownOrNoNetworkAndRetryLoadsAgain() throws Exception {
        server.stop(0);
        Messaggio messaggio = Robolectric.buildActivity(Messaggio.class).setup().get();
        render();
        assertEquals("Contenuto non disponibile...\n\r Clicca su riprova \n\n", text(messaggio, 0));
        assertEquals(View.VISIBLE, messaggio.retryText.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server = StubServer.start(www.getRoot());
        messaggio.retryText.performClick();
        render();
        assertEquals(1, messaggio.container.getChildCount());
        assertEquals(View.VISIBLE, messaggio.retryText.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        messaggio.retryText.performClick();
        render();
        assertEquals(4, messaggio.container.getChildCount());
        assertEquals(View.INVISIBLE, messaggio.retryText.getVisibility());
    }
}
