/*
 * Opens the result screen with chosen extras and checks what it shows, what share sends and where
 * home goes. open passes every extra, nulls included. shared taps share and takes the ACTION_SEND
 * intent out of the chooser that wraps it.
 */
package com.valbevan.narwalk.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.narwalk.Host;
import com.valbevan.narwalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AchievementTest {

    Achievement open(String type, String name, String image, String description, String description2) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Achievement.class).putExtra("type", type)
                .putExtra("name", name).putExtra("image", image).putExtra("description", description)
                .putExtra("description2", description2);
        return Robolectric.buildActivity(Achievement.class, intent).setup().get();
    }

    String text(Achievement screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    String shared(Achievement screen) {
        screen.findViewById(R.id.share).performClick();
        // getNextStartedActivity also removes the intent, so each shared call reads the intent
        // from its own click.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void badgeShowsItsImageAndSharesItsDescription() throws Exception {
        Achievement badge = open("badge", "Kilometre", "https://api.stepgame.example/img/Kilometre.png",
                "You walked a kilometre in one go.", null);
        assertEquals("Kilometre", text(badge, R.id.achievement_name));
        assertEquals("You walked a kilometre in one go.", text(badge, R.id.achievement_description));
        final ImageView image = (ImageView) badge.findViewById(R.id.achievement_image);
        // Picasso sets the image from another thread, so the check waits in real time.
        Host.await(() -> image.getDrawable() != null);
        assertEquals("You walked a kilometre in one go.", shared(badge));

        // The same screen class with type rank and no description2; its share would fall back to
        // the description.
        Achievement rank = open("rank", "Walker", null, "You have walked 10 km.", null);
        assertEquals("Walker", text(rank, R.id.achievement_name));
        // A rank carries no image and the screen loads none, so the view stays empty.
        assertNull(((ImageView) rank.findViewById(R.id.achievement_image)).getDrawable());
    }

    @Test
    public void summarySharesTheOneLineTextAndHomeReturns() {
        Achievement summary = open("default", "0.22", null, "Well done! You walked 0.22 km in \n 0 hour 1 minutes ",
                "I walked 0.22 km in 0 hour 1 minutes ");
        assertEquals("0.22", text(summary, R.id.achievement_name));
        // When description2 is present, share sends it instead of the two-line description.
        assertEquals("I walked 0.22 km in 0 hour 1 minutes ", shared(summary));

        summary.findViewById(R.id.home).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        // Home both starts GameActivity and finishes this screen.
        assertTrue(summary.isFinishing());
    }
}
