/*
 * A started service that makes one weather request per start. onStartCommand builds the request
 * from getCity. When the JSON holds "current", it stores it under WeatherManager.WEATHER_DATA,
 * sends the NOTICE_* broadcasts and stops itself; a failure only stops it. Stopping the service
 * cancels any request still running.
 */
package com.zennovan.locker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zennovan.locker.config.ServerConfig;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.weather.WeatherManager;

import org.json.JSONObject;

import java.util.TimeZone;

import cz.msebera.android.httpclient.Header;

/**
 * Fetches the current, 3-hourly and daily weather of the chosen city, stores it for WeatherManager
 * and sends the three NOTICE_* broadcasts. The city is "CurrentLocation" unless "AutoLocation" is
 * on, when it is the city of the device's time zone.
 */
public class WeatherService extends Service {
    private AsyncHttpClient httpClient;

    public static void startRequest(Context context) {
        context.startService(new Intent(context, WeatherService.class));
    }

    public static void cancelRequest(Context context) {
        context.stopService(new Intent(context, WeatherService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        httpClient = new AsyncHttpClient();
        // A connection attempt gives up after 10000 ms.
        httpClient.setConnectTimeout(10000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = ServerConfig.url("http://weather.example/weather?city=" + Uri.encode(getCity()));
        httpClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A reply without "current" keeps the stored weather and sends nothing.
                if (response != null && response.has("current")) {
                    SharedPrefs.putString(WeatherManager.WEATHER_DATA, response.toString());
                    sendBroadcast(new Intent(PrefKeys.NOTICE_WEATHER_REQUEST_SUCCESS));
                    sendBroadcast(new Intent(PrefKeys.NOTICE_FORECAST_WEATHER_REQUEST_SUCCESS));
                    sendBroadcast(new Intent(PrefKeys.NOTICE_MORE_FORECAST_WEATHER_REQUEST_SUCCESS));
                }
                // stopSelf(startId) stops the service only if no later start came in, so a newer
                // request keeps it alive.
                stopSelf(startId);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                stopSelf(startId);
            }
        });
        // Not sticky: a killed service is not restarted, and the next start makes a fresh request.
        return START_NOT_STICKY;
    }

    static String getCity() {
        // The saved city is used only when AutoLocation is off and CurrentLocation is not empty;
        // otherwise the time zone's city is used.
        if (!SharedPrefs.getBoolean("AutoLocation", true)) {
            String city = SharedPrefs.getString("CurrentLocation", "");
            if (city.length() > 0) {
                return city;
            }
        }
        String zone = TimeZone.getDefault().getID();
        // "America/New_York" gives "New York"; an ID without '/', such as "UTC", is returned
        // whole.
        return zone.substring(zone.lastIndexOf('/') + 1).replace('_', ' ');
    }

    @Override
    public void onDestroy() {
        // Passing true also interrupts requests already running, so none outlives the service.
        httpClient.cancelAllRequests(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
