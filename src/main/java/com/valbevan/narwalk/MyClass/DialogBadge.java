/*
 * Shows one badge in a dialog. The constructor keeps the name, the image address and the
 * description, and onCreate puts them into the dialog_badge layout when the dialog is first shown.
 * The dialog is also the listener of its own close button, and a tap dismisses it.
 */
package com.valbevan.narwalk.MyClass;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.narwalk.R;
import com.squareup.picasso.Picasso;

/**
 * A badge's name, image and description, closed by its own button.
 */
public class DialogBadge extends Dialog implements View.OnClickListener {

    private final String name, badge, description;

    public DialogBadge(Activity activity, String name, String badge, String description) {
        super(activity);
        this.name = name;
        this.badge = badge;
        this.description = description;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because the window throws
        // if it is asked for afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_badge);
        ((TextView) findViewById(R.id.badge_name)).setText(name);
        ((TextView) findViewById(R.id.badge_description)).setText(description);
        // Picasso fetches the image off the main thread, so the picture may appear after the
        // texts.
        Picasso.with(getContext()).load(badge).into((ImageView) findViewById(R.id.badge_image));
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
