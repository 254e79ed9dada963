/*
 * doInBackground queries the system call log and matches each row's number against the contacts
 * list passed to the constructor. onPostExecute hands the finished CallHistoryItem list to
 * onHistoryLoaded on the main thread, and subclasses override that hook to receive it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.Date;

/**
 * Reads the call log off the main thread, oldest call first, and names each call after the
 * contact whose phones hold its number.
 */
public class CallHistoryLoader extends AsyncTask<Void, Void, ArrayList<CallHistoryItem>> {

    private Context context;
    private ArrayList<Contact> contacts;

    public CallHistoryLoader(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    protected ArrayList<CallHistoryItem> doInBackground(Void... voids) {
        // The order of these columns fixes the indexes read below: 0 is the number, 1 the type, 2
        // the date and 3 the duration.
        String[] projection = {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION};
        ArrayList<CallHistoryItem> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null,
                CallLog.Calls.DATE + " ASC");
        // A null cursor gives an empty list rather than an exception.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                // Name, photo and email stay "" for a number no contact holds.
                String name = "", photoUri = "", email = "";
                // ContactLoader stores phones without dashes and spaces.
                String stripped = number.replace("-", "").replace(" ", "");
                // This is a linear scan where the first contact holding the number wins. Example:
                // the log number "555-0101" becomes "5550101" and matches a contact whose phones
                // list holds "5550101".
                for (Contact contact : contacts) {
                    if (contact.getPhones().contains(stripped)) {
                        name = contact.getName();
                        photoUri = contact.getPhotoUri();
                        email = contact.getEmail();
                        break;
                    }
                }
                // The unstripped number is kept for display. Type, date in epoch milliseconds and
                // duration come straight from the row.
                items.add(new CallHistoryItem(name, number, cursor.getInt(1), new Date(cursor.getLong(2)),
                        cursor.getInt(3), photoUri, email));
            }
            cursor.close();
        }
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<CallHistoryItem> items) {
        onHistoryLoaded(items);
    }

    /**
     * Runs on the main thread with the loaded calls.
     */
    protected void onHistoryLoaded(ArrayList<CallHistoryItem> callHistory) {
    }
}
