/*
 * Shows the details of one call history entry and lets the user text that number. setHistory must
 * be called before the view is built, because onViewCreated reads the entry with no null check.
 * Date, time, call type and duration are each turned into display text by small helpers.
 */
package com.sydatra.icontact.iphonex.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sydatra.icontact.iphonex.MainActivity;
import com.sydatra.icontact.iphonex.R;
import com.sydatra.icontact.iphonex.custom.TextIOS;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.CallHistoryItem;
import unnamed.ImageLoader;

public class FragmentInfoHistory extends Fragment implements View.OnClickListener {

    private MainActivity mainActivity;
    private CallHistoryItem history;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.ll_back).setOnClickListener(this);


        // A non-empty photo uri is loaded as the avatar image. Otherwise one letter is shown.
        if (history.getPhotoUri().isEmpty()) {
            view.findViewById(R.id.im_avatar).setVisibility(View.GONE);

            TextIOS avatarText = view.findViewById(R.id.tv_avatar);
            avatarText.setVisibility(View.VISIBLE);

            // With no name, the badge shows the first character of the number.
            String avatar = (history.getName() == null || history.getName().isEmpty()) ? history.getNumber() : history.getName();
            avatar = avatar.substring(0, 1);
            avatarText.setText(avatar);

        } else {
            view.findViewById(R.id.tv_avatar).setVisibility(View.GONE);

            CircleImageView imAvatar = view.findViewById(R.id.im_avatar);
            ImageLoader.with(getContext()).load(history.getPhotoUri()).into(imAvatar);
        }

        // A missing name hides the name line. The number line is always filled.
        if (history.getName() == null || history.getName().isEmpty()) {
            view.findViewById(R.id.tv_name).setVisibility(View.GONE);
        } else {
            TextIOS nameText = view.findViewById(R.id.tv_name);
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(history.getName());
        }

        TextIOS numberText = view.findViewById(R.id.tv_number);
        numberText.setText(history.getNumber());

        // An empty email leaves tv_email with whatever text the layout gives it.
        if (!history.getEmail().isEmpty()) {
            TextIOS emailText = view.findViewById(R.id.tv_email);
            emailText.setText(history.getEmail());
        }

        view.findViewById(R.id.tv_sent_message).setOnClickListener(this);

        TextView dateText = view.findViewById(R.id.tv_date);
        // Gives "To day" or a dd/MM/yy date, while the next line gives 24-hour HH:mm.
        dateText.setText(formatDate(history.getDate().getTime()));
        TextIOS hourText = view.findViewById(R.id.tv_hour);
        hourText.setText(new SimpleDateFormat("HH:mm").format(history.getDate()));

        TextIOS typeText = view.findViewById(R.id.tv_type);
        String type;

        // Any call type other than incoming or outgoing is shown as "Miss".
        switch (history.getCallType()) {
            case CallLog.Calls.INCOMING_TYPE:
                type = "Incoming";
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                type = "Outgoing";
                break;
            default:
                type = "Miss";
                break;
        }

        typeText.setText(type);

        TextIOS durationText = view.findViewById(R.id.tv_dru);
        durationText.setText(formatDuration(history.getDuration()));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = (MainActivity) getActivity();
    }

    public void setHistory(CallHistoryItem history) {
        this.history = history;
    }

    // The duration is given in seconds
    private String formatDuration(int duration) {
        if (duration < 60) {
            return duration + " second";
        } else if (duration < (60 * 60)) {

            return (duration / 60) + " minute " + (duration % 60) + " second";
        } else {
            return String.format(Locale.US, "%02d:%02d", duration / 3600, duration / 60 % 60);
        }

    }

    private String formatDate(long date) {

        // This is a rolling 24-hour window, not the calendar day, so a call from 23 hours ago
        // shows "To day" even if it was yesterday. A timestamp in the future also gives "To day".
        if ((System.currentTimeMillis() - date) < (24 * 60 * 60 * 1000)) {
            return "To day";
        } else {
            SimpleDateFormat standardFormat = new SimpleDateFormat("dd/MM/yy");
            return standardFormat.format(new Date(date));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                mainActivity.onBackPressed();
                break;
            case R.id.tv_sent_message:

                // Texts the entry's number, using the same sms: intent and toast fallback as the
                // contact screen.
                sendSms(history.getNumber());

                break;
        }
    }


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
