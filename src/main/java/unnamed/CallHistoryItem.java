package unnamed;

import java.util.Date;

/**
 * Read-only after construction. name may be empty, and HistoryAdapter then shows number instead.
 */
public class CallHistoryItem {
    private String name;
    private int callType;
    private Date date;
    private int duration;
    private String label, number, subtitle;

    /**
     * Argument order differs from field order: number comes second, before callType.
     */
    public CallHistoryItem(String name, String number, int callType, Date date, int duration, String label, String subtitle){
        this.name = name;
        this.subtitle = subtitle;
        this.number = number;
        this.callType = callType;
        this.date = date;
        this.duration = duration;
        this.label = label;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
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
