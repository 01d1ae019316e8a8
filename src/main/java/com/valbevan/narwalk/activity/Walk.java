/*
 * Runs a walk session. onCreate starts a stopwatch that keeps redrawing the elapsed time, records
 * a start time, and starts a repeating 3-second timer. Each tick reads a GPS fix, appends it to a
 * coordinate array, and adds the step distance to a running total when the step is small enough.
 * The total drives the distance and point labels, and once a step is accepted the rest button is
 * wired to onClick. Tapping it with a connection stops GPS, the stopwatch and sampling, then POSTs
 * distance, start and end times and coordinates. The answer opens Achievement for a badge, rank or
 * distance summary, or opens GameActivity, and this screen finishes.
 */
package com.valbevan.narwalk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Walk extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    GPSTracker gps;
    private Handler myHandler = new Handler();
    TextView textTimer, ndPoint, distance, missionName;
    String nd;
    FrameLayout rest_btn;
    String end_time, start_time,distanceWalked;
    ArrayList<HashMap<String, String>> arraylist;
    HashMap<String, String> map;
    /**
     * json collects one point object per tick with a fix and is sent as "coordinates".
     */
    JSONArray json;
    JSONObject point,jsonObject;
    SharedPreferences sharedpreferences;
    public ProgressDialog progressDialog;
    /**
     * dis is the current tick's step only; plat and plon are the previous accepted fix and start
     * at 0.0.
     */
    double dis, plat, plon;
    float speed;
    /**
     * Hour and minute as last drawn by the stopwatch; they feed the distance summary text.
     */
    String bHour, bMinute;
    private CountDownTimer timer;
    double latitude, longitude;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walk_activity);
        sharedpreferences = getSharedPreferences("mydata", Context.MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        textTimer = (TextView) findViewById(R.id.textTimer);
        ndPoint = (TextView) findViewById(R.id.nd_point);
        distance = (TextView) findViewById(R.id.distanced_covered);
        rest_btn = (FrameLayout) findViewById(R.id.rest_btn);
        missionName = (TextView) findViewById(R.id.mission_names);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.game);
        }
        // The caller must supply mission_name; an empty value shows the no-mission text.
        String name=getIntent().getStringExtra("mission_name");
        if (!name.isEmpty()) {
            missionName.setText(name);
        }else {
            missionName.setText(getString(R.string.no_active_mission));
        }
        // onBackPressed is overridden below with an empty body, so this call has no effect.
        onBackPressed();
        arraylist = new ArrayList<HashMap<String, String>>();
        jsonObject=new JSONObject();
        json = new JSONArray();
        // The stopwatch measures from this uptime stamp, taken just before its first run is
        // posted.
        startTime = SystemClock.uptimeMillis();
        myHandler.postDelayed(updateTimerMethod, 0);
        startTime();

        // Ticks every 3 s for 60 s, and onFinish restarts the timer. Sampling therefore runs until
        // timer.cancel() in onClick or onDestroy.
        timer = new CountDownTimer(60000, 3000) {
            public void onTick(long millisUntilFinished) {
                try {
                    // A new tracker is made every tick, and the last one stays in gps so onClick
                    // can stop it.
                    gps = new GPSTracker(Walk.this);
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    dateFormatter.setLenient(false);
                    Date today = new Date();
                    if (gps.canGetLocation()) {
                        map = new HashMap<String, String>();
                        point=new JSONObject();
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();
                        dis = 0.0;
                        point.put("lat", String.valueOf(latitude));
                        point.put("long",String.valueOf(longitude));
                        point.put("time",dateFormatter.format(today));
                        // Distance is added only when both latitude and longitude differ from the
                        // previous fix. Because plat and plon start at 0.0, the first fix is
                        // measured from 0,0 and then becomes the reference.
                        if (latitude != plat && longitude != plon) {

                            dis += gps.getDistance(plat, plon, latitude, longitude);

                            plat = latitude;
                            plon = longitude;
                        }
                        // convert turns the step into thousandths. For example, a dis of 0.025
                        // gives 25 and passes the limit, while 0.031 gives 31 and is left out of
                        // the total.
                        speed = convert(dis);
                        // ignore jumps too large for walking between two ticks
                        if (speed <= 30.0) {
                            result += dis;
                            // Points are whole tenths of the total; for example, 1.27 gives "12".
                            nd = calculatePoint(result);
                            ndPoint.setText(nd);
                            // distanceWalked is result floored to two decimals. For example, 1.2789
                            // becomes "1.27". It stays null until the first accepted step.
                            distanceWalked=String.valueOf(Math.floor(result * 100) / 100);
                            distance.setText(String.valueOf(Math.floor(result * 100) / 100));
                            // The button is wired only after an accepted step, so by the time
                            // onClick runs, distanceWalked, nd and gps are all set.
                            rest_btn.setOnClickListener(Walk.this);
                        }
                        // Every point with a fix is kept for upload, including steps left out of
                        // the total.
                        json.put(point);
                    } else {
                        // Without a fix no point is recorded, and the settings alert is offered
                        // again on each tick.
                        gps.showSettingsAlert();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                timer.start();
            }
        }.start();
    }

    /**
     * Reposts itself with no delay, so it runs again whenever the main looper is free until
     * stopTimer or onDestroy removes it.
     */
    private Runnable updateTimerMethod = new Runnable() {

        public void run() {

            timeInMillis = SystemClock.uptimeMillis() - startTime;
            finalTime = timeSwap + timeInMillis;

            // Example: finalTime 3725000 ms is 3725 s, which is 62 minutes and 5 seconds, then 1
            // hour and 2 minutes, drawn as "01:02:05".
            int seconds = (int) (finalTime / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int hour = minutes / 60;
            // The hour count wraps at 60, so 61 hours is shown as 01.
            hour = hour % 60;
            minutes = minutes % 60;
            bHour = String.valueOf(hour);
            bMinute = String.valueOf(minutes);
            textTimer
                    .setText(String.format("%02d", hour) + ":"
                            + String.format("%02d", minutes) + ":"
                            + String.format("%02d", seconds));
            myHandler.postDelayed(this, 0);
        }

    };

    /**
     * Truncates tenths toward zero; for example, 0.19 gives "1" and 2.05 gives "20".
     */
    public static String calculatePoint(double num) {
        double tenths = num * 10.0;
        long iPart;
        iPart = (int) tenths;
        return String.valueOf(iPart);
    }

    /**
     * The int cast drops the fraction, and values past the int range clamp to Integer.MAX_VALUE,
     * which still fails the 30 limit in onTick.
     */
    public static int convert(double num) {
        double metres = num * 1000.0;
        long iPart;
        iPart = (int) metres;
        return Integer.parseInt(String.valueOf(iPart));
    }

    /**
     * Running total of accepted steps; it only grows and is shown floored to two decimals.
     */
    double result = 0.0;

    private long startTime = 0L;

    long timeInMillis = 0L;

    /**
     * Time banked by stopTimer; it is 0 for the whole walk until the button is pressed.
     */
    long timeSwap = 0L;

    long finalTime = 0L;

    /**
     * Banks the elapsed time, stops the redraws and stamps end_time. It must run before request()
     * builds its body, or end_time would still be null.
     */
    public void stopTimer() {
        timeSwap =timeSwap + timeInMillis;
        myHandler.removeCallbacks(updateTimerMethod);
        endTime();
    }

    /**
     * Formats in the device's default time zone with the same pattern as each point's time.
     */
    public void startTime() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        dateFormatter.setLenient(false);
        Date today = new Date();
        start_time = dateFormatter.format(today);

    }

    public void endTime() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        dateFormatter.setLenient(false);
        Date today = new Date();
        end_time = dateFormatter.format(today);

    }

    /**
     * Builds the upload body from fields set during the walk and routes the answer to the next
     * screen. Each call creates its own request queue.
     */
    private void request(){
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        String url = "https://api.stepgame.example/1.0/walk/send";
        JSONObject sendData=new JSONObject();
        try {
            // An empty distanceWalked is sent as "0.0".
            if(!distanceWalked.equals("")) {
                sendData.put("distance_walked", distanceWalked);
            }else{
                sendData.put("distance_walked","0.0");
            }
            sendData.put("start_time",start_time);
            sendData.put("end_time",end_time);
            // The full coordinate array is sent, including points whose steps were not counted.
            sendData.put("coordinates",json);
        } catch (JSONException e1) {

        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,url, sendData, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                try  {
                    String name,image,description,description2;
                    // Precedence: a non-empty "badge" wins, then a non-empty "rank", then the
                    // distance summary if points ≥ 2 (distance ≥ 0.2), otherwise back to
                    // GameActivity. "badge" must be present. "rank" is read only when badge is
                    // empty. A missing key lands in the outer catch, which also goes back to
                    // GameActivity.
                    if(response.getJSONObject("badge").length() != 0){
                        try {
                            JSONObject jBadge = response.getJSONObject("badge");
                            name=jBadge.getString("name");
                            image=jBadge.getString("badge");
                            description=jBadge.getString("description");
                            progressDialog.dismiss();
                            Intent intent = new Intent(Walk.this.getApplicationContext(),Achievement.class);
                            intent.putExtra("name",name);
                            intent.putExtra("type","badge");
                            intent.putExtra("image",image);
                            intent.putExtra("description",description);
                            startActivity(intent);
                            finish();
                        }catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Intent intent = new Intent(Walk.this.getApplicationContext(),GameActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }else if(response.getJSONObject("rank").length() != 0){

                        JSONObject jRank=response.getJSONObject("rank");
                        name=jRank.getString("name");
                        description=jRank.getString("description");
                        progressDialog.dismiss();
                        Intent intent = new Intent(Walk.this.getApplicationContext(),Achievement.class);
                        intent.putExtra("name",name);
                        intent.putExtra("type","rank");
                        intent.putExtra("description",description);
                        startActivity(intent);
                        finish();
                    }else if(Integer.parseInt(nd)>=2){
                        // "az" and "ru" get their own wording, and any other language falls back
                        // to English. Each string replaces "%" in R.string.description and
                        // R.string.description2.
                        if(sharedpreferences.getString("language","").equals("az")) {
                            name = bHour + " saat " + bMinute + " dəqiqəyə  \n" + distanceWalked + " km";
                            String nameTwo = bHour + " saat " + bMinute + " dəqiqəyə " + distanceWalked + " km";
                            description = getResources().getString(R.string.description).replace("%", name);
                            description2 = getResources().getString(R.string.description2).replace("%", nameTwo);
                        }else if(sharedpreferences.getString("language","").equals("ru")){
                            name = distanceWalked + " km за \n" + bHour + " час " + bMinute + " минут ";
                            String nameTwo = distanceWalked + " km за " + bHour + " час " + bMinute + " минут ";
                            description = getResources().getString(R.string.description).replace("%", name);
                            description2 = getResources().getString(R.string.description2).replace("%", nameTwo);
                        }else{
                            // Example: distanceWalked "2.34", bHour "1" and bMinute "5" give "2.34
                            // km in \n 1 hour 5 minutes ".
                            name = distanceWalked + " km in \n " + bHour + " hour " + bMinute + " minutes ";
                            String nameTwo = distanceWalked + " km in " + bHour + " hour " + bMinute + " minutes ";
                            description = getResources().getString(R.string.description).replace("%", name);
                            description2 = getResources().getString(R.string.description2).replace("%", nameTwo);
                        }
                        // name is overwritten with the bare distance, so the localized text
                        // reaches Achievement only through the two descriptions.
                        name=distanceWalked;
                        progressDialog.dismiss();
                        Intent intent = new Intent(Walk.this.getApplicationContext(),Achievement.class);
                        intent.putExtra("name",name);
                        intent.putExtra("type","default");
                        intent.putExtra("description",description);
                        intent.putExtra("description2",description2);

                        startActivity(intent);
                        finish();
                    }else {
                        progressDialog.dismiss();
                        Intent intent = new Intent(Walk.this.getApplicationContext(),GameActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    startActivity(new Intent(Walk.this.getApplicationContext(),GameActivity.class));
                    finish();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the walk is not shown again; the user lands on
                // GameActivity with no message.
                progressDialog.dismiss();
                Intent intent = new Intent(Walk.this.getApplicationContext(),GameActivity.class);
                startActivity(intent);
                finish();
            }}){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization","Token "+sharedpreferences.getString("token",""));
                headers.put("Content-Language",sharedpreferences.getString("language",""));
                return headers;
            }

        };
        // 60 s timeout per attempt and one retry, twice the profile screen's timeout.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);

    }



    /**
     * The back key is ignored during a walk, so the screen is left only through the rest button
     * and the answer handling.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * A screen that is destroyed, as on rotation, stops its stopwatch and sampling.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myHandler.removeCallbacks(updateTimerMethod);
        timer.cancel();
    }
    /**
     * Same check as the profile screen: true only for a connected and available WIFI or MOBILE
     * entry.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rest_btn:
                // Without a connection nothing is stopped; sampling and the stopwatch keep running
                // so the user can tap again.
                if(hasConnection() ){
                    // Created here because the request callbacks dismiss this dialog. Nothing else
                    // can close it.
                    progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.show();
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    // GPS, the stopwatch and the sampling timer are stopped before sending, so
                    // end_time is set and no point is appended while the body is built.
                    gps.stopUsingGPS();
                    stopTimer();
                    timer.cancel();
                    request();
                }else{
                    Toast.makeText(this,R.string.no_internet,Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
}
