/*
 * Shows a fixed set of three tasks, each with an icon, a name and a button labelled with its
 * reward. The name, reward and img arrays run in parallel and are indexed by row position, and
 * able is read at the same index. An able entry of "0" greys out the button. Otherwise the button
 * is wired to its task. The first two rows post a TaskActivity message id to the Handler passed in
 * by the caller, and the third opens an SMS composer directly.
 */
package com.dorraria.paipaiyi.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.utils.UIHelper;
import com.dorraria.paipaiyi.views.TaskActivity;

public class TaskAdapter extends BaseAdapter {
    Context context;
    /**
     * One flag per row, read at indices 0 to 2, so it needs at least three entries. "0" disables
     * that row's button.
     */
    String[] able;
    String[] name;
    String[] reward;
    int pos;
    /**
     * Receives the share message ids from the first two buttons. The code that owns this handler
     * decides what to do with them.
     */
    Handler handler;
    /**
     * Icon order matches the order of name and reward: row 0, row 1, row 2.
     */
    int[] img = { R.drawable.weibo, R.drawable.tencent, R.drawable.msg };

    public TaskAdapter(Context context, String[] able, Handler handler) {
        this.context = context;
        this.able = able;
        this.handler = handler;
        // Rows 0 and 1 share the get_pb1 label, and row 2 uses get_pb2.
        this.reward = new String[] { this.context.getResources().getString(R.string.get_pb1),
                this.context.getResources().getString(R.string.get_pb1),
                this.context.getResources().getString(R.string.get_pb2) };
        this.name = new String[] { this.context.getResources().getString(R.string.share_sina),
                this.context.getResources().getString(R.string.share_qq),
                this.context.getResources().getString(R.string.share_sms) };

    }

    @Override
    public int getCount() {
        // The row count comes from name, so there are always three rows. img, reward and able must
        // each cover indices 0 to 2.
        return name.length;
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
        pos = i;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.task_view_item, null);
            holder = new ViewHolder();
            holder.taskName = (TextView) view.findViewById(R.id.task_tv_name);
            holder.taskGet = (Button) view.findViewById(R.id.task_btn_get);
            holder.taskImg = (ImageView) view.findViewById(R.id.task_iv_gift);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.taskImg.setBackgroundResource(img[i]);
        holder.taskName.setText(name[i]);
        holder.taskGet.setText(reward[i]);
        // The flag is compared as a string, so only the exact text "0" disables the row. Any other
        // value, such as "1" or "", leaves it enabled.
        if ("0".equals(able[i])) {
            holder.taskGet.setBackgroundResource(R.drawable.disable);
            holder.taskGet.setClickable(false);
        } else {
            holder.taskGet.setBackgroundResource(R.drawable.able);
            // Position picks the listener: 0 posts SHARE_SINA, 1 posts SHARE_TENCENT, 2 composes
            // an SMS.
            switch (i) {
            case 0:
                holder.taskGet.setOnClickListener(sendSina);
                break;
            case 1:
                holder.taskGet.setOnClickListener(sendTencent);
                break;
            case 2:
                holder.taskGet.setOnClickListener(sendSms);
                break;
            }
        }
        return view;
    }

    class ViewHolder {
        public TextView taskName;
        public Button taskGet;
        public ImageView taskImg;
    }

    View.OnClickListener sendSina = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(TaskActivity.SHARE_SINA);
        }
    };

    View.OnClickListener sendTencent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(TaskActivity.SHARE_TENCENT);
        }
    };
    View.OnClickListener sendSms = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // "smsto:" with no number opens the messaging app with the recipient left blank for
            // the user to fill in.
            Uri uri = Uri.parse("smsto:");
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            // The prefilled body is the sms_content text followed by the invite link, with the
            // current user's id as the i query parameter.
            it.putExtra(
                    "sms_body",
                    context.getResources().getString(R.string.sms_content) + "http://invite.example"
                            + "/r?i=" + UIHelper.getUserId(context));
            context.startActivity(it);
        }
    };

}
