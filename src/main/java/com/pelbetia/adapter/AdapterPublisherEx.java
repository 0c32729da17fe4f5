/*
 * Renders a list of publishers, each row showing a name, a profile picture loaded by Picasso and a
 * follow toggle. getView binds one PublisherModel per row, reusing inflated rows through a
 * ViewHolder kept in the view tag. A follow click updates the stored follow flag and the stored
 * publisher count through Variable, flips the model's status, then calls notifyDataSetChanged so
 * the row is rebound from the changed model. Tapping the rest of a row starts the publisher's
 * profile screen.
 */
package com.pelbetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.R;
import com.pelbetia.model.PublisherModel;
import com.pelbetia.ui.ProfilePublisher;
import com.pelbetia.utils.Variable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterPublisherEx extends BaseAdapter {
    Activity activity;
    private LayoutInflater inflater = null;
    private ArrayList data;
    /**
     * Working copy of the stored publisher follow count. It is reloaded from Variable on every
     * bind and adjusted by follow clicks, so it holds the value stored when the most recently
     * bound row was drawn.
     */
    private int count = 0;

    public AdapterPublisherEx(Activity activity, ArrayList data) {
        this.activity = activity;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * An empty list still reports one row: a single placeholder that getView hides with GONE
     * instead of reading data.
     */
    public int getCount() {
        if (data.size() <= 0)
            return 1;
        return data.size();
    }

    /**
     * Returns the position itself, not the PublisherModel; code that needs the model must read
     * data directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final PublisherModel pm;
        final String id;
        final boolean status;
        final String username;
        final String name;
        final String image;
        final ViewHolder viewHolder;
        // A fresh row is inflated and its child lookups cached only when no recycled row is
        // offered; a recycled row already carries its ViewHolder in its tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.publisher_list, null);
            viewHolder = new ViewHolder();

            viewHolder.iFollow = (ImageView) view.findViewById(R.id.iFollow);
            viewHolder.iPublisher = (ImageView) view.findViewById(R.id.iPublisher);
            viewHolder.tName = (TextView) view.findViewById(R.id.tName);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        if (data.size() > 0) {
            view.setVisibility(View.VISIBLE);
            pm = (PublisherModel) data.get(position);

            count = Variable.getCountPublisher(activity);

            id = pm.getId();
            status = pm.isStatus();
            name = pm.getName();
            username = pm.getUsername();
            image = pm.getImage();

            if (status) {
                viewHolder.iFollow.setImageResource(R.drawable.ic_followed);
            } else {
                viewHolder.iFollow.setImageResource(R.drawable.ic_follow);
            }
            // status, pm and id are captured when the row is bound. Flipping pm's status and
            // calling notifyDataSetChanged rebinds the row, so the next click sees the new state.
            // Example: stored count 3, an unfollow click makes it 2, which is saved before the
            // refresh.
            viewHolder.iFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status) {
                        Variable.setFollowPublisher(activity, id, false);
                        viewHolder.iFollow.setImageResource(R.drawable.ic_follow);
                        pm.setStatus(false);
                        count--;
                    } else {
                        Variable.setFollowPublisher(activity, id, true);
                        viewHolder.iFollow.setImageResource(R.drawable.ic_followed);
                        pm.setStatus(true);
                        count++;
                    }
                    Variable.setCountPublisher(activity, count);
                    notifyDataSetChanged();
                }
            });

            viewHolder.tName.setText(name);

            // Picasso shows user_profile while loading; if building the request throws, the same
            // drawable is set directly.
            if (image != null) {
                try {
                    Picasso.with(activity).load(image).placeholder(R.drawable.user_profile).into(viewHolder.iPublisher);
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.iPublisher.setImageResource(R.drawable.user_profile);
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPublisher(id);
                }
            });

        } else {
            view.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Starts ProfilePublisher with the publisher id under the extra key idUser.
     */
    private void openPublisher(String id) {
        Intent i = new Intent(activity, ProfilePublisher.class);
        i.putExtra("idUser", id);
        activity.startActivity(i);
    }

    private static class ViewHolder {
        TextView tName;
        ImageView iPublisher, iFollow;
    }
}
