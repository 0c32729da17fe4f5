/*
 * Binds a list of FeedModel entries to five card layouts, choosing one per entry from its type and
 * the mini-card setting. getView reuses recycled rows through a ViewHolder, loads images with
 * Picasso, turns the entry's timestamp into a relative time string, and wires bookmark, like,
 * publisher and open-detail clicks. Bookmark clicks read and write the local DBbookmark store.
 * Like clicks post a vote or unvote through SquareService, update the shared FeedModel, then call
 * notifyDataSetChanged so the row is rebound from it. Taps open ViewFeed, ProfilePublisher or
 * FullscreenActivity with the entry's fields as string extras.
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

public class AdapterFJB extends BaseAdapter {

    /**
     * Raw list whose elements are cast to FeedModel wherever they are read, so every element must
     * be a FeedModel.
     */
    private ArrayList data;
    Activity activity;
    private LayoutInflater inflater = null;
    DBbookmark dBbookmark;

    public AdapterFJB(Activity activity, ArrayList data) {
        this.activity = activity;
        this.data = data;
        // One bookmark store per adapter, queried on every bind and every bookmark click.
        dBbookmark = new DBbookmark(this.activity);
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {

        // With an empty list getCount still reports one row, so this guard sends that placeholder
        // row to type 0 instead of indexing into the empty list.
        if(data.size() > 0) {
            FeedModel feedModel = (FeedModel) data.get(position);
            String t = feedModel.getType();
            boolean mini = Variable.isMiniCard(activity) ;

            // Mini mode differs only for "textnimage" and the empty type, which map to the small
            // layout 3 instead of the full layout 0; text, quote and image keep 1, 2 and 4.
            if(mini) {
                if (t.equals("textnimage")) {
                    return 3;
                }else if(t.equals("text")){
                    return 1;
                }else if(t.equals("quote")){
                    return 2;
                }else if(t.equals("image")){
                    return 4;
                }else if(t.equals("")){
                    return 3;
                }
            }else{
                if (t.equals("textnimage")) {
                    return 0;
                }else if(t.equals("text")){
                    return 1;
                }else if(t.equals("quote")){
                    return 2;
                }else if(t.equals("image")){
                    return 4;
                }else if(t.equals("")){
                    return 0;
                }
            }

        }

        // Any type not matched above also falls back to layout 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 through 4, or the list's recycler
        // could hand a row a view of the wrong layout.
        return 5;
    }

    @Override
    public int getCount() {
        // Reports one row for an empty list so getView still runs and can hide that single row.
        return (data.size() <= 0)?1:data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the FeedModel, so callers of getItem get an
        // index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the child views of one inflated row so rebinding a recycled row skips the
     * findViewById lookups.
     */
    private static class ViewHolder {
        ImageView iContent, iShare, iPublisher, iBookmark;
        TextView tJudul, tContent, tPublisher, tTime, tLike;
        ShineButton iLove;
        View publihser;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        final int layout = getItemViewType(position);
        ViewHolder holder;
        // Inflation happens only for fresh rows; recycled rows arrive with the same view type, so
        // their cached holder matches the layout.
        if(convertView==null) {

            switch (layout){
                case 0: vi = inflater.inflate(R.layout.feed_list, null); break;
                case 1: vi = inflater.inflate(R.layout.feed_list_text, null); break;
                case 2: vi = inflater.inflate(R.layout.feed_list_quote, null); break;
                case 3: vi = inflater.inflate(R.layout.feed_list_mini, null); break;
                case 4: vi = inflater.inflate(R.layout.feed_list_image, null); break;
            }
            holder = new ViewHolder();
            holder.tJudul = (TextView) vi.findViewById(R.id.tJudul);
            holder.tTime = (TextView) vi.findViewById(R.id.tTime);
            holder.iContent = (ImageView) vi.findViewById(R.id.iContent);
            holder.tContent = (TextView) vi.findViewById(R.id.tContent);
            holder.tPublisher = (TextView) vi.findViewById(R.id.tPublisher);
            holder.tLike = (TextView) vi.findViewById(R.id.tLove);
            holder.iLove = (ShineButton) vi.findViewById(R.id.iLove);
            holder.iShare = (ImageView) vi.findViewById(R.id.iShare);
            holder.iBookmark = (ImageView) vi.findViewById(R.id.iBookmark);
            holder.iPublisher = (ImageView) vi.findViewById(R.id.iPublisher);
            holder.publihser = vi.findViewById(R.id.publisher);
            vi.setTag(holder);
        }
        else{
            holder = (ViewHolder) vi.getTag();
        }
        // The placeholder row for an empty list is inflated and then hidden.
        if(data.size()<=0)
        {
            vi.setVisibility(View.GONE);
        }
        else
        {
            vi.setVisibility(View.VISIBLE);

            final FeedModel feedModel = (FeedModel)data.get(position);
            String judul = feedModel.getJudul();
            String content = feedModel.getContent();
            final String image = feedModel.getImage();
            String createdby = feedModel.getCreateby();
            String type = feedModel.getType();
            final String id = feedModel.getId();
            final String vote = feedModel.getVote();
            String ntime = feedModel.getTime();
            String idTag = feedModel.getTag();
            final boolean isVote =  feedModel.isVote();
            final String idPublisher = feedModel.getIdPublisher();

            // Mini cards request a 200 by 200 crop, full cards an 800 by 419 crop, so the decoded
            // bitmap matches the card size.
            if(image != null){
                try {
                    // Visibility is reset because a recycled row may have been hidden by the catch
                    // branch for an earlier entry.
                    holder.iContent.setVisibility(View.VISIBLE);
                    if (Variable.isMiniCard(activity)) {
                        Picasso.with(activity).load(feedModel.getImage()).resize(200, 200).centerCrop().into(holder.iContent);
                    }else{
                        Picasso.with(activity).load(feedModel.getImage()).resize(800, 419).centerCrop().into(holder.iContent);
                    }
                }catch (Exception err){
                    err.printStackTrace();
                    holder.iContent.setVisibility(View.GONE);
                }
            }else{
                // Cancelling first stops a pending load started for the row's previous entry from
                // landing on this entry's card.
                Picasso.with(activity).cancelRequest(holder.iContent);
                holder.iContent.setImageDrawable(null);
            }

            String srcPublisher = feedModel.getImgPublisher();

            if(srcPublisher != null){
                try {
                    Picasso.with(activity).load(srcPublisher).placeholder(R.drawable.user_profile).into(holder.iPublisher);
                }catch (Exception err){
                    holder.iPublisher.setImageResource(R.drawable.user_profile);
                    err.printStackTrace();
                }
            }else{
                Picasso.with(activity).cancelRequest(holder.iPublisher);
                holder.iPublisher.setImageResource(R.drawable.user_profile);
            }

            holder.tJudul.setText(judul);
            holder.tContent.setText(content);
            // An empty creator name shows the fixed label "Publisher Name"; the call needs
            // createdby to be non-null.
            if(createdby.length() <= 0) {
                holder.tPublisher.setText("Publisher Name");
            }else{
                holder.tPublisher.setText(createdby);
            }
            holder.tLike.setText(feedModel.getVote()+" likes");

            // Only image entries reach layout 4, so hiding the title and text here cannot carry
            // over to rows of another layout when views are recycled.
            if(type.equals("image")){
                holder.tContent.setVisibility(View.GONE);
                holder.tJudul.setVisibility(View.GONE);
            }

            long milliseconds = 0;
            long cmseconds = 0;
            Calendar c = Calendar.getInstance();
            cmseconds = c.getTimeInMillis();
            // getTanggal returns an empty string when parsing fails; the substring calls below
            // then throw and the catch shows the time as now.
            String intime = getTanggal(feedModel.getTime());
            try {
                // Rebuilds "yyyy-MM-dd HH:mm:ss" from the formatted string: characters 0 to 9 are
                // the date, character 10 is the 'T', and 11 to 18 are the clock time, dropping
                // milliseconds and offset.
                milliseconds = getDateInMillis(intime.substring(0, 10) + " " + intime.substring(11,19 ));
            }catch (Exception e) {
                milliseconds = cmseconds;
            }

            // Span is computed against the same now value taken above, with minutes as the
            // smallest unit, so anything under a minute reads as zero minutes.
            holder.tTime.setText(DateUtils.getRelativeTimeSpanString(milliseconds, cmseconds, DateUtils.MINUTE_IN_MILLIS).toString());

            // Image cards use a white empty-bookmark icon while other cards use the default one; a
            // saved entry shows the filled icon on any card.
            if(dBbookmark.cekData(id))
            {
                holder.iBookmark.setImageResource(R.drawable.vector_drawable_ic_bookmark_filled);
            }
            else
            {
                if(type.equals("image")) {
                    holder.iBookmark.setImageResource(R.drawable.vector_drawable_ic_bookmark_white);
                }else{
                    holder.iBookmark.setImageResource(R.drawable.vector_drawable_ic_bookmark);
                }
            }

            if(isVote){
                holder.iLove.setChecked(true);
            }else{
                holder.iLove.setChecked(false);
            }

            // Effectively-final copy so the anonymous listeners below can reach this row's views.
            final ViewHolder finalHolder = holder;
            holder.iBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State is re-read from the store at click time rather than taken from the
                    // bind, so repeated clicks toggle correctly.
                    if(dBbookmark.cekData(id))
                    {
                        String dbid = dBbookmark.getId(id);
                        dBbookmark.deleteData(dbid);
                        Toast.makeText(activity, "Bookmark removed", Toast.LENGTH_SHORT).show();
                        finalHolder.iBookmark.setImageResource(feedModel.getType().equals("image") ? R.drawable.vector_drawable_ic_bookmark_white : R.drawable.vector_drawable_ic_bookmark);
                    }
                    else
                    {
                        // The filled icon is set only when the insert reports success; otherwise
                        // the empty icon is restored.
                        if(dBbookmark.insertData(feedModel))
                        {
                            Toast.makeText(activity, "Bookmark saved", Toast.LENGTH_SHORT).show();
                            finalHolder.iBookmark.setImageResource(R.drawable.vector_drawable_ic_bookmark_filled);
                        }
                        else
                        {
                            finalHolder.iBookmark.setImageResource(feedModel.getType().equals("image") ? R.drawable.vector_drawable_ic_bookmark_white : R.drawable.vector_drawable_ic_bookmark);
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

            holder.iLove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isVote and vote are the values captured at bind time; the model update plus
                    // notifyDataSetChanged rebinds the row so the next click sees the new state.
                    if ( !isVote ) {
                        finalHolder.iLove.setChecked(true);
                        voteFeedUp(id);
                        // vote must be a decimal integer string; for example "5" becomes 6 likes.
                        int votet = Integer.parseInt(vote) + 1;
                        finalHolder.tLike.setText(String.valueOf(votet)+" likes");
                        feedModel.setVote(true);
                        feedModel.setVote(String.valueOf(votet));
                        notifyDataSetChanged();
                    }
                    else {
                        finalHolder.iLove.setChecked(false);
                        unvote(id);
                        int votet = Integer.parseInt(vote) - 1;
                        // Clamps the count so unliking at "0" shows 0 likes rather than -1.
                        if (votet < 0) votet = 0;
                        finalHolder.tLike.setText(String.valueOf(votet)+" likes");
                        feedModel.setVote(false);
                        feedModel.setVote(String.valueOf(votet));
                        notifyDataSetChanged();
                    }
                }
            });


            if(!type.equals("image") || !type.equals("quote")){
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openView(feedModel);
                    }
                });
            }


            // Only image cards open the picture full screen when it is tapped.
            if(type.equals("image")) {
                holder.iContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImage(image);
                    }
                });
            }




        }
        return vi;
    }

    /**
     * Quote and image entries start nothing here; every other type opens ViewFeed with each model
     * field as a string extra, isVote converted to "true" or "false".
     */
    private void openView(FeedModel feedModel) {

        String judul = feedModel.getJudul();
        String content = feedModel.getContent();
        String image = feedModel.getImage();
        String createdby = feedModel.getCreateby();
        String type = feedModel.getType();
        String id = feedModel.getId();
        String vote = feedModel.getVote();
        String time = feedModel.getTime();
        String tag = feedModel.getTag();
        String isvote =  String.valueOf(feedModel.isVote());
        String imgPublisher = feedModel.getImgPublisher();
        String idPublisher = feedModel.getIdPublisher();

        Log.d("tipe", type);
        if(type.equals("quote") || type.equals("image")){

        }else{
            final Intent in =  new Intent(activity, ViewFeed.class);
            in.putExtra("id", id);
            in.putExtra("createdby", createdby);
            in.putExtra("type", type);
            in.putExtra("vote", vote);
            in.putExtra("tag", tag);
            in.putExtra("isvote", isvote);
            // Key spelled "imgPublihsher"; the receiving screen looks it up by this exact string.
            in.putExtra("imgPublihsher", imgPublisher);
            in.putExtra("idPublisher", idPublisher);
            in.putExtra("judul", judul);
            in.putExtra("content", content);
            in.putExtra("image", image);
            in.putExtra("time", time);
            activity.startActivity(in);
        }

    }

    private void openPublisher(String id) {
        final Intent in =  new Intent(activity, ProfilePublisher.class);
        in.putExtra("idUser",id);
        activity.startActivity(in);
    }

    private void openImage(String image) {
        final Intent in =  new Intent(activity, FullscreenActivity.class);
        in.putExtra("urlimage", image);
        activity.startActivity(in);
    }

    /**
     * Parses in the device's default time zone and returns 0 when the string does not fit the
     * pattern.
     */
    private static long getDateInMillis(String srcDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
     * Parses an ISO-style timestamp with an RFC 822 offset and reformats it in the same pattern in
     * the device's default zone. For example, an input at +0000 on a device at +0700 comes out
     * seven hours later with +0700, so the wall time cut out by getView is local time.
     */
    private static String getTanggal(String dateStr) {
        String dateStrOut;
        String formattedDate = "";

        try {
            SimpleDateFormat df_input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            TimeZone tz = TimeZone.getDefault();
            df_input.setTimeZone(tz);
            java.util.Date date = df_input.parse(dateStr);
            SimpleDateFormat df_output = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            formattedDate = df_output.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Sends a JSON body with entry_id and vote "up" through SquareService, tagged "vote-feed"; the
     * local count is not rolled back if the request fails.
     */
    private void voteFeedUp(String id){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entry_id", id);
        params.put("vote", "up");
        JSONObject jSon = new JSONObject(params);

        String param = jSon.toString();

        Log.d("param", param);

        SquareService.postEntry(activity.getApplicationContext(), "https://q.feedhub.example/api/v1/entry/vote", "vote-feed", param);
    }

    /**
     * Same request shape as voteFeedUp but with only entry_id, posted to the unvote endpoint under
     * the "unvote-feed" tag.
     */
    private void unvote(String id){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entry_id", id);
        JSONObject jSon = new JSONObject(params);

        String param = jSon.toString();

        Log.d("param", param);

        SquareService.postEntry(activity.getApplicationContext(), "https://q.feedhub.example/api/v1/entry/unvote", "unvote-feed", param);
    }


}
