/*
 * Binds OtherAppsAdapter to the shared RecommendModelCache list so earlier results show at once,
 * starts the ad manager and fetches a fresh JSON list in the background. On success the parsed
 * models replace the cache contents in place and the adapter is refreshed. A tap passes the
 * model's recommendUrl as the "webUriString" extra to TWebRedirectViewActivity.
 */
package com.zennovan.locker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zennovan.locker.R;
import com.zennovan.locker.ads.ThemeListAdManager;
import com.zennovan.locker.theme.OtherAppsAdapter;
import com.zennovan.locker.theme.OtherAppsHelper;
import com.zennovan.locker.theme.OtherRecommendModel;
import com.zennovan.locker.theme.RecommendModelCache;

import org.json.JSONObject;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * The recommended themes and apps, two a row: first those last fetched, then the server's list.
 * A tap opens the recommendation's page.
 */
public class ThemeListActivity extends FullscreenActivity {

    private OtherAppsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_list);

        // The adapter is built on the cache's own list object, which later success callbacks clear
        // and refill.
        adapter = new OtherAppsAdapter(this, RecommendModelCache.getInstance().otherModels);
        adapter.setListener(new OtherAppsAdapter.OnRecommendClickListener() {
            @Override
            public void onRecommendClick(OtherRecommendModel model) {
                Intent intent = new Intent(ThemeListActivity.this, TWebRedirectViewActivity.class);
                intent.putExtra("webUriString", model.recommendUrl);
                startActivity(intent);
            }
        });
        ((ListView) findViewById(R.id.lis_themes)).setAdapter(adapter);

        ThemeListAdManager.getInstance().loadAds(this);
        requestRecommendList();
    }

    private void requestRecommendList() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Connect timeout of 20 seconds. Only a JSON-object success is handled, so after any
        // failure the cached list stays as shown.
        client.setConnectTimeout(20 * 1000);
        client.get(OtherAppsHelper.getRecommendUrl(), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                RecommendModelCache cache = RecommendModelCache.getInstance();
                // parseRecommendList takes the known themes out of the list it is given, so it gets a copy.
                ArrayList<OtherRecommendModel> models = OtherAppsHelper.parseRecommendList(new ArrayList<OtherRecommendModel>(cache.otherModels), response);
                // A null result leaves both the cache and the list as they were. The list is
                // refilled in place instead of replaced, so anything holding cache.otherModels
                // sees the new items.
                if (models != null) {
                    cache.otherModels.clear();
                    cache.otherModels.addAll(models);
                    adapter.updateData(cache.otherModels);
                }
            }
        });
    }
}
