/*
 * Runs a timed walk screen. A hosted fragment shows a running clock, a distance and a point score
 * derived from step counts pushed by FStepService, and samples GPS coordinates into a JSON array
 * on a repeating countdown. The activity starts the step service on each resume, while the
 * fragment binds to it and registers as its listener between onResume and onPause. When the rest
 * button is pressed and a network is available, the step service, GPS, clock and sampling are
 * stopped and the walk is posted to the server. The response decides whether Achievement or
 * GameActivity opens next, and this screen then finishes.
 */
package com.valbevan.narwalk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.valbevan.narwalk.MyClass.GPSTracker;
import com.valbevan.narwalk.R;
import com.valbevan.narwalk.util.FStepService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the walk fragment under a toolbar titled with the game string.
 */
public class AccelerometerWalk extends AppCompatActivity {
    public ProgressDialog progressDialog;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.game);
        }

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container1, new PlaceholderFragment())
                    .commit();

        }
    }


    /**
     * Back does nothing, so this screen is only left through the rest button's response path.
     */
    @Override
    public void onBackPressed() {
        //empty
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The service is started rather than only bound, so it keeps running while the fragment
        // unbinds in onPause; the fragment binds with flag 0 and relies on this start.
        Intent serviceIntent = new Intent(this, FStepService.class);
        startService(serviceIntent);
    }


    /**
     * Walk display that shows the clock, km and points, samples GPS and, on the rest button,
     * submits the walk.
     */
    public static class PlaceholderFragment extends Fragment implements FStepService.StepCountListener, View.OnClickListener {
        private FStepService mFSService;
        private TextView mTxtStepsCount;
        TextView textTimer, ndPoint, distance;
        private CountDownTimer timer;
        FrameLayout rest_btn;
        SharedPreferences sharedpreferences;
        /**
         * Latest total from the service; the 400-step threshold in the response handler reads it.
         */
        int stepCounts;
        /**
         * Hours and minutes of the clock as last drawn, used in the summary text.
         */
        String bHour, bMinute;
        GPSTracker gps;
        /**
         * plat and plon hold the previous fix and start at 0, so the first fix is measured from
         * (0, 0); dis holds only the latest segment distance.
         */
        double latitude, longitude, dis, plat, plon;
        HashMap<String, String> map;
        ArrayList<HashMap<String, String>> arraylist;
        JSONObject point;
        /**
         * Every sampled point in order, sent as the coordinates of the walk.
         */
        JSONArray json;
        JSONObject jsonObject;
        String start_time, end_time;
        public ProgressDialog progressDialog;
        TextView missionName;


        private Handler myHandler = new Handler();
        /**
         * startTime is the uptime when the clock started, timeSwap holds time added by stopTimer,
         * and finalTime is the total that gets drawn.
         */
        private long startTime = 0L;
        long timeInMillis = 0L;
        long timeSwap = 0L;
        long finalTime = 0L;

        /**
         * Redraws the clock from uptime, which does not advance in deep sleep. Example: finalTime
         * 3725000 ms gives seconds 3725, minutes 62, seconds 5, hour 1, minutes 2, shown as
         * 01:02:05.
         */
        private Runnable updateTimerMethod = new Runnable() {
            public void run() {
                timeInMillis = SystemClock.uptimeMillis() - startTime;
                finalTime = timeSwap + timeInMillis;

                int seconds = (int) (finalTime / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                int hour = minutes / 60;
                hour = hour % 60;
                minutes = minutes % 60;

                bHour = String.valueOf(hour);
                bMinute = String.valueOf(minutes);


                textTimer.setText(String.format("%02d", hour) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                // Reposting with zero delay queues the next redraw at once, so the clock keeps
                // updating on the main thread until removeCallbacks runs in stopTimer or
                // onDestroyView.
                myHandler.postDelayed(this, 0);
            }
        };

        private final FSSConnection mFSSConnection = new FSSConnection();

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);

            // Holds the language and token that are read when the request is built.
            sharedpreferences = getActivity().getSharedPreferences("mydata", Context.MODE_PRIVATE);

            mTxtStepsCount = (TextView) rootView.findViewById(R.id.txt_steps_count);
            textTimer = (TextView) rootView.findViewById(R.id.textTimer);
            ndPoint = (TextView) rootView.findViewById(R.id.nd_point);
            distance = (TextView) rootView.findViewById(R.id.distanced_covered);
            rest_btn = (FrameLayout) rootView.findViewById(R.id.rest_btn);
            missionName = (TextView) rootView.findViewById(R.id.mission_names);


            // A missing or empty extra shows the no-active-mission text instead.
            String mName = getActivity().getIntent().getStringExtra("mission_name");

            if (mName != null && !mName.isEmpty()) {
                missionName.setText(mName);
            } else {
                missionName.setText(getString(R.string.no_active_mission));
            }


            arraylist = new ArrayList<>();
            jsonObject = new JSONObject();
            json = new JSONArray();


            // The clock and start_time both begin when the view is created, not on a user action.
            startTime = SystemClock.uptimeMillis();
            myHandler.postDelayed(updateTimerMethod, 0);
            startTime();


            rest_btn.setOnClickListener(this);


            // records the current location every tick and restarts itself when finished
            timer = new CountDownTimer(16000, 15000) {

                // Builds a fresh GPSTracker on each tick. On a fix it appends a point with lat,
                // long and a local time string. The point is added even when it equals the
                // previous one; only the distance step needs both coordinates to change. Any
                // exception skips that tick's sample silently.
                public void onTick(long millisUntilFinished) {
                    try {

                        gps = new GPSTracker(getActivity());
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        dateFormatter.setLenient(false);
                        Date today = new Date();

                        if (gps.canGetLocation()) {
                            map = new HashMap<String, String>();
                            point = new JSONObject();
                            latitude = gps.getLatitude();
                            longitude = gps.getLongitude();

                            dis = 0;
                            point.put("lat", String.valueOf(latitude));
                            point.put("long", String.valueOf(longitude));
                            point.put("time", dateFormatter.format(today));

                            if (latitude != plat && longitude != plon) {
                                dis = dis + gps.getDistance(plat, plon, latitude, longitude);
                                plat = latitude;
                                plon = longitude;
                            }
                            json.put(point);
                        } else {
                            // Without a location the settings alert is shown and no point is added
                            // for this tick.
                            gps.showSettingsAlert();
                        }

                    } catch (Exception e) {

                    }
                }

                // Restarting from onFinish makes the countdown repeat without end; only cancel in
                // onClick or onDestroyView stops it.
                public void onFinish() {

                    timer.start();
                }
            }.start();

            return rootView;
        }


        /**
         * Points are tenths of a km, truncated: "0.37" becomes 3.7 and then 3. Text that is not a
         * number throws NumberFormatException.
         */
        public String calculatePoint(String enter) {
            double tenths = Double.parseDouble(enter) * 10;
            long iPart = (int) tenths;
            return String.valueOf(iPart);
        }

        /**
         * Adds the current run to timeSwap, stops the redraws, then stamps end_time, which request
         * sends.
         */
        public void stopTimer() {
            timeSwap += timeInMillis;
            myHandler.removeCallbacks(updateTimerMethod);
            endTime();
        }

        /**
         * Stamps start_time in the default time zone, in the same format as each point's time.
         */
        public void startTime() {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormatter.setLenient(false);
            Date today = new Date();
            start_time = dateFormatter.format(today);

        }

        public void endTime() {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormatter.setLenient(false);
            Date today = new Date();
            end_time = dateFormatter.format(today);
        }

        /**
         * Posts the walk as JSON with the auth headers and navigates according to the reply. The
         * dialog shown by onClick must exist before this runs, because every callback dismisses
         * it.
         */
        private void request() {
            RequestQueue queue = Volley.newRequestQueue(getActivity().getApplicationContext());
            String url = "https://walk-api.example/1.0/walk/send";

            JSONObject sendData = new JSONObject();
            try {

                // distance_walked is the km text on screen, not the raw step count.
                sendData.put("distance_walked", mTxtStepsCount.getText().toString());

                sendData.put("start_time", start_time);
                sendData.put("end_time", end_time);
                // The whole accumulated point array is sent; it is never cleared.
                sendData.put("coordinates", json);

            } catch (JSONException e1) {

            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, url, sendData, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // getJSONObject throws when the key is missing or not an object,
                                // so both badge and rank must be present as objects, else the
                                // catch goes back to GameActivity. An empty
                                // badge falls through to rank, an empty rank to the step
                                // threshold.
                                if (response.getJSONObject("badge").length() != 0) {

                                    try {
                                        JSONObject jBadge = response.getJSONObject("badge");
                                        String name = jBadge.getString("name");
                                        String image = jBadge.getString("badge");
                                        String description = jBadge.getString("description");

                                        // Dismissed before navigating so the dialog does not
                                        // outlive the finishing activity.
                                        progressDialog.dismiss();
                                        Intent intent = new Intent(getActivity(), Achievement.class);
                                        intent.putExtra("name", name);
                                        intent.putExtra("type", "badge");
                                        intent.putExtra("image", image);
                                        intent.putExtra("description", description);
                                        startActivity(intent);
                                        getActivity().finish();


                                    } catch (JSONException e) {
                                        // A badge object that lacks name, badge or description
                                        // lands here and goes to GameActivity.
                                        e.printStackTrace();
                                        progressDialog.dismiss();
                                        Intent intent = new Intent(getActivity(), GameActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();

                                    }

                                } else if (response.getJSONObject("rank").length() != 0) {
                                    // Reached only for an empty badge; a rank missing name or
                                    // description throws to the outer catch.
                                    JSONObject jRank = response.getJSONObject("rank");
                                    String name = jRank.getString("name");
                                    String description = jRank.getString("description");

                                    progressDialog.dismiss();
                                    Intent intent = new Intent(getActivity(), Achievement.class);
                                    intent.putExtra("name", name);
                                    intent.putExtra("type", "rank");
                                    intent.putExtra("description", description);
                                    startActivity(intent);
                                    getActivity().finish();

                                } else {

                                    // 400 steps is 0.2 km by convertString (400 / 20 = 20, then 20
                                    // / 100); below that no achievement is shown.
                                    if (stepCounts >= 400) {

                                        String description, description2;
                                        // The language sets the word order, and "%" in each
                                        // description string is replaced by the built text. The
                                        // first form has a line break and the second does not. An
                                        // unknown or unset language uses the English wording.
                                        if (sharedpreferences.getString("language", "").equals("az")) {

                                            String des = bHour + " saat " + bMinute + " dəqiqəyə  \n" + mTxtStepsCount.getText().toString() + " km";
                                            String des2 = bHour + " saat " + bMinute + " dəqiqəyə " + mTxtStepsCount.getText().toString() + " km";
                                            description = getActivity().getResources().getString(R.string.description).replace("%", des);
                                            description2 = getActivity().getResources().getString(R.string.description2).replace("%", des2);

                                        } else if (sharedpreferences.getString("language", "").equals("ru")) {

                                            String des = mTxtStepsCount.getText().toString() + " км за \n" + bHour + " час " +
                                                    bMinute + " минут ";
                                            String des2 = mTxtStepsCount.getText().toString() + " км за " + bHour + " час " +
                                                    bMinute + " минут ";
                                            description = getActivity().getResources().getString(R.string.description).replace("%", des);
                                            description2 = getActivity().getResources().getString(R.string.description2).replace("%", des2);

                                        } else if (sharedpreferences.getString("language", "").equals("en")) {
                                            String des = mTxtStepsCount.getText().toString() + " km in \n " + bHour +
                                                    " hour " + bMinute + " minutes ";
                                            String des2 = mTxtStepsCount.getText().toString() + " km in  " + bHour +
                                                    " hour " + bMinute + " minutes ";
                                            description = getActivity().getResources().getString(R.string.description).replace("%", des);
                                            description2 = getActivity().getResources().getString(R.string.description2).replace("%", des2);

                                        } else {
                                            String des = mTxtStepsCount.getText().toString() + " km in \n " + bHour +
                                                    " hour " + bMinute + " minutes ";
                                            String des2 = mTxtStepsCount.getText().toString() + " km in " + bHour +
                                                    " hour " + bMinute + " minutes ";
                                            description = getActivity().getResources().getString(R.string.description).replace("%", des);
                                            description2 = getActivity().getResources().getString(R.string.description2).replace("%", des2);
                                        }


                                        // The achievement name is the km text itself.
                                        String name = mTxtStepsCount.getText().toString();

                                        progressDialog.dismiss();
                                        Intent intent = new Intent(getActivity(), Achievement.class);
                                        intent.putExtra("name", name);
                                        intent.putExtra("type", "default");
                                        intent.putExtra("description", description);
                                        intent.putExtra("description2", description2);
                                        startActivity(intent);
                                        getActivity().finish();

                                    } else {
                                        // Below the threshold the user goes straight back to
                                        // GameActivity.
                                        progressDialog.dismiss();
                                        Intent intent = new Intent(getActivity(), GameActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();

                                    }

                                }
                            } catch (JSONException e) {
                                // A missing or non-object badge or rank lands here.
                                e.printStackTrace();
                                progressDialog.dismiss();
                                startActivity(new Intent(getActivity(), GameActivity.class));
                                getActivity().finish();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // On failure only the dialog goes away. The step service, GPS, clock
                            // and sampling stay stopped, and the rest button stays active, so the
                            // user can press it to send again.
                            progressDialog.dismiss();
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Missing preferences fall back to empty strings in these headers.
                    headers.put("Authorization", "Token " + sharedpreferences.getString("token", ""));
                    headers.put("Content-Language", sharedpreferences.getString("language", ""));
                    return headers;
                }

            };

            // 60 s timeout, one retry and the default backoff multiplier.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsObjRequest);


        }

        /**
         * True when any network of type WIFI or MOBILE is both connected and available; other
         * types are ignored, and a null manager leaves the result false.
         */
        private boolean hasConnection() {
            boolean connected = false;

            ConnectivityManager cm =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();

                for (NetworkInfo ni : netInfo) {
                    if ((ni.getTypeName().equalsIgnoreCase("WIFI") || ni.getTypeName().equalsIgnoreCase("MOBILE")
                    ) & ni.isConnected() & ni.isAvailable()) {
                        connected = true;
                    }
                }
            }

            return connected;
        }


        /**
         * A view that is destroyed, as on rotation, stops its clock and sampling.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            myHandler.removeCallbacks(updateTimerMethod);
            timer.cancel();
        }

        @Override
        public void onResume() {
            super.onResume();

            Activity activity = getActivity();
            if (activity != null) {
                Intent bindIntent = new Intent(activity, FStepService.class);
                // Flag 0 does not create the service, so the connection depends on the activity
                // having started it in onPostResume.
                activity.bindService(bindIntent, mFSSConnection, 0);
            }
        }

        @Override
        public void onPause() {
            super.onPause();

            // Null before the connection arrives or after a disconnect; in that case there is no
            // listener to remove.
            if (mFSService != null) {
                mFSService.unregisterListener(this);
            }

            Activity activity = getActivity();
            if (activity != null) {
                // Pairs with the bind in onResume.
                activity.unbindService(mFSSConnection);
            }
        }


        private class FSSConnection implements ServiceConnection {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("MainActivity", "Connected to the Service");
                // The cast works only with the service's LocalBinder, which means the service runs
                // in the same process.
                mFSService = ((FStepService.LocalBinder) service).getService();
                mFSService.registerListener(PlaceholderFragment.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mFSService = null;
                Log.d("MainActivity", "The Service has disconnected");
            }
        }

        /**
         * This method is called when There is some data avaliable from Service for this Fragment
         */
        @Override
        public void onStepDataUpdate(int stepCount) {

            stepCounts = stepCount;
            // Distance and points both come from the same total: 1234 steps gives 1234 / 20 = 61,
            // so "0.61" km and 6 points.
            mTxtStepsCount.setText(convertString(stepCounts));
            ndPoint.setText(calculatePoint(convertString(stepCounts)));

        }

        public String convertString(int num) {
            // num / 20 is integer division done before widening to double, so each 20 steps add
            // one hundredth of a km and leftover steps are dropped; floor then has nothing left to
            // cut. Example: 59 steps gives 2, shown as 0.02, and 0 steps shows 0.0.
            double hundredths = num / 20;

            double round = Math.floor(hundredths) / 100;
            return String.valueOf(round);
        }

        /**
         * The per-step callback is unused; the display follows onStepDataUpdate.
         */
        @Override
        public void onStep(int count) {


        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rest_btn:
                    // Without a connection only a toast is shown, and the walk keeps going.
                    if (hasConnection()) {
                        // The dialog cannot be dismissed by the user; each response path dismisses it
                        // before leaving the screen.
                        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        progressDialog.setMessage(getResources().getString(R.string.loading));
                        progressDialog.show();
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        // The service is stopped before sending so the count stops changing;
                        // stepCounts keeps the last value for the threshold check.
                        getActivity().stopService(new Intent(getActivity(), FStepService.class));
                        // gps is the tracker created by the latest tick.
                        gps.stopUsingGPS();
                        // Freezes the clock and stamps end_time before request reads it.
                        stopTimer();
                        timer.cancel();
                        request();
                    } else {
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }
}
