/*
 * List adapter that shows each Msg's time and content in a msg_view_item row. A ViewHolder kept in
 * the row's tag caches the two TextViews, so recycled rows skip findViewById.
 */
package com.dorraria.paipaiyi.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.beans.Msg;

import java.util.List;

/**
 * 个人消息列表
 */
public class MsgAdapter extends BaseAdapter {
	private Context context;
	private List<Msg> msgList;

	public MsgAdapter(Context context, List<Msg> msgList) {
		this.context = context;
		this.msgList = msgList;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int i) {
		return msgList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			// The row is inflated without a parent; the ListView attaches the returned view
			// itself.
			view = LayoutInflater.from(context).inflate(R.layout.msg_view_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) view.findViewById(R.id.msg_tv_time);
			holder.content = (TextView) view.findViewById(R.id.msg_tv_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Both fields are overwritten on every call, so a recycled row never keeps the previous
		// message's text.
		holder.time.setText(msgList.get(i).getCtime());
		holder.content.setText(msgList.get(i).getContent());
		return view;
	}

	class ViewHolder {
		public TextView time;
		public TextView content;
	}
}
