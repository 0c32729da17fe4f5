/*
 * Lists a fixed set of topics with icons. Each topic is marked followed from a stored flag keyed
 * by Variable.topic. The Done action moves on to FollowPublisher only when the follow count is at
 * least three. setData refills the shared list in place and both keeps and stores the count its
 * caller passes. A welcome dialog that can't be cancelled opens on start.
 */
package com.pelbetia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbetia.R;
import com.pelbetia.adapter.AdapterTopic;
import com.pelbetia.model.TopicModel;
import com.pelbetia.utils.Variable;

import java.util.ArrayList;

public class FollowTopic extends AppCompatActivity {

    private ListView listTopic;
    private ArrayList<TopicModel> arrayList = new ArrayList<>();

    private AdapterTopic adapterTopic;

    private int count;
    private Context context;

    /**
     * These two arrays run parallel to Variable.topic. setData indexes both by its position, so
     * each must be at least as long as Variable.topic. Names shown come from here, while follow
     * keys come from Variable.topic.
     */
    private String[] topic = { "Education", "Science & Technology", "Art & Culture", "Health",
            "Environment","Lifestyle","Social & Politic","Economic & Bussines"};

    private int[] image = { R.drawable.ic_pendidikan,R.drawable.ic_iptek,R.drawable.ic_senibudaya,R.drawable.ic_kesehatan,
            R.drawable.ic_lingkungan,R.drawable.ic_gayahidup,R.drawable.ic_sospol,R.drawable.ic_bisnis};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_topic);

        context = getApplicationContext();

        getSupportActionBar().setTitle("Follow Topic");

        listTopic = (ListView) findViewById(R.id.listTopic);

        // The adapter wraps this same arrayList, so setData can refill it in place and just
        // notify.
        adapterTopic = new AdapterTopic(this,arrayList);
        listTopic.setAdapter(adapterTopic);
        // Seeds the in-memory count from the stored one. Before this runs, count is 0.
        setData(Variable.getCountFollow(context));
        dialogHello();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_follow, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // Example: a count of 2 shows the toast, and a count of 3 opens FollowPublisher.
            if(count>=3){
                openFollowPublisher();
            }
            else{
                Toast.makeText(context,"Follow more category",Toast.LENGTH_SHORT).show();

            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openFollowPublisher(){
        startActivity(new Intent(this,FollowPublisher.class));
        // finish keeps this screen out of the back stack.
        finish();
    }

    /**
     * The caller supplies the follow count. It is kept for the Done check and written back through
     * Variable.setCountFollow.
     */
    public void setData(int followCount){
        arrayList.clear();
        for(int i=0;i<Variable.topic.length;i++){

            TopicModel tm = new TopicModel();
            tm.setImage(image[i]);
            tm.setName(topic[i]);
            tm.setStatus(Variable.getFollow(context,Variable.topic[i]));
            arrayList.add(tm);
        }
        adapterTopic.notifyDataSetChanged();
        count = followCount;
        Variable.setCountFollow(context,followCount);
        Log.w("countarray",String.valueOf(followCount));
    }

    private void dialogHello(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_follow);
        // Back and outside taps can't close it, so only the bYes button dismisses it.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        // The layout size is set after setContentView. The transparent background lets the dialog
        // layout's own background show.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button yes = (Button) dialog.findViewById(R.id.bYes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
