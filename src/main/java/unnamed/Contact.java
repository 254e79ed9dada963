/*
 * Describes one contact built by ContactLoader: a display name, one or more phone numbers, an
 * email, a photo URI, a favorite flag and the provider ids; setters let callers change most fields
 * after construction.
 */
package unnamed;

import java.util.ArrayList;

public class Contact {
    private String photoUri;
    private String name;
    /**
     * Stored and returned by reference with no copy, so numbers appended to the list from
     * getPhones() land in this contact; ContactLoader merges same-named rows this way.
     */
    private ArrayList<String> phones;
    private boolean favorite;
    private String email;
    /**
     * Matched against EmailEntry ids when ContactLoader picks an email.
     */
    private int contactId;
    private long rowId;
    private String lookupKey;

    public Contact(int contactId, String photoUri, String name, ArrayList<String> phones, boolean favorite, String email, long rowId, String lookupKey){
        this.email = email;
        this.contactId = contactId;
        this.photoUri = photoUri;
        this.name = name;
        this.phones = phones;
        this.favorite = favorite;
        this.rowId = rowId;
        this.lookupKey = lookupKey;
    }
    public int getContactId(){
        return contactId;
    }
    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setPhones(ArrayList<String> phones) {
        this.phones = phones;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getEmail() {
        return email;
    }
}
