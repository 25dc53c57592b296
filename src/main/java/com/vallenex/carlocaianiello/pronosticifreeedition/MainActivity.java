/*
 * Main screen that shows a server page for each section: every section button posts a request and
 * shows the reply in a WebView. A parallel HTTP check on connessione.html decides whether the
 * reply is revealed or a retry alert appears instead. onCreate binds the views, infers the
 * language from the first button's text, loads two interstitial ads and schedules three delayed
 * tasks: the second ad at 7 s, the Dialogo check at 15 s and the ad rotation at 80 s.
 * showInterstitial keeps the rotation going in 40-second steps, alternating units by adCount and
 * skipping while the activity is in the background. The "dialogo" preferences shared with Dialogo
 * carry the stato flag and the TimeFine end time.
 */
package com.vallenex.carlocaianiello.pronosticifreeedition;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    Button fortunosaButton,multipleButton,overButton,bombaButton,superSingoleButton,resultButton,telegramButton,provolaButton,chiudiAlertButton,spareButton,infoButton;
    /**
     * Static, so the alert and its view belong to the class rather than one instance; onCreate
     * builds them again each time.
     */
    public static AlertDialog alertDialog;
    public static AlertDialog.Builder alertBuilder;
    public static View alertView;
    String defaultUrl = "http://www.google.it";
    /**
     * A separate handler per job, so showInterstitial's removeCallbacksAndMessages on
     * adRetryHandler clears only pending ad attempts and leaves the back, post and startup timers
     * untouched.
     */
    Handler timerHandler = new Handler(), backHandler = new Handler(), pubHandler = new Handler(), postHandler = new Handler(), adRetryHandler = new Handler(), firstAdHandler = new Handler();
    String tag,body,versionName,title, installer = null;

    AlphaAnimation fadeIn;
    //Preferenze per avvisi pubblicità
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Read once in onCreate from preference stato (default true); a change written by checkDialogo
     * takes effect only at the next onCreate.
     */
    Boolean dialogState;

    ImageView logoView, imageView, iconView;
    LinearLayout container;
    ProgressBar progressBar;
    /**
     * Created once in onCreate and appended to by every checkDialogo run; nothing here empties it,
     * so each run scans the lines gathered by earlier runs too.
     */
    ArrayList lines;
    InputStream inputStream;
    URL baseUrl;
    WebView webView;
    boolean ready;
    HttpURLConnection connection = null;
    URLConnection urlConnection;
    public static boolean sharedFlag;
    boolean checked = false;

    InterstitialAd firstInterstitial, secondInterstitial;
    AdRequest adRequest, adRequestTwo;
    AdView adView;
    PackageInfo packageInfo;
    NetworkInfo activeNetwork;

    public static boolean sharedEnabled = false;

    //variabili per selezione lingua
    Boolean italian;
    String langParam;

    //variabili per la verifica del dialogo
    Long startTime, endTime;
    /**
     * Kept by onPause, onStop and onResume; a queued ad attempt shows an ad only while this is
     * true.
     */
    boolean isForeground;

    /**
     * Counts back presses inside the 2-second window that onBackPressed opens.
     */
    int backPressCount = 0;
    /**
     * URL of the last section request whose connection check failed; the alert's retry button
     * posts it again.
     */
    String pendingUrl;
    Map<String, String> params;
    Collection<Map.Entry<String, String>> paramEntries;

    @Override
    public void onBackPressed() {
        // Each press schedules a counter reset 2000 ms later. A press at 0 ms shows the toast
        // (count 1), and a second press at 1500 ms makes the count 2 and exits. A second press at
        // 2500 ms instead finds the count already reset to 0 by the first timer, so it only shows
        // the toast again.
        backHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressCount = 0;
            }
        }, 2000);

        backPressCount++;
        // On API 16 and up, finishAffinity first closes every activity of the task. The task is
        // then moved back, this activity finished, and System.exit(0) ends the process.
        if (backPressCount > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                finishAffinity();
            moveTaskToBack(true);
            finish();
            System.exit(0);
        } else {
            Toast.makeText(this, R.string.uscita, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On a new thread, fetches dialogo.php and scans every stored line. A FORCED line opens
     * Dialogo whatever the state. A PUBBLICITA line decides from dialogState and from endTime
     * (TimeFine saved by Dialogo) minus startTime (the time onCreate ran).
     */
    public void checkDialogo(){
        Thread thr = new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://tips.example/pronosticiProf/dialogo.php");

                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setConnectTimeout(1500);
                    c.connect();

                    // Only HTTP 200 is acted on; any other status just disconnects.
                    int status = c.getResponseCode();
                    switch (status) {
                        case HttpURLConnection.HTTP_OK:

                            // prende il dati dal web e li salva in inputStream
                            inputStream = c.getInputStream();

                            // crea un bufferedreader cosi riesce a leggere l'inputStream riga per riga
                            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                            String line;

                            // finchè il buffered reader non è nullo vuol dir che abbiamo dati validi
                            // da inizio a fine quindi la condizione è val finche non arriva a leggere
                            // l'ultima riga di testo che è null e con questo ciclo possiamo parsarlo
                            while ((line = br.readLine()) != null) {

                                //aggiungiamo alla lista di array le righe lette con il buffered reader
                                lines.add(line + "\n");

                            }

                            // Each line is tested for both markers separately, so one line can
                            // open Dialogo once for each marker it contains.
                            for (int i = 0; i < lines.size(); i++) {

                                if (lines.get(i).toString().contains("FORCED")) {

                                    openDialogo();

                                }
                                if (lines.get(i).toString().contains("PUBBLICITA")) {

                                    // dialogState is true by default, before Dialogo has ever run,
                                    // so Dialogo opens; Dialogo then stores stato false.
                                    if(dialogState){

                                        System.out.println("okkkkkkkkkkkkkkkkkk sono indialogo");
                                        openDialogo();

                                    }else if(endTime - startTime <= 1){

                                        // Reached when the saved end time is at most 1 ms after
                                        // this activity's creation time, or when TimeFine is
                                        // missing and reads as 0. For example, an end of 7,201,000
                                        // and an onCreate at 7,300,000 give -99,000, so stato
                                        // becomes true and the next onCreate will reopen Dialogo.
                                        prefsEditor.putBoolean("stato", true);
                                        prefsEditor.commit();

                                    }else {

                                        // The window is still open, so nothing changes and the
                                        // values are only logged.
                                        System.out.println("inizio = a " + startTime + " fine  = a " + endTime + " differtenza = a" + (endTime - startTime) + prefs.getBoolean("stato", true));

                                    }

                                } else {

                                    // Logged for every line without PUBBLICITA, FORCED lines
                                    // included.
                                    System.out.println("okkkkkkkkkkkkkkkkkk non sono indialogo");

                                }

                            }
                    }
                    c.disconnect();

                } catch (MalformedURLException e) {
                    // Failures here only clear connectionOk, the same flag that checkConnection
                    // sets.
                    connectionOk = false;
                } catch (IOException e) {
                    connectionOk = false;
                }

            }
        });
        thr.start();
    }

    /**
     * Called from checkDialogo's worker thread; each call starts another Dialogo on top of this
     * screen.
     */
    private void openDialogo(){

                Intent intent = new Intent(this, Dialogo.class);
                startActivity(intent);

    }

    /**
     * Written by the connection thread and read on the main thread by postToServer's poller once
     * that thread has ended; checkDialogo also clears it on network errors.
     */
    boolean connectionOk;
    Thread connectionThread;
    /**
     * Starts the check on a new thread and returns at once, so the returned value is whatever
     * connectionOk held before. postToServer instead waits for connectionThread to end before
     * reading the flag.
     */
    public boolean checkConnection(){

        connectionThread = new Thread( new Runnable() {
            @Override
            public void run() {
                // le righe di questo solo controllo
                ArrayList lines = new ArrayList();
                try {
                    URL url = new URL("http://tips.example/pronosticiProf/connessione.html");

                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setConnectTimeout(1500);
                    c.connect();

                    int status = c.getResponseCode();
                    switch (status) {
                        case HttpURLConnection.HTTP_OK:

                            // prende il dati dal web e li salva in inputStream
                            inputStream = c.getInputStream();

                                // crea un bufferedreader cosi riesce a leggere linputStream riga per riga
                                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                                String line;

                                // finchè il buffered reader non è nullo vuol dir che abbiamo dati validi
                                // da inizio a fine quindi la condizione è val finche non arriva a leggere
                                // l'ultima riga di testo che è null e con questo ciclo possiamo parsarlo
                                while ((line = br.readLine()) != null) {

                                    //aggiungiamo alla lista di array le righe lette con il buffered reader
                                    lines.add(line + "\n");

                                }

                                // The flag is reassigned for every line, so only the last line
                                // decides. A reply holding just the marker line ends true; the
                                // marker followed by any other line ends false.
                                for (int i = 0; i < lines.size(); i++) {

                                    if (lines.get(i).toString().contains("CONNESSIONE STABILITA")) {

                                        System.out.println("okkkkkkkkkkkkkkkkkk");

                                        connectionOk = true;

                                    } else {

                                        connectionOk = false;

                                    }

                                }
                                break;
                        // Any status other than 200 counts as no connection.
                        default:
                            connectionOk = false;
                    }
                    c.disconnect();

                } catch (MalformedURLException e) {
                    connectionOk = false;
                } catch (IOException e) {
                    connectionOk = false;
                }

            }
        });
        connectionThread.start();
        return connectionOk;
    }

    /**
     * url is the section page, so the request becomes for example
     * .../over.php?lingua=italiano&versione=versionedue with form body
     * verifica=com.android.vending. The WebView loads it hidden behind the progress bar while
     * checkConnection runs. The section buttons stay unclickable until the result is known.
     */
    private void postToServer(final String url)throws UnsupportedEncodingException {

        disableButtons();
        checkConnection();
        // URLEncoder.encode with a named charset is what declares UnsupportedEncodingException;
        // every caller catches it.
        String post = "verifica=" + URLEncoder.encode("com.android.vending", "UTF-8");

        webView.postUrl(url + langParam + "&versione=versionedue", post.getBytes());
        webView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // Looks first after 1000 ms, then every 100 ms while connectionThread is still running.
        // Once that thread ends, a true flag reveals the page. A false one keeps it hidden,
        // remembers the URL for retry and shows the alert.
        postHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // attende la fine del controllo della connessione
                if(connectionThread.isAlive()){
                    postHandler.postDelayed(this, 100);
                    return;
                }
                if(connectionOk){
                    progressBar.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }else{
                    pendingUrl = url;
                    alertDialog.show();
                    webView.setVisibility(View.INVISIBLE);
                }
               // Reached on both outcomes, undoing the disableButtons call at the start.
               enableButtons();
            }
        }, 1000);
    }

    /**
     * True when the system reports any active network; the NetworkInfo is also kept in
     * activeNetwork.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork!= null;
    }

    public static int sharedCount = 0;

    /**
     * Resets all six section buttons to the normal background with no animation, then gives the
     * chosen one the selected background and fadeIn, so exactly one looks active.
     */
    public void selectButton(Button selectedButton){
        fortunosaButton.setBackgroundResource(R.drawable.bottoni);
        fortunosaButton.clearAnimation();
        multipleButton.setBackgroundResource(R.drawable.bottoni);
        multipleButton.clearAnimation();
        overButton.setBackgroundResource(R.drawable.bottoni);
        overButton.clearAnimation();
        bombaButton.setBackgroundResource(R.drawable.bottoni);
        bombaButton.clearAnimation();
        superSingoleButton.setBackgroundResource(R.drawable.bottoni);
        superSingoleButton.clearAnimation();
        resultButton.setBackgroundResource(R.drawable.bottoni);
        resultButton.clearAnimation();
        selectedButton.setBackgroundResource(R.drawable.bottoneselezionato);
        selectedButton.startAnimation(fadeIn);
    }

    /**
     * Stores the installer package name in the installer field and returns true only when it is
     * non-empty. A null or empty name gives false, and so does any Throwable, which is swallowed.
     */
    public boolean checkInstaller (Context context){
        boolean result = false;
        try
        {
            //get the installer package name
            //se non si trova nulla e ritorna l'errore
            //lo catturo nel catch
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            result = !TextUtils.isEmpty(installer);
            System.out.println(installer);
        }
        catch(Throwable e)
        {}
        return result;
    }

    public void enableButtons(){
        fortunosaButton.setClickable(true);
        multipleButton.setClickable(true);
        overButton.setClickable(true);
        bombaButton.setClickable(true);
        superSingoleButton.setClickable(true);
        resultButton.setClickable(true);
    }

    /**
     * Only the six section buttons are toggled; info, Telegram and the alert buttons stay
     * clickable while a request is pending.
     */
    public void disableButtons(){
        fortunosaButton.setClickable(false);
        multipleButton.setClickable(false);
        overButton.setClickable(false);
        bombaButton.setClickable(false);
        superSingoleButton.setClickable(false);
        resultButton.setClickable(false);
    }

    /**
     * The same reset as selectButton but with no button highlighted; used when leaving for the
     * Info screen.
     */
    public void resetButtons(){
        fortunosaButton.setBackgroundResource(R.drawable.bottoni);
        fortunosaButton.clearAnimation();
        multipleButton.setBackgroundResource(R.drawable.bottoni);
        multipleButton.clearAnimation();
        overButton.setBackgroundResource(R.drawable.bottoni);
        overButton.clearAnimation();
        bombaButton.setBackgroundResource(R.drawable.bottoni);
        bombaButton.clearAnimation();
        superSingoleButton.setBackgroundResource(R.drawable.bottoni);
        superSingoleButton.clearAnimation();
        resultButton.setBackgroundResource(R.drawable.bottoni);
        resultButton.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        // Each section button highlights itself and posts its own page; bomba and result both post
        // passa-a-pro.php.
        switch (v.getId()) {
            case R.id.idFortunosa:
                selectButton(fortunosaButton);
                try {
                    postToServer("http://tips.example/pronosticiProf/fortunosa.php");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Toast.makeText(this, R.string.message_fortunosa, Toast.LENGTH_SHORT).show();
                break;
            case R.id.idMultiple:
                selectButton(multipleButton);
                try {
                    postToServer("http://tips.example/pronosticiProf/multipla.php");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.idOver:
                selectButton(overButton);
                try {
                    postToServer("http://tips.example/pronosticiProf/over.php");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.idBomba:
                selectButton(bombaButton);
                try {
                    postToServer("http://tips.example/pronosticiProf/passa-a-pro.php");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.idSuperSingole:
                selectButton(superSingoleButton);
                try {
                    postToServer("http://tips.example/pronosticiProf/raddoppio.php");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.idResult:
                selectButton(resultButton);
                try {
                    postToServer("http://tips.example/pronosticiProf/passa-a-pro.php");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.idTelegram:
            // italian comes from the first button's label in onCreate; English builds open the
            // Facebook page instead of Telegram.
            if(italian) {
                //apre l'app di telegram sul link del gruppo, se l'app non c'è
                //apre il link nel browser.
                Intent appTelegram = new Intent();
                appTelegram.setType("text/plain");
                appTelegram.setPackage("org.telegram.messenger");
                appTelegram.setAction(Intent.ACTION_VIEW);
                appTelegram.setData(Uri.parse("https://t.me/joinchat/INVITE_CODE"));

                Intent linkTelegram = new Intent();
                linkTelegram.setType("text/plain");
                linkTelegram.setAction(Intent.ACTION_VIEW);
                linkTelegram.setData(Uri.parse("https://t.me/joinchat/INVITE_CODE"));
                // The first intent is limited to the Telegram package; when nothing there resolves
                // it, the same link goes to whatever app handles it.
                if (appTelegram.resolveActivity(getPackageManager()) != null)
                    startActivity(appTelegram);
                else
                    startActivity(linkTelegram);
            }else {
                    //apre il link della pagina facebook
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse("https://www.facebook.com/examplepage/"));
                    startActivity(intent);
                }
                break;
            case R.id.idProvola:
                // Retry from the alert: hides it and sends again the request that failed the
                // connection check.
                alertDialog.hide();
                try {
                    postToServer(pendingUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.idChiudiAlert:
                // Closing drops the progress bar but leaves the WebView hidden, as postToServer
                // left it.
                progressBar.setVisibility(View.INVISIBLE);
                alertDialog.hide();
                break;
            case R.id.idInfoBottom:
                // Hidden and reset so that, on return from Info, no section looks selected until
                // another is tapped.
                webView.setVisibility(View.INVISIBLE);
                resetButtons();
                Intent in = new Intent(this, Info.class);
                startActivity(in);
                break;
        }
    }


    /**
     * The order matters: prefs and lines are ready before checkDialogo runs at 15 s, and the view
     * fields are bound before any click or ad callback can reach them.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        checkInstaller(this);
        lines = new ArrayList();
        isForeground = true;

        // per il dialogo
        prefs = getSharedPreferences("dialogo", Context.MODE_PRIVATE);
        // Defaults to true so that, before Dialogo has ever stored stato false, a PUBBLICITA reply
        // opens it.
        dialogState = prefs.getBoolean("stato",true);
        prefsEditor = prefs.edit();

        // Both units are loaded up front; showInterstitial later alternates between them.
        firstInterstitial = new InterstitialAd(this);
        firstInterstitial.setAdUnitId("YOUR_AD_UNIT_ID_1");
        firstInterstitial.loadAd(new AdRequest.Builder().build());

        secondInterstitial = new InterstitialAd(this);
        secondInterstitial.setAdUnitId("YOUR_AD_UNIT_ID_2");
        secondInterstitial.loadAd(new AdRequest.Builder().build());

        // mostra il secondo annuncio dopo 7 secondi se è pronto
        firstAdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shown 7 s after start only if its load has finished by then; this first display
                // has no retry.
                if(secondInterstitial.isLoaded())
                secondInterstitial.show();
            }
        }, 7000);

        // The rotation starts 80 s after creation, and showInterstitial adds its own 40 s delay,
        // so the first rotated ad is tried at about 120 s.
        pubHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitial();
            }
        }, 80000);

        // controlla il dialogo dopo 15 secondi
        dialogoHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs once per creation of this activity, 15 s in.
                checkDialogo();
            }
        }, 15000);

        firstInterstitial.setAdListener(new AdListener(){
        @Override
        public void onAdOpened(){
            Log.d("TAG", "Aperto1");
            System.out.println("okkkkkkkkkkkkkkkkkk" + adCount);
            // adCount counts opened ads from either unit, and its parity picks the next unit. For
            // example, after the first unit opens at count 0, the count becomes 1 and the next
            // attempt uses the second.
            adCount++;

}

        @Override
        public  void a(){
        }
        // c and d, like a failed load, hand over to showInterstitial, which replaces any pending
        // attempt with a fresh 40-second one.
        @Override
        public void c(){
            showInterstitial();
        }

        @Override
        public void onAdFailedToLoad(int i){
            showInterstitial();
            // Annuncio non caricato
        }

        @Override
        public void d(){
            showInterstitial();
        }
        });



        // Wired like the first unit, so opening either ad advances the rotation.
        secondInterstitial.setAdListener(new AdListener(){
            @Override
            public void onAdOpened(){
                Log.d("TAG", "Aperto2");
                adCount++;
            }

            @Override
            public  void a(){
            }
            @Override
            public void c(){
                showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i){
                showInterstitial();
                // Annuncio non caricato
            }

            @Override
            public void d(){
                showInterstitial();
            }
        });

        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // qui settiamo l'animazione del bottone premuto
        fadeIn = new AlphaAnimation(0.1f, 1.0f);
        // Alpha goes from 0.1 to 1 over 1000 ms after a 1500 ms delay, and setFillAfter keeps full
        // opacity afterwards.
        fadeIn.setDuration(1000);
        fadeIn.setStartOffset(1500);
        fadeIn.setFillAfter(true);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        infoButton= findViewById(R.id.idInfoBottom);
        infoButton.setOnClickListener(this);

        telegramButton = findViewById(R.id.idTelegram);
        telegramButton.setOnClickListener(this);

        fortunosaButton = findViewById(R.id.idFortunosa);
        fortunosaButton.setOnClickListener(this);
        multipleButton = findViewById(R.id.idMultiple);
        multipleButton.setOnClickListener(this);
        overButton = findViewById(R.id.idOver);
        overButton.setOnClickListener(this);
        bombaButton = findViewById(R.id.idBomba);
        bombaButton.setOnClickListener(this);
        superSingoleButton = findViewById(R.id.idSuperSingole);
        superSingoleButton.setOnClickListener(this);
        resultButton = findViewById(R.id.idResult);
        resultButton.setOnClickListener(this);

        webView = findViewById(R.id.webview);
        webView.clearCache(true);

        params = new HashMap<String, String>();
        params.put("param", "ok");
        paramEntries = params.entrySet();

        //strutture per l'alertdialog
        alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_NoActionBar));
        // The alert layout is inflated once and reused; its retry and close buttons send clicks to
        // this activity's onClick.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alertView = inflater.inflate(R.layout.activity_show,findViewById(R.id.show));
        alertBuilder.setView(alertView);
        // Not cancelable: it closes only through its two buttons.
        alertBuilder.setCancelable(false);
        alertDialog = alertBuilder.create();

        provolaButton = alertView.findViewById(R.id.idProvola);
        provolaButton.setOnClickListener(this);
        chiudiAlertButton = alertView.findViewById(R.id.idChiudiAlert);
        chiudiAlertButton.setOnClickListener(this);

        // Controllo la lingua italiano o inglese e setto i links con valore a seconda delle
        // sezioni lo stesso vale per il bottone e per il testo
        if(fortunosaButton.getText().equals("THE LUCKY")){
            // The language is inferred from the first button's localized label. "THE LUCKY" means
            // English resources and anything else Italian, so changing that string changes the
            // detection.
            langParam = "?lingua=inglese";
            italian = false;
            telegramButton.setText("FACEBOOK");
        }else {
            langParam = "?lingua=italiano";
            italian = true;
        }

        // nuovo recuperiamo la data di adesso la facciamo diventare un long
        startTime = System.currentTimeMillis();

        // fine del periodo salvata da Dialogo
        endTime = prefs.getLong("TimeFine", 0);
    }

    /**
     * Initialized with the other fields when the object is constructed, so it already exists when
     * onCreate posts the 15 s check, even though it is declared after onCreate.
     */
    Handler dialogoHandler = new Handler();

    // tiene traccia se l'activity è in primo piano
    @Override
    protected void onPause() {
        super.onPause();

        // onPause and onStop both mark the activity as in the background, so queued ad attempts
        // skip showing.
        isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

            // Back in front, the next queued attempt may show an ad, but a tick that ran in the
            // background queued nothing.
            isForeground = true;

    }

    @Override
    protected void onStop() {
        super.onStop();

        isForeground = false;

    }

    /**
     * Parity selects the unit: even tries the first interstitial, odd the second.
     */
    int adCount = 0;
    public void showInterstitial() {

        // un solo tentativo in attesa alla volta
        adRetryHandler.removeCallbacksAndMessages(null);
        adRetryHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // In the background nothing is shown and nothing is queued again; the rotation
                // resumes only when a listener callback or another call reaches showInterstitial.
                if (isForeground) {
                    System.out.println("Posso Mostrare l'annuncio");

                    if(adCount%2 == 0){

                        firstInterstitial.loadAd(new AdRequest.Builder().build());

                        // When the chosen unit is not loaded at this moment, the attempt is queued
                        // again for 40 s later with the same parity.
                        if (firstInterstitial.isLoaded()) {
                            firstInterstitial.show();
                            System.out.println("ANNUNCIO 1");
                        } else {
                            showInterstitial();
                        }

                    }else {

                        secondInterstitial.loadAd(new AdRequest.Builder().build());

                        if (secondInterstitial.isLoaded()) {
                            secondInterstitial.show();
                            System.out.println("ANNUNCIO 2");
                        } else {
                            showInterstitial();
                        }

                    }

                } else {
                    System.out.println("Sono in pausa");
                }
            }
        }, 40000);

    }

    public void showNoConnectionToast(){
        // Fixed Italian text rather than a string resource, so it reads the same in every
        // language.
        Toast.makeText(this, "Verifica  la connessione di rete per poter utilizzare il servizo", Toast.LENGTH_LONG).show();
    }

    public String connectionParam = "?connessione=ok";
}
