/*
 * Draws call-log rows: the caller's name, or the number when the name is empty, an icon and text
 * colour chosen by call type, and the call time. That time is a relative age within a day or a
 * dd/MM/yy date beyond it. Tapping the info icon passes the row position to the
 * ContactActionListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sydatra.icontact.iphonex.R;
import com.sydatra.icontact.iphonex.custom.TextIOS;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends ArrayAdapter<CallHistoryItem> {
    private ContactActionListener listener;
    Context context;

    public HistoryAdapter(Context context, int resource, List<CallHistoryItem> objects, ContactActionListener listener) {
        super(context, resource, objects);
        this.listener = listener;
        this.context = context;
    }
    /**
     * Picks a unit by elapsed milliseconds using integer division, with no space or plural, e.g.
     * 45000 gives "45second ago", 150000 gives "2minute ago" and 7200000 gives "2hour ago"; from
     * 86400000 on it prints the date. A future timestamp makes diff negative and lands in the
     * seconds branch.
     */
    private String formatTimeAgo(long timestamp) {
        long diff = System.currentTimeMillis() - timestamp;

        if (diff < 60 * 1000)
            return diff / 1000 + "second ago";

        else if (diff < 60 * 60 * 1000)
            return diff / (60 * 1000) + "minute ago";

        else if (diff < 24 * 60 * 60 * 1000)
            return diff / (60 * 60 * 1000) + "hour ago";
        else
            return new SimpleDateFormat("dd/MM/yy").format(new Date(timestamp));
    }
    class HistoryViewHolder {
        TextIOS nameView, dateView;
        ImageView infoIcon, typeIcon;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HistoryViewHolder holder;
        // Views are looked up once per inflated row and reused through the tag.
        if (convertView == null){
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_history, parent, false);
            holder = new HistoryViewHolder();
            holder.infoIcon = convertView.findViewById(R.id.im_history_info);
            holder.typeIcon = convertView.findViewById(R.id.im_type);
            holder.nameView = convertView.findViewById(R.id.tv_history_name);
            holder.dateView = convertView.findViewById(R.id.tv_history_date);
            convertView.setTag(holder);
        }else{
            holder = (HistoryViewHolder) convertView.getTag();
        }
        CallHistoryItem item = getItem(position);
        if(item != null){
            // An empty name falls back to the number; a null name would throw.
            if(item.getName().isEmpty()) holder.nameView.setText(item.getNumber());
            else holder.nameView.setText(item.getName());
            // Incoming and outgoing calls show their icons. Every other value is shown as
            // missed in red. Each branch sets the colour because rows are recycled.
            if(item.getCallType() == CallLog.Calls.INCOMING_TYPE) {
                holder.typeIcon.setImageResource(R.drawable.ic_call_in);
                holder.nameView.setTextColor(Color.BLACK);
            }
            else if(item.getCallType() == CallLog.Calls.OUTGOING_TYPE){
                holder.typeIcon.setImageResource(R.drawable.ic_call_out);
                holder.nameView.setTextColor(Color.BLACK);
            }
            else {
                holder.typeIcon.setImageResource(R.drawable.ic_call_miss);
                holder.nameView.setTextColor(Color.RED);
            }
            // The date's milliseconds feed formatTimeAgo(); a null date would throw.
            holder.dateView.setText(formatTimeAgo(item.getDate().getTime()));
        }
            // Attached even when the item is null, and replaced on each bind so a recycled row
            // reports its current position.
            holder.infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        return convertView;
    }
}
