package com.zennovan.locker.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fotoable.comlib.ui.HorizontalListView;
import com.zennovan.locker.R;
import com.zennovan.locker.activity.TWebRedirectViewActivity;
import com.zennovan.locker.applock.model.AppsRecommendInWeatherInfo;
import com.zennovan.locker.applock.view.AppsRecommdBigPicView;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.service.WeatherService;
import com.zennovan.locker.views.WeatherDetailView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherPageTest {
    private StubServer server;
    private Application app;
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("locker.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        System.clearProperty("locker.server");
        server.stop();
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the WeatherService the code started, as the system would. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WeatherService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(WeatherService.class, started).create().startCommand(0, 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void serviceFetchesTheAutomaticCityAndThePageRebindsOnTheBroadcasts() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        SharedPrefs.putInt(PrefKeys.TEMP_UNIT, 1);
        final WeatherDetailView view = new WeatherDetailView(app);
        assertEquals("", text(view, R.id.temp));

        WeatherService.startRequest(app);
        runStartedService();
        idleUntil(() -> text(view, R.id.temp).length() > 0);

        JSONObject stored = new JSONObject(SharedPrefs.getString(WeatherManager.WEATHER_DATA, null));
        assertEquals("New York", stored.getString("city"));
        JSONObject current = stored.getJSONObject("current");
        assertEquals((int) (float) current.getDouble("temp_c") + "°C", text(view, R.id.temp));
        assertEquals(current.getString("weatherDes"), text(view, R.id.temp_detail));
        assertEquals((int) (float) current.getDouble("pressure_mb") + " hpa", text(view, R.id.pressure));

        HorizontalListView hours = (HorizontalListView) view.findViewById(R.id.weather_hour_listview);
        assertEquals(8, hours.getAdapter().getCount());
        WeatherModel first = (WeatherModel) hours.getAdapter().getItem(0);
        assertTrue(first.weatherTime.compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd HH:00:00")
                .format(new java.util.Date(System.currentTimeMillis() - 3 * 3600_000L))) > 0);

        LinearLayout days = (LinearLayout) view.findViewById(R.id.lin_weather_line);
        assertEquals(stored.getJSONArray("daily").length(), days.getChildCount());
        assertEquals("Today", ((com.zennovan.locker.views.WeatherTempLineItemView) days.getChildAt(0)).getTxtDate().getText());
        assertEquals(days.getChildCount(), ((LinearLayout) view.findViewById(R.id.lin_weather_speend_line)).getChildCount());
        assertTrue(text(view, R.id.temp_max_min).endsWith("°C"));
    }

    @Test
    public void unitFollowsTempUnitAndLocaleAndLabelsAreSpelledRight() throws Exception {
        SharedPrefs.putString(WeatherManager.WEATHER_DATA, "{\"current\":{\"weatherTime\":\"2026-01-01 12:00:00\","
                + "\"temp_c\":21.9,\"icon\":\"sunny\",\"weatherDes\":\"Sunny\",\"pressure_mb\":1020,\"relative_humidity\":40},"
                + "\"daily\":[{\"weatherTime\":\"2026-01-01 12:00:00\",\"temp_min\":10,\"temp_max\":20,\"icon\":\"sunny\"}]}");
        Object[][] cases = {
                {0, Locale.SIMPLIFIED_CHINESE, "21°C", "10-20°C"},
                {0, Locale.US, "71°F", "50-68°F"},
                {1, Locale.US, "21°C", "10-20°C"},
                {2, Locale.SIMPLIFIED_CHINESE, "71°F", "50-68°F"},
        };
        for (Object[] c : cases) {
            SharedPrefs.putInt(PrefKeys.TEMP_UNIT, (Integer) c[0]);
            Locale.setDefault((Locale) c[1]);
            WeatherDetailView view = new WeatherDetailView(app);
            assertEquals(c[2], text(view, R.id.temp));
            assertEquals(c[3], text(view, R.id.temp_max_min));
        }
        Locale.setDefault(Locale.US);
        assertEquals("High", text(new WeatherDetailView(app), R.id.weather_pressure_text));
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("乾燥", text(new WeatherDetailView(app), R.id.weather_humidity_text));
    }

    @Test
    public void choosingACityStoresItRequestsItsWeatherAndShowsIt() throws Exception {
        new WeatherDetailView(app).findViewById(R.id.img_setup).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherSelectCityActivity.class.getName(), picker.getComponent().getClassName());
        WeatherSelectCityActivity activity = Robolectric.buildActivity(WeatherSelectCityActivity.class, picker).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int london = 1 + java.util.Arrays.asList(activity.getResources().getStringArray(R.array.weather_cities)).indexOf("London");
        list.performItemClick(null, london, london);

        assertEquals(false, SharedPrefs.getBoolean("AutoLocation", true));
        assertEquals("London", SharedPrefs.getString("CurrentLocation", null));
        assertTrue(activity.isFinishing());
        runStartedService();
        idleUntil(() -> SharedPrefs.getString(WeatherManager.WEATHER_DATA, null) != null);
        assertEquals("London", new JSONObject(SharedPrefs.getString(WeatherManager.WEATHER_DATA, null)).getString("city"));
        assertEquals("London", text(new WeatherDetailView(app), R.id.location));

        list.performItemClick(null, 0, 0);
        assertEquals(true, SharedPrefs.getBoolean("AutoLocation", false));
    }

    @Test
    public void shortHourlyListShowsTheHoursLeftAndWindInKmhGetsItsBeaufortForce() throws Exception {
        Locale.setDefault(Locale.US);
        SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
        JSONArray hourly = new JSONArray();
        for (int h : new int[]{-6, -3, 3, 6, 9, 12, 15, 18}) {
            hourly.put(new JSONObject().put("weatherTime", hourFormat.format(new Date(System.currentTimeMillis() + h * 3600_000L))));
        }
        SharedPrefs.putString(WeatherManager.WEATHER_DATA, new JSONObject().put("hourly", hourly)
                .put("current", new JSONObject().put("icon", "sunny").put("wind_kph", 20)).toString());
        WeatherDetailView view = new WeatherDetailView(app);

        HorizontalListView hours = (HorizontalListView) view.findViewById(R.id.weather_hour_listview);
        assertEquals(7, hours.getAdapter().getCount());
        assertEquals(hourly.getJSONObject(1).getString("weatherTime"), ((WeatherModel) hours.getAdapter().getItem(0)).weatherTime);
        assertEquals(" 4 Beaufort", text(view, R.id.wind_speed));
    }

    @Test
    public void pageAttachedAgainStillRebindsOnTheBroadcasts() throws Exception {
        SharedPrefs.putInt(PrefKeys.TEMP_UNIT, 1);
        WeatherDetailView view = new WeatherDetailView(app);
        ViewGroup root = (ViewGroup) Robolectric.setupActivity(Activity.class).findViewById(android.R.id.content);
        root.addView(view);
        root.removeView(view);
        root.addView(view);

        SharedPrefs.putString(WeatherManager.WEATHER_DATA, "{\"current\":{\"temp_c\":12.3,\"icon\":\"sunny\"}}");
        app.sendBroadcast(new Intent(PrefKeys.NOTICE_WEATHER_REQUEST_SUCCESS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12°C", text(view, R.id.temp));
    }

    @Test
    public void giftButtonOpensTheRecommendPanel() {
        WeatherDetailView view = new WeatherDetailView(app);
        view.findViewById(R.id.img_gift).performClick();

        View panel = view.getChildAt(view.getChildCount() - 1);
        assertTrue(panel instanceof AppsRecommdBigPicView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView apps = panel.findViewById(R.id.lis_recommed_apps);
        assertEquals(6, apps.getAdapter().getCount());

        // A row's download button opens that row's link.
        apps.getAdapter().getView(1, null, apps).findViewById(R.id.txt_down).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(TWebRedirectViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(((AppsRecommendInWeatherInfo) apps.getAdapter().getItem(1)).getUrl(), web.getStringExtra("webUriString"));
    }
}
