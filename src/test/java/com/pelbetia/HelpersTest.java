/*
 * Tests the utility classes. It covers a registration check that resets a stored counter depending
 * on a companion package's shared preference, value round trips through Variable and Follows, the
 * since/until date windows UrlSquare builds under different default time zones, and the pixlui
 * Chronometer's custom typeface and attribute handling. The one test that changes the JVM default
 * time zone depends on restoreZone putting back the zone captured in the field.
 */
package com.pelbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.pelbetia.utils.CheckRegisterQepon;
import com.pelbetia.utils.Follows;
import com.pelbetia.utils.UrlSquare;
import com.pelbetia.utils.Variable;
import com.zalrazo.pixlui.components.chronometer.Chronometer;
import com.zalrazo.pixlui.intern.PixlUIfaceManager;

import java.io.File;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The public helpers and the pixlui Chronometer. */
public class HelpersTest extends AppCase {

    /**
     * JUnit builds a new instance for each test method, so this holds the default zone that was in
     * force just before that test started.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Runs after every test, so the Asia/Jakarta default set in
     * scheduleWindowsInUtcAndDecemberWraps cannot leak into later tests in the same JVM.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Installs the companion app; registered: its own preference says so, as the companion writes it. */
    private void installQepon(boolean registered) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.qepon";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.qepon";
        info.applicationInfo.targetSdkVersion = 23; // a companion of the app's time: world-readable prefs allowed
        // The companion's data directory is placed beside this app's own data directory, under the
        // same parent, so that a package context created for it has somewhere to keep preferences.
        info.applicationInfo.dataDir = new File(context.getDataDir().getParentFile(), "com.qepon").getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        // Without the flag the package is installed but the preference is never written, which is
        // the "installed, not registered" case; commit() is synchronous, so the value is stored
        // before cekRegister runs.
        if (registered)
            context.createPackageContext("com.qepon", 0).getSharedPreferences("ExtQeponValidation", Context.MODE_PRIVATE)
                    .edit().putString("ExtQeponValidation", "QRegistered").commit();
    }

    private void cekRegister() {
        // The instance is thrown away; the constructor is given a created Activity only so that
        // the static cekRegister on the next line runs after it.
        new CheckRegisterQepon(Robolectric.buildActivity(Activity.class).create().get());
        CheckRegisterQepon.cekRegister();
    }

    /**
     * One counter value of 5 carries through three stages: no companion package (stays 5), package
     * without the preference (stays 5), package whose preference holds "QRegistered" (reset to 0).
     */
    @Test
    public void cekRegisterResetsTheCounterOnlyWhenQeponIsInstalledAndRegistered() throws Exception {
        Variable.setTimes(context, 5);
        cekRegister();
        assertEquals(5, Variable.getTimes(context));

        installQepon(false);
        cekRegister();
        assertEquals(5, Variable.getTimes(context));

        installQepon(true);
        cekRegister();
        assertEquals(0, Variable.getTimes(context));
    }

    @Test
    public void imagesAreKeptUnderTheirOwnUrl() {
        Variable.setImage(context, "first", "http://news.example/upload/entry/7.png");
        // Two different URLs are used so the test shows the second setImage does not overwrite the
        // first.
        Variable.setImage(context, "second", "http://news.example/upload/entry/8.png");
        assertEquals("first", Variable.getImage(context, "http://news.example/upload/entry/7.png"));
        assertEquals("second", Variable.getImage(context, "http://news.example/upload/entry/8.png"));
    }

    @Test
    public void pagerCountsAreZeroBeforeAnyIsSaved() {
        // On fresh preferences both counts read 0 rather than failing.
        assertEquals(0, Variable.getUpcomming(context));
        assertEquals(0, Variable.getVoteCount(context));
    }

    @Test
    public void setTrueFollowMarksTheNineCodesAndTheTopicStatus() {
        assertFalse(Follows.getStatusFollowTopic(context));
        Follows.setTrueFollow(context);
        // Codes "0" to "8" all read true after one setTrueFollow; "9" stays false, so exactly nine
        // codes are set.
        for (int code = 0; code < 9; code++)
            assertTrue(Follows.getFollow(context, String.valueOf(code)));
        assertFalse(Follows.getFollow(context, "9"));
        assertTrue(Follows.getStatusFollowTopic(context));
    }

    @Test
    public void scheduleWindowsInUtcAndDecemberWraps() {
        String base = UrlSquare.URL_MASTER + "api/v1/schedules/get?since=";
        // The month window always starts at 00:00 on the 1st and ends at 19:59 on the last day.
        // Dates are dd-MM-yyyy, and the space before the time is sent as %20.
        assertEquals(base + "01-12-2024%2000:00&until=31-12-2024%2019:59", UrlSquare.SCHEDULE_FILTER(12, 2024));
        // AGENDA keeps the given start day but ends on the last day of the following month, so a
        // December start crosses into January of the next year; days 5 and 15 give the same end.
        assertEquals(base + "05-12-2024%2000:00&until=31-01-2025%2019:59", UrlSquare.AGENDA(5, 12, 2024));
        assertEquals(base + "15-12-2024%2000:00&until=31-01-2025%2019:59", UrlSquare.AGENDA(15, 12, 2024));

        // Jakarta is UTC+7 with no daylight saving. For example, 07:00 local on 1 March is 00:00
        // UTC, and 02:59 local on 1 April is 19:59 UTC on 31 March, which gives the same string
        // shape as the windows above.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        // a month's 07:00 local on the 1st .. 02:59 local on the next 1st, in UTC
        assertEquals(base + "01-03-2024%2000:00&until=31-03-2024%2019:59", UrlSquare.SCHEDULE_FILTER(3, 2024));
    }

    @Test
    public void chronometerCustomFontFromAssets() {
        Chronometer chrono = new Chronometer(context);
        // True means the asset was found. The typeface set is the very one PixlUIfaceManager hands
        // out for that path.
        assertTrue(chrono.setCustomFont(context, "fonts/chrono.ttf"));
        assertNotNull(chrono.getTypeface());
        assertEquals(PixlUIfaceManager.getInstance(context).getTypeface("fonts/chrono.ttf"), chrono.getTypeface());

        Chronometer plain = new Chronometer(context);
        Typeface before = plain.getTypeface();
        // A missing asset returns false and leaves the typeface the view already had.
        assertFalse(plain.setCustomFont(context, "fonts/missing.ttf"));
        assertEquals(before, plain.getTypeface());
    }

    @Test
    public void chronometerAttributesApplyFontAndBorderAndDraw() {
        // Values are given as strings; the builder parses "#ff0000" as a color and "3px" as a
        // dimension.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.typeface, "fonts/chrono.ttf")
                .addAttribute(R.attr._BorderColor, "#ff0000")
                .addAttribute(R.attr._BorderWidth, "3px")
                .build();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Chronometer chrono = new Chronometer(activity, attrs);
        assertEquals(PixlUIfaceManager.getInstance(context).getTypeface("fonts/chrono.ttf"), chrono.getTypeface());
        // Applying the typeface attribute also leaves a tag under _FontsExtraData on the view.
        assertNotNull(chrono.getTag(com.zalrazo.pixlui.R.id._FontsExtraData));

        chrono.setText("12:34");
        // AT_MOST caps the measured size at 200 by 100, the same size as the bitmap drawn into
        // below.
        chrono.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        chrono.layout(0, 0, chrono.getMeasuredWidth(), chrono.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        chrono.draw(new Canvas(bitmap));
        // After drawing with a border, the paint is back in FILL style with no color filter, so
        // the border pass does not leave its settings on the text paint.
        assertEquals(Paint.Style.FILL, chrono.getPaint().getStyle());
        assertNull(chrono.getPaint().getColorFilter());
    }
}
