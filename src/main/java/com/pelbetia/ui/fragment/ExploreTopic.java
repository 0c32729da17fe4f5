/*
 * Shows a fixed list of topics in a ListView, each with an icon and the user's follow state read
 * from Variable.
 */
package com.pelbetia.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelbetia.R;
import com.pelbetia.adapter.AdapterTopicEx;
import com.pelbetia.model.TopicModel;
import com.pelbetia.utils.Variable;

import java.util.ArrayList;

public class ExploreTopic extends Fragment {

    private ListView listTopic;

    private AdapterTopicEx adapterTopic;

    private ArrayList<TopicModel> arrayList = new ArrayList<>();

    private Context context;

    private int count;

    /**
     * Display names and icons are matched by index with each other and with Variable.topic, which
     * supplies the keys for the follow flags.
     */
    private String[] topic = {"Education", "Science & Technology", "Art & Culture", "Health", "Environment", "Lifestyle", "Social & Politic", "Economic & Bussines"};

    private int[] image = {R.drawable.ic_pendidikan, R.drawable.ic_iptek, R.drawable.ic_senibudaya, R.drawable.ic_kesehatan,
            R.drawable.ic_lingkungan, R.drawable.ic_gayahidup, R.drawable.ic_sospol, R.drawable.ic_bisnis};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_explore_topic, container, false);

        listTopic = (ListView) view.findViewById(R.id.listTopic);
        adapterTopic = new AdapterTopicEx(getActivity(), arrayList);
        listTopic.setAdapter(adapterTopic);

        setData(Variable.getCountFollow(context));

        return view;
    }

    /**
     * Rebuilds the list in place. The adapter holds this same arrayList, so notifyDataSetChanged
     * is enough to refresh it. The loop runs over Variable.topic, so that array must not be longer
     * than the eight local names and icons. followCount is not computed here; it is stored and
     * persisted exactly as passed.
     */
    public void setData(int followCount) {
        arrayList.clear();

        for (int i = 0; i < Variable.topic.length; i++) {
            TopicModel tm = new TopicModel();
            tm.setImage(image[i]);
            tm.setName(topic[i]);
            tm.setStatus(Variable.getFollow(context, Variable.topic[i]));
            arrayList.add(tm);
        }

        adapterTopic.notifyDataSetChanged();

        count = followCount;
        Variable.setCountFollow(context, followCount);
        Log.w("countarray", String.valueOf(followCount));

    }

}
