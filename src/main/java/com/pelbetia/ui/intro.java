/*
 * Runs a three-page onboarding pager with three dot indicators and a Next button. page1, page2 and
 * page3 set the dots and Next for the page that is showing, and they are called both from dot taps
 * and from the pager's selection callback. Next becomes visible only on the third page. Pressing
 * it opens MainActivity, marks the app as installed and closes the intro. The mini-card preference
 * is switched on each time this screen is created.
 */
package com.pelbetia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelbetia.R;
import com.pelbetia.ui.fragment.Intro1;
import com.pelbetia.ui.fragment.Intro2;
import com.pelbetia.ui.fragment.Intro3;
import com.pelbetia.utils.Variable;

public class intro extends AppCompatActivity {

    private MyPagerAdapter adapter;
    private ViewPager vPager;
    private ImageView iSatu, iDua, iTiga;
    private View vNext;
    private Button bNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Set on every creation of the intro, before any page is shown.
        Variable.setMiniCard(getApplicationContext(), true);

        vPager = (ViewPager) findViewById(R.id.vPager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        vPager.setAdapter(adapter);

        iSatu = (ImageView) findViewById(R.id.iSatu);
        iDua = (ImageView) findViewById(R.id.iDua);
        iTiga = (ImageView) findViewById(R.id.iTiga);
        bNext = (Button) findViewById(R.id.bNext);
        vNext = findViewById(R.id.vNext);

        bNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMain();
            }
        });

        // setCurrentItem fires onPageSelected only when the page actually changes, so calling
        // page1 directly also covers tapping the dot of the page already showing.
        iSatu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vPager.setCurrentItem(0);
                page1();
            }
        });

        iDua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vPager.setCurrentItem(1);
                page2();
            }
        });

        iTiga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vPager.setCurrentItem(2);
                page3();
            }
        });

        // Only positions 0 to 2 exist, matching the adapter's count, so the switch needs no
        // default case.
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0 :
                        page1();
                        break;
                    case 1 :
                        page2();
                        break;
                    case 2 :
                        page3();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager sends no selection event for its first page, so the indicators and Next are
        // set up by hand here.
        page1();
    }

    /**
     * The installed flag is written after launching MainActivity, and finish removes the intro
     * from the back stack.
     */
    private void openMain(){
        startActivity(new Intent(this, MainActivity.class));
        Variable.setInstalled(getApplicationContext(), true);
        finish();
    }

    /**
     * The filled circle marks the current page and the outlined ones mark the rest. Next stays
     * hidden here and in page2, and only page3 shows it.
     */
    private void page1(){
        iSatu.setImageResource(R.drawable.circle_grey);
        iDua.setImageResource(R.drawable.circle_out_grey);
        iTiga.setImageResource(R.drawable.circle_out_grey);
        vNext.setVisibility(View.INVISIBLE);
    }

    private void page2(){
        iSatu.setImageResource(R.drawable.circle_out_grey);
        iDua.setImageResource(R.drawable.circle_grey);
        iTiga.setImageResource(R.drawable.circle_out_grey);
        vNext.setVisibility(View.INVISIBLE);
    }

    private void page3(){
        iSatu.setImageResource(R.drawable.circle_out_grey);
        iDua.setImageResource(R.drawable.circle_out_grey);
        iTiga.setImageResource(R.drawable.circle_grey);
        vNext.setVisibility(View.VISIBLE);
    }

    /**
     * TITLES fixes the page count at three, and position 0, 1 or 2 maps to Intro1, Intro2 or
     * Intro3. getItem is only asked for positions below getCount, so its null return is never
     * reached. FragmentPagerAdapter keeps created fragments in the fragment manager and calls
     * getItem only for pages it has not built yet.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = { "Feed", "Twitter", "Facebook" };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return new Intro1();
                case 1:
                    return new Intro2();
                case 2:
                    return new Intro3();
            }
            return null;
        }
    }

}
