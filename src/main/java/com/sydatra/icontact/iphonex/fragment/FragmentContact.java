/*
 * Shows the contact list with the user's own entry as a header row, filters the list from a search
 * box, and opens the detail and add screens. The list data comes from MainActivity.getContacts()
 * through ContactListAdapter. The activity is cached in onCreate and later supplies the database,
 * the selected-id list and fragment navigation. Tapping a row or the header hands a Contact to
 * FragmentInfo. The adapter's action callback toggles a contact's favorite flag and keeps the
 * activity's selected ids and their saved copy in step.
 */
package com.sydatra.icontact.iphonex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sydatra.icontact.iphonex.MainActivity;
import com.sydatra.icontact.iphonex.R;
import com.sydatra.icontact.iphonex.custom.EdtIOS;
import com.sydatra.icontact.iphonex.custom.TextIOS;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

import unnamed.Contact;
import unnamed.ContactActionListener;
import unnamed.ContactListAdapter;
import unnamed.ImageLoader;

public class FragmentContact extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set in onCreate, so every later callback assumes the fragment is attached to a MainActivity.
     */
    private MainActivity activity;

    private ContactListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ExpandableStickyListHeadersListView lstContact = view.findViewById(R.id.lv_contact);
        lstContact.setDividerHeight(0);

        View myHeader = LayoutInflater.from(getContext()).inflate(R.layout.header_contact, null);

        // With no stored photo URI, the header shows the first letter of the stored name in upper
        // case instead of a picture. For example, the name "anna" shows "A". The two views swap
        // visibility so that only one of them is seen.
        if (activity.getDatabase().getPhotoUri().isEmpty()) {
            TextIOS tvMyAvatar = myHeader.findViewById(R.id.tv_avatar);
            tvMyAvatar.setText(activity.getDatabase().getName().substring(0, 1).toUpperCase());
            tvMyAvatar.setVisibility(View.VISIBLE);
            myHeader.findViewById(R.id.im_avatar).setVisibility(View.INVISIBLE);

        } else {
            CircleImageView imMyAvatar = myHeader.findViewById(R.id.im_avatar);
            ImageLoader.with(getContext())
                    .load(activity.getDatabase().getPhotoUri())
                    .into(imMyAvatar);
            myHeader.findViewById(R.id.tv_avatar).setVisibility(View.INVISIBLE);
            imMyAvatar.setVisibility(View.VISIBLE);
        }

        // The number under the name is read from the phone line through TelephonyManager, while
        // the name is the fixed text "User Contact" and not the stored name.
        TelephonyManager tMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        String myName = "User Contact";
        String myPhone = tMgr.getLine1Number();
        TextIOS tvMyName = myHeader.findViewById(R.id.tv_my_name);
        tvMyName.setText(myName);
        TextIOS tvMyNumber = myHeader.findViewById(R.id.tv_my_number);
        tvMyNumber.setText(myPhone);

        myHeader.findViewById(R.id.ll_header).setOnClickListener(this);

        // the user's own entry sits above the contact list
        lstContact.addHeaderView(myHeader);

        // The adapter is created only here, and the click and search callbacks use it, so they
        // work only after the view has been built.
        adapter = new ContactListAdapter(getContext(), R.layout.item_contact,
                activity.getContacts(), new ContactSelectionListener());

        lstContact.setAdapter(adapter);

        lstContact.setOnItemClickListener(this);

        view.findViewById(R.id.im_add_contact).setOnClickListener(this);

        EdtIOS searchContact = view.findViewById(R.id.edt_search_contact);
        searchContact.addTextChangedListener(new SearchTextWatcher());

        view.findViewById(R.id.im_add_contact).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        switch (v.getId()) {
            case R.id.im_add_contact:
                fragment = new FragmentEditAdd();
                break;
            case R.id.ll_header:
                // The header tap builds a Contact from the locally stored profile with id -1. In
                // FragmentEditAdd, an id of -1 sends saves to the local database and not to the
                // system contacts.
                ArrayList<String> phone = new ArrayList<>();
                phone.add(activity.getDatabase().getPhoneNumber());

                Contact contact = new Contact(-1,
                        activity.getDatabase().getPhotoUri(), "User Contact",
                        phone, false, activity.getDatabase().getEmail(), 0, "");

                FragmentInfo info = new FragmentInfo();
                info.setContact(contact);
                fragment = info;
                break;
            default:
                return;
        }
        // Both cases share this one call, so either screen opened from here is shown with the same
        // arguments.
        activity.showFragment(fragment, 19, true, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the header view
        Contact contact = adapter.getContact(position - 1);
        FragmentInfo info = new FragmentInfo();
        info.setContact(contact);
        activity.showFragment(info, 19, true, true);
    }

    /**
     * Receives the adapter's per-row action by position in the adapter's own list, with no header
     * offset, unlike onItemClick. Setting a contact as favorite appends its id. Clearing it
     * removes the first matching id. In both cases the whole list is then saved and the rows
     * redrawn.
     */
    class ContactSelectionListener implements ContactActionListener {

        @Override
        public void onItemClick(int position) {
            Contact contact = adapter.getContact(position);
            if (contact != null) {
                contact.setFavorite(!contact.isFavorite());
                if (!contact.isFavorite()) {
                    for (int i = 0; i < activity.getSelectedIds().size(); i++) {
                        // The loop stops at the first match, so if an id appears twice, the later
                        // copies stay in the list.
                        if (activity.getSelectedIds().get(i) == contact.getContactId()) {
                            activity.getSelectedIds().remove(i);
                            break;
                        }
                    }
                } else {
                    activity.getSelectedIds().add(contact.getContactId());
                }
                // Saving after both branches keeps the stored list equal to the in-memory one.
                activity.getDatabase().saveSelectedIds(activity.getSelectedIds());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each change in the search box passes the whole current text to the adapter's filter, not
     * only the part that changed.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            adapter.filter(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
