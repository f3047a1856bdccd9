/*
 * Turns a list of recommended entries into rows shown on a weather screen. Each row has an icon, a
 * picture, a title, a description and a download control. The constructor copies the entries and
 * reads the screen width once; getView uses that width to choose between two row layouts when it
 * inflates a new row. Rows are recycled through a holder kept as the row's tag. A tap on the
 * download control finds its entry through a position tag and passes that entry to the listener
 * set with setListener.
 */
package com.zennovan.locker.applock.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.applock.model.AppsRecommendInWeatherInfo;

import java.util.ArrayList;

public class WeatherRecommendAdapter extends BaseAdapter {
    /**
     * Filled once in the constructor; getCount, getItem, getView and the click handler all index
     * into this copy.
     */
    private ArrayList<AppsRecommendInWeatherInfo> items;
    private LayoutInflater inflater;
    /**
     * May stay null, in which case download taps are ignored.
     */
    private OnWeatherItemClickListener listener;
    /**
     * Read once at construction, so the layout choice does not follow later changes in the
     * reported width.
     */
    private int screenWidth;
    /**
     * Kept for loading the icon and picture drawables through its resources.
     */
    private Context context;

    public void setListener(OnWeatherItemClickListener l) {
        this.listener = l;
    }

    public WeatherRecommendAdapter(Context context, ArrayList<AppsRecommendInWeatherInfo> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Copying means later changes to the caller's list do not reach the adapter; a null
        // argument leaves the adapter empty.
        this.items = new ArrayList<AppsRecommendInWeatherInfo>();
        if (items != null) {
            this.items.addAll(items);
        }
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not stable per entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeatherViewHolder viewHolder = null;
        // With no view to recycle, a new row is inflated and its children are looked up once; a
        // recycled row gets its holder back from its tag.
        if (convertView == null) {
            viewHolder = new WeatherViewHolder();
            // A width of 480 or less picks the second layout, while for example 720 picks the
            // first. The choice is made only at inflation, so recycled rows keep their original
            // layout.
            if (screenWidth <= 480) {
                convertView = this.inflater.inflate(R.layout.apps_recommed_in_weather_item2, null);
            } else {
                convertView = this.inflater.inflate(R.layout.apps_recommed_in_weather_item, null);
            }
            viewHolder.rootView = (RelativeLayout) convertView.findViewById(R.id.rel_root);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.img_logo);
            viewHolder.pictureView = (ImageView) convertView.findViewById(R.id.ivPic);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.txt_content);
            viewHolder.downView = (TextView) convertView.findViewById(R.id.txt_down);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WeatherViewHolder) convertView.getTag();
        }
        AppsRecommendInWeatherInfo info = this.items.get(position);
        // Any exception while binding the images or the texts is printed and swallowed, so the row
        // is still returned with its download control wired.
        try {
            // Each handled logo type sets both the icon and the picture as a pair. A type with no
            // branch sets neither, so a recycled row keeps the images of the entry it showed
            // before.
            if (info.getAppLogoType() == 0) {
                viewHolder.logoView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.weather_icon_applock));
                viewHolder.pictureView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.weather_pic_applock));
            } else if (info.getAppLogoType() == 1) {
                viewHolder.logoView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.weather_icon_antivirus));
                viewHolder.pictureView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.weather_pic_antivirus));
            } else if (info.getAppLogoType() == 2) {
                viewHolder.logoView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.weather_icon_battery));
                viewHolder.pictureView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.weather_pic_battery));
            } else if (info.getAppLogoType() == 3) {
                viewHolder.logoView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.weather_icon_security));
                viewHolder.pictureView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.weather_pic_security));
            } else if (info.getAppLogoType() == 4) {
                viewHolder.logoView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.weather_icon_keyboard));
                viewHolder.pictureView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.weather_pic_keyboard));
            } else if (info.getAppLogoType() == 5) {
                viewHolder.logoView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.weather_icon_wallpaper));
                viewHolder.pictureView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.weather_pic_wallpaper));
            }
            viewHolder.titleView.setText(info.getAppsName());
            viewHolder.contentView.setText(info.getAppsContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The handler reads the position from the control's tag at click time and checks it
        // against the list bounds before looking up the entry. For example, a row reused from
        // position 2 to position 6 has its tag overwritten to 6, so a tap reports entry 6.
        viewHolder.downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                if (obj != null && obj instanceof Integer) {
                    int index = (Integer) obj;
                    if (index >= 0 && index < items.size()) {
                        AppsRecommendInWeatherInfo info = (AppsRecommendInWeatherInfo) getItem(index);
                        if (listener != null) {
                            listener.onWeatherItemClick(info);
                        }
                    }
                }
            }
        });
        // The click handler relies on this tag to identify the entry, so it must be set on every
        // bind.
        viewHolder.downView.setTag(position);
        return convertView;
    }

    /**
     * Implemented by the host to react to a download tap; it receives the entry of the tapped row.
     */
    public interface OnWeatherItemClickListener {
        public void onWeatherItemClick(AppsRecommendInWeatherInfo info);
    }

    /**
     * Caches a row's child views, including the picture view that the other row type lacks, so
     * that rebinding does not repeat findViewById.
     */
    private static class WeatherViewHolder {
        private RelativeLayout rootView;
        private ImageView logoView;
        private ImageView pictureView;
        private TextView titleView;
        private TextView contentView;
        private TextView downView;
    }
}
