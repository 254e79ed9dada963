/*
 * Shows one contact's details, with actions to go back, edit, call, and send a text. setContact
 * must be called before the view is built. onCreateView then swaps in the activity's current copy
 * of that contact, or fills it from the activity's database when its id is -1. onViewCreated
 * builds two views per phone number: a row in the visible list that calls, and a hidden
 * choice-panel button that texts. onClick tells these apart by view id.
 */
package com.sydatra.icontact.iphonex.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydatra.icontact.iphonex.MainActivity;
import com.sydatra.icontact.iphonex.R;
import com.sydatra.icontact.iphonex.custom.TextIOS;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import unnamed.Contact;
import unnamed.ImageLoader;

public class FragmentInfo extends Fragment implements View.OnClickListener {

    private MainActivity mainActivity;
    private Contact contact;
    private LinearLayout choiceLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null contact skips the refresh here, but onViewCreated reads contact without any
        // check.
        if (contact != null) {

            if (contact.getContactId() != -1) {

                // There is no break, so if several contacts share the id, the last one in the list
                // wins.
                for (Contact item : mainActivity.getContacts()) {
                    if (contact.getContactId() == item.getContactId()) {
                        contact = item;
                    }
                }

            } else {
                // An id of -1 takes its name, photo, email and a single phone number from
                // mainActivity.getDatabase().
                contact.setName(mainActivity.getDatabase().getName());
                contact.setPhotoUri(mainActivity.getDatabase().getPhotoUri());
                contact.setEmail(mainActivity.getDatabase().getEmail());

                ArrayList<String> numbers = new ArrayList<>();
                numbers.add(mainActivity.getDatabase().getPhoneNumber());
                contact.setPhones(numbers);
            }

        }

        return inflater.inflate(R.layout.fragment_info, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.ll_back).setOnClickListener(this);
        view.findViewById(R.id.tv_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_sent_message).setOnClickListener(this);

        TextIOS nameText = view.findViewById(R.id.tv_name);
        nameText.setText(contact.getName());

        if (contact.getPhotoUri().isEmpty()) {
            TextIOS avatarText = view.findViewById(R.id.tv_avatar);
            avatarText.setVisibility(View.VISIBLE);

            // With a name of "bob" the badge shows "B". With an empty name it shows the first
            // character of the first phone number.
            String avatar = (contact.getName().isEmpty()) ? contact.getPhones().get(0).substring(0, 1) : contact.getName().substring(0, 1).toUpperCase();
            avatarText.setText(avatar);

            view.findViewById(R.id.im_avatar).setVisibility(View.INVISIBLE);

        } else {

            CircleImageView imAvatar = view.findViewById(R.id.im_avatar);
            ImageLoader.with(getContext()).load(contact.getPhotoUri()).into(imAvatar);

            view.findViewById(R.id.tv_avatar).setVisibility(View.INVISIBLE);

        }

        TextIOS emailText = view.findViewById(R.id.tv_email);
        // An empty email is shown as the literal text "null".
        emailText.setText((contact.getEmail().isEmpty()) ? "null" : contact.getEmail());

        LinearLayout listNumber = view.findViewById(R.id.ll_number);

        choiceLayout = view.findViewById(R.id.ll_choose_number);
        choiceLayout.setOnClickListener(this);

        // The list row for number i gets id i and places a call. Its panel twin gets id i+100 and
        // sends a text. For the second number, id 1 calls and id 101 texts. The two ranges stay
        // apart only while there are fewer than 100 numbers.
        for (int i = 0; i < contact.getPhones().size(); i++) {
            TextIOS phone = new TextIOS(getContext());
            phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            phone.setTextColor(Color.BLACK);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            int padding = (int) getResources().getDimension(R.dimen.d5dp);
            phone.setPadding(padding, padding, padding, padding);

            listNumber.addView(phone, params);

            phone.setId(i);
            phone.setText(contact.getPhones().get(i));

            phone.setBackgroundResource(R.drawable.sel_tran);
            phone.setOnClickListener(this);

            TextIOS tv = new TextIOS(getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tv.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
            tv.setText(contact.getPhones().get(i));
            tv.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams choiceParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            int horizontalMargin = (int) getResources().getDimension(R.dimen.d15dp);
            int verticalMargin = (int) getResources().getDimension(R.dimen.d3dp);

            choiceParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);

            int choicePadding = (int) getResources().getDimension(R.dimen.d8dp);
            tv.setPadding(choicePadding, choicePadding, choicePadding, choicePadding);

            choiceLayout.addView(tv, choiceParams);

            tv.setBackgroundResource(R.drawable.sel_item_dialog);

            tv.setId(i + 100);
            tv.setOnClickListener(this);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so mainActivity is already set when onCreateView
        // reads contacts and the database.
        mainActivity = (MainActivity) getActivity();
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView and onViewCreated
     * both use the stored contact.
     */
    public void setContact(Contact contact) {
        this.contact = contact;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                mainActivity.onBackPressed();
                break;
            case R.id.ll_choose_number:
                // Tapping the panel background dismisses the panel without sending anything.
                choiceLayout.setVisibility(View.INVISIBLE);
                choiceLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_dialog));

                break;
            case R.id.tv_edit:

                FragmentEditAdd fragmentEditAdd = new FragmentEditAdd();
                fragmentEditAdd.setContact(contact);
                mainActivity.showFragment(fragmentEditAdd, 20, true, true);

                break;
            case R.id.tv_sent_message:

                // Any count other than one opens the number panel, including zero, which opens an
                // empty panel. A single number is texted directly, unless that number is the
                // string "null".
                if (contact.getPhones().size() != 1) {

                    choiceLayout.setVisibility(View.VISIBLE);
                    choiceLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_dialog));

                } else {
                    if (contact.getPhones().get(0).equals("null")) {
                        Toast.makeText(mainActivity, "Not Sent Message", Toast.LENGTH_SHORT).show();
                    } else {
                        sendSms(contact.getPhones().get(0));
                    }
                }

                break;
            default:

                // Ids from 100 up send a message to a number, lower ids call it
                for (int i = 0; i < contact.getPhones().size(); i++) {
                    if (v.getId() == i + 100) {
                        sendSms(contact.getPhones().get(i));

                        choiceLayout.setVisibility(View.GONE);
                        choiceLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_dialog));

                    } else if (v.getId() == i) {
                        // A failed call, for any exception, shows a toast, as it does in the other
                        // call paths.
                        try {
                            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + Uri.encode(contact.getPhones().get(i)))));
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "Not Call", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                break;
        }
    }

    /**
     * The number goes into the sms: URI encoded, as the call path does. Without a messaging app a
     * toast says so, as a failed call does.
     */
    private void sendSms(String phone) {

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:" + Uri.encode(phone)));
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "Not Sent Message", Toast.LENGTH_SHORT).show();
        }
    }

}
