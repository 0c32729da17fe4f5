/*
 * Binds PublisherModel entries to rows with a name, an avatar and a follow toggle. Toggling
 * records the follow state through Variable and adjusts a count of followed publishers, which
 * refresh stores back through Variable. It then asks the hosting FollowPublisher activity to
 * refresh its data. Tapping elsewhere on a row opens that publisher's profile.
 */
package com.pelbetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.R;
import com.pelbetia.model.PublisherModel;
import com.pelbetia.ui.FollowPublisher;
import com.pelbetia.ui.ProfilePublisher;
import com.pelbetia.utils.Variable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterPublisher extends BaseAdapter {
    Activity activity;
    private LayoutInflater inflater = null;
    private ArrayList data;
    /**
     * Shared by all rows. It is reloaded from Variable on every bind, changed by whichever follow
     * button is clicked next, and written back in refresh.
     */
    private int count = 0;

    public AdapterPublisher(Activity a, ArrayList d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater)activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * An empty list reports one row so getView can return it hidden.
     */
    public int getCount() {
        if (data.size() <=0)
            return 1;
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        if(convertView==null){
            vi = inflater.inflate(R.layout.publisher_list, null);

            holder = new ViewHolder();
            holder.iFollow = (ImageView)vi.findViewById(R.id.iFollow);
            holder.iPublisher = (ImageView)vi.findViewById(R.id.iPublisher);
            holder.tName= (TextView)vi.findViewById(R.id.tName);

            vi.setTag(holder);
        }
        else
            holder= (ViewHolder) vi.getTag();

        if(data.size()>0) {
            vi.setVisibility(View.VISIBLE);

            final PublisherModel pm = (PublisherModel) data.get(position);
            // Reading the stored count again on each bind keeps the field in step with the values
            // earlier clicks wrote back.
            count = Variable.getCountPublisher(activity);

            final String id = pm.getId();
            final boolean status = pm.isStatus();
            final String name = pm.getName();
            final String username = pm.getUsername();
            final String image = pm.getImage();

            if (status){
                holder.iFollow.setImageResource(R.drawable.ic_followed);
            } else {
                holder.iFollow.setImageResource(R.drawable.ic_follow);
            }

            final ViewHolder holderCopy = holder;
            // The click uses status as read at bind time. A followed publisher is unfollowed and
            // the count drops by one; otherwise the publisher is followed and the count rises by
            // one. Example: with a stored count of 3, clicking an unfollowed row gives 4.
            holder.iFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status){
                        Variable.setFollowPublisher(activity, id, false);
                        holderCopy.iFollow.setImageResource(R.drawable.ic_follow);
                        count--;
                    } else {
                        Variable.setFollowPublisher(activity, id, true);
                        holderCopy.iFollow.setImageResource(R.drawable.ic_followed);
                        count=count+1;
                    }
                    refresh();
                }
            });

            holder.tName.setText(name);

            // Without an image no load is made. With one, the placeholder shows until the picture
            // arrives, and stays if the load throws.
            if (image != null){
                try {
                    Picasso.with(activity).load(image).placeholder(R.drawable.user_profile).into(holder.iPublisher);
                } catch (Exception e) {
                    holder.iPublisher.setImageResource(R.drawable.user_profile);
                    e.printStackTrace();
                }
            }

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPublisher(id);
                }
            });
        } else {
            vi.setVisibility(View.GONE);
        }

        return vi;
    }

    /**
     * Stores the count first, then calls back into the host. The activity passed to the
     * constructor must be a FollowPublisher, or this cast throws ClassCastException.
     */
    private void refresh(){
        Variable.setCountPublisher(activity, count);
        Log.w("countfollow", String.valueOf(count));
        ((FollowPublisher) activity).refreshData();
    }

    private static class ViewHolder {
        TextView tName;
        ImageView iPublisher, iFollow;
    }

    /**
     * ProfilePublisher receives the id under the key "idUser", the same key AdapterFeed uses.
     */
    private void openPublisher(String id){
        Intent intent = new Intent(activity, ProfilePublisher.class);
        intent.putExtra("idUser", id);
        activity.startActivity(intent);
    }
}
