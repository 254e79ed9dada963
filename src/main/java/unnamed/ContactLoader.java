/*
 * Reads the device's contacts in the background. It first collects every email row as an
 * EmailEntry, then walks the phone rows. Names are capitalised and numbers lose dashes and spaces.
 * Rows with an equal display name are merged into one Contact holding several numbers, and each
 * new contact takes the first email with its contact id. The result is sorted by name ignoring
 * case and returned from doInBackground().
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactLoader extends AsyncTask<Void, Void, ArrayList<Contact>>{

    private Context context;

    protected ContactLoader(Context context){
        this.context = context;
    }

    protected ArrayList<Contact> loadContacts(Void... voids){
        String[] emailProjection = {ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA};
        ArrayList<EmailEntry> emails = new ArrayList<>();
        // No selection, arguments or sort order, so every email row is read; a null cursor leaves
        // the list empty and every contact gets an empty email.
        Cursor emailCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, emailProjection, null, null, null);
        if(emailCursor != null){
            while(emailCursor.moveToNext()){
                // Indexes follow emailProjection: 0 is the contact id and 1 is the address.
                int contactId = emailCursor.getInt(0);
                String email = emailCursor.getString(1);
                emails.add(new EmailEntry(contactId, email));
            }
            emailCursor.close();
        }

        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.PHOTO_URI,

                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Data._ID, ContactsContract.Contacts.LOOKUP_KEY};
        ArrayList<Contact> contacts = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                boolean newName = true;
                int contactId = cursor.getInt(0);
                String photoUri = cursor.getString(1);
                // An empty string, not null, marks a missing photo; FarContactAdapter shows the
                // initial in that case.
                if(photoUri == null){
                    photoUri = "";
                }
                String name = cursor.getString(2);
                // Nameless rows are skipped, which keeps the substring calls below and every later
                // initial lookup from failing on an empty name.
                if(name == null || name.length() < 1) continue;

                // Only the first character is upper-cased, e.g. "alex smith" becomes "Alex smith",
                // so list sections group on a capital.
                name = name.substring(0,1).toUpperCase()+name.substring(1);

                // E.g. "555-12 34" becomes "5551234".
                String phone = cursor.getString(3).replace("-","").replace(" ","");
                long id = cursor.getLong(4);
                String lookupKey = cursor.getString(5);
                // Contacts with the same display name are merged into one entry
                for (Contact contact : contacts){
                    // A linear scan of the contacts built so far; a merged row adds only its
                    // number, keeping the first row's id, photo, email and lookup key.
                    if (name.equals(contact.getName())) {
                        ArrayList<String> phones = contact.getPhones();
                        phones.add(phone);
                        contact.setPhones(phones);
                        newName = false;
                        break;
                    }
                }
                if(newName){
                    ArrayList<String> phones = new ArrayList<>();
                    phones.add(phone);
                    boolean makeNew = true;
                    // Takes the first email whose contact id matches; further emails of the same
                    // contact are not used.
                    for(int i = 0;i<emails.size();i++){
                        if(contactId==emails.get(i).getContactId()){
                            String email = emails.get(i).getEmail();
                            contacts.add(new Contact(contactId, photoUri, name, phones, false, email,id, lookupKey));
                            makeNew = false;
                            break;
                        }
                    }
                    if(makeNew){
                        contacts.add(new Contact(contactId, photoUri, name, phones, false, "", id, lookupKey));
                    }
                }
            }
            cursor.close();
        }
        Collections.sort(contacts, new ContactLoader.ContactNameComparator());
        return contacts;
    }
    class ContactNameComparator implements Comparator<Contact> {

        @Override
        public int compare(Contact contact1, Contact contact2) {
            return contact1.getName().compareToIgnoreCase(contact2.getName());
        }
    }
    @Override
    protected ArrayList<Contact> doInBackground(Void... voids) {
        // Runs on AsyncTask's worker thread, so the two content queries stay off the main thread.
        return loadContacts(voids);
    }
}
