/*
 * Shows scheduled events in a list with two row layouts, one for events with an image and one for
 * text-only events. getItemViewType picks the layout and getView fills it from a ScheduleModel,
 * turning the ISO-style start, end and creation time strings into day, month, clock time and a
 * relative age through the static formatting helpers. A local DBAgenda store is consulted on each
 * bind for the pin icon and changed on each pin click, after which notifyDataSetChanged redraws
 * the rows. Tapping a row passes the event's fields to ViewAgenda as intent extras.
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
import com.pelbetia.database.DBAgenda;
import com.pelbetia.model.ScheduleModel;
import com.pelbetia.ui.ViewAgenda;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AdapterSch extends BaseAdapter {
    Activity activity;
    private LayoutInflater inflater = null;
    private ArrayList data;
    /**
     * Local store of pinned agendas, queried on each bind to pick the pin icon and on each pin
     * click to choose between insert and delete.
     */
    DBAgenda dbAgenda;

    public AdapterSch(Activity activity, ArrayList data) {
        this.activity = activity;
        this.data = data;
        dbAgenda = new DBAgenda(activity);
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

    /**
     * A non-empty image string gives type 0 (event_list) and an empty one type 1
     * (event_list_text). With no data the only position is the hidden placeholder, which uses type
     * 0.
     */
    public int getItemViewType(int position) {
        if (data.size() > 0) {
            ScheduleModel sm = (ScheduleModel) data.get(position);
            String img = sm.getImage();

            if (img.length() > 0) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Must match the number of types getItemViewType returns, so the ListView only hands back a
     * convertView inflated for the same type and the cached ViewHolder fits the layout.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final String id;
        final String content;
        final String startTime;
        final String endTime;
        final String judul;
        final String img;
        final String publisher;
        final ScheduleModel event;
        final String imgPublisher;
        final ViewHolder viewHolder;
        String place;
        String host;
        String ticket;

        // Computed first because it decides which layout a fresh row inflates.
        int layout = getItemViewType(position);

        if (convertView == null) {
            switch (layout) {
                case 0:
                    view = inflater.inflate(R.layout.event_list, null);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.event_list_text, null);
                    break;
                default:
                    view = null;
                    break;
            }

            // Both layouts share one ViewHolder, so the same set of ids is looked up for either
            // type.
            viewHolder = new ViewHolder();
            viewHolder.tTanggal = (TextView) view.findViewById(R.id.tTanggal);
            viewHolder.tTime = (TextView) view.findViewById(R.id.tTime);
            viewHolder.tBulan = (TextView) view.findViewById(R.id.tBulan);
            viewHolder.tJudul = (TextView) view.findViewById(R.id.tJudul);
            viewHolder.tContent = (TextView) view.findViewById(R.id.tContent);
            viewHolder.rContent = view.findViewById(R.id.rContent);
            viewHolder.tEndtime = (TextView) view.findViewById(R.id.tEndTime);
            viewHolder.iContent = (ImageView) view.findViewById(R.id.iContent);
            viewHolder.iPin = (ImageView) view.findViewById(R.id.iPin);
            viewHolder.iShare = (ImageView) view.findViewById(R.id.iShare);
            viewHolder.iPublisher = (ImageView) view.findViewById(R.id.iPublisher);
            viewHolder.tPublisher = (TextView) view.findViewById(R.id.tPublisher);
            viewHolder.tWaktu = (TextView) view.findViewById(R.id.tWaktu);
            viewHolder.tPlace = (TextView) view.findViewById(R.id.tPlace);
            viewHolder.tHost = (TextView) view.findViewById(R.id.tHost);
            viewHolder.tTicket = (TextView) view.findViewById(R.id.tTicket);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        if (data.size() > 0) {
            view.setVisibility(View.VISIBLE);
            event = (ScheduleModel) data.get(position);

            content = event.getAbout();
            startTime = event.getStartTime();
            endTime = event.getEndTime();
            judul = event.getName();
            img = event.getImage();
            id = event.getId();
            imgPublisher = event.getImgPublisher();
            publisher = event.getCreatedby();
            place = event.getPlace();
            host = event.getHost();
            ticket = event.getTicket();

            // An empty ticket string or the literal "0" is shown as Free; any other value is shown
            // unchanged.
            if (ticket.length() <= 0 || ticket.equals("0")) {
                ticket = "Free";
            }

            Log.w("jamjam", getJam(startTime));
            viewHolder.tJudul.setText(judul);
            viewHolder.tContent.setText(content);
            // The start time feeds three views, day of month, abbreviated month and 12-hour clock
            // time, each parsed separately; any helper whose parse fails returns an empty string
            // for its view.
            viewHolder.tTanggal.setText(getTanggal(startTime));
            viewHolder.tBulan.setText(getBulan(startTime));
            viewHolder.tTime.setText(getJam(startTime));
            viewHolder.tEndtime.setText(getJam(endTime));
            viewHolder.tPublisher.setText(publisher);
            viewHolder.tPlace.setText(place);
            viewHolder.tHost.setText(host);
            viewHolder.tTicket.setText(ticket);

            // Picasso loads the event image into iContent; if building the request throws, the
            // picture area is hidden instead.
            if (img != null) {
                try {
                    Picasso.with(activity.getApplicationContext()).load(img).into(viewHolder.iContent);
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.iContent.setVisibility(View.GONE);
                }
            }

            if (imgPublisher != null) {
                try {
                    Picasso.with(activity.getApplicationContext()).load(imgPublisher).placeholder(R.drawable.user_profile).into(viewHolder.iPublisher);
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.iPublisher.setImageResource(R.drawable.user_profile);
                }
            }

            // The creation time is normalised by getTanggalCreate, then characters 0 to 9 (the
            // date) and 11 to 18 (the clock time) are joined with a space to fit getDateInMillis's
            // pattern, dropping the T separator, the milliseconds and the offset. If
            // getTanggalCreate returned an empty string, substring throws and the catch keeps
            // millis at the current time.
            String waktu = getTanggalCreate(event.getTime());
            Calendar c = Calendar.getInstance();
            long cmseconds = c.getTimeInMillis();
            long millis = cmseconds;

            try {
                millis = getDateInMillis(waktu.substring(0, 10) + " " + waktu.substring(11, 19));
            } catch (Exception e) {
                // creation time unparseable: show it as "now"
            }

            // The age is measured against the same current time with minute resolution, so a
            // creation time five minutes earlier reads as five minutes ago.
            viewHolder.tWaktu.setText(DateUtils.getRelativeTimeSpanString(millis, cmseconds, DateUtils.MINUTE_IN_MILLIS).toString());

            // The icon reflects whether the event id is already stored in dbAgenda.
            if (dbAgenda.cekData(id)) {
                viewHolder.iPin.setImageResource(R.drawable.vector_drawable_ic_pinned);
            } else {
                viewHolder.iPin.setImageResource(R.drawable.vector_drawable_ic_pin);
            }

            // A stored event is deleted using the value dbAgenda.getId returns for its id;
            // otherwise the whole ScheduleModel is inserted, and the saved toast appears only when
            // insertData returns true. notifyDataSetChanged then rebinds so the icon is re-read
            // from the database.
            viewHolder.iPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dbAgenda.cekData(id)) {
                        dbAgenda.deleteData(dbAgenda.getId(id));
                        Toast.makeText(activity, "Agenda removed", Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    } else {
                        if (dbAgenda.insertData(event))
                            Toast.makeText(activity, "Agenda saved", Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAgenda(event);
                }
            });

        } else {
            view.setVisibility(View.GONE);
        }

        return view;
    }

    private static class ViewHolder {
        TextView tTanggal, tTime, tEndtime, tBulan, tJudul, tContent, tPublisher, tWaktu, tPlace, tHost, tTicket;
        ImageView iContent, iPin, iShare, iPublisher;
        View rContent;
    }

    /**
     * Start, end, month and day are passed already formatted by the same helpers as the list row,
     * while time and ticket go through raw, so a ticket of "0" arrives as "0", not as Free.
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

        Intent i = new Intent(activity, ViewAgenda.class);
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
        activity.startActivity(i);
    }


    /**
     * Parses a timestamp with milliseconds and a numeric offset, then formats it again with the
     * same pattern in the default zone, so the result keeps the fixed field positions that getView
     * slices. Returns an empty string on a parse failure.
     */
    private static String getTanggalCreate(String dateStr) {
        String s;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            TimeZone tz = TimeZone.getDefault();
            sdf.setTimeZone(tz);
            Date date = sdf.parse(dateStr);

            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            s = sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            s = "";
        }

        return s;
    }

    /**
     * Formats milliseconds as 12-hour hours and minutes with no AM or PM marker, in the device's
     * default zone.
     */
    private static String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Expects the event time shape without milliseconds, such as a value ending in T14:05:00+0700,
     * and returns the two-digit day of month in the default zone; empty on a parse failure.
     */
    private static String getTanggal(String dateStr) {
        String s;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            TimeZone tz = TimeZone.getDefault();
            sdf.setTimeZone(tz);
            Date date = sdf.parse(dateStr);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
            s = sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            s = "";
        }

        return s;
    }

    /**
     * Same input format as getTanggal; returns the month as an abbreviated name in the default
     * locale, or an empty string on a parse failure.
     */
    private static String getBulan(String dateStr) {
        String s;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            TimeZone tz = TimeZone.getDefault();
            sdf.setTimeZone(tz);
            Date date = sdf.parse(dateStr);

            SimpleDateFormat sdf1 = new SimpleDateFormat("MMM");
            s = sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            s = "";
        }

        return s;
    }

    /**
     * Same input format; returns 12-hour time with a day-half marker, so 14:05 in the default zone
     * becomes 02:05 PM in an English locale. Empty on a parse failure.
     */
    private String getJam(String dateStr) {
        String s;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            TimeZone tz = TimeZone.getDefault();
            sdf.setTimeZone(tz);
            Date date = sdf.parse(dateStr);

            SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
            s = sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            s = "";
        }

        return s;
    }

    /**
     * The pattern has no offset, so the string is read in the device's default zone. Any failure
     * is logged and 0, the epoch, is returned.
     */
    private static long getDateInMillis(String srcDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long dateInMillis = 0;
        try {
            Date date = format.parse(srcDate);
            dateInMillis = date.getTime();
        } catch (Exception e) {
            Log.w("FEED", "error: " + e.getMessage());
            e.printStackTrace();
        }

        return dateInMillis;
    }
}
