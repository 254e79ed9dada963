/*
 * setUp seeds four raw contacts: a lowercase bob with a spaced and dashed number, two entries
 * under one name with different emails and numbers, and a lowercase alex. It keeps the ids in anna
 * and alex for the favourite checks. Each test launches MainActivity through Device, then reads
 * the Contacts and Favorites screens, the ContactListAdapter's sections, and the ids that
 * CallWindowPolicy saved.
 */
package com.sydatra.icontact.iphonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydatra.icontact.iphonex.fragment.FragmentInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import unnamed.CallWindowPolicy;
import unnamed.Contact;
import unnamed.ContactListAdapter;

/** The Contacts tab, its loader and adapter rules, and favourites. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private int anna, alex;

    @Before
    public void setUp() {
        Device.register();
        Device.addContact("bob Stone", null, "555-01 02");
        // Only the first entry's id is kept, because the merged contact is expected to carry it
        // along with the first email.
        anna = Device.addContact("Anna Berg", "anna@first.com", "5550101");
        Device.addContact("Anna Berg", "anna@second.com", "5550103");
        alex = Device.addContact("alex Moor", null, "5550104");
    }

    @Test
    public void contactsAreMergedByNameSortedAndHeadedByLetter() {
        TelephonyManager phone = (TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("5559999");
        MainActivity activity = Device.launch();

        // Names come back capitalized and sorted, and the two same-named entries appear only once.
        assertEquals(Arrays.asList("Alex Moor", "Anna Berg", "Bob Stone"), Device.texts(activity, R.id.tv_item_contact));
        Contact merged = activity.getContacts().get(1);
        // Merging appends the second entry's number. "555-01 02" is stored as "5550102", with the
        // dash and space removed.
        assertEquals(Arrays.asList("5550101", "5550103"), merged.getPhones());
        assertEquals("anna@first.com", merged.getEmail());
        assertEquals(anna, merged.getContactId());
        assertEquals(Arrays.asList("5550102"), activity.getContacts().get(2).getPhones());

        ContactListAdapter adapter = new ContactListAdapter(activity, R.layout.item_contact, activity.getContacts(), null);
        // Sections are the distinct first letters, so one 'A' covers rows 0 and 1, which share a
        // header id. The out-of-range section index 7 still gives 2, the first 'B' row.
        assertEquals(Arrays.asList('A', 'B'), Arrays.asList(adapter.getSections()));
        assertEquals(2, adapter.getPositionForSection(7));
        assertEquals(0, adapter.getSectionForPosition(1));
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));

        // No name is saved, so the store's default shows and its first letter fills the avatar.
        // The number shown is the line number set on the shadow phone above.
        assertEquals("User Contact", Device.text(activity, R.id.tv_my_name));
        assertEquals("U", Device.text(activity, R.id.tv_avatar));
        assertEquals("5559999", Device.text(activity, R.id.tv_my_number));
    }

    @Test
    public void searchKeepsNamesStartingWithTheTextIgnoringCase() {
        MainActivity activity = Device.launch();
        TextView search = activity.findViewById(R.id.edt_search_contact);

        // The mixed-case "aN" keeps one row: matching is on the start of the name, ignoring case,
        // so alex is dropped.
        search.setText("aN");
        assertEquals("Anna Berg", ((Contact) adapter(activity).getItem(0)).getName());
        assertEquals(1, adapter(activity).getCount());
        search.setText("b");
        // The fragment's private adapter field is read by reflection to check that sections are
        // rebuilt for the filtered list: only 'B', at position 0.
        ContactListAdapter filtered = ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentById(R.id.frame), "adapter");
        assertEquals(Arrays.asList('B'), Arrays.asList(filtered.getSections()));
        assertEquals(0, filtered.getPositionForSection(1));
        search.setText("");
        assertEquals(3, adapter(activity).getCount());
    }

    @Test
    public void starTogglesFavouriteAndIdsPersistAcrossLaunches() {
        MainActivity activity = Device.launch();
        // Ids are saved in the order they are tapped, and a second tap removes an id, so the two
        // taps on row 2 leave nothing.
        star(activity, 1);
        star(activity, 0);
        star(activity, 2);
        star(activity, 2);
        assertEquals(Arrays.asList(anna, alex), new CallWindowPolicy(activity).getSelectedIds());
        assertEquals(R.drawable.ic_far, shadowOf(((ImageView) Device.views(activity, R.id.im_item_far).get(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_favorites_normal, shadowOf(((ImageView) Device.views(activity, R.id.im_item_far).get(2)).getDrawable()).getCreatedFromResId());

        // A new launch reads the favourite flags back from the stored ids, and un-starring row 1
        // there leaves only alex.
        MainActivity relaunched = Device.launch();
        assertTrue(relaunched.getContacts().get(1).isFavorite());
        assertFalse(relaunched.getContacts().get(2).isFavorite());
        star(relaunched, 1);
        assertEquals(Arrays.asList(alex), new CallWindowPolicy(activity).getSelectedIds());
    }

    @Test
    public void favoritesTabCallsOneNumberOrOffersAChooserAndOpensInfo() {
        // The ids are saved before launch with anna first, and the Favorites tab lists them in
        // that stored order.
        new CallWindowPolicy(Device.app()).saveSelectedIds(new ArrayList<>(Arrays.asList(anna, alex)));
        MainActivity activity = Device.launch();
        Device.click(activity, R.id.ll_far);
        assertEquals(Arrays.asList("Anna Berg", "Alex Moor"), Device.texts(activity, R.id.tv_item_name_far));
        ListView list = activity.findViewById(R.id.lv_far);

        // Row 1 has one number, so a tap dials it at once.
        list.performItemClick(null, 1, 1);
        assertEquals("tel:5550104", Device.nextStarted().getDataString());

        list.performItemClick(null, 0, 0);
        View chooser = activity.findViewById(R.id.ll_choose_number);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        // Row 0 has two numbers. The chooser's entries carry view ids by index, so id 1 is the
        // second number, 5550103, and choosing it hides the chooser.
        chooser.findViewById(1).performClick();
        Intent call = Device.nextStarted();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:5550103", call.getDataString());
        assertEquals(View.GONE, chooser.getVisibility());

        // The info icon in row 0 opens FragmentInfo in the main frame.
        Device.views(activity, R.id.im_item_info).get(0).performClick();
        Device.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FragmentInfo);
        assertEquals("Anna Berg", Device.text(activity, R.id.tv_name));
    }

    static StickyListHeadersAdapter adapter(MainActivity activity) {
        return ((ExpandableStickyListHeadersListView) activity.findViewById(R.id.lv_contact)).getAdapter();
    }

    private static void star(MainActivity activity, int row) {
        Device.views(activity, R.id.im_item_far).get(row).performClick();
        Device.idle();
    }
}
