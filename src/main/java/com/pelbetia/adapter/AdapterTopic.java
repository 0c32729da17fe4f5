/*
 * Lists topics with an icon, a name and a follow toggle, one TopicModel per row, reusing rows
 * through a ViewHolder kept in the view tag. A follow click stores the topic's follow flag through
 * Variable, swaps the toggle icon and hands the adjusted follow count to the host FollowTopic
 * activity through refreshData. The count is reloaded from Variable on every bind, so it starts
 * from the stored value rather than from earlier clicks.
 */
package com.pelbetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.R;
import com.pelbetia.model.TopicModel;
import com.pelbetia.ui.FollowTopic;
import com.pelbetia.utils.Variable;

import java.util.ArrayList;

public class AdapterTopic extends BaseAdapter {
    Activity activity;
    private LayoutInflater inflater = null;
    private ArrayList data;
    /**
     * Working copy of the stored follow count, reloaded from Variable on every bind.
     */
    private int count = 0;

    public AdapterTopic(Activity activity, ArrayList data) {
        this.activity = activity;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * An empty list still reports one row, a placeholder that getView hides with GONE.
     */
    public int getCount() {
        if (data.size() <= 0)
            return 1;
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder viewHolder;
        final TopicModel tm;
        final boolean status;

        if (convertView == null) {
            view = inflater.inflate(R.layout.topic_list, null);
            viewHolder = new ViewHolder();

            viewHolder.iFollow = (ImageView) view.findViewById(R.id.iFollow);
            viewHolder.iTopic = (ImageView) view.findViewById(R.id.iTopic);
            viewHolder.tTopic = (TextView) view.findViewById(R.id.tTopic);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        if (data.size() > 0) {
            view.setVisibility(View.VISIBLE);
            count = Variable.getCountFollow(activity);
            tm = (TopicModel) data.get(position);

            status = tm.isStatus();

            // getImage supplies a drawable resource id, not a URL.
            viewHolder.iTopic.setImageResource(tm.getImage());

            if (status) {
                viewHolder.iFollow.setImageResource(R.drawable.ic_followed);
            } else {
                viewHolder.iFollow.setImageResource(R.drawable.ic_follow);
            }
            // The topic key is taken from Variable.topic at this row's position, so data must list
            // topics in that array's order. The model's status is not changed here and the list is
            // not refreshed; the new count goes to the activity instead. Example: stored count 4,
            // a follow click passes 5.
            viewHolder.iFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status) {
                        Variable.setFollowTopic(activity, Variable.topic[position], false);
                        viewHolder.iFollow.setImageResource(R.drawable.ic_follow);
                        count--;
                    } else {
                        Variable.setFollowTopic(activity, Variable.topic[position], true);
                        viewHolder.iFollow.setImageResource(R.drawable.ic_followed);
                        count++;
                    }
                    refreshData(count);
                }
            });

            viewHolder.tTopic.setText(tm.getName());
        } else {
            view.setVisibility(View.GONE);
        }


        return view;
    }

    public static class ViewHolder {
        TextView tTopic;
        ImageView iTopic, iFollow;
    }

    /**
     * The host activity must be a FollowTopic; any other Activity makes this cast throw
     * ClassCastException on the first follow click.
     */
    private void refreshData(int count) {
        ((FollowTopic) activity).setData(count);
    }
}
