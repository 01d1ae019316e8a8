/*
 * Opens a friend's profile screen for a user id and checks what it shows, built from the server's
 * answer or from a cached one. open builds and shows the screen with user_id, and text reads a
 * TextView by its id. The tests cover a full profile with its badge dialog, answers with missing
 * fields, and the offline case.
 */
package com.valbevan.narwalk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.valbevan.narwalk.Host;
import com.valbevan.narwalk.MyClass.DialogBadge;
import com.valbevan.narwalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    UserProfile profile;

    void open(int userId) {
        profile = Robolectric.buildActivity(UserProfile.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfile.class).putExtra("user_id", userId)).setup().get();
    }

    String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void friendWithTwoBadgesShowsFieldsGridAndBadgeDialog() throws Exception {
        Host.login("aysel-token", "en");
        open(2);
        final GridView grid = (GridView) profile.findViewById(R.id.gridView2);
        final ImageView photo = (ImageView) profile.findViewById(R.id.profile_images);
        // The answer and the photo both arrive off the main thread, so the test waits for both
        // before reading any field.
        Host.await(() -> grid.getAdapter() != null && photo.getDrawable() != null);
        assertEquals("Boris Petrov", text(R.id.full_name));
        assertEquals("Walker", text(R.id.current_rank));
        assertEquals("12.5 ", text(R.id.distance_walk));
        // The expected texts keep their trailing space and the "/ … KM" form exactly as the screen
        // writes them.
        assertEquals("/ 50 KM", text(R.id.next_rank_distance));
        assertEquals("125 ", text(R.id.point_value));
        assertEquals("2", text(R.id.badge_value));
        assertEquals(2, grid.getAdapter().getCount());
        // getView with a null convertView builds a fresh cell, here the one for the second badge.
        assertEquals("Five", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.text_badge)).getText());

        // Clicking position 1 opens a DialogBadge for that same badge, which the test reads back
        // as the latest dialog.
        grid.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogBadge);
        assertEquals("Five", ((TextView) dialog.findViewById(R.id.badge_name)).getText());
        assertEquals("You walked five kilometres in one go.", ((TextView) dialog.findViewById(R.id.badge_description)).getText());
        dialog.findViewById(R.id.close).performClick();
        // The dialog's own close button dismisses it.
        assertFalse(dialog.isShowing());

        // The action bar's up item finishes the screen.
        shadowOf(profile).clickMenuItem(android.R.id.home);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void answerLackingAFieldClosesTheDialogAndABadgeLackingOneIsLeftOut() throws Exception {
        Host.login("aysel-token", "en");
        String profiles = "https://api.stepgame.example/1.0/friends/profile/";
        Host.kept(Request.Method.GET, profiles + "8", "{\"full_name\": \"Dana\"}");
        open(8);
        // Only full_name is present. The wait ends when the progress dialog closes, and there is
        // nothing more to check.
        Host.await(() -> !profile.progressDialog.isShowing());

        Host.kept(Request.Method.GET, profiles + "9", "{\"full_name\": \"Dana\", \"profile_photo\": \"https://api.stepgame.example/img/user9.png\", \"distance_walked\": \"5\", "
                + "\"next_rank\": \"10\", \"points\": 50, \"current_rank\": \"Beginner\", \"badges_count\": 2, \"badges\": ["
                + "{\"name\": \"Kilometre\", \"description\": \"One\"}, {\"name\": \"Five\", \"badge\": \"https://api.stepgame.example/img/Five.png\", \"description\": \"Five km\"}]}");
        open(9);
        final GridView grid = (GridView) profile.findViewById(R.id.gridView2);
        Host.await(() -> grid.getAdapter() != null);
        // The first badge lacks its image field and is left out, so one cell remains and position
        // 0 is the second badge.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("Five km", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.badge_description)).getText());
    }

    @Test
    public void noConnectionMakesNoRequest() {
        Host.login("aysel-token", "en");
        Host.online(false);
        open(2);
        assertEquals(profile.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // Offline, the toast appears, no progress dialog stays up and the name field stays empty.
        assertFalse(profile.progressDialog.isShowing());
        assertEquals("", text(R.id.full_name));
    }
}
