/*
 * Shows one month of schedule items in a list and a pager of upcoming items, first from cached
 * JSON and then from fresh SquareService requests. onResume registers two local broadcast
 * receivers, resets the view to the current month and starts both requests. The receivers cache
 * each successful reply in DataFeed and re-render, and onPause unregisters them. Month arrows,
 * swipe refresh and tapping the error frame all go through getFeed, and the arrows stay disabled
 * until messageReceiver handles the reply. initializeSearch filters the full list by name.
 */
package com.pelbetia.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelbetia.R;
import com.pelbetia.adapter.AdapterSch;
import com.pelbetia.database.DBAgenda;
import com.pelbetia.model.ScheduleModel;
import com.pelbetia.services.SquareService;
import com.pelbetia.utils.DataFeed;
import com.pelbetia.utils.UrlSquare;
import com.pelbetia.utils.Variable;

import java.util.ArrayList;
import java.util.Calendar;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule extends Fragment {
	View errorFrame, loadContent, noData, next, back;
	Context context;
	AdapterSch adapterSch;
	ImageView iLogo;
	TextView tMonth, tYear;
	SwipeRefreshLayout refreshLayout;
	ListView listView;
	/**
	 * Full month list after parsing; search builds filtered lists from it, and closing the search
	 * shows it again.
	 */
	ArrayList<ScheduleModel> arrayList = new ArrayList<ScheduleModel>();
	DBAgenda dbAgenda;
	ViewPager vAgenda;
	CircleIndicator indicatorAgenda;
	/**
	 * month runs 1 to 12 so it indexes arrayMont directly; year changes only when month wraps or
	 * getDateNow runs.
	 */
	int month, year;
	String bulan = "";
	/**
	 * Index 0 is filler so months 1 to 12 map straight to their names.
	 */
	String[] arrayMont = { "0", "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October",
			"November", "December" };
	/**
	 * Set true by swipe refresh so getFeed skips the full-screen loader while the swipe spinner
	 * already shows; the error-frame retry sets it back to false.
	 */
	boolean isFromRefresh = false;

	public Schedule() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schedule, container,
				false);
		context = getActivity().getApplicationContext();
		dbAgenda = new DBAgenda(context);
		listView = (ListView) view.findViewById(R.id.listFeed);
		errorFrame = view.findViewById(R.id.frameError);
		errorFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorFrame.setVisibility(View.GONE);
				isFromRefresh = false;
				getFeed();
			}
		});
		loadContent = view.findViewById(R.id.loadContent);
		iLogo = (ImageView) view.findViewById(R.id.iLogo);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isFromRefresh = true;
				getFeed();
			}
		});
		tMonth = (TextView) view.findViewById(R.id.tMonth);
		tYear = (TextView) view.findViewById(R.id.tYear);
		noData = view.findViewById(R.id.noData);
		next = view.findViewById(R.id.iNext);
		back = view.findViewById(R.id.iBack);
		vAgenda = (ViewPager) view.findViewById(R.id.pagerAgenda);
		indicatorAgenda = (CircleIndicator) view.findViewById(R.id.indicatorAgenda);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// December wraps to January of the next year, e.g. month 12 of year Y becomes
				// month 1 of Y+1; back does the reverse.
				if (month < 12) {
					month++;
				} else {
					month = 1;
					year++;
				}
				bulan = arrayMont[month];
				tMonth.setText(bulan);
				tYear.setText(String.valueOf(year));
				// Both arrows stay disabled until messageReceiver handles the reply, so the month
				// can't move again while a request is in flight.
				back.setEnabled(false);
				next.setEnabled(false);
				noData.setVisibility(View.GONE);
				getFeed();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (month > 1) {
					month--;
				} else {
					month = 12;
					year--;
				}
				bulan = arrayMont[month];
				tMonth.setText(bulan);
				tYear.setText(String.valueOf(year));
				back.setEnabled(false);
				next.setEnabled(false);
				noData.setVisibility(View.GONE);
				getFeed();
			}
		});
		return view;
	}

	private void getDateNow() {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is 0-based; the increment below turns 0 for January into 1, matching
		// arrayMont and the 1-based month SCHEDULE_FILTER takes.
		month = c.get(Calendar.MONTH);
		year = c.get(Calendar.YEAR);
		month++;
		bulan = arrayMont[month];
		tMonth.setText(bulan);
		tYear.setText(String.valueOf(year));
	}

	private void showload() {
		loadContent.setVisibility(View.VISIBLE);
		// Fades the logo from opaque to transparent over 500 ms and back, repeating until hideload
		// clears it.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		iLogo.startAnimation(anim);
	}

	private void hideload() {
		iLogo.clearAnimation();
		loadContent.setVisibility(View.GONE);
		// Also stops the swipe spinner and hides noData; setDataFeedsNot shows noData again if the
		// new list is empty.
		refreshLayout.setRefreshing(false);
		noData.setVisibility(View.GONE);
	}

	private void getFeed() {
		// An empty cached agenda counts as no cache: only then is the loader shown, otherwise the
		// cached reply is drawn at once while the request below runs.
		if (DataFeed.getAgenda(context).equals("")) {
			if (!isFromRefresh) {
				showload();
			}
		} else {
			setDataFeeds(DataFeed.getAgenda(context));
		}
		String url = UrlSquare.SCHEDULE_FILTER(month, year);
		Log.d("urlhari",url);
		// The action string passed here is the one messageReceiver is registered for in onResume.
		SquareService.getResult(context, url, "load-schedule", "SCHEDULE");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Receivers exist only between onResume and onPause, so replies arriving while paused are
		// not handled; getDateNow then resets the view to the current month on every resume.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				messageReceiver, new IntentFilter("load-schedule"));
		LocalBroadcastManager.getInstance(context).registerReceiver(
				upcomingReceiver, new IntentFilter("load-upcoming"));
		getDateNow();
		getFeed();
		getUpcoming();
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(
				messageReceiver);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(
				upcomingReceiver);
	}

	// Items already stored in the agenda database are listed first,
	// the remaining items are appended by setDataFeedsNot.
	private void setDataFeeds(String jsonData) {
		// Cleared here but not in setDataFeedsNot, which appends; items A (in DBAgenda), B, C (in
		// DBAgenda) end up ordered A, C, B.
		arrayList.clear();
		try {
			JSONObject baseObject = new JSONObject(jsonData);
			JSONArray data = baseObject.getJSONObject("data").getJSONArray(
					"items");
			for (int i = 0; i < data.length(); i++) {
				JSONObject itemData = data.getJSONObject(i);
				String id = itemData.optString("id");
				ScheduleModel sm = parseSchedule(itemData);
				if (dbAgenda.cekData(id)) {
					arrayList.add(sm);
				}
			}
			setDataFeedsNot(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse error the second pass is skipped and whatever was added so far is shown.
			setupAdapter(arrayList);
		}
	}

	private void setDataFeedsNot(String jsonData) {
		try {
			JSONObject baseObject = new JSONObject(jsonData);
			JSONArray data = baseObject.getJSONObject("data").getJSONArray(
					"items");
			for (int i = 0; i < data.length(); i++) {
				JSONObject itemData = data.getJSONObject(i);
				String id = itemData.optString("id");
				ScheduleModel sm = parseSchedule(itemData);
				if (!dbAgenda.cekData(id)) {
					arrayList.add(sm);
				}
			}
			setupAdapter(arrayList);
			// With no items at all, noData appears over the empty adapter.
			if (arrayList.size() <= 0) {
				noData.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing string fields become empty through optString, but a missing created_by object
	 * throws, which aborts the whole list parse in every caller.
	 */
	private ScheduleModel parseSchedule(JSONObject itemData) throws JSONException {
			ScheduleModel sm = new ScheduleModel();
			String img = itemData.optString("imgpath");
			// A non-empty imgpath is appended directly after URL_MASTER + "upload" with no
			// separator added; otherwise imgurl is used as given. The publisher image follows the
			// same rule.
			if (img.length() > 0) {
				img = UrlSquare.URL_MASTER + "upload" + itemData.optString("imgpath");
			} else {
				img = itemData.optString("imgurl");
			}
			sm.setId(itemData.optString("id"));
			sm.setName(itemData.optString("name"));
			sm.setAbout(itemData.optString("about"));
			sm.setKode(itemData.optString("kode"));
			sm.setStartTime(itemData.optString("start_time"));
			sm.setEndTime(itemData.optString("end_time"));
			sm.setImage(img);
			sm.setPlace(itemData.optString("venue"));
			sm.setTicket(itemData.optString("ticket"));
			sm.setHost(itemData.optString("host"));
			JSONObject createdBy = itemData.getJSONObject("created_by");
			String imgPublisher = createdBy.optString("imgpath");
			if (imgPublisher.length() > 0) {
				imgPublisher = UrlSquare.URL_MASTER + "upload" + createdBy.optString("imgpath");
			} else {
				imgPublisher = createdBy.optString("imgurl");
			}
			sm.setImgPublisher(imgPublisher);
			// First and last name joined by one space; if both are missing the result is a single
			// space.
			sm.setCreatedby(createdBy.optString("first_name") + " "
					+ createdBy.optString("last_name"));
			sm.setTime(itemData.optString("created_at"));
		return sm;
	}

	private void getUpcoming() {
		if (!DataFeed.getUpcomingData(context).equals("")) {
			setUpcoming(DataFeed.getUpcomingData(context));
		}
		Calendar c = Calendar.getInstance();
		// Today's date with Calendar.MONTH shifted to 1-based, as AGENDA expects.
		String url = UrlSquare.AGENDA(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
		SquareService.getResult(context, url, "load-upcoming", "SCHEDULE");
	}

	// upcoming agenda pager, read back by ChildAgenda
	private void setUpcoming(String jsonData) {
		ArrayList<ScheduleModel> upcoming = new ArrayList<ScheduleModel>();
		try {
			JSONArray data = new JSONObject(jsonData).getJSONObject("data").getJSONArray("items");
			for (int i = 0; i < data.length(); i++) {
				upcoming.add(parseSchedule(data.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// A parse error keeps the items read before it, so the pager shows a partial list
			// rather than none.
			e.printStackTrace();
		}
		// The list is stored as Gson JSON and the page count is capped at 5; getCount reads that
		// count back, so 8 items give 5 pages and 3 give 3.
		Variable.setAgendaData(context, new Gson().toJson(upcoming));
		Variable.setUpcomming(context, Math.min(upcoming.size(), 5));
		vAgenda.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Each page receives only its position, as a string.
				return ChildAgenda.newInstance(String.valueOf(position));
			}

			@Override
			public int getCount() {
				return Variable.getUpcomming(context);
			}
		});
		// Rebinds the indicator to the new adapter so its dots match the page count.
		indicatorAgenda.setViewPager(vAgenda);
	}

	BroadcastReceiver upcomingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			// Error replies are ignored here, leaving the cached pager in place.
			if (!message.startsWith("error")) {
				DataFeed.setUpcomingData(context, message);
				setUpcoming(message);
			}
		}
	};

	@SuppressLint("NewApi")
	public void initializeSearch(final SearchView searchView) {
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				ArrayList<ScheduleModel> arrayPub = new ArrayList<ScheduleModel>();
				arrayPub.clear();
				// Case-insensitive substring match on name; an empty query matches every item, so
				// clearing the text shows the full list.
				String lowerQuery = query.toLowerCase();
				for (int i = 0; i < arrayList.size(); i++) {
					if (arrayList.get(i).getName().toLowerCase()
							.contains(lowerQuery)) {
						arrayPub.add(arrayList.get(i));
					}
				}
				setupAdapter(arrayPub);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Filters on every keystroke, not only on submit.
				return onQueryTextSubmit(newText);
			}
		});
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchView.setQueryHint(getResources().getString(R.string.search_hint));
				}
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				setupAdapter(arrayList);
				// Returning false keeps SearchView's default close behaviour of clearing the text
				// and collapsing.
				return false;
			}
		});
	}

	private void setupAdapter(ArrayList<ScheduleModel> arrayList) {
		// A new adapter is built on each call rather than updating the existing one, and the list
		// passed in is what the ListView shows.
		adapterSch = new AdapterSch(getActivity(), arrayList);
		adapterSch.notifyDataSetChanged();
		listView.setAdapter(adapterSch);
	}

	BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			// Runs before the branch so both success and error end the loading state.
			hideload();
			Log.d("Got message", message);
			if (!message.startsWith("error")) {
				DataFeed.setAgenda(context, message);
				setDataFeeds(message);
				errorFrame.setVisibility(View.GONE);
			} else {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				// The error frame is tappable and retries through getFeed with the full loader.
				errorFrame.setVisibility(View.VISIBLE);
			}
			// Re-enables the arrows disabled by month navigation, whatever the outcome.
			back.setEnabled(true);
			next.setEnabled(true);
		}
	};
}
