/*
 * Checks two activities under Robolectric. Dialogo loads its message page with a language
 * parameter taken from the configuration locale, writes its display period into the "dialogo"
 * preferences, and goes back to MainActivity from its button. Show inflates a layout holding the
 * alert's two views.
 */
package com.vallenex.carlocaianiello.pronosticifreeedition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogoTest {

    @Test
    public void loadsTheMessageInItsLanguageStoresThePeriodAndReturnsToTheApp() {
        // setup() runs create, start and resume, so the URL load and the preference writes are
        // expected to be done when get() returns.
        Dialogo dialogo = Robolectric.buildActivity(Dialogo.class).setup().get();
        assertEquals("http://tips.example/pronosticiProf/dialogMessage.php?lingua=inglese",
                shadowOf(dialogo.dialogWebView).getLastLoadedUrl());
        SharedPreferences prefs = dialogo.getSharedPreferences("dialogo", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("stato", true));
        assertEquals("utente", prefs.getString("nome", null));
        // Only the gap is checked, so the result does not depend on the clock: TimeFine minus
        // TimeInizio must be 120 minutes, which is 7,200,000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(120), prefs.getLong("TimeFine", 0) - prefs.getLong("TimeInizio", 0));

        dialogo.returnButton.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(dialogo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialogo.isFinishing());

        // The new qualifiers apply only to activities built afterwards, so a fresh Dialogo is
        // built to see the Italian parameter.
        RuntimeEnvironment.setQualifiers("it");
        dialogo = Robolectric.buildActivity(Dialogo.class).setup().get();
        assertEquals("http://tips.example/pronosticiProf/dialogMessage.php?lingua=italiano",
                shadowOf(dialogo.dialogWebView).getLastLoadedUrl());
    }

    @Test
    public void showShowsTheAlertLayout() {
        Show show = Robolectric.buildActivity(Show.class).setup().get();
        assertNotNull(show.findViewById(R.id.idProvola));
        assertNotNull(show.findViewById(R.id.idChiudiAlert));
    }
}
