/*
 * Shows another user's walking profile. On creation it checks for a Wi-Fi or mobile connection,
 * then fetches the profile for the user_id passed in the intent with one authenticated GET. The
 * JSON answer fills the text views, the photo and the badge grid. Badge names, images and
 * descriptions are kept in three index-aligned lists that feed both the BadgeAdapter and the tap
 * handler, which opens a badge dialog for the tapped position. A loading dialog covers the screen
 * from onCreate until the request ends, and onDestroy stops the request queue.
 */
package com.valbevan.narwalk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valbevan.narwalk.MyClass.DialogBadge;
import com.valbevan.narwalk.R;
import com.valbevan.narwalk.adapters.BadgeAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends AppCompatActivity{
    Toolbar toolbar;
    private SharedPreferences sharedpreferences;
    public ProgressDialog progressDialog;
    BadgeAdapter adapter;
    GridView gv;
    /**
     * badgeName, image and description hold one entry per parsed badge at the same index;
     * request() replaces all three before each fetch.
     */
    List<String> badgeName;
    List<String>image;
    List<String>description;
    TextView distance_walk,next_rank_distance,full_name,current_rank, badge_value,point_value;
    List<String>index;
    ImageView profile_photo;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // The "mydata" preferences supply the token and language that getHeaders sends with the
        // request.
        sharedpreferences = getSharedPreferences("mydata", Context.MODE_PRIVATE);

        // The loading dialog is shown before the request and cannot be dismissed by the user. It
        // closes only through dismiss() on success, on a bad answer, on a network error, or when
        // there is no connection.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // When the layout has this toolbar, its navigation icon acts as the home item handled in
        // onOptionsItemSelected.
        toolbar = (Toolbar) findViewById(R.id.toolbar6);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.mipmap.ic_action_back);
            getSupportActionBar().setTitle(R.string.back);
        }
        gv=(GridView)findViewById(R.id.gridView2);
        distance_walk=(TextView)findViewById(R.id.distance_walk);
        next_rank_distance=(TextView)findViewById(R.id.next_rank_distance);
        full_name=(TextView)findViewById(R.id.full_name);
        current_rank=(TextView)findViewById(R.id.current_rank);
        badge_value=(TextView)findViewById(R.id.badge_value);
        point_value=(TextView)findViewById(R.id.point_value);
        profile_photo=(ImageView)findViewById(R.id.profile_images);
        // Without Wi-Fi or mobile data no request is made, so every view keeps its layout default.
        if(hasConnection()) {
            request();
        }else{
            progressDialog.dismiss();
            Toast.makeText(this,R.string.no_internet,Toast.LENGTH_LONG).show();
        }

    }

    private void request(){
        // Fresh lists on each call keep a repeated request from appending to badges from an
        // earlier answer.
        index=new ArrayList<String>();
        badgeName=new ArrayList<String>();
        image=new ArrayList<String>();
        description=new ArrayList<String>();

        // A missing user_id extra reads as 0, so the URL then ends in /0.
        String id = String.valueOf(getIntent().getIntExtra("user_id",0));
        System.out.println(id);
        queue = Volley.newRequestQueue(getApplicationContext());
        String url ="https://api.stepgame.example/1.0/friends/profile/"+id;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,url, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                try{
                    // Views are filled in this order. A missing or non-numeric key throws to the
                    // outer catch, which keeps the views already set and skips the grid. For
                    // example, a missing "badges" array still shows name and rank but leaves the
                    // grid without an adapter.
                    next_rank_distance.setText("/ "+response.getString("next_rank")+" KM");
                    distance_walk.setText(response.getString("distance_walked") + " ");
                    point_value.setText(response.getInt("points")+" ");
                    current_rank.setText(response.getString("current_rank"));
                    full_name.setText(response.getString("full_name"));
                    badge_value.setText(String.valueOf(response.getInt("badges_count")));
                    // Picasso loads the photo URL in the background and sets it on the view when
                    // it arrives.
                    Picasso.with(UserProfile.this).load(response.getString("profile_photo")).into(profile_photo);
                    JSONArray array = response.getJSONArray("badges");
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject badge = array.getJSONObject(j);
                        System.out.println("badgeee"+badge);
                        // Each badge is parsed in its own try, so a badge with a missing field is
                        // logged, added to no list, and the loop moves on to the next badge.
                        try {
                            // The name is read as the argument of the first add, so a missing name
                            // also throws before anything is added and the three lists keep the
                            // same length.
                            String badgeImage = badge.getString("badge"), badgeDescription = badge.getString("description");
                            badgeName.add(badge.getString("name"));
                            image.add(badgeImage);
                            description.add(badgeDescription);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The adapter gets only names and images; descriptions are used only by the
                    // tap handler.
                    adapter =new BadgeAdapter(UserProfile.this,badgeName ,image);
                    gv.setAdapter(adapter);
                    progressDialog.dismiss();
                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // position indexes all three lists, which works because every accepted
                            // badge added exactly one entry to each.
                            showDialogs(badgeName.get(position),image.get(position),description.get(position));
                        }
                    });



                }catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the dialog closes; no message is shown and the
                // views keep their defaults.
                progressDialog.dismiss();

            }}){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                // Both values come from the "mydata" preferences, read each time the request
                // builds its headers.
                headers.put("Authorization","Token "+sharedpreferences.getString("token",""));
                headers.put("Content-Language",sharedpreferences.getString("language",""));
                return headers;
            }

        };
        // 30 s timeout per attempt and one retry with Volley's default backoff multiplier, so at
        // most two attempts.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's back icon arrives as android.R.id.home and leaves the screen through the
        // normal back path.
        if(item.getItemId()==android.R.id.home) {
            onBackPressed();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when any WIFI or MOBILE entry from getAllNetworkInfo is both connected and
     * available. Other network types are not counted, and a null ConnectivityManager gives false.
     */
    private boolean hasConnection(){
        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean wifiNetwork = false;
        boolean mobileNetwork = false;

        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();

            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected() && ni.isAvailable())
                        wifiNetwork = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected() && ni.isAvailable())
                        mobileNetwork = true;
            }
            if(wifiNetwork || mobileNetwork)
                return true;
        }
        return false;
    }
    /**
     * The badge dialog ignores the back key and outside touches, so it closes only through its own
     * handling.
     */
    public void showDialogs(String name,String badge, String description) {
        DialogBadge dialog = new DialogBadge(UserProfile.this,name,badge, description);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue stays null when onCreate found no connection and request() never ran.
        if (queue != null) {
            queue.stop();
        }
    }
}
