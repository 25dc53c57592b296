package com.vallenex.carlocaianiello.pronosticifreeedition;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchesWithItsButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.idFortunosa, R.id.idMultiple, R.id.idOver, R.id.idBomba, R.id.idSuperSingole,
                R.id.idResult, R.id.idTelegram, R.id.idInfoBottom};
        String[] labels = {"THE LUCKY", "MULTIPLES", "OVER", "BOMB", "SUPER SINGLES", "RESULTS", "FACEBOOK", "INFO"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((Button) activity.findViewById(ids[i])).getText().toString());
        }
    }
}
