/*
 * Shows a screen built entirely from the activity_show layout, adding no behavior of its own.
 */
package com.vallenex.carlocaianiello.pronosticifreeedition;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Show extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets up the activity before its content view is set.
        setContentView(R.layout.activity_show);
    }
}
