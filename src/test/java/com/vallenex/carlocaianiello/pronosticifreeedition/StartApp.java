package com.vallenex.carlocaianiello.pronosticifreeedition;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import tips.StubServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches MainActivity (or, with -Dscreen=Messaggio, the notice screen) as the host
 * does, with the stub server answering, lets the app's clock run 20 s, then prints what the
 * screen shows and what the app started. Runs only when named: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Relative path: run from the project root so stubs/www is found.
        StubServer.start(new File("stubs/www"));
        // Any other or no screen property gives MainActivity.
        Class<? extends Activity> screen = "Messaggio".equals(System.getProperty("screen"))
                ? Messaggio.class : MainActivity.class;
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        for (int second = 0; second < 20; second++) {
            // 100 ms real time per step lets HTTP threads answer before the clock moves 1 s; 20
            // steps give 20 s.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("== " + screen.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
        Intent started;
        // Drains the started intents until none is left.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("== started: " + started);
        }
    }

    private static void print(View view) {
        // Hidden views and their subtrees are skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews, so their labels print too.
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
