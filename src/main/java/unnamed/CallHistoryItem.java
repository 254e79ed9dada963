/*
 * Holds one call-log entry (name, number, call type code, date, duration, photo URI and email),
 * all set only in the constructor and read back through getters; HistoryAdapter uses the name,
 * number, type and date to draw a row.
 */
package unnamed;

import java.util.Date;

public class CallHistoryItem {
    private String name;
    private int callType;
    private Date date;
    private int duration;
    private String photoUri, number, email;

    public CallHistoryItem(String name, String number, int callType, Date date, int duration, String photoUri, String email){
        this.name = name;
        this.email = email;
        this.number = number;
        // HistoryAdapter compares this code with the CallLog.Calls incoming and outgoing codes.
        this.callType = callType;
        this.date = date;
        this.duration = duration;
        this.photoUri = photoUri;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public int getCallType() {
        return callType;
    }

    public Date getDate() {
        return date;
    }

    public String getNumber() {
        return number;
    }

    public int getDuration() {
        return duration;
    }
}
