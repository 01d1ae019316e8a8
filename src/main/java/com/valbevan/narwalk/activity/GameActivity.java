/*
 * Sets the toolbar title and sends both walk buttons through one click handler, which picks the
 * screen to open from the id of the button tapped.
 */
package com.valbevan.narwalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valbevan.narwalk.R;

/**
 * Home screen: starts a GPS walk or a step walk. Both walks come back here when they end without a
 * result to show.
 */
public class GameActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before
        // it.
        getSupportActionBar().setTitle(R.string.game);
        findViewById(R.id.gps_walk).setOnClickListener(this);
        findViewById(R.id.step_walk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than gps_walk opens AccelerometerWalk, which is correct only while these
        // two buttons are the only users of this listener.
        Intent intent = new Intent(this, v.getId() == R.id.gps_walk ? Walk.class : AccelerometerWalk.class);
        // No mission is chosen here; Walk reads this extra without a null check.
        intent.putExtra("mission_name", "");
        startActivity(intent);
    }
}
