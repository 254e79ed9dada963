/*
 * Two static helpers with no shared state. getContactName asks ContactsContract.PhoneLookup, which
 * matches by phone-number rules rather than exact text. hideKeyboard asks the InputMethodManager
 * to close the soft keyboard for the window holding the view.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Looks up the contact name behind a phone number, and hides the soft keyboard.
 */
public class ContactNameResolver {

    /**
     * The display name of the contact holding number, or null when no contact holds it or there
     * is no number.
     */
    public static String getContactName(Context context, String number) {
        if (number == null || number.isEmpty()) {
            return null;
        }
        // Uri.encode keeps characters such as '+' or '#' in the number from being read as URI
        // syntax.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        // When several contacts share the number, only the first row returned is used.
        String name = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return name;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
