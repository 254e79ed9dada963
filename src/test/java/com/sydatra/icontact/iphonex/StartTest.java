/*
 * Covers MainActivity's start-up. The launched path loads contacts, starts two services and shows
 * the contacts tab. Other paths depend on the shadow package manager's rationale flags and on
 * whether the activity has started before: a rationale dialog, the app settings screen with result
 * code 101, or a denial toast. Also checks that the custom text and edit views load their asset
 * fonts. dialogButton and message are package-visible, so ScreensTest reuses dialogButton for its
 * exit dialog.
 */
package com.sydatra.icontact.iphonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sydatra.icontact.iphonex.custom.EdtIOS;
import com.sydatra.icontact.iphonex.custom.TextIOS;
import com.sydatra.icontact.iphonex.fragment.FragmentContact;
import com.sydatra.icontact.iphonex.service.ServiceContact;
import com.sydatra.icontact.iphonex.system.service.ServiceLove;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

/** The start and its permission branches, and the asset fonts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Device.register();
    }

    @Test
    public void allowingLoadsContactsStartsServicesAndShowsContactsTab() {
        Device.addContact("Anna", null, "5550101");
        MainActivity activity = Device.launch();

        assertEquals(1, activity.getContacts().size());
        // Services are dequeued in start order, ServiceContact first and then ServiceLove.
        assertEquals(ServiceContact.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(ServiceLove.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FragmentContact);
    }

    @Test
    public void rationaleDialogGrantRequestsAgainAndCancelDoesNot() {
        // With a rationale due for READ_CONTACTS, the start shows an explanation dialog instead of
        // requesting permissions at once.
        shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        MainActivity activity = Device.start().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves no permission request behind.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A fresh activity shows the dialog again, and its positive button requests with code 100.
        MainActivity second = Device.start().get();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(100, shadowOf(second).getLastRequestedPermission().requestCode);
    }

    @Test
    public void laterLaunchOffersSettingsAndResult101LoadsContactsOnce() {
        // An earlier start makes the second one a later launch, which sends the user to the app's
        // settings page instead of the system prompt.
        Device.start();
        ActivityController<MainActivity> controller = Device.start();
        MainActivity activity = controller.get();
        dialogButton(DialogInterface.BUTTON_POSITIVE);

        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("Go to Permissions to Grant  Camera and Location", ShadowToast.getTextOfLatestToast());

        // The permission is granted before result 101 arrives, so handling that result loads the
        // contacts tab.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Device.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FragmentContact);

        // With the service queue cleared, a pause and resume must start no service, which shows
        // the loading happened only once.
        shadowOf(activity).clearStartedServices();
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void denialWithoutRationaleToastsAndWithRationaleAsksAgain() {
        MainActivity activity = Device.start().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // One denial for each permission in the request, three in this case.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // With no rationale due, a denial ends in a toast.
        activity.onRequestPermissionsResult(100, asked, denied);
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());

        shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        // An empty results array, with a rationale now due for CALL_PHONE, brings the explanation
        // dialog back and still loads no contacts.
        activity.onRequestPermissionsResult(100, asked, new int[0]);
        assertEquals("This app needs Camera and Location permissions.", message(ShadowDialog.getLatestDialog()));
        assertTrue(activity.getContacts().isEmpty());
    }

    @Test
    public void textAndEditFieldsUseTheirAssetFonts() {
        MainActivity activity = Device.launch();
        assertEquals("fonts/arial.ttf", family(((TextIOS) activity.findViewById(R.id.tv_con)).getTypeface()));
        assertEquals("fonts/ioslightfont.ttf", family(((EdtIOS) activity.findViewById(R.id.edt_search_contact)).getTypeface()));
    }

    private static String family(Typeface typeface) {
        // The shadow typeface records the asset path it was created from as its family name.
        return ((ShadowTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
    }

    static String message(Dialog dialog) {
        // Reads a dialog's text through the platform's message id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks a button of the latest AlertDialog, then idles so the click's work completes.
     */
    static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Device.idle();
    }
}
