/*
 * Drives the app's list, spinner, pager and parcel code under Robolectric, without a device, and
 * checks what each builds from its inputs. Each list test feeds an adapter parallel lists and asks
 * getView for a row under a shared parent. It then reads the row's views back by id through the
 * two helpers.
 */
package com.valbevan.narwalk.adapters;

import android.app.Activity;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.narwalk.MyClass.PagerSlidingTabStrip;
import com.valbevan.narwalk.R;
import com.valbevan.narwalk.model.MissionModel;
import com.valbevan.narwalk.model.ProfileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the screens that hand these parts their lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * setup() builds the activity and takes it through its lifecycle. JUnit makes a new test
     * object for each test method, so every test gets its own activity and parent.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout parent = new FrameLayout(activity);

    /**
     * If the id is missing from the row, or its view is not a TextView, the test fails with an
     * exception rather than an assertion.
     */
    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id that Robolectric's drawable shadow records for the image, so icons
     * are compared by resource id, not by pixels.
     */
    int picture(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void friendsAndRankingRows() {
        // One empty photo string; each adapter is expected to show the profile_image_last fallback
        // for it.
        List<String> noPhoto = Collections.singletonList("");
        View row = new FriendsAdapter(activity, noPhoto, Arrays.asList("Aysel"), Arrays.asList("Walker"),
                Arrays.asList("2.5")).getView(0, null, parent);
        assertEquals("Aysel", text(row, R.id.profile_name));
        assertEquals("Walker", text(row, R.id.profile_kind));
        // This adapter adds a " KM" suffix to the distance, while the two ranking adapters below
        // add " ND".
        assertEquals("2.5 KM", text(row, R.id.distance_Text));
        assertEquals(R.drawable.profile_image_last, picture(row, R.id.profile_image));

        // The fifth list fills the count view; the last list's value is never checked.
        BaseAdapter ranking = new FriendsAdapter2(activity, noPhoto, Arrays.asList("Boris"), Arrays.asList("Hiker"),
                Arrays.asList("12"), Arrays.asList("1"), Arrays.asList(2));
        row = ranking.getView(0, null, parent);
        assertEquals("1", text(row, R.id.count));
        assertEquals("12 ND", text(row, R.id.distance_Text));
        assertEquals(R.drawable.profile_image_last, picture(row, R.id.profile_image));

        // There are two names but one entry in every other list. A count of 1 means the adapter
        // sizes itself by a list other than the names, so the extra name gets no row.
        ranking = new FriendsAdapter3(activity, noPhoto, Arrays.asList("Chen", "unused"), Arrays.asList("Walker"),
                Arrays.asList("7"), Arrays.asList("3"));
        assertEquals(1, ranking.getCount());
        row = ranking.getView(0, null, parent);
        assertEquals("Chen", text(row, R.id.profile_name));
        assertEquals("3", text(row, R.id.count));
        assertEquals("7 ND", text(row, R.id.distance_Text));
    }

    @Test
    public void feedRowsShowTheIconOfTheirType() {
        // "Mission" differs from "mission" only in case, yet it expects the arrowup icon like
        // "rank". This pins type matching as case-sensitive.
        List<String> types = Arrays.asList("mission", "profile", "badge", "rank", "Mission");
        int[] icons = {R.drawable.rank_image, R.drawable.path, R.drawable.badge, R.drawable.arrowup, R.drawable.arrowup};
        // The same list is passed for both arguments, so each row's expected description is its
        // own type string.
        FriendsMissionAdapter feed = new FriendsMissionAdapter(activity, types, types);
        for (int i = 0; i < icons.length; i++) {
            View row = feed.getView(i, null, parent);
            assertEquals(types.get(i), text(row, R.id.text_describe));
            assertEquals(icons[i], picture(row, R.id.image_type));
        }
    }

    @Test
    public void missionRows() {
        ArrayList<MissionModel> missions = new ArrayList<>();
        // The dates are plain strings and are expected back exactly as given.
        missions.add(new MissionModel("Old town", "2026-12-01", "2026-12-31"));
        View row = new MissionAdapter(activity, missions).getView(0, null, parent);
        assertEquals("Old town", text(row, R.id.missionName));
        assertEquals("2026-12-01", text(row, R.id.startDate));
        assertEquals("2026-12-31", text(row, R.id.endDate));
    }

    @Test
    public void spinnerRowsClosedAndDropDown() {
        List<String> items = Arrays.asList("Baku", "Ganja"), ids = Arrays.asList("1", "2");
        MySpinnerAdapter spinner = new MySpinnerAdapter(activity, R.layout.spinner_item, items, ids);
        // Position 1 is used, so an adapter that always showed the first item would fail. The
        // drop-down row is found by a different text view id than the closed row.
        assertEquals("Ganja", text(spinner.getView(1, null, parent), R.id.spinner_item));
        assertEquals("Ganja", text(spinner.getDropDownView(1, null, parent), R.id.spinner_item_dropdown));
        MySpinnerAdapter2 spinner2 = new MySpinnerAdapter2(activity, R.layout.spinner_item, items, ids);
        assertEquals("Baku", text(spinner2.getView(0, null, parent), R.id.spinner_item));
        assertEquals("Baku", text(spinner2.getDropDownView(0, null, parent), R.id.spinner_item_dropdown));
    }

    @Test
    public void sixPagesWithIconTabs() {
        // A FragmentActivity supplies the support FragmentManager that the page adapter is given.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout layout = new LinearLayout(screen);
        PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(screen, null);
        ViewPager pager = new ViewPager(screen);
        // Gives the pager an id, so fragment pages have a container id to be added under.
        pager.setId(View.generateViewId());
        layout.addView(tabs);
        layout.addView(pager);
        screen.setContentView(layout);
        List<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            pages.add(new Fragment());
        }
        String[] titles = {"Dashboard", "Profile", "Missions", "Ranking", "Settings", "Help"};
        pager.setAdapter(new MyAdapter(screen.getSupportFragmentManager(), pages, titles));
        // The strip is connected only after the pager has its adapter, so the tabs checked below
        // reflect all six pages.
        tabs.setViewPager(pager);

        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        int[] icons = {R.mipmap.ic_dashboard, R.mipmap.ic_profile, R.mipmap.ic_mission, R.mipmap.ic_ranking,
                R.mipmap.ic_setting, R.mipmap.ic_help};
        // Titles are passed in, yet each tab is expected to be an ImageView whose icon follows
        // page order.
        assertEquals(6, strip.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(icons[i], shadowOf(((ImageView) strip.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        // Clicking the fourth tab must move the pager to index 3, so tab clicks drive the pager.
        strip.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void profileComesBackWholeFromAParcel() {
        Parcel parcel = Parcel.obtain();
        new ProfileModel("12.5", 50, "https://api.stepgame.example/img/user2.png", "125", "Walker", "Boris Petrov", 2)
                .writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, reading would start after the written data.
        parcel.setDataPosition(0);
        ProfileModel back = ProfileModel.CREATOR.createFromParcel(parcel);
        // Comparing two lists checks all seven fields in one assertion, so a field read back in
        // the wrong order or as the wrong boxed type shows as a mismatch.
        assertEquals(Arrays.asList("12.5", 50, "https://api.stepgame.example/img/user2.png", "125", "Walker", "Boris Petrov", 2),
                Arrays.asList(back.getDistanceWalk(), back.getNextRank(), back.getProfilePhoto(), back.getPoints(),
                        back.getCurrentRank(), back.getFullName(), back.getBadges()));
    }
}
