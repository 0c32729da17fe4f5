/*
 * Shows the image at the url given in the urlimage extra full screen, with the action bar hidden,
 * and closes when the image is tapped.
 */
package com.pelbetia.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelbetia.R;
import com.squareup.picasso.Picasso;

public class FullscreenActivity extends AppCompatActivity {
    private ImageView iImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        iImage = (ImageView) findViewById(R.id.iImage);

        String url = getIntent().getStringExtra("urlimage");
        // An absent or empty extra loads nothing, leaving the layout's own image, but a tap still
        // closes the screen.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(this).load(url).into(iImage);
        }

        iImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
