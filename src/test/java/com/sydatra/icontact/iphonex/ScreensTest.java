/*
 * Exercises MainActivity's contact screens against the provider, seeded with Anna Berg (two
 * numbers and an email) and Bob Stone (one number, no email). A contact opens by clicking its
 * position in the wrapped list, where Anna is position 1 and Bob position 2. Edits are made by
 * setting field text directly and pressing Done. Results are read from views, toasts and started
 * intents, from the provider's phone and email rows through query, and from CallWindowPolicy for
 * the user's own entry.
 */
package com.sydatra.icontact.iphonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydatra.icontact.iphonex.fragment.FragmentContact;
import com.sydatra.icontact.iphonex.fragment.FragmentEditAdd;
import com.sydatra.icontact.iphonex.fragment.FragmentInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import unnamed.CallWindowPolicy;

/** Details, the own entry, new and edited contacts, the avatar, and Back. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Device.register();
        // Anna's two numbers make the details show two number views and make messaging ask which
        // number to use.
        Device.addContact("Anna Berg", "anna@first.com", "5550101", "5550103");
        Device.addContact("Bob Stone", null, "5550102");
        activity = Device.launch();
    }

    @Test
    public void detailsShowTheContactCallAndSendMessages() {
        open(1);
        assertEquals("Anna Berg", Device.text(activity, R.id.tv_name));
        assertEquals("A", Device.text(activity, R.id.tv_avatar));
        assertEquals("anna@first.com", Device.text(activity, R.id.tv_email));

        // View id 1 is Anna's second number, so clicking it dials 5550103.
        Device.click(activity, 1);
        assertEquals("tel:5550103", Device.nextStarted().getDataString());
        Device.click(activity, R.id.tv_sent_message);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_choose_number).getVisibility());
        // Id 101 is the second choice in the number picker; it messages 5550103 and hides the
        // picker.
        Device.click(activity, 101);
        assertEquals("sms:5550103", Device.nextStarted().getDataString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_choose_number).getVisibility());

        activity.onBackPressed();
        Device.idle();
        open(2);
        // Bob's missing email is shown as the literal text null.
        assertEquals("null", Device.text(activity, R.id.tv_email));
        // With only one number no picker appears, and the message intent starts directly.
        Device.click(activity, R.id.tv_sent_message);
        assertEquals(Intent.ACTION_VIEW, Device.nextStarted().getAction());

        // a device without a messaging app
        shadowOf(Device.app()).checkActivities(true);
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, which
        // the app turns into the Not Sent Message toast.
        Device.click(activity, R.id.tv_sent_message);
        assertEquals("Not Sent Message", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownEntryOpensFromTheHeaderAndEditSavesItInTheStore() {
        Device.click(activity, R.id.ll_header);
        // The header opens the user's own entry; messaging from it gives the same Not Sent Message
        // toast.
        assertEquals("User Contact", Device.text(activity, R.id.tv_name));
        Device.click(activity, R.id.tv_sent_message);
        assertEquals("Not Sent Message", ShadowToast.getTextOfLatestToast());

        Device.click(activity, R.id.tv_edit);
        type(R.id.edt_name, "Me Myself");
        // View id 0 is the first number field of the edit screen.
        type(0, "5551234");
        type(R.id.edt_email, "me@home.com");
        Device.click(activity, R.id.tv_done);

        // The own entry is saved in CallWindowPolicy rather than in the provider; a new instance
        // reads back the name, number and email.
        assertEquals("Complete", ShadowToast.getTextOfLatestToast());
        CallWindowPolicy store = new CallWindowPolicy(activity);
        assertEquals(Arrays.asList("Me Myself", "5551234", "me@home.com"), Arrays.asList(store.getName(), store.getPhoneNumber(), store.getEmail()));
        assertEquals("Me Myself", Device.text(activity, R.id.tv_name));
        assertEquals("5551234", Device.text(activity, 0));
    }

    @Test
    public void newContactIsInsertedInOneBatchAndTheListReloads() {
        Device.click(activity, R.id.im_add_contact);
        // Done is refused first for an empty name and then for a missing number, and neither
        // attempt writes a row: the provider still holds the three seeded phone rows.
        Device.click(activity, R.id.tv_done);
        assertEquals("Name is entry", ShadowToast.getTextOfLatestToast());
        type(R.id.edt_name, "Zoe Hart");
        Device.click(activity, R.id.tv_done);
        assertEquals("Number is entry", ShadowToast.getTextOfLatestToast());
        assertEquals(3, query(Phone.CONTENT_URI).size());

        // The number is stored exactly as typed, space included.
        type(0, "555 7777");
        type(R.id.edt_email, "zoe@hart.com");
        Device.click(activity, R.id.tv_done);

        assertEquals("Complete", ShadowToast.getTextOfLatestToast());
        assertTrue(query(Phone.CONTENT_URI).contains("Zoe Hart|555 7777"));
        assertTrue(query(Email.CONTENT_URI).contains("zoe@hart.com"));
        // After saving, the screen returns to the contact list, which now shows Zoe Hart in order.
        assertTrue(current() instanceof FragmentContact);
        assertEquals(Arrays.asList("Anna Berg", "Bob Stone", "Zoe Hart"), Device.texts(activity, R.id.tv_item_contact));
    }

    @Test
    public void editUpdatesNamePhoneAndEmailRowsAndKeepsFavourites() {
        // Marks Bob, the second row, as a favourite before the edit, so the test can check that
        // the flag survives.
        Device.views(activity, R.id.im_item_far).get(1).performClick();
        open(2);
        Device.click(activity, R.id.tv_edit);
        assertEquals("Edit Contact", Device.text(activity, R.id.tv_title));
        type(R.id.edt_name, "Bobby Stone");
        type(0, "5550109");
        type(R.id.edt_email, "bob@stone.com");
        Device.click(activity, R.id.tv_done);

        assertEquals("Complete", ShadowToast.getTextOfLatestToast());
        // The existing name and phone rows are updated. Bob had no email row and the edit only
        // updates rows, so the new address does not reach the provider.
        assertTrue(query(Phone.CONTENT_URI).contains("Bobby Stone|5550109"));
        assertFalse(query(Email.CONTENT_URI).contains("bob@stone.com"));
        assertEquals("Bobby Stone", Device.text(activity, R.id.tv_name));
        // getContacts keeps the list order, with index 1 being Bob.
        assertTrue(activity.getContacts().get(1).isFavorite());

        // each number field updates its own row
        activity.onBackPressed();
        Device.idle();
        open(1);
        Device.click(activity, R.id.tv_edit);
        // Field id 1 is Anna's second number: only that row changes, from 5550103 to 5550199,
        // while 5550101 stays.
        type(1, "5550199");
        Device.click(activity, R.id.tv_done);
        assertTrue(query(Phone.CONTENT_URI).containsAll(Arrays.asList("Anna Berg|5550101", "Anna Berg|5550199")));
    }

    @Test
    public void avatarIsPickedCroppedShownAndSaved() throws Exception {
        Device.click(activity, R.id.im_add_contact);
        // The avatar opens the same choose panel the message picker uses, and Cancel hides it
        // again.
        Device.click(activity, R.id.rl_avatar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_choose_number).getVisibility());
        Device.click(activity, R.id.tv_cancel);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_choose_number).getVisibility());

        Device.click(activity, R.id.rl_avatar);
        Device.click(activity, R.id.tv_pick_gallery);
        ShadowActivity screen = shadowOf(activity);
        // The gallery pick is started for a result; answering it with a media uri makes the app
        // start the crop activity next.
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        // the crop screen writes its image where it was asked to
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An 8 by 8 PNG at the crop's output path stands in for the cropped picture the app then
        // loads.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
        Device.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.im_avatar).getVisibility());

        type(R.id.edt_name, "Pic Person");
        type(0, "5550200");
        Device.click(activity, R.id.tv_done);
        // The new contact is third in the list and has a non-empty photo uri, which the provider's
        // phone query builds only when a photo row exists.
        assertFalse(activity.getContacts().get(2).getPhotoUri().isEmpty());
        open(3);
        // With a photo present, the letter avatar becomes invisible and the image view holds a
        // drawable.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_avatar).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.im_avatar)).getDrawable());
    }

    @Test
    public void backGoesFromEditToDetailsToTheTabThenAsksToExit() {
        open(1);
        Device.click(activity, R.id.tv_edit);
        assertTrue(current() instanceof FragmentEditAdd);
        // ll_back steps back one screen at a time: from edit to details, then from details to the
        // contact tab.
        Device.click(activity, R.id.ll_back);
        assertTrue(current() instanceof FragmentInfo);
        Device.click(activity, R.id.ll_back);
        assertTrue(current() instanceof FragmentContact);

        // At the tab, Back asks before exiting: the negative button keeps the activity and the
        // positive button finishes it.
        activity.onBackPressed();
        StartTest.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        StartTest.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    private void open(int position) {
        ExpandableStickyListHeadersListView list = activity.findViewById(R.id.lv_contact);
        // Position and id are both passed as the position; Device.idle then lets the opened
        // fragment settle before its views are read.
        list.getWrappedList().performItemClick(null, position, position);
        Device.idle();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Sets the text with no key events, so only the field's content changes.
     */
    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The provider's rows for a uri, as name|number for phones and the address for emails. */
    private List<String> query(Uri uri) {
        // Phone rows become name|number from display_name and number; any other uri is read as
        // email rows, giving the address alone.
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(uri.equals(Phone.CONTENT_URI)
                        ? cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)) + "|" + cursor.getString(cursor.getColumnIndex(Phone.NUMBER))
                        : cursor.getString(cursor.getColumnIndex(Email.ADDRESS)));
            }
        }
        return rows;
    }
}
