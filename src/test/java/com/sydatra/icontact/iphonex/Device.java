/*
 * Static helpers with a required order: register must run before any addContact or launch. It
 * installs DeviceProvider for the contacts and call-log authorities and makes AsyncTasks run
 * inline, so loaders finish within a launch. addContact and addCall write rows through the
 * ContentResolver. start and launch open MainActivity from the launcher intent, and the view
 * helpers search the decor view. All state lives in the Robolectric application.
 */
package com.sydatra.icontact.iphonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.DeviceProvider;

/**
 * The host's part, for the start and the tests: the device's contacts and call log with the rows a
 * phone holds, key sounds that play, background work run in place, and a user who allows the
 * permission request.
 */
final class Device {

    static void register() {
        // Using Runnable::run as the executor runs each AsyncTask's background work on the calling
        // thread, so results are ready once the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every data source gets an empty MediaInfo, so preparing a MediaPlayer for key sounds
        // succeeds instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        // One provider class serves both authorities.
        Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(DeviceProvider.class, CallLog.AUTHORITY);
    }

    /** A contact as the phone's own contacts app stores it; the id is its contact id. */
    static int addContact(String name, String email, String... numbers) {
        Uri raw = app().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        // The new raw contact's id is the uri's last path segment, so ".../raw_contacts/3" gives
        // 3.
        long id = Long.parseLong(raw.getLastPathSegment());
        addData(id, StructuredName.CONTENT_ITEM_TYPE, name);
        for (String number : numbers) {
            addData(id, Phone.CONTENT_ITEM_TYPE, number);
        }
        if (email != null) {
            addData(id, Email.CONTENT_ITEM_TYPE, email);
        }
        // The id is narrowed to int for comparison with Contact ids; ContactsTest checks that it
        // equals the merged contact's getContactId.
        return (int) id;
    }

    private static void addData(long rawId, String mimetype, String data1) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        values.put(ContactsContract.Data.DATA1, data1);
        if (mimetype.equals(Phone.CONTENT_ITEM_TYPE)) {
            // Phone rows are marked as mobile, and numbers are stored exactly as given, dashes and
            // spaces included.
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        }
        app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    static void addCall(String number, int type, long date, int duration) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** Starts the app as the launcher does, without answering the permission request. */
    static ActivityController<MainActivity> start() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup() runs create, start, post-create, resume and visible, so the activity is on
        // screen when it is returned.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Starts the app, taps Allow on a permission request if one comes, and lets the contacts load. */
    static MainActivity launch() {
        MainActivity activity = start().get();
        // When no permission was requested, there is nothing to answer.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            allow(activity);
        }
        return activity;
    }

    static void allow(MainActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting in the shadow application before the callback makes later permission checks
        // agree with the results passed in.
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Drops the activities started so far, so nextStarted sees only those a test's own taps
        // cause.
        shadowOf(app()).clearNextStartedActivities();
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The views with this id, in the order the screen holds them. */
    static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        // The search is depth-first with each parent before its children, so the list order
        // matches row order on screen.
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    static List<View> views(Activity activity, int id) {
        return views(activity.getWindow().getDecorView(), id);
    }

    static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : views(activity, id)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static void idle() {
        // Runs every task that is due now on the paused main looper, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
