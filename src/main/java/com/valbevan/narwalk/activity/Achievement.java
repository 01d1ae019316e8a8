/*
 * Shows the texts its starting intent carries and offers two actions: share sends one text through
 * the system chooser, and home goes back to GameActivity.
 */
package com.valbevan.narwalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.narwalk.R;
import com.squareup.picasso.Picasso;

/**
 * Result of a walk, as the walk screens send it: a badge with its image, a rank, or the distance
 * summary ("default").
 */
public class Achievement extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.achievement_name)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.achievement_description)).setText(intent.getStringExtra("description"));
        // Only a badge result loads an image. For a rank or the summary, the image view keeps
        // whatever the layout gives it.
        if ("badge".equals(intent.getStringExtra("type"))) {
            Picasso.with(this).load(intent.getStringExtra("image")).into((ImageView) findViewById(R.id.achievement_image));
        }
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.home).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // Only the summary comes with a one-line description2.
                String text = getIntent().getStringExtra("description2");
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, text != null ? text : getIntent().getStringExtra("description"));
                startActivity(Intent.createChooser(send, getString(R.string.share)));
                break;
            case R.id.home:
                startActivity(new Intent(this, GameActivity.class));
                // Finishing takes this result off the back stack, so pressing back on the home
                // screen does not return here.
                finish();
                break;
        }
    }
}
