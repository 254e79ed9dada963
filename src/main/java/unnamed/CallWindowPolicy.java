/*
 * Wraps the private SharedPreferences file "database". Each getter reads one key with a fixed
 * default, and each setter writes one key with apply(), so the value is visible at once and
 * reaches disk later. Favourite ids live in one comma-joined string: getSelectedIds parses it and
 * saveSelectedIds rebuilds it, so callers read, change and save in that order. Every instance
 * opens the same file, so a value saved through one instance is seen by any other.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The app's own store, kept across launches: the favourite contact ids, the user's own entry and
 * the four settings switches. The switches are on until turned off.
 */
public class CallWindowPolicy {

    /**
     * These key strings are what is on disk; renaming one loses whatever earlier runs saved under
     * it.
     */
    private static final String SELECTED_IDS = "selected_ids";
    private static final String NAME = "name";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String EMAIL = "email";
    private static final String PHOTO_URI = "photo_uri";
    private static final String SHOW_INCOMING = "show_incoming";
    private static final String SHOW_OUTGOING = "show_outgoing";
    private static final String SOUND_KEYBOARD = "sound_keyboard";
    private static final String VIBRATION_KEYBOARD = "vibration_keyboard";

    private SharedPreferences prefs;

    public CallWindowPolicy(Context context) {
        prefs = context.getSharedPreferences("database", Context.MODE_PRIVATE);
    }

    /**
     * A new list on every call, parsed from the stored "id,id,..." text; callers change it and
     * hand it back to saveSelectedIds.
     */
    public ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        // Splitting "" gives one empty token, which is skipped, so no stored value means an empty
        // list. Example: "3,7" gives [3, 7]. A token that isn't an integer throws
        // NumberFormatException.
        for (String id : prefs.getString(SELECTED_IDS, "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(Integer.valueOf(id));
            }
        }
        return ids;
    }

    public void saveSelectedIds(ArrayList<Integer> ids) {
        // Commas go only between ids, so [3, 7] is stored as "3,7" and an empty list as "", which
        // reads back as empty. Duplicates are written as given.
        StringBuilder text = new StringBuilder();
        for (Integer id : ids) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(id);
        }
        // apply() writes to disk asynchronously, but a getSelectedIds right after already sees the
        // new text through the shared in-memory map.
        prefs.edit().putString(SELECTED_IDS, text.toString()).apply();
    }

    /**
     * Never empty by default: the contact header takes its first letter.
     */
    public String getName() {
        return prefs.getString(NAME, "User Contact");
    }

    public void setName(String name) {
        prefs.edit().putString(NAME, name).apply();
    }

    /**
     * "null" is the number the info screen treats as none.
     */
    public String getPhoneNumber() {
        return prefs.getString(PHONE_NUMBER, "null");
    }

    public void setPhoneNumber(String phoneNumber) {
        prefs.edit().putString(PHONE_NUMBER, phoneNumber).apply();
    }

    public String getEmail() {
        return prefs.getString(EMAIL, "");
    }

    public void setEmail(String email) {
        prefs.edit().putString(EMAIL, email).apply();
    }

    public String getPhotoUri() {
        return prefs.getString(PHOTO_URI, "");
    }

    public void setPhotoUri(String photoUri) {
        prefs.edit().putString(PHOTO_URI, photoUri).apply();
    }

    public boolean isShowIncoming() {
        return prefs.getBoolean(SHOW_INCOMING, true);
    }

    public void setShowIncoming(boolean show) {
        prefs.edit().putBoolean(SHOW_INCOMING, show).apply();
    }

    public boolean isShowOutgoing() {
        return prefs.getBoolean(SHOW_OUTGOING, true);
    }

    public void setShowOutgoing(boolean show) {
        prefs.edit().putBoolean(SHOW_OUTGOING, show).apply();
    }

    public boolean isSoundKeyboard() {
        return prefs.getBoolean(SOUND_KEYBOARD, true);
    }

    public void setSoundKeyboard(boolean sound) {
        prefs.edit().putBoolean(SOUND_KEYBOARD, sound).apply();
    }

    public boolean isVibrationKeyboard() {
        return prefs.getBoolean(VIBRATION_KEYBOARD, true);
    }

    public void setVibrationKeyboard(boolean vibration) {
        prefs.edit().putBoolean(VIBRATION_KEYBOARD, vibration).apply();
    }
}
