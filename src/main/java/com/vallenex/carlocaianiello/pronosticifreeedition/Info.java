/*
 * Full-screen, portrait-locked information screen whose only action is the close text, which
 * finishes it and returns to the screen underneath.
 */
package com.vallenex.carlocaianiello.pronosticifreeedition;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class Info extends AppCompatActivity implements View.OnClickListener{
    TextView closeText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_info);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        closeText = findViewById(R.id.idChiudiInfo);
        closeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.idChiudiInfo:
                // finish rather than a new Intent, so the MainActivity already below is resumed
                // with its state intact.
                finish();
                break;
        }
    }
}
