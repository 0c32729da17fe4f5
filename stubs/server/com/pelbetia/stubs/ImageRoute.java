// Sends Picasso's image downloads through SquareService.route, so that with "pelbetia.backend" set, images come from the stand-in and never from the hosts the code names.
package com.pelbetia.stubs;

import android.content.Context;
import android.net.Uri;

import com.pelbetia.services.SquareService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;

public class ImageRoute {

    /** Call once after the app starts (again in every Robolectric test is fine): replaces Picasso's singleton. */
    public static void routePicasso(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Picasso picasso = new Picasso.Builder(app).downloader(new UrlConnectionDownloader(app) {
            @Override
            protected HttpURLConnection openConnection(Uri uri) throws IOException {
                return super.openConnection(Uri.parse(SquareService.route(uri.toString())));
            }
        }).build();
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException alreadySet) {
            // "Singleton instance already exists": an earlier test or Picasso.with() made one; swap it for this one
            try {
                Field singleton = Picasso.class.getDeclaredField("singleton");
                singleton.setAccessible(true);
                // the old one is left as it is: shutting it down would unregister from an app that is gone
                singleton.set(null, picasso);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot route Picasso to the stand-in", e);
            }
        }
    }
}
