/*
 * Draws contact rows from the ArrayAdapter's own list. Each row shows the name, plus a round photo
 * when the photo URI is non-empty or the name's first character in its place. Tapping the info
 * icon passes the row position to the ContactActionListener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sydatra.icontact.iphonex.R;
import com.sydatra.icontact.iphonex.custom.TextIOS;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FarContactAdapter extends ArrayAdapter<Contact> {

    private ContactActionListener callback;

    public FarContactAdapter(Context context, int resource, List<Contact> objects, ContactActionListener callback) {
        super(context, resource, objects);
        this.callback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the row's views once; recycled rows reuse them through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_far, parent, false);
            holder = new ViewHolder();
            holder.infoIcon = convertView.findViewById(R.id.im_item_info);
            holder.photoView = convertView.findViewById(R.id.im_item_far);
            holder.initialView = convertView.findViewById(R.id.tv_item_far);
            holder.nameView = convertView.findViewById(R.id.tv_item_name_far);
            convertView.setTag(holder);
        }else
            holder = (ViewHolder) convertView.getTag();

        // Set on each bind so a recycled row reports the position it now shows.
        holder.infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onItemClick(position);
            }
        });

        Contact contact = getItem(position);
        if(contact != null){
            holder.nameView.setText(contact.getName());
            // Null and empty both count as no photo; ContactLoader stores an empty string when the
            // provider has none.
            if(contact.getPhotoUri() != null && !contact.getPhotoUri().isEmpty()){
                holder.photoView.setVisibility(View.VISIBLE);
                // Each branch sets both visibilities, since a recycled row may carry the other
                // state.
                holder.initialView.setVisibility(View.INVISIBLE);
                ImageLoader.with(getContext()).load(contact.getPhotoUri()).into(holder.photoView);
            }else{
                holder.photoView.setVisibility(View.INVISIBLE);
                holder.initialView.setVisibility(View.VISIBLE);
                // Shows the first character; an empty name would throw here.
                holder.initialView.setText(contact.getName().substring(0,1));
            }
        }
        return convertView;
    }
    class ViewHolder{
        ImageView infoIcon;
        CircleImageView photoView;
        TextIOS initialView, nameView;
    }
}
