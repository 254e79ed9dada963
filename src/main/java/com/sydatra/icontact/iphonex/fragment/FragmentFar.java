/*
 * Shows the contacts whose ids the host activity has selected, and calls one of their numbers when
 * a row is tapped. A row with a single number is dialled at once. A row with several numbers fills
 * a choice panel with one button per number, and that panel's click handler dials the pick.
 * onCreate builds items before the view exists. items, selectedIndex and the adapter callback all
 * share one index space, so a position in the list always means the same contact.
 */
package com.sydatra.icontact.iphonex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sydatra.icontact.iphonex.MainActivity;
import com.sydatra.icontact.iphonex.R;
import com.sydatra.icontact.iphonex.custom.TextIOS;

import java.util.ArrayList;

import unnamed.Contact;
import unnamed.ContactActionListener;
import unnamed.FarContactAdapter;

public class FragmentFar extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private MainActivity mainActivity;
    /**
     * Contacts in the order of getSelectedIds(). A selected id with no matching contact is
     * skipped, and an id that appears twice is added twice.
     */
    private ArrayList<Contact> items;
    private LinearLayout choiceLayout;
    /**
     * Row whose numbers the choice panel is showing. onItemClick sets it and onClick reads it when
     * a number button is pressed.
     */
    private int selectedIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_far, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        choiceLayout = view.findViewById(R.id.ll_choose_number);
        choiceLayout.setOnClickListener(this);

        ListView listView = view.findViewById(R.id.lv_far);
        listView.setDividerHeight(0);
        // The adapter is given FarItemOpener, so its own item action opens the detail screen for
        // the same index the list click would dial.
        listView.setAdapter(new FarContactAdapter(getContext(), R.layout.item_far, items, new FarItemOpener()));
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = (MainActivity) getActivity();
        items = new ArrayList<>();

        // For each selected id, scan the contacts and stop at the first one with that id. The cost
        // is selected times contacts comparisons.
        for (int i = 0; i < mainActivity.getSelectedIds().size(); i++) {
            for (int j = 0; j < mainActivity.getContacts().size(); j++) {
                if (mainActivity.getSelectedIds().get(i) == mainActivity.getContacts().get(j).getContactId()) {
                    items.add(mainActivity.getContacts().get(j));
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Any click here hides the panel, including a tap on the panel's own background, which
        // matches no number index.
        choiceLayout.setVisibility(View.GONE);
        choiceLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_dialog));

        // Button ids were set to phone indexes in onItemClick, so a button with id 2 dials the
        // third number of the selected contact.
        for (int i = 0; i < items.get(selectedIndex).getPhones().size(); i++) {

            if (v.getId() == i) {
                callNumber(items.get(selectedIndex).getPhones().get(i));
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Exactly one number dials straight away. Zero numbers falls through to an empty panel.
        if (items.get(i).getPhones().size() == 1) {
            callNumber(items.get(i).getPhones().get(0));
        } else {

            // Clears the buttons left over from the previous row before adding this row's buttons.
            choiceLayout.removeAllViews();

            selectedIndex = i;

            for (int j = 0; j < items.get(selectedIndex).getPhones().size(); j++) {
                TextIOS tv = new TextIOS(getContext());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                tv.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                tv.setText(items.get(selectedIndex).getPhones().get(j));
                tv.setGravity(Gravity.CENTER_HORIZONTAL);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                int horizontalMargin = (int) getResources().getDimension(R.dimen.d15dp);
                int verticalMargin = (int) getResources().getDimension(R.dimen.d3dp);

                params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);

                int padding = (int) getResources().getDimension(R.dimen.d8dp);
                tv.setPadding(padding, padding, padding, padding);

                choiceLayout.addView(tv, params);

                tv.setBackgroundResource(R.drawable.sel_item_dialog);

                // The view id is the index of the phone number it shows
                tv.setId(j);
                tv.setOnClickListener(FragmentFar.this);
            }

            choiceLayout.setVisibility(View.VISIBLE);
            choiceLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_dialog));
        }
    }

    /**
     * Sends a CALL intent with the number encoded into a tel: URI. Any exception from
     * startActivity becomes a "Not Call" toast instead of a crash.
     */
    private void callNumber(String phone) {
        try {
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + Uri.encode(phone))));
        } catch (Exception e) {
            Toast.makeText(getContext(), "Not Call", Toast.LENGTH_LONG).show();
        }
    }

    class FarItemOpener implements ContactActionListener {

        @Override
        public void onItemClick(int index) {

            FragmentInfo fragmentInfo = new FragmentInfo();
            // index is a position in items, as handed back by FarContactAdapter.
            fragmentInfo.setContact(items.get(index));
            mainActivity.showFragment(fragmentInfo, 19, true, true);
        }
    }

}
