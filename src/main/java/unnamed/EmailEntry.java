/*
 * Pairs a contact id with one email address, letting ContactLoader attach an email to the contact
 * with that id.
 */
package unnamed;

public class EmailEntry {
    private int contactId;
    private String email;

    public EmailEntry(int contactId, String email){
        this.contactId = contactId;
        this.email = email;
    }

    public int getContactId() {
        return contactId;
    }

    public String getEmail() {
        return email;
    }
}
