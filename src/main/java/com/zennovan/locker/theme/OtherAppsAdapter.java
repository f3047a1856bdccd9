/*
 * Feeds a list view with rows of two recommendation tiles each, by regrouping the flat model list
 * into pairs at construction and on every updateData. Each row is a FrameLayout holding two
 * ReOtherAppItemView children sized from the screen width and reused through a ViewHolder stored
 * in the view tag. Taps on any tile go through one shared item listener that forwards to the
 * OnRecommendClickListener held at click time, so setListener works whether it is called before or
 * after rows are built.
 */
package com.zennovan.locker.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennovan.locker.R;
import com.fotoable.comlib.TCommUtil;

import java.util.ArrayList;
import java.util.List;

public class OtherAppsAdapter extends BaseAdapter {

	private Context context;
	private List<ArrayList<OtherRecommendModel>> groups;

	private OnRecommendClickListener listener;

	public void setListener(OnRecommendClickListener listener) {
		this.listener = listener;
	}

	public OtherAppsAdapter(Context context, ArrayList<OtherRecommendModel> arrayList) {
		this.context = context;
		groups = new ArrayList<ArrayList<OtherRecommendModel>>();
		groupIntoPairs(arrayList);
	}

	/**
	 * Rebuilds groups in place; null or empty input leaves it empty. Example: 5 models give
	 * ceil(5/2) = 3 rows [0,1], [2,3], [4]. Null models are skipped, so a row can hold one item or
	 * none.
	 */
	private void groupIntoPairs(ArrayList<OtherRecommendModel> arrayList) {

		if (groups != null) {
			groups.clear();
		}

		if (arrayList != null && arrayList.size() > 0) {
			// The float division keeps the odd last item: with integer division 5 / 2 would give 2
			// rows and drop model 4.
			int rowCount = (int) Math.ceil((float) arrayList.size() / 2);
			for (int i = 0; i < rowCount; i++) {

				ArrayList<OtherRecommendModel> pair = new ArrayList<OtherRecommendModel>(2);
				for (int j = 0; j < 2; j++) {
					int index = i * 2 + j;
					if (index < arrayList.size()) {
						OtherRecommendModel model = arrayList.get(index);
						if (model != null) {
							pair.add(model);
						}
					}
				}
				groups.add(pair);
			}
		}
	}

	@Override
	public int getCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return groups != null ? groups.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		List<OtherRecommendModel> item = (List<OtherRecommendModel>) getItem(i);
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = createRowView(viewHolder);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		if (item != null) {
			bindRowView(viewHolder, item);
		}
		return view;
	}

	public void updateData(ArrayList<OtherRecommendModel> arrayList) {
		groupIntoPairs(arrayList);
		// Without this notify the list keeps drawing the old row count and contents.
		notifyDataSetChanged();
	}

	private View createRowView(ViewHolder holder) {
		FrameLayout view = new FrameLayout(context);
		ReOtherAppItemView itemView1 = new ReOtherAppItemView(context);
		ReOtherAppItemView itemView2 = new ReOtherAppItemView(context);

		itemView1.setItemLisener(itemClickListener);
		itemView2.setItemLisener(itemClickListener);
		holder.firstItemView = itemView1;
		holder.secondItemView = itemView2;

		view.addView(itemView1,0);
		view.addView(itemView2,1);

		float margin = TCommUtil.dip2px(context, 0f);
		float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		float padding = TCommUtil.dip2px(context,10f);
		// Two tiles share the width with padding before, between and after them. Example: 1080 px
		// wide, padding 30 px, margin 0 gives (1080 - 90) / 2 = 495 px wide and 495 * 16 / 9 = 880
		// px tall.
		float itemWidth = (screenWidth - margin * 2 - padding * 3) / 2;
		float itemHeight = itemWidth * (16f / 9f);
		int childCount = view.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ReOtherAppItemView child = (ReOtherAppItemView) view.getChildAt(i);
			// addView without explicit params gives each child FrameLayout.LayoutParams, which is
			// what makes this cast hold.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)child.getLayoutParams();
			params.width = (int) itemWidth;
			// Children are placed by left margin instead of a horizontal layout; with the numbers
			// above, tile 0 starts at 30 px and tile 1 at 495 + 60 = 555 px.
			float leftMargin = itemWidth * i + (i+1) * padding + margin;
			float topMargin = padding;
			params.setMargins((int) leftMargin,(int) topMargin,0,0);
			child.setLayoutParams(params);

			ImageView imageView = (ImageView) child.findViewById(R.id.img_thumb);
			RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
			imageParams.width = (int) itemWidth;
			imageParams.height = (int) itemHeight;
			imageView.setLayoutParams(imageParams);
		}
		return view;
	}

	private void bindRowView(ViewHolder holder, List<OtherRecommendModel> model) {
		if (model != null && holder != null) {
			// A tile with no model is hidden but not rebound, so a recycled row's second tile can
			// still hold its previous model while invisible.
			holder.firstItemView.setVisibility((model.size() > 0 ? View.VISIBLE : View.INVISIBLE));
			holder.secondItemView.setVisibility((model.size() > 1 ? View.VISIBLE : View.INVISIBLE));
			if (model.size() > 1) {
				holder.secondItemView.setModel(model.get(1));
				holder.firstItemView.setModel(model.get(0));
			} else if (model.size() > 0) {
				holder.firstItemView.setModel(model.get(0));
			}
		}
	}

	private static class ViewHolder {
		public ReOtherAppItemView secondItemView;
		public ReOtherAppItemView firstItemView;
	}

	/**
	 * A single instance serves every tile of every row, and it reads listener only when a click
	 * happens.
	 */
	private ReOtherAppItemView.ItemClickListener itemClickListener = new ReOtherAppItemView.ItemClickListener() {
		@Override
		public void onItemClick(OtherRecommendModel model) {
			if (listener != null) {
				listener.onRecommendClick(model);
			}
		}
	};

	public interface OnRecommendClickListener {
		void onRecommendClick(OtherRecommendModel model);
	}
}
