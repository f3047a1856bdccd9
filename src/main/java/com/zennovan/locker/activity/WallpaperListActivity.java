/*
 * Builds a ListView in code whose headers are a category strip and an ad view, with an ad footer,
 * and whose rows show thumbnails from the local wallpapers list. Loading runs as a chain: once
 * categories arrive the first category button is clicked, its listener calls loadWallpapers with
 * the category id, and that callback copies the manager's wallpapers into the local list and
 * notifies the adapter. Tapping a row downloads the full picture with disk caching and passes the
 * cached file's path to WallpaperManager.applyWallpaper.
 */
package com.zennovan.locker.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.DisplayOptions;
import com.zennovan.locker.ads.WallpaperListAdManager;
import com.zennovan.locker.views.Ad2VPDragWallAdMobView;
import com.zennovan.locker.views.Ad2VPDragWallAdView;
import com.zennovan.locker.wallpaper.CateButton;
import com.zennovan.locker.wallpaper.CateHeaderView;
import com.zennovan.locker.wallpaper.WallPaperDragItemView;
import com.zennovan.locker.wallpaper.WallpaperManager;
import com.zennovan.locker.wallpaper.model.CateModel;
import com.zennovan.locker.wallpaper.model.WallpaperModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/**
 * The wallpaper list: categories and their wallpapers; a tap applies one.
 */
public class WallpaperListActivity extends FullscreenActivity {
    /**
     * The adapter's only data. It is replaced as a whole from manager.wallpapers after each
     * successful load, so adapter positions always index into it.
     */
    private final ArrayList<WallpaperModel> wallpapers = new ArrayList<>();
    private CateHeaderView headerView;
    private ListView listView;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        headerView = new CateHeaderView(this);
        headerView.setDeletegate(new CateHeaderView.OnCateSelectedListener() {
            @Override
            public void onCateSelected(CateModel cateModel) {
                loadWallpapers(cateModel.id);
            }
        });
        // Headers are added before setAdapter, which older ListView versions require. They also
        // shift the positions passed to the click listener.
        listView.addHeaderView(headerView);
        Ad2VPDragWallAdView adView = new Ad2VPDragWallAdView(this);
        listView.addHeaderView(adView);
        listView.addFooterView(new Ad2VPDragWallAdMobView(this));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return wallpapers.size();
            }

            @Override
            public Object getItem(int position) {
                return wallpapers.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows come back as convertView, so refresh runs only when a row is first
                // created, while the thumbnail is set on every call for the current position.
                WallPaperDragItemView itemView = (WallPaperDragItemView) convertView;
                if (itemView == null) {
                    itemView = new WallPaperDragItemView(WallpaperListActivity.this);
                    itemView.refresh();
                }
                // Uses the shared display options, so thumbnails are kept in memory and on disk.
                ImageLoader.getInstance().displayImage(wallpapers.get(position).thumb_url, itemView.getImgBg(), DisplayOptions.getOptions());
                return itemView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header views, whose items are not WallpaperModel, so the
                // instanceof check skips the headers and the footer.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof WallpaperModel) {
                    applyWallpaper((WallpaperModel) item);
                }
            }
        });
        setContentView(listView);

        // The header ad and the list ads are requested only after the list is on screen.
        adView.loadAd();
        WallpaperListAdManager.getInstance().loadAds(this);
        loadCategories();
    }

    /** Shows the categories and selects the first, which loads its wallpapers. */
    private void loadCategories() {
        final WallpaperManager manager = WallpaperManager.getInstance();
        manager.loadCategories(new WallpaperManager.WallpaperCallback() {
            @Override
            public void onLoaded(boolean succeed) {
                if (!succeed) {
                    Toast.makeText(WallpaperListActivity.this, R.string.network_connect_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                headerView.setDataItems(manager.categories);
                // The simulated click happens only when there is at least one category; an empty
                // list leaves the rows empty.
                if (headerView.gridLayout.getChildCount() > 0) {
                    headerView.gridLayout.getChildAt(0).performClick();
                }
            }
        });
    }

    private void loadWallpapers(int cateId) {
        final WallpaperManager manager = WallpaperManager.getInstance();
        manager.loadWallpapers(cateId, new WallpaperManager.WallpaperCallback() {
            @Override
            public void onLoaded(boolean succeed) {
                // Every category button hides its progress whether the load succeeded or not,
                // because the callback only reports a boolean.
                for (int i = 0; i < headerView.gridLayout.getChildCount(); i++) {
                    ((CateButton) headerView.gridLayout.getChildAt(i)).hideProgress();
                }
                // On failure the previous wallpapers stay on screen.
                if (succeed) {
                    wallpapers.clear();
                    wallpapers.addAll(manager.wallpapers);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** Downloads the full picture into the disk cache, then makes it the lock wallpaper. */
    private void applyWallpaper(WallpaperModel model) {
        ImageLoader.getInstance().loadImage(model.pic_url, DisplayOptions.getDownloadOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The file is looked up by the same URI in the disk cache; if it is missing,
                // nothing is applied and no message is shown.
                File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                if (file != null && file.exists()) {
                    WallpaperManager.applyWallpaper(file.getAbsolutePath(), 28);
                    Toast.makeText(WallpaperListActivity.this, R.string.successful_use_theme, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Toast.makeText(WallpaperListActivity.this, R.string.fail_use_theme, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
