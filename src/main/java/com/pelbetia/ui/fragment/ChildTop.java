/*
 * Shows one feed item as a page. The entry at index pagePos of the cached feed-vote JSON array
 * from Variable is read, its image is loaded with Picasso, and its title and content are bound to
 * the layout. Every field is also copied into a FeedModel, and tapping the page hands that model
 * to openView, which starts ViewFeed with the fields as string extras.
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
import com.pelbetia.model.FeedModel;
import com.pelbetia.ui.ViewFeed;
import com.pelbetia.utils.Variable;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildTop extends Fragment {

    /**
     * Used by both newInstance and onCreate as the bundle key for the page index, so the two must
     * agree.
     */
    private static final String ARG_PARAM1 = "param1";

    private String pagePos;

    private Context context;

    private String[] image = {"https://ae01.alicdn.com/kf/HTB1EknJLVXXXXajXXXXq6xXFXXXt/Led-canvas-print-stretched-Canvas-Unframed-Wall-art-beautiful-font-b-city-b-font-font-b.jpg",
            "https://impressivemagazine.com/wp-content/uploads/2013/07/new-york-city.jpg",
            "https://fly365.com.au/holiday-images/melbourne-city-tour-g1.jpg",
            "https://showmeseattle.com/wp-content/uploads/2015/12/City-Tour-Fishermans-Terminal.jpg",
            "https://www.pressandjournaltravel.co.uk/wp-content/uploads/sites/14/2016/02/DH-Berlin-City-Break.jpg"};

    public ChildTop() {
    }

    /**
     * The argument must be a decimal index string such as "0", because onCreateView parses it with
     * Integer.parseInt.
     */
    public static ChildTop newInstance(String param1) {
        ChildTop fragment = new ChildTop();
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

        View view = inflater.inflate(R.layout.fragment_child_top, container, false);

        context = getActivity().getApplicationContext();

        ImageView iContent = (ImageView) view.findViewById(R.id.iContent);
        TextView tTitle = (TextView) view.findViewById(R.id.tTitle);
        TextView tContent = (TextView) view.findViewById(R.id.tContent);

        // Throws NumberFormatException if the argument was never set, because pagePos is then
        // null, or if it holds a non-numeric string.
        int pos = Integer.parseInt(pagePos);

        try {
            JSONArray jsonArray = new JSONArray(Variable.getFeedVoteData(context));
            // An out-of-range index or a malformed cache throws JSONException. That skips all
            // binding and the click listener and returns the blank inflated view.
            JSONObject jsonObject = jsonArray.getJSONObject(pos);

            String judul = jsonObject.optString("judul");
            String img = jsonObject.optString("image");
            String time = jsonObject.optString("time");
            String content = jsonObject.optString("content");
            String type = jsonObject.optString("type");
            String tag = jsonObject.optString("tag");
            // The JSON key here is "createby", while openView sends the same value under the extra
            // key "createdby".
            String createdby = jsonObject.optString("createby");
            String id = jsonObject.optString("id");
            String voteCount = jsonObject.optString("vote");
            String imgPublisher = jsonObject.optString("imgPublisher");
            String idPublisher = jsonObject.optString("idPublisher");

            final FeedModel fm = new FeedModel();
            fm.setId(id);
            fm.setJudul(judul);
            fm.setContent(content);
            fm.setImage(img);
            fm.setCreateby(createdby);
            fm.setType(type);
            fm.setVote(voteCount);
            fm.setTime(time);
            fm.setTag(tag);
            fm.setImgPublisher(imgPublisher);
            fm.setIdPublisher(idPublisher);

            Log.w("image", img);

            // Picasso errors are only logged, so the title and content below are still set.
            try {
                Picasso.with(context).load(img).into(iContent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            tTitle.setText(judul);
            tContent.setText(content);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openView(fm);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Unpacks the model into ViewFeed extras. Every value, including the vote flag, travels as a
     * string, so isVote is sent as "true" or "false". The extra keys are the names ViewFeed has to
     * read.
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
        boolean isVote = feedModel.isVote();
        String iVote = String.valueOf(isVote);
        String imgPublisher = feedModel.getImgPublisher();
        String idPublisher = feedModel.getIdPublisher();

        Intent i = new Intent(getActivity(), ViewFeed.class);
        i.putExtra("id", id);
        i.putExtra("createdby", createdby);
        i.putExtra("type", type);
        i.putExtra("vote", vote);
        i.putExtra("tag", tag);
        i.putExtra("isvote", iVote);
        i.putExtra("imgPublisher", imgPublisher);
        i.putExtra("idPublisher", idPublisher);

        i.putExtra("judul", judul);
        i.putExtra("content", content);
        i.putExtra("image", image);
        i.putExtra("time", time);

        getActivity().startActivity(i);
    }

}
