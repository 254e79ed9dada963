/*
 * Seeds the provider with one contact and three calls, starts MainActivity through an
 * ActivityController, and checks the recents list, its Missed filter, the details opened from each
 * row, an SMS sent from a detail, and a recreate while a detail is showing. The calls lie 72, 2
 * and 1 hours back, so the list order and the date column are known in advance.
 */
package com.sydatra.icontact.iphonex;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** The call log named from the contacts, All / Missed, and the call details. */
@RunWith(RobolectricTestRunner.class)
public class RecentsTest {

    /**
     * One hour in milliseconds; the int product fits easily and widens to long when multiplied
     * with now.
     */
    private static final long HOUR = 60 * 60 * 1000;

    @Test
    public void callsAreNamedNewestFirstFilteredAndDetailed() {
        Device.register();
        Device.addContact("Anna Berg", "anna@first.com", "5550101");
        long now = System.currentTimeMillis();
        // Anna is stored as 5550101 and the outgoing call uses 555 0101, so both calls get her
        // name only if the lookup ignores spaces; 555-0199 matches nobody and shows as the raw
        // number.
        Device.addCall("5550101", CallLog.Calls.INCOMING_TYPE, now - 72 * HOUR, 125);
        Device.addCall("555-0199", CallLog.Calls.MISSED_TYPE, now - 2 * HOUR, 45);
        Device.addCall("555 0101", CallLog.Calls.OUTGOING_TYPE, now - HOUR, 3725);
        ActivityController<MainActivity> app = Device.start();
        Device.allow(app.get());
        MainActivity activity = app.get();

        // leaving before the call log has loaded
        for (int tab : new int[]{R.id.ll_rec, R.id.ll_key}) {
            // Tabs switch and their transactions run without idling, so the recents fragment is
            // gone before Device.idle lets its load complete.
            activity.findViewById(tab).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        Device.idle();
        Device.click(activity, R.id.ll_rec);

        // Newest first: the outgoing call from an hour ago, then the missed call, then the
        // incoming call from three days ago; the missed row is drawn red.
        assertEquals(Arrays.asList("Anna Berg", "555-0199", "Anna Berg"), Device.texts(activity, R.id.tv_history_name));
        assertEquals(Color.RED, ((TextView) Device.views(activity, R.id.tv_history_name).get(1)).getCurrentTextColor());
        Device.click(activity, R.id.im_miss_call);
        assertEquals(Arrays.asList("555-0199"), Device.texts(activity, R.id.tv_history_name));
        Device.click(activity, R.id.im_all_history);
        assertEquals(3, Device.views(activity, R.id.tv_history_name).size());

        // 3725 seconds is 1 hour 2 minutes 5 seconds and shows as 01:02; 125 seconds shows as 2
        // minute 5 second, and 45 as 45 second. Calls from today read To day, older ones dd/MM/yy.
        String[][] details = {
                {"Anna Berg", "Outgoing", "01:02", "To day", "anna@first.com"},
                {null, "Miss", "45 second", "To day", ""},
                {"Anna Berg", "Incoming", "2 minute 5 second", new SimpleDateFormat("dd/MM/yy").format(new Date(now - 72 * HOUR)), "anna@first.com"}};
        for (int row = 0; row < 3; row++) {
            Device.views(activity, R.id.im_history_info).get(row).performClick();
            Device.idle();
            String[] expected = details[row];
            // A null name marks the unknown caller: the name line is hidden and the avatar shows
            // the first digit of 555-0199.
            if (expected[0] == null) {
                assertEquals(View.GONE, activity.findViewById(R.id.tv_name).getVisibility());
                assertEquals("5", Device.text(activity, R.id.tv_avatar));
            } else {
                assertEquals(expected[0], Device.text(activity, R.id.tv_name));
            }
            assertEquals(Arrays.asList(expected).subList(1, 5), Arrays.asList(Device.text(activity, R.id.tv_type),
                    Device.text(activity, R.id.tv_dru), Device.text(activity, R.id.tv_date), Device.text(activity, R.id.tv_email)));
            // Back returns to the list, so the next row's info button can be found by its index.
            activity.onBackPressed();
            Device.idle();
        }

        Device.views(activity, R.id.im_history_info).get(1).performClick();
        Device.idle();
        Device.click(activity, R.id.tv_sent_message);
        // The SMS goes to the number as logged, dash included.
        assertEquals("sms:555-0199", Device.nextStarted().getDataString());

        // a rotation while the details show
        MainActivity rotated = app.recreate().get();
        Device.idle();
        // After the recreate the contacts tab shows, not the details, with Anna Berg as the only
        // contact.
        assertEquals(Arrays.asList("Anna Berg"), Device.texts(rotated, R.id.tv_item_contact));
    }
}
