/*
 * Lists files and folders as rows, each showing a FileItem's name and a folder or file icon chosen
 * by its type. Rows are inflated once from filechoose_item and then reused, with a ViewHolder
 * stored in the row's tag so that rebinding skips the findViewById lookups.
 */
package com.dorraria.paipaiyi.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.beans.FileItem;
import com.dorraria.paipaiyi.views.FileChooseActivity;

import java.util.List;

/**
 * 文件浏览器
 * 
 */
public class FileChooseAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference rather than copied, so the row count and contents always come from the
	 * caller's current list.
	 */
	private List<FileItem> fileList;

	public FileChooseAdapter(Context context, List<FileItem> fileList) {
		this.context = context;
		this.fileList = fileList;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		// The row id is simply the position.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A null view means no recycled row is available, so a new one is inflated and its holder
		// is attached; otherwise the holder cached in the tag is reused.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.filechoose_item, null);
			holder = new ViewHolder();
			holder.fileName = (TextView) view.findViewById(R.id.fc_tv_name);
			holder.fileIcon=(ImageView) view.findViewById(R.id.fc_iv_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.fileName.setText(fileList.get(i).getFileName());
		// TYPE_DIR gets the folder icon; any other value gets the plain file icon.
		if(fileList.get(i).getFileType()==FileChooseActivity.TYPE_DIR){
		    holder.fileIcon.setBackgroundResource(R.drawable.fm_dir);
		}else{
		    holder.fileIcon.setBackgroundResource(R.drawable.fm_file);
		}
		return view;
	}

	class ViewHolder {
		public TextView fileName;
		public ImageView fileIcon;
	}
}
