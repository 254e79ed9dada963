/*
 * Dial pad that builds a number string in numberText, calls it, or hands it to FragmentEditAdd to
 * create a new contact. Each key press can play a tone and vibrate, depending on keyboard settings
 * read from the activity's database. The delete key removes one character on a click and clears
 * the whole text on a long press. numberLayout is hidden while the number is empty.
 */
package com.sydatra.icontact.iphonex.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydatra.icontact.iphonex.MainActivity;
import com.sydatra.icontact.iphonex.R;
import com.sydatra.icontact.iphonex.custom.TextIOS;

public class FragmentKey extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private MainActivity mainActivity;
    private TextIOS numberText;
    /**
     * Container of the number display. It is shown once a key is pressed and hidden again when
     * delete empties the text.
     */
    private LinearLayout numberLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.im_add_contact).setOnClickListener(this);
        ImageView delete = view.findViewById(R.id.im_delete);
        delete.setOnClickListener(this);
        delete.setOnLongClickListener(this);

        numberLayout = view.findViewById(R.id.ll_number);
        numberText = view.findViewById(R.id.tv_number);

        // Hidden at start when the layout gives an empty number.
        if (numberText.getText().toString().isEmpty()) {
            numberLayout.setVisibility(View.INVISIBLE);
        }

        view.findViewById(R.id.im_1).setOnClickListener(this);
        view.findViewById(R.id.im_2).setOnClickListener(this);
        view.findViewById(R.id.im_3).setOnClickListener(this);
        view.findViewById(R.id.im_4).setOnClickListener(this);
        view.findViewById(R.id.im_5).setOnClickListener(this);
        view.findViewById(R.id.im_6).setOnClickListener(this);
        view.findViewById(R.id.im_7).setOnClickListener(this);
        view.findViewById(R.id.im_8).setOnClickListener(this);
        view.findViewById(R.id.im_9).setOnClickListener(this);
        view.findViewById(R.id.im_0).setOnClickListener(this);
        view.findViewById(R.id.im_s).setOnClickListener(this);
        view.findViewById(R.id.im_t).setOnClickListener(this);
        view.findViewById(R.id.im_call).setOnClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.im_delete:

                String s = numberText.getText().toString();
                // Removes the last character. A text of one character or fewer becomes empty.
                if (s.length() > 1) {
                    numberText.setText(s.substring(0, s.length() - 1));
                } else {
                    numberText.setText("");
                }

                if (numberText.getText().toString().isEmpty()) {
                    numberLayout.setVisibility(View.INVISIBLE);
                }


                if (mainActivity.getDatabase().isVibrationKeyboard()) {
                    Vibrator vibrator = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    // No delay, then a 50 ms vibration. The -1 means the pattern does not repeat.
                    long[] pattern = {0, 50};
                    vibrator.vibrate(pattern, -1);
                }

                break;
            case R.id.im_call:

                String num = numberText.getText().toString();

                // Pressing call with an empty number does nothing.
                if (!num.isEmpty()) {
                    callNumber(num);
                }

                break;
            case R.id.im_add_contact:

                String number = numberText.getText().toString();

                if (!number.isEmpty()) {

                    FragmentEditAdd addEdit = new FragmentEditAdd();
                    // The typed number is passed as the starting number of a new contact. Nothing
                    // happens while the number is empty.
                    addEdit.setInitialNumber(number);

                    mainActivity.showFragment(addEdit, 19, true, true);
                }

                break;

            default:
                // Every other view that has this listener is one of the twelve keys.
                appendKey(v.getId());
                break;
        }

    }

    private void callNumber(String phone) {
        try {
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + Uri.encode(phone))));
        } catch (Exception e) {
            Toast.makeText(getContext(), "Not Call", Toast.LENGTH_LONG).show();
        }
    }

    private void appendKey(int id) {

        // listId and listSound are parallel arrays, so index i picks both the key's button and its
        // tone.
        int[] listId = {R.id.im_0, R.id.im_1, R.id.im_2, R.id.im_3, R.id.im_4, R.id.im_5,

                R.id.im_6, R.id.im_7, R.id.im_8, R.id.im_9, R.id.im_s, R.id.im_t};

        int[] listSound = {R.raw.key_0, R.raw.key_1, R.raw.key_2, R.raw.key_3, R.raw.key_4, R.raw.key_5,

                R.raw.key_6, R.raw.key_7, R.raw.key_8, R.raw.key_9, R.raw.key_start, R.raw.key_hash};

        for (int i = 0; i < listId.length; i++) {
            if (id == listId[i]) {

                if (mainActivity.getDatabase().isSoundKeyboard()) {
                    // Each press plays on a player of its own, released once the sound ends.
                    MediaPlayer player = MediaPlayer.create(getContext(), listSound[i]);
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    player.start();
                }

                if (mainActivity.getDatabase().isVibrationKeyboard()) {
                    Vibrator vibrator = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    long[] pattern = {0, 50};
                    vibrator.vibrate(pattern, -1);
                }

                // Index 0 to 9 appends that digit, 10 appends "*" and 11 appends "#". Pressing
                // im_7 matches at i=7 and appends "7".
                if (i == 10) {
                    numberText.setText((numberText.getText().toString() + "*").trim());
                } else if (i == 11) {
                    numberText.setText((numberText.getText().toString() + "#").trim());
                } else {
                    numberText.setText((numberText.getText().toString() + i).trim());
                }

                if (numberLayout.getVisibility() == View.INVISIBLE) {
                    numberLayout.setVisibility(View.VISIBLE);
                }

            }
        }

        // Runs even when no key matched, so it shows the number row whatever id was passed.
        if (numberLayout.getVisibility() == View.INVISIBLE) {
            numberLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // Clears the number but leaves numberLayout visible, unlike the click path. Returning true
        // consumes the press, so no click follows.
        numberText.setText("");
        return true;
    }
}
