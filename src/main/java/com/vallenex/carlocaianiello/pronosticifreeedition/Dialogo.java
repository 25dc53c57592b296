/*
 * Shows a message page from the server in a WebView and starts a 120-minute window that
 * MainActivity reads back later. onCreate picks the language query from the lingua string resource
 * and loads dialogMessage.php with it. It then writes stato=false and the window's start and end
 * times into the private "dialogo" preferences. MainActivity reads stato (default true) and
 * TimeFine from the same file to decide when to open this screen again.
 */
package com.vallenex.carlocaianiello.pronosticifreeedition;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class Dialogo extends AppCompatActivity implements View.OnClickListener {

    WebView dialogWebView;
    Button returnButton;
    URL url;

    String lingua;
    String langParam;
    SharedPreferences prefs;
    Long startTime;
    Long endTime;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.returnToApp:
                // Starts a new MainActivity rather than only finishing, so the user lands on a
                // freshly created main screen whose onCreate reads the values stored below.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogo);

        lingua = getString(R.string.lingua);
        System.out.println(lingua);

        // Only the exact value "inglese" selects English; any other resource value falls back to
        // Italian.
        if(lingua.equals("inglese")) {
            langParam = "?lingua=inglese";
            System.out.println("SONO IN " + lingua);
        }else{
            langParam = "?lingua=italiano";
            System.out.println("SONO IN ITALIA");
        }

        try {
            url = new URL("http://tips.example/pronosticiProf/dialogMessage.php" +langParam);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        startTime = System.currentTimeMillis();
        // The window ends two hours ahead: 120 minutes is 7,200,000 ms, so a start of 1,000 gives
        // an end of 7,201,000.
        endTime =  System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(120);

        returnButton = findViewById(R.id.returnToApp);
        returnButton.setOnClickListener(this);

        dialogWebView =  findViewById(R.id.webdialog);
        dialogWebView.loadUrl(url + "");

        prefs = getSharedPreferences("dialogo", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed  = prefs.edit();
        // stato false stops MainActivity from reopening this screen until its check finds TimeFine
        // has passed and sets stato back to true.
        ed.putBoolean("stato", false);
        ed.putString("nome", "utente");
        ed.putLong("TimeInizio",startTime);
        ed.putLong("TimeFine", endTime);
        ed.commit();
        System.out.println("inizio = a "+ startTime + " fine  = a " + endTime + " differtenza = a" + (endTime - startTime));
        System.out.println(prefs.getString("nome",null) + "____________" + prefs.getLong("TimeFine",0));
        System.out.println(prefs.getString("nome",null) + "____________" + prefs.getLong("TimeFine",0));
    }
}
