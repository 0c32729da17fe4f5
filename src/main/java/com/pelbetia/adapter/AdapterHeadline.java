/*
 * Binds FeedModel entries to headline rows that show a title and an image. A tap on any row opens
 * ViewFeed with the entry's fields as extras. Only one layout is used, so rows are recycled
 * through a ViewHolder kept in each view's tag. An empty list yields a single hidden row.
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
import com.pelbetia.model.FeedModel;
import com.pelbetia.ui.ViewFeed;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterHeadline extends BaseAdapter{
    Activity activity;
    private LayoutInflater inflater = null;
    private ArrayList data;

    public AdapterHeadline(Activity a, ArrayList d) {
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

    /**
     * Each bind sets the title and the click target, and loads an image only when the entry has
     * one.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        if(convertView==null){
            vi = inflater.inflate(R.layout.headline_list, null);
            holder = new ViewHolder();
            holder.tJudul = (TextView)vi.findViewById(R.id.tJudul);
            holder.iContent= (ImageView)vi.findViewById(R.id.iContent);
            vi.setTag(holder);
        }
        else
            holder= (ViewHolder) vi.getTag();

        if(data.size()>0) {
            vi.setVisibility(View.VISIBLE);
            final FeedModel feed = (FeedModel) data.get(position);
            final String judul = feed.getJudul();
            final String content = feed.getContent();
            final String image = feed.getImage();
            final String time = feed.getTime();

            // A load that throws is only logged, and the image view keeps whatever it held before.
            if (image != null) {
                try {
                    Picasso.with(activity.getApplicationContext()).load(feed.getImage()).into(holder.iContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            holder.tJudul.setText(judul);

            // The listener captures this position's entry and replaces the one set when the view
            // was last bound.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openView(feed);
                }
            });
        }
        else{
            vi.setVisibility(View.GONE);
        }

        return vi;
    }

    /**
     * Unlike AdapterFeed, every type opens ViewFeed here, including quote and image entries.
     * isvote is passed as the string "true" or "false".
     */
    private void openView(FeedModel feed){
        String judul = feed.getJudul();
        String content = feed.getContent();
        String image = feed.getImage();
        String createdby = feed.getCreateby();
        String type = feed.getType();
        String id = feed.getId();
        String vote = feed.getVote();
        String time = feed.getTime();
        String tag = feed.getTag();

        boolean isVote = feed.isVote();
        String iVote = String.valueOf(isVote);

        String imgPublihsher = feed.getImgPublisher();
        String idPublihser = feed.getIdPublisher();
        Intent intent = new Intent(activity, ViewFeed.class);
        intent.putExtra("id", id);
        intent.putExtra("createdby", createdby);
        intent.putExtra("type", type);
        intent.putExtra("vote", vote);
        intent.putExtra("tag", tag);
        intent.putExtra("isvote", iVote);
        intent.putExtra("imgPublihsher", imgPublihsher);
        intent.putExtra("idPublisher", idPublihser);
        intent.putExtra("judul", judul);
        intent.putExtra("content", content);
        intent.putExtra("image", image);
        intent.putExtra("time", time);
        activity.startActivity(intent);
    }

    private static class ViewHolder {
        TextView tJudul;
        ImageView iContent;
    }
}
