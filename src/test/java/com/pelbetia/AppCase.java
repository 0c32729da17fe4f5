package com.pelbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pelbetia.services.SquareService;
import com.pelbetia.stubs.Backend;
import com.pelbetia.stubs.ImageRoute;
import com.pelbetia.utils.Variable;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each test gets a fresh app and a fresh backend stand-in on 127.0.0.1 that SquareService talks to. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected Backend backend;
    protected Context context;

    @Before
    public void startBackend() throws Exception {
        // LocalBroadcastManager is a singleton that outlives each test's app: start with a new one
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The field is static, so the target object is null.
        instance.set(null, null);
        backend = Backend.start();
        // This is set before any activity starts. Tests point it at port 1 and back to make calls
        // fail and then succeed again.
        System.setProperty(SquareService.BACKEND_PROPERTY, backend.url());
        context = RuntimeEnvironment.getApplication();
        ImageRoute.routePicasso(context);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: replies arrive from other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds, polling every 10 ms.
        long deadline = System.currentTimeMillis() + 15000;
        // Idles once first, so a condition met by work already queued passes without sleeping.
        idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out waiting");
            Thread.sleep(10);
            idle();
        }
    }

    /** A new user of that role, logged in as Login and FollowPublisher leave the app; returns the user id. */
    protected String loggedIn(String username, String role) {
        String id = backend.addUser(username, username + "@campus.example", "secret1", role, "Tess");
        Variable.setInstalled(context, true);
        Variable.setToken(context, backend.token(id));
        Variable.setIdUser(context, id);
        Variable.setEmail(context, username + "@campus.example");
        Variable.setIdProfile(context, backend.profileId(id));
        // Role "user" gives neither flag, "admin" gives both, and any other role gives admin only.
        Variable.setAdmin(context, !role.equals("user"));
        Variable.setSuperAdmin(context, role.equals("admin"));
        Variable.setVerify(context, true);
        Variable.setFollow(context, true);
        Variable.setLogin(context, true);
        return id;
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, null);
    }

    /** The activity that `from` started, launched as the system would. */
    protected static Activity next(Activity from) throws Exception {
        // Takes the intent off the queue, so a second call yields the one after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Answers a call named `name` as SquareService does, with the reply given. */
    protected void reply(String name, String message) {
        // sendBroadcast delivers through the main looper, so idling hands the reply to receivers
        // before this returns.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(name).putExtra("message", message));
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
