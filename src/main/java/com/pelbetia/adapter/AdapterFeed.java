/*
 * Binds a list of FeedModel entries to feed rows for a ListView. Each row uses one of five
 * layouts, chosen from the entry's type and the mini-card setting. getItemViewType picks the
 * layout, and getView inflates or reuses a row through a ViewHolder, then fills in text, images,
 * relative time, bookmark state and like state and wires the click handlers. Bookmark clicks read
 * and write the local DBbookmark store. Like clicks post a vote or unvote through SquareService,
 * update the FeedModel in place and call notifyDataSetChanged so the row is bound again. Row and
 * image taps open ViewFeed, ProfilePublisher or FullscreenActivity with the entry's fields as
 * intent extras.
 */
package com.pelbetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.R;
import com.pelbetia.database.DBbookmark;
import com.pelbetia.model.FeedModel;
import com.pelbetia.services.SquareService;
import com.pelbetia.ui.FullscreenActivity;
import com.pelbetia.ui.ProfilePublisher;
import com.pelbetia.ui.ViewFeed;
import com.pelbetia.utils.Variable;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class AdapterFeed extends BaseAdapter {
    Activity activity;
    private LayoutInflater inflater = null;
    /**
     * Holds the caller's list by reference, so entries the caller adds or changes appear after
     * notifyDataSetChanged.
     */
    private ArrayList data;
    DBbookmark dBbookmark;

    public AdapterFeed(Activity a, ArrayList d) {
        activity = a;
        data = d;
        // One bookmark store serves the whole adapter and is queried on every bind and every
        // bookmark click.
        dBbookmark = new DBbookmark(activity);
        inflater = (LayoutInflater)activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Maps an entry to a layout index from 0 to 4, which must stay below getViewTypeCount. With
     * mini cards on, "textnimage" and the empty type use the compact layout 3; otherwise they use
     * the full layout 0. Any other unmatched type falls through to 0. Example: a "textnimage"
     * entry gives 3 in mini mode and 0 otherwise.
     */
    public int getItemViewType(int position) {
        // For the single placeholder row of an empty list, the method returns type 0 without
        // reading data.
        if (data.size() > 0) {
            FeedModel mdata = (FeedModel) data.get(position);
            // getType() is dereferenced by equals, so it must not be null.
            String type = mdata.getType();
            boolean mini = Variable.isMiniCard(activity);
            if (mini) {
                if (type.equals("textnimage")){
                    return 3;
                }
                else if(type.equals("text")){
                    return 1;
                }
                else if(type.equals("quote")){
                    return 2;
                }
                else if(type.equals("image")){
                    return 4;
                } else if (type.equals("")){
                    return 3;
                }
            } else {
                if (type.equals("textnimage")) {
                    return 0;
                } else if (type.equals("text")) {
                    return 1;
                } else if (type.equals("quote")) {
                    return 2;
                } else if (type.equals("image")) {
                    return 4;
                } else if (type.equals("")) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Layouts are indexed 0 to 4 by getItemViewType, and ListView only hands back a recycled row
     * of the same type.
     */
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * An empty list still reports one row, so getView can return a hidden placeholder instead of
     * an empty list.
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
     * Builds or reuses a row. A new row gets the layout for its view type and a ViewHolder cached
     * in its tag; a recycled row reuses that holder. Each displayed field is then set again from
     * the entry, because a recycled row still carries the previous entry's state.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        int layout = getItemViewType(position);
        ViewHolder holder;
        if(convertView==null) {
            switch (layout) {
                case 0:
                    vi = inflater.inflate(R.layout.feed_list, null);
                    break;
                case 1:
                    vi = inflater.inflate(R.layout.feed_list_text, null);
                    break;
                case 2:
                    vi = inflater.inflate(R.layout.feed_list_quote, null);
                    break;
                case 3:
                    vi = inflater.inflate(R.layout.feed_list_mini, null);
                    break;
                case 4:
                    vi = inflater.inflate(R.layout.feed_list_image, null);
                    break;
            }
            // The holder caches the child lookups so a recycled row skips findViewById; the same
            // set of ids is looked up whichever layout was inflated.
            holder = new ViewHolder();
            holder.tJudul = (TextView)vi.findViewById(R.id.tJudul);
            holder.tTime = (TextView)vi.findViewById(R.id.tTime);
            holder.iContent= (ImageView)vi.findViewById(R.id.iContent);
            holder.tContent= (TextView)vi.findViewById(R.id.tContent);
            holder.tPublisher= (TextView)vi.findViewById(R.id.tPublisher);
            holder.tLike= (TextView)vi.findViewById(R.id.tLove);
            holder.iLove= (ShineButton) vi.findViewById(R.id.iLove);
            holder.iShare= (ImageView) vi.findViewById(R.id.iShare);
            holder.iBookmark= (ImageView) vi.findViewById(R.id.iBookmark);
            holder.iPublisher= (ImageView) vi.findViewById(R.id.iPublisher);
            holder.publihser= vi.findViewById(R.id.publisher);
            vi.setTag(holder);
        }
        else
            holder= (ViewHolder) vi.getTag();

        // The placeholder row of an empty list is hidden rather than bound.
        if(data.size()>0) {
            vi.setVisibility(View.VISIBLE);
            final FeedModel feed = (FeedModel) data.get(position);
            final String judul = feed.getJudul();
            String content = feed.getContent();
            final String image = feed.getImage();
            String createdby = feed.getCreateby();
            String type = feed.getType();
            final String id = feed.getId();
            final String vote = feed.getVote();
            String time = feed.getTime();
            String tag = feed.getTag();
            final boolean isVote = feed.isVote();
            final String idPublisher = feed.getIdPublisher();

            // Mini cards load a 200x200 centre-cropped thumbnail and full cards an 800x419 crop;
            // if the load throws, the image view is hidden.
            if (image != null) {
                try {
                    holder.iContent.setVisibility(View.VISIBLE);
                    if (Variable.isMiniCard(activity)) {
                        Picasso.with(activity).load(feed.getImage()).resize(200, 200).centerCrop().into(holder.iContent);
                    } else {
                        Picasso.with(activity).load(feed.getImage()).resize(800, 419).centerCrop().into(holder.iContent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.iContent.setVisibility(View.GONE);
                }
            } else {
                // Without an image, any pending load into this view is cancelled and the drawable
                // cleared, so a recycled row neither keeps nor later receives the previous entry's
                // picture.
                Picasso.with(activity).cancelRequest(holder.iContent);
                holder.iContent.setImageDrawable(null);
            }
            String imgPublisher = feed.getImgPublisher();
            // The publisher avatar uses the user_profile drawable while loading, when the load
            // throws, and when no image URL is set.
            if (imgPublisher != null){
                try {
                    Picasso.with(activity).load(imgPublisher).placeholder(R.drawable.user_profile).into(holder.iPublisher);
                } catch (Exception e) {
                    holder.iPublisher.setImageResource(R.drawable.user_profile);
                    e.printStackTrace();
                }
            } else {
                Picasso.with(activity).cancelRequest(holder.iPublisher);
                holder.iPublisher.setImageResource(R.drawable.user_profile);
            }

            holder.tJudul.setText(judul);
            holder.tContent.setText(content);
            // An empty creator name shows a fixed label instead; createdby must not be null.
            if (createdby.length() <= 0)
                holder.tPublisher.setText("Publisher Name");
            else
                holder.tPublisher.setText(createdby);
            holder.tLike.setText(feed.getVote()+" likes");

            // Image-type entries hide the title and text so only the picture shows.
            if (type.equals("image")) {
                holder.tContent.setVisibility(View.GONE);
                holder.tJudul.setVisibility(View.GONE);
            }

            // getTanggal rewrites the timestamp in the default time zone using the same pattern,
            // so characters 0 to 9 hold the date and 11 to 18 the time. They are joined with a
            // space to match getDateInMillis, so "yyyy-MM-ddTHH:mm:ss.SSS±zzzz" becomes
            // "yyyy-MM-dd HH:mm:ss".
            String waktu = getTanggal(feed.getTime());

            Calendar c = Calendar.getInstance();
            long cmseconds = c.getTimeInMillis();
            long millis = cmseconds;
            // If getTanggal failed it returns an empty string, substring throws, and millis falls
            // back to the current instant, so the span shown is zero.
            try {
                millis = getDateInMillis(waktu.substring(0, 10) + " " + waktu.substring(11, 19));
            }catch (Exception e){
                millis = cmseconds;
            }
            // Shows a relative span such as minutes or hours ago, at minute resolution, measured
            // against the same instant read above.
            holder.tTime.setText(DateUtils.getRelativeTimeSpanString(millis, cmseconds, DateUtils.MINUTE_IN_MILLIS));

            // The bookmark icon is filled when the id is stored. Otherwise it is the white outline
            // on image cards and the normal outline elsewhere.
            if (dBbookmark.cekData(id)){
                holder.iBookmark.setImageResource(R.drawable.vector_drawable_ic_bookmark_filled);
            } else {
                if (type.equals("image"))
                    holder.iBookmark.setImageResource(R.drawable.vector_drawable_ic_bookmark_white);
                else
                    holder.iBookmark.setImageResource(R.drawable.vector_drawable_ic_bookmark);
            }

            if (isVote) {
                holder.iLove.setChecked(true);
            } else {
                holder.iLove.setChecked(false);
            }

            // holder is assigned in two branches, so the anonymous listeners below capture this
            // final copy instead.
            final ViewHolder holderCopy = holder;
            // The store is checked again on each click, so repeated clicks alternate between
            // delete and insert. The icon turns filled only when insertData reports success.
            holder.iBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dBbookmark.cekData(id)){
                        dBbookmark.deleteData(dBbookmark.getId(id));
                        Toast.makeText(activity, "Bookmark removed", Toast.LENGTH_SHORT).show();
                        holderCopy.iBookmark.setImageResource(feed.getType().equals("image") ? R.drawable.vector_drawable_ic_bookmark_white : R.drawable.vector_drawable_ic_bookmark);
                    } else {
                        boolean saved = dBbookmark.insertData(feed);
                        if (saved){
                            Toast.makeText(activity, "Bookmark saved", Toast.LENGTH_SHORT).show();
                            holderCopy.iBookmark.setImageResource(R.drawable.vector_drawable_ic_bookmark_filled);
                        }
                    }
                }
            });
            holder.publihser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPublisher(idPublisher);
                }
            });
            // The listener uses vote and isVote as they were at bind time. Liking adds one to the
            // shown count; unliking subtracts one and clamps at zero. Example: vote "5" shows 6
            // likes, and unliking at vote "0" stays at 0. The FeedModel is updated before
            // notifyDataSetChanged, so the rebind reads the new values. vote must parse as an
            // integer.
            holder.iLove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isVote) {
                        holderCopy.iLove.setChecked(true);
                        voteFeedUp(id);
                        int like = Integer.parseInt(vote) + 1;
                        holderCopy.tLike.setText(String.valueOf(like) + " likes");
                        feed.setVote(true);
                        feed.setVote(String.valueOf(like));
                        notifyDataSetChanged();
                    } else {
                        holderCopy.iLove.setChecked(false);
                        unvote(id);
                        int like = Integer.parseInt(vote) - 1;
                        if (like < 0)
                            like = 0;
                        holderCopy.tLike.setText(String.valueOf(like) + " likes");
                        feed.setVote(false);
                        feed.setVote(String.valueOf(like));
                        notifyDataSetChanged();
                    }
                }
            });

            if (!type.equals("image") || !type.equals("quote")){
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openView(feed);
                    }
                });
            }
            // On image cards, tapping the picture opens it full screen.
            if (type.equals("image")){
                holder.iContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImage(image);
                    }
                });
            }
        }
        else{
            vi.setVisibility(View.GONE);
        }

        return vi;
    }

    /**
     * Copies the entry's fields into extras for ViewFeed, with isVote sent as the string "true" or
     * "false". Quote and image entries do not open ViewFeed, so a row tap on them does nothing
     * here.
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
        Log.d("tipe", type);
        if (!type.equals("quote") && !type.equals("image")) {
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
    }

    /**
     * ProfilePublisher receives the publisher id under the key "idUser".
     */
    private void openPublisher(String id){
        Intent intent = new Intent(activity, ProfilePublisher.class);
        intent.putExtra("idUser", id);
        activity.startActivity(intent);
    }

    /**
     * FullscreenActivity receives the image URL under the key "urlimage".
     */
    private void openImage(String urlImage){
        Intent intent = new Intent(activity, FullscreenActivity.class);
        intent.putExtra("urlimage", urlImage);
        activity.startActivity(intent);
    }

    /**
     * Convert date in string to millis
     * @return date in millis
     */
    private static long getDateInMillis(String srcDate) {
        // This pattern matches the string built in getView: no milliseconds or offset, parsed in
        // the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stays 0, the epoch, when parsing fails, so the caller then measures the span to that
        // instant.
        long dateInMillis = 0;
        try {
            Date date = sdf.parse(srcDate);
            dateInMillis = date.getTime();
        } catch (Exception e) {
            Log.w("FEED", "error: " + e.getMessage());
            e.printStackTrace();
        }

        return dateInMillis;
    }

    /**
     * Parses an ISO timestamp with milliseconds and a numeric offset, then formats it back with
     * the same pattern in the device's default time zone, so the fixed substrings taken later read
     * local wall-clock time. A parse failure returns the empty string. tanggal must not be null.
     */
    private static String getTanggal(String tanggal) {
        String strDate="";
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            TimeZone tz = TimeZone.getDefault();
            sourceFormat.setTimeZone(tz);
            Date parsed = sourceFormat.parse(tanggal);
            strDate = sourceFormat.format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Builds {"entry_id": id, "vote": "up"} and posts it through SquareService with the
     * application context under the tag "vote-feed".
     */
    private void voteFeedUp(String id) {
        HashMap<String, String> param = new HashMap<>();
        param.put("entry_id", id);
        param.put("vote", "up");
        JSONObject js = new JSONObject(param);
        String content = js.toString();
        Log.d("param", content);
        SquareService.postEntry(activity.getApplicationContext(), "https://api.feedhub.example/api/v1/entry/vote", "vote-feed", content);
    }

    /**
     * Works like voteFeedUp but sends only entry_id, to the unvote endpoint, under the tag
     * "unvote-feed".
     */
    private void unvote(String id) {
        HashMap<String, String> param = new HashMap<>();
        param.put("entry_id", id);
        JSONObject js = new JSONObject(param);
        String content = js.toString();
        Log.d("param", content);
        SquareService.postEntry(activity.getApplicationContext(), "https://api.feedhub.example/api/v1/entry/unvote", "unvote-feed", content);
    }

    /**
     * Child views looked up once per inflated row and reused on every later bind of that row.
     */
    private static class ViewHolder {
        TextView tJudul, tTime, tContent, tPublisher, tLike;
        ShineButton iLove;
        ImageView iContent, iShare, iBookmark, iPublisher;
        View publihser;
    }
}
