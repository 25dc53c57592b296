package com.vallenex.carlocaianiello.pronosticifreeedition;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Questa activity scarica dal web il messaggio di notifica e lo visualizza.
 */
public class Messaggio extends AppCompatActivity implements View.OnClickListener {

    InputStream responseStream;
    ArrayList lines;
    ListView messageList;
    TextView closeText, headerText, retryText;
    Button updateButton;
    LinearLayout container;
    ProgressBar progressBar;
    boolean contentLoaded;
    int backPressCount = 0;
    private ArrayAdapter<String> adapter;
    Handler loadHandler = new Handler();
    Handler closeHandler = new Handler();
    Handler pauseHandler = new Handler();
    Thread fetchThread;

    /**
     * Il metodo per la gestione della chiusura dell'applicazione.
     */
    @Override
    public void onBackPressed() {

        // Clears the counter 2000 ms after each back press, so only two presses within that window
        // close the app. Each press posts its own reset.
        closeHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                backPressCount = 0;
            }
        }, 2000);

        backPressCount++;

        // Reached on the second press before a reset runs. A single press only shows the hint.
        if (backPressCount > 1) {

            // finishAffinity exists only from API 16 (Jelly Bean). Older devices rely on the calls
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                finishAffinity();
            }

            // Sends the task to the background, finishes this activity, then ends the whole
            // process. System.exit also stops any running fetch thread.
            moveTaskToBack(true);
            finish();
            System.exit(0);

        } else {

            Toast.makeText(this, "Clicca 2 volte per chiudere definitivamente l'applicazione", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gestione del click dei componenti.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The close control performs the same shutdown as a confirmed double back press.
            case R.id.idChiudiInfoNot:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    finishAffinity();
                }

                moveTaskToBack(true);
                finish();
                System.exit(0);
                break;

            case R.id.idCaricaMessaggioNot:

                // Clears the earlier views, including the "not available" text, and the lines of
                // the failed fetch before rendering again.
                container.removeAllViews();
                lines.clear();
                retryText.setVisibility(View.INVISIBLE);
                loadMessage();

                break;

            case R.id.idAggiornamento:

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.updateapp"));
                startActivity(intent);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaggio);

        lines = new ArrayList();

        //Gestione del pulsante di riprova...
        retryText = findViewById(R.id.idCaricaMessaggioNot);
        retryText.setOnClickListener(this);
        retryText.setVisibility(View.INVISIBLE);

        //Gestione del pulsante di aggiornamento...
        updateButton = findViewById(R.id.idAggiornamento);
        updateButton.setOnClickListener(this);
        updateButton.setVisibility(View.INVISIBLE);

        //Caricamento della progressbar...
        progressBar = findViewById(R.id.progressBarNot);
        progressBar.setVisibility(View.INVISIBLE);

        //Chiusura dell'applicazione...
        closeText = findViewById(R.id.idChiudiInfoNot);
        closeText.setOnClickListener(this);

        container = findViewById(R.id.lineare);

        //Caricamento della lista dei messaggini...
        loadMessage();
    }

    @Override
    protected void onPause() {

        // Once the activity is paused, the process ends 10000 ms later through the same shutdown
        // sequence, unless it resumes or is destroyed first.
        pauseHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                moveTaskToBack(true);
                finish();
                System.exit(0);
            }
        }, 10000);

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        pauseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {

        pauseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Il metodo che avvia il caricamento del messaggio e mostra una progressbar.
     */
    public void loadMessage() {

        //Prendo il contenuto dal web
        fetchMessages();

        progressBar.setVisibility(View.VISIBLE);

        // Rendering happens once, 1500 ms after the fetch thread starts or later, once that thread
        // has ended. The progress bar spans that wait.
        loadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (fetchThread != null && fetchThread.isAlive()) {

                    loadHandler.postDelayed(this, 100);
                    return;
                }

                progressBar.setVisibility(View.INVISIBLE);

                /*Una volta presi i messaggi li visualizzo*/
                showMessages();
            }
        }, 1500);
    }

    /**
     * Il metodo che mostra la lista dei messaggini.
     */
    public void showMessages() {

        /*Se il contenuto è stato caricato genero un template per ogni riga e lo visualizzo*/
        if (contentLoaded == true) {

            retryText.setVisibility(View.INVISIBLE);

            // Each entry is either a marker line or plain text. Markers can consume the lines that
            // follow them, so i is advanced inside the loop.
            for (int i = 0; i < lines.size(); i++) {

                TextView infoText = (TextView) getLayoutInflater().inflate(R.layout.template_stile, null);

                //Il titolo del messaggio
                if (lines.get(i).toString().contains("<titolo>")) {

                    // "<titolo>" uses the next line as a grey, 20 sp title and skips that line.
                    infoText.setTextSize(20);
                    infoText.setTextColor(Color.GRAY);
                    infoText.setText(i + 1 < lines.size() ? lines.get(i + 1).toString() : "");
                    i++;
                    container.addView(infoText);

                    //Una newline estemporanea
                } else if (lines.get(i).toString().contains("<newline>")) {

                    TextView textView = new TextView(this);
                    textView.setText("");
                    container.addView(textView);

                    //La gestione del pulsante di aggiornamento
                } else if (lines.get(i).toString().contains("<aggiorna>")) {

                    // "<aggiorna>" adds no view. It only reveals the update button, which opens
                    // the store page.
                    updateButton.setVisibility(View.VISIBLE);

                    //Il sottotitolo occupa le due righe successive
                } else if (lines.get(i).toString().contains("<sottotitolo>")) {

                    // "<sottotitolo>" joins the next two lines into one view. For example, entries
                    // 4 and 5 are shown after the marker at 3, and i then becomes 5.
                    infoText.setText(i + 1 < lines.size() ? lines.get(i + 1).toString() : "");
                    infoText.append(i + 2 < lines.size() ? lines.get(i + 2).toString() : "");
                    i += 2;
                    container.addView(infoText);

                } else {

                    // Any non-marker line becomes one styled entry with the pronostici background.
                    infoText.setBackgroundResource(R.drawable.pronostici);
                    infoText.setText(lines.get(i).toString());
                    container.addView(infoText);
                }
            }

            //Se invece il contenuto non è stato caricato...
        } else if (contentLoaded == false) {

                // The retry control is shown only on this path. Clicking it reruns loadMessage.
                retryText.setVisibility(View.VISIBLE);

                TextView infoText = (TextView) getLayoutInflater().inflate(R.layout.template_stile, null);
                infoText.setBackgroundResource(R.drawable.pronostici);
                infoText.setText("Contenuto non disponibile...\n\r Clicca su riprova \n\n");
                container.addView(infoText);

        }
    }

    /**
     * Il metodo che sfrutta in quel di background una connessione HTTP per prendersi il contenuto dei pronostici.
     */
    public void fetchMessages() {

        //Controllo che esista una connessione attiva
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // With no active connection, no thread is started and contentLoaded is false straight
        // away.
        if (networkInfo != null && networkInfo.isConnected()) {

            fetchThread = new Thread(new Runnable() {

                /*Il thread che cerca il contenuto dei pronostici*/
                @Override
                public void run() {

                    try {

                        //Il file globale...
                        URL url = new URL("http://notices.example/pronosticiProf/inclusione/aNotifica.html");

                        //Apro la connessione
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                        //Setto un massimo di 1,5 secondi di attesa della connessione
                        urlConnection.setConnectTimeout(1500);

                        urlConnection.connect();

                        // Any status other than 200 counts as not loaded, and the body is not
                        // read.
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                            responseStream = urlConnection.getInputStream();

                            //Leggo tutte le linee di html
                            BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));

                            while (true) {

                                String line = br.readLine();

                                if (line == null) {

                                    break;
                                }

                                // readLine strips the line terminator, so it is added back for
                                // display.
                                lines.add(line + "\n");

                                // This is set only after at least one line is read. An empty 200
                                // response leaves the earlier value unchanged.
                                contentLoaded = true;
                            }

                        } else {

                            contentLoaded = false;
                        }

                        urlConnection.disconnect();

                    } catch (MalformedURLException e) {

                        contentLoaded = false;

                    } catch (IOException e) {

                        /*IOException che può catturare anche cose come l'host non esistente...*/
                        contentLoaded = false;
                    }
                }
            });

            fetchThread.start();

        } else {

            contentLoaded = false;
        }
    }
}
