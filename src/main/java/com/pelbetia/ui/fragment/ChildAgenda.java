/*
 * Shows one agenda event as a page. The event at index pagePos is read from the cached agenda JSON
 * array held by Variable. Its image is loaded with Picasso, and its name, description, start and
 * end times, day and month are put into the layout. The same fields are copied into a
 * ScheduleModel, and a tap on the page passes that model to openAgenda, which starts ViewAgenda.
 * Three date helpers share one parsing pattern and return an empty string when a timestamp cannot
 * be parsed.
 */
package com.pelbetia.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.R;
import com.pelbetia.model.ScheduleModel;
import com.pelbetia.ui.ViewAgenda;
import com.pelbetia.utils.Variable;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildAgenda extends Fragment {

    /**
     * Bundle key for the page index; newInstance writes it and onCreate reads it back, so both
     * must use this one key.
     */
    private static final String ARG_PARAM1 = "param1";

    private String pagePos;

    private Context context;

    private ScheduleModel sm;

    public ChildAgenda() {
    }

    /**
     * Stores the index as a string in the arguments bundle, so it is still there when the fragment
     * is re-created. The string must be a decimal number, for example "2" for the third array
     * entry, because onCreateView parses it with Integer.parseInt.
     */
    public static ChildAgenda newInstance(String param1) {
        ChildAgenda fragment = new ChildAgenda();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pagePos = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_child_agenda, container, false);

        context = getActivity().getApplicationContext();

        ImageView iContent = (ImageView) view.findViewById(R.id.iContent);
        TextView tTitle = (TextView) view.findViewById(R.id.tTitle);
        TextView tContent = (TextView) view.findViewById(R.id.tContent);
        TextView tTime = (TextView) view.findViewById(R.id.tTime);
        TextView tEnd = (TextView) view.findViewById(R.id.tEndTime);
        TextView tTanggal = (TextView) view.findViewById(R.id.tTanggal);
        TextView tBulan = (TextView) view.findViewById(R.id.tBulan);

        // Throws NumberFormatException if no argument was set, because pagePos is then null, or if
        // the argument is not numeric.
        int pos = Integer.parseInt(pagePos);

        try {
            JSONArray jsonArray = new JSONArray(Variable.getAgendaData(context));
            // An index past the end of the array, or a cache that is not a JSON array, throws
            // JSONException. That skips all binding below and returns the inflated view with empty
            // fields and no click listener.
            JSONObject jsonObject = jsonArray.getJSONObject(pos);

            String img = jsonObject.optString("image");
            Log.w("image", img);

            // Image loading errors are only logged here, so the text fields below are still
            // filled.
            try {
                Picasso.with(context).load(img).into(iContent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // optString yields an empty string for a missing key, so every value below is a string
            // and never null.
            String id = jsonObject.optString("id");
            String startTime = jsonObject.optString("startTime");
            String endTime = jsonObject.optString("endTime");
            String name = jsonObject.optString("name");
            String about = jsonObject.optString("about");
            String createdby = jsonObject.optString("createdby");
            String imgPublisher = jsonObject.optString("imgPublisher");
            String time = jsonObject.optString("time");
            String place = jsonObject.optString("venue");
            String host = jsonObject.optString("host");
            String ticket = jsonObject.optString("ticket");

            tTitle.setText(name);
            tContent.setText(about);
            // Start and end are shown as 12-hour clock times, while the day and month boxes both
            // come from startTime only.
            tTime.setText(getJam(startTime));
            tEnd.setText(getJam(endTime));
            tTanggal.setText(getTanggal(startTime));
            tBulan.setText(getBulan(startTime));

            final ScheduleModel sm = new ScheduleModel();
            sm.setId(id);
            sm.setCreatedby(createdby);
            sm.setStartTime(startTime);
            sm.setEndTime(endTime);
            sm.setName(name);
            sm.setAbout(about);
            sm.setImgPublisher(imgPublisher);
            sm.setTime(time);
            sm.setImage(img);
            sm.setHost(host);
            sm.setTicket(ticket);
            sm.setPlace(place);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAgenda(sm);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Copies the event's fields into extras for ViewAgenda. The times are formatted again with the
     * same helpers, so ViewAgenda receives display strings such as "02:30 PM", a two-digit day and
     * a month abbreviation, not the raw timestamps. The extra keys, such as "judul" and "venue",
     * are the names the receiving activity has to read.
     */
    private void openAgenda(ScheduleModel event) {

        String content = event.getAbout();
        String startTime = event.getStartTime();
        String endTime = event.getEndTime();
        String judul = event.getName();
        String img = event.getImage();
        String publisher = event.getCreatedby();
        String time = event.getTime();
        String imgPublisher = event.getImgPublisher();

        Intent i = new Intent(getActivity(), ViewAgenda.class);
        i.putExtra("content", content);
        i.putExtra("start", getJam(startTime));
        i.putExtra("end", getJam(endTime));
        i.putExtra("bulan", getBulan(startTime));
        i.putExtra("tanggal", getTanggal(startTime));
        i.putExtra("judul", judul);
        i.putExtra("image", img);
        i.putExtra("imgPublisher", imgPublisher);
        i.putExtra("time", time);
        i.putExtra("publisher", publisher);
        i.putExtra("venue", event.getPlace());
        i.putExtra("host", event.getHost());
        i.putExtra("ticket", event.getTicket());
        i.putExtra("id", event.getId());
        startActivity(i);
    }

    /**
     * Parses s with the pattern yyyy-MM-dd'T'HH:mm:ssZ, which needs a zone offset after the
     * seconds. It then formats the two-digit day of month in the device's default time zone. If
     * parsing fails, the exception is logged and the empty string is returned, so the day box is
     * left blank.
     */
    private static String getTanggal(String s) {
        String x = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            TimeZone tz = TimeZone.getDefault();
            format.setTimeZone(tz);
            Date date = format.parse(s);
            SimpleDateFormat format1 = new SimpleDateFormat("dd");
            x = format1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return x;
    }

    /**
     * Same parse as getTanggal, but it formats the abbreviated month name, whose spelling follows
     * the device's default locale.
     */
    private static String getBulan(String s) {
        String x = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            TimeZone tz = TimeZone.getDefault();
            format.setTimeZone(tz);
            Date date = format.parse(s);
            SimpleDateFormat format1 = new SimpleDateFormat("MMM");
            x = format1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return x;
    }

    /**
     * Same parse again, formatted as a 12-hour time with an AM/PM marker. For example, an instant
     * that is 14:30 in the device zone becomes "02:30 PM".
     */
    private String getJam(String s) {
        String x = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            TimeZone tz = TimeZone.getDefault();
            format.setTimeZone(tz);
            Date date = format.parse(s);
            SimpleDateFormat format1 = new SimpleDateFormat("hh:mm a");
            x = format1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return x;
    }
}
