/*
 * Turns a list of recommended apps into list rows. Each row shows a logo, a title, a description
 * and a download control. getView inflates a row only when no recycled view is given, and stores
 * the row's child views in a holder kept as the row's tag; it then rebinds them for the requested
 * position. The entry's numeric logo type picks the logo from bundled drawables. A tap on the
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
import com.zennovan.locker.applock.model.AppsRecommendInfo;

import java.util.ArrayList;

public class AppsRecommendAdapter extends BaseAdapter {
    /**
     * Filled once in the constructor; getCount, getItem, getView and the click handler all index
     * into this copy.
     */
    private ArrayList<AppsRecommendInfo> items;
    private LayoutInflater inflater;
    /**
     * May stay null, in which case download taps are ignored.
     */
    private OnAppsItemClickListener listener;

    public void setListener(OnAppsItemClickListener l) {
        this.listener = l;
    }

    public AppsRecommendAdapter(Context context, ArrayList<AppsRecommendInfo> items) {
        this.inflater = LayoutInflater.from(context);
        // Copying means later changes to the caller's list do not reach the adapter; a null
        // argument leaves the adapter empty.
        this.items = new ArrayList<AppsRecommendInfo>();
        if (items != null) {
            this.items.addAll(items);
        }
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
        AppsViewHolder viewHolder = null;
        // With no view to recycle, a new row is inflated and its children are looked up once; a
        // recycled row gets its holder back from its tag instead.
        if (convertView == null) {
            viewHolder = new AppsViewHolder();
            convertView = this.inflater.inflate(R.layout.apps_recommed_item, null);
            viewHolder.rootView = (RelativeLayout) convertView.findViewById(R.id.rel_root);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.img_logo);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.txt_content);
            viewHolder.downView = (TextView) convertView.findViewById(R.id.txt_down);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppsViewHolder) convertView.getTag();
        }
        AppsRecommendInfo info = this.items.get(position);
        // Any exception while binding the logo or the texts is printed and swallowed, so the row
        // is still returned with its download control wired.
        try {
            // Each handled logo type sets one drawable; a type with no branch sets nothing, so a
            // recycled row keeps the logo of the entry it showed before.
            if (info.getAppLogoType() == 0) { // battery doctor
                viewHolder.logoView.setBackgroundResource(R.drawable.batterydoctor);
            } else if (info.getAppLogoType() == 3) {
                viewHolder.logoView.setBackgroundResource(R.drawable.beautycam);
            } else if (info.getAppLogoType() == 5) {
                viewHolder.logoView.setBackgroundResource(R.drawable.fotorus);
            } else if (info.getAppLogoType() == 6) {
                viewHolder.logoView.setBackgroundResource(R.drawable.instabeauty);
            } else if (info.getAppLogoType() == 4) {
                viewHolder.logoView.setBackgroundResource(R.drawable.photocollage);
            } else if (info.getAppLogoType() == 7) {
                viewHolder.logoView.setBackgroundResource(R.drawable.pipcamera);
            } else if (info.getAppLogoType() == 1) {
                viewHolder.logoView.setBackgroundResource(R.drawable.piplauncher);
            } else if (info.getAppLogoType() == 2) {
                viewHolder.logoView.setBackgroundResource(R.drawable.youmakeup);
            } else if (info.getAppLogoType() == 8) {
                viewHolder.logoView.setBackgroundResource(R.drawable.kuvivideo);
            } else if (info.getAppLogoType() == 9) {
                viewHolder.logoView.setBackgroundResource(R.drawable.security);
            }
            viewHolder.titleView.setText(info.getAppsName());
            viewHolder.contentView.setText(info.getAppsContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The handler reads the position from the control's tag at click time and checks it
        // against the list bounds before looking up the entry. For example, a row first bound at
        // position 3 and later reused for position 7 has its tag overwritten to 7, so a tap
        // reports entry 7.
        viewHolder.downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                if (obj != null && obj instanceof Integer) {
                    int index = (Integer) obj;
                    if (index >= 0 && index < items.size()) {
                        AppsRecommendInfo info = (AppsRecommendInfo) getItem(index);
                        if (listener != null) {
                            listener.onAppsItemClick(info);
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
    public interface OnAppsItemClickListener {
        public void onAppsItemClick(AppsRecommendInfo info);
    }

    /**
     * Caches a row's child views so that rebinding does not repeat findViewById.
     */
    private static class AppsViewHolder {
        private RelativeLayout rootView;
        private ImageView logoView;
        private TextView titleView;
        private TextView contentView;
        private TextView downView;
    }
}
