/*
 * Lists image files given as path strings, showing each file's name beside its decoded picture. It
 * reuses the filechoose_item row layout and the same ViewHolder recycling used for file rows.
 */
package com.dorraria.paipaiyi.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;

import java.io.File;
import java.util.List;

public class OrderFormListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Each entry is a file path that is decoded and named when its row is bound.
	 */
	private List<String> pathList;

	public OrderFormListAdapter(Context context, List<String> pathList) {
		this.context = context;
		this.pathList = pathList;
	}

	@Override
	public int getCount() {
		return pathList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.filechoose_item, null);
			holder = new ViewHolder();
			holder.fileName = (TextView) view.findViewById(R.id.fc_tv_name);
			holder.fileIcon=(ImageView) view.findViewById(R.id.fc_iv_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The full file is decoded again each time a row is bound. BitmapFactory returns null when
		// the file can't be decoded, and that null leaves the icon empty.
		Bitmap map = BitmapFactory.decodeFile(pathList.get(i));
		// File.getName keeps only the last path segment, so "/sdcard/a/b.jpg" shows as "b.jpg".
		String picName = new File(pathList.get(i)).getName();
		holder.fileName.setText(picName);
		holder.fileIcon.setImageBitmap(map);
		return view;
	}
	
	class ViewHolder {
		public TextView fileName;
		public ImageView fileIcon;
	}
}
