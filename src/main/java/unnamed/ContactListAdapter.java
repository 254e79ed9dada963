/*
 * Feeds a list view with sticky letter headers and a fast-scroll index. It keeps the caller's full
 * contact list and a working copy; filter() refills the copy by case-insensitive name prefix,
 * recomputes section starts and letters from it, and refreshes the view. Rows, headers, counts and
 * items all read the working copy, and a tap on a row's favorite icon passes the row position to
 * the ContactActionListener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sydatra.icontact.iphonex.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Sections are runs of names sharing a first character in filteredContacts; their start positions
 * and letters are computed from filteredContacts at construction and again on each filter().
 */
public class ContactListAdapter extends ArrayAdapter implements SectionIndexer, StickyListHeadersAdapter {
    private int[] sectionPositions;
    private ArrayList<Contact> allContacts = new ArrayList();
    private ArrayList<Contact> filteredContacts = new ArrayList();
    private Character[] sectionLetters;
    private ContactActionListener listener;

    private Context context;

    public ContactListAdapter(Context context, int resource, ArrayList<Contact> contacts, ContactActionListener listener){
        // The overrides below serve count, items and views from filteredContacts, so after
        // filtering the superclass's list is not what the view shows.
        super(context, resource, contacts);
        this.listener = listener;
        this.context = context;
        // A separate copy, because filter() clears filteredContacts and would otherwise empty
        // allContacts too.
        this.filteredContacts = new ArrayList(contacts);
        this.allContacts = contacts;
        // Positions must come first: computeSectionLetters() reads sectionPositions.
        this.sectionPositions = this.computeSectionPositions();
        this.sectionLetters = this.computeSectionLetters();
    }

    /**
     * Returns the start index of each run of equal first characters, e.g. Alex, Anna, Bob -> {0,
     * 2}. Equal initials must be adjacent (sorted input). The comparison is case-sensitive. An
     * empty list returns no positions. An empty name throws.
     */
    private int[] computeSectionPositions() {
        if(this.filteredContacts.size() > 0) {
            ArrayList<Integer> sections = new ArrayList<>();
            char startWith = this.filteredContacts.get(0).getName().substring(0, 1).charAt(0);
            sections.add(0);

            // Index 0 matches startWith, so the scan adds nothing for it; e.g. Alex, Anna, Bob
            // adds 2 where B differs from A.
            for(int position = 0; position < this.filteredContacts.size(); ++position) {
                if(this.filteredContacts.get(position).getName().substring(0, 1).charAt(0) != startWith) {
                    startWith = this.filteredContacts.get(position).getName().substring(0, 1).charAt(0);
                    sections.add(position);
                }
            }

            int[] positions = new int[sections.size()];

            for(int i = 0; i < sections.size(); ++i) {
                positions[i] = sections.get(i);
            }

            return positions;
        } else {
            return new int[0];
        }
    }
    /**
     * One letter per section start, none for an empty list. Any exception is caught and null is
     * returned, so getSections() then returns null.
     */
    private Character[] computeSectionLetters() {
        try{
            Character[] letters = new Character[this.sectionPositions.length];
            for(int i = 0; i < this.sectionPositions.length; ++i) {
                // Uses the initial at each section start, e.g. positions {0, 2} over Alex, Anna,
                // Bob give {'A', 'B'}.
                letters[i] = this.filteredContacts.get(this.sectionPositions[i]).getName().charAt(0);
            }
            return letters;
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.header_list, parent, false);
            holder.headerText = convertView.findViewById(R.id.tv_header_list);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Shows the first character of the row's name, the same character getHeaderId() keys on,
        // so a header's text matches its group.
        holder.headerText.setText(filteredContacts.get(position).getName().subSequence(0, 1));
        return convertView;
    }

    public Contact getContact(int position){
        return filteredContacts.get(position);
    }

    /**
     * Lower-cases both the query and each name, then keeps names starting with the query in
     * allContacts order; e.g. "al" keeps Alex and Alice but not Sal. Empty text restores every
     * contact; a null text throws.
     */
    public void filter(String text){
        filteredContacts.clear();
        if(text.isEmpty()){
            filteredContacts.addAll(allContacts);
        }else{
            text = text.toLowerCase();
            for (int i = 0;i<allContacts.size();i++){
                if(allContacts.get(i).getName().toLowerCase().startsWith(text)){
                    filteredContacts.add(allContacts.get(i));
                }
            }
        }
        // Sections must be rebuilt from the new list before notifying, since the index and headers
        // read them.
        sectionPositions = computeSectionPositions();
        sectionLetters = computeSectionLetters();
        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int i) {
        // The header id is the character code of the name's initial, so neighbouring rows with the
        // same initial share one header; e.g. 'A' gives 65, while a lower-case 'a' gives 97 and
        // forms its own group.
        return filteredContacts.get(i).getName().subSequence(0, 1).charAt(0);
    }

    class HeaderViewHolder {
        TextView headerText;
    }

    @Override
    public int getCount(){
        return filteredContacts.size();
    }

    @Override
    public Object getItem(int i){
        return getContact(i);
    }

    @Override
    public long getItemId(int i){
        // The position itself serves as the id, so an id refers to a different contact after
        // filter().
        return i;
    }

    @Override
    public int getPositionForSection(int i) {
        // With no sections every section maps to position 0.
        if(this.sectionPositions.length == 0) {
            return 0;
        } else {
            // Out-of-range sections are clamped; e.g. with starts {0, 2}, section 5 becomes 1 and
            // returns 2, and section -1 becomes 0 and returns 0.
            if(i >= this.sectionPositions.length) {
                i = this.sectionPositions.length - 1;
            } else if(i < 0) {
                i = 0;
            }

            return this.sectionPositions[i];
        }
    }

    @Override
    public int getSectionForPosition(int i) {
        // Returns the section before the first start greater than i; e.g. with starts {0, 2}, i =
        // 1 stops at section 1 and returns 0, and i = 3 finishes the loop and returns 1. With no
        // sections it returns -1.
        for(int section = 0; section < this.sectionPositions.length; ++section) {
            if(i < this.sectionPositions[section]) {
                return section - 1;
            }
        }

        return this.sectionPositions.length - 1;
    }

    @Override
    public Object[] getSections() {
        return this.sectionLetters;
    }

    class ContactViewHolder {
        TextView nameView;
        ImageView favoriteIcon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ContactViewHolder holder;
        if(convertView == null){
            holder = new ContactViewHolder();
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
            holder.nameView = convertView.findViewById(R.id.tv_item_contact);
            holder.favoriteIcon = convertView.findViewById(R.id.im_item_far);
            convertView.setTag(holder);
        }else{
            holder = (ContactViewHolder) convertView.getTag();
        }

        // Both branches set the icon because a recycled row may still show the previous contact's
        // icon.
        if (filteredContacts.get(position).isFavorite()){
            holder.favoriteIcon.setImageResource(R.drawable.ic_far);
        }else{
            holder.favoriteIcon.setImageResource(R.drawable.ic_favorites_normal);
        }
        holder.nameView.setText(filteredContacts.get(position).getName());

        // A new listener on each bind captures this row's position, so a recycled view reports the
        // row it now shows.
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });

        return convertView;
    }
}
