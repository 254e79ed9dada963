/*
 * Shows the call history and lets the user filter it to missed calls. The history is loaded once
 * with CallHistoryLoader and cached in the activity, reversed. After that it is only read from the
 * cache. setupList wires the filter buttons and the adapter only after history exists. onClick
 * then rebuilds the adapter's list from the cache and refreshes the adapter.
 */
package com.sydatra.icontact.iphonex.fragment;

import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.sydatra.icontact.iphonex.MainActivity;
import com.sydatra.icontact.iphonex.R;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.CallHistoryItem;
import unnamed.CallHistoryLoader;
import unnamed.ContactActionListener;
import unnamed.HistoryAdapter;

/**
 * Call history with an all/missed filter. list is the adapter's own copy and is changed in place,
 * so the cached call history is never filtered.
 */
public class FragmentRec extends Fragment implements View.OnClickListener {

    private MainActivity mainActivity;
    private ArrayList<CallHistoryItem> list;
    private HistoryAdapter adapter;
    private ImageView allButton, missButton;
    /**
     * Starts false, which matches setupList filling the list with the full history.
     */
    private boolean missOnly;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null cache means no load has happened yet. The list is set up only once the loader's
        // callback delivers the history.
        if (mainActivity.getCallHistory() == null) {

            new CallHistoryLoader(getContext(), mainActivity.getContacts()) {

                @Override
                protected void onHistoryLoaded(ArrayList<CallHistoryItem> callHistory) {
                    super.onHistoryLoaded(callHistory);

                    // The list is reversed before it is cached, so every later copy, filtered or
                    // not, keeps that order.
                    Collections.reverse(callHistory);
                    mainActivity.setCallHistory(callHistory);
                    setupList(view);

                }

            }.execute();

        } else {
            setupList(view);
        }
    }

    private void setupList(View view) {

        list = new ArrayList<>();
        list.addAll(mainActivity.getCallHistory());

        allButton = view.findViewById(R.id.im_all_history);
        allButton.setOnClickListener(this);
        missButton = view.findViewById(R.id.im_miss_call);
        missButton.setOnClickListener(this);

        ListView listView = view.findViewById(R.id.lv_history);
        // mainActivity, not getActivity(): the load can finish after the fragment has left.
        adapter = new HistoryAdapter(mainActivity.getApplicationContext(), R.layout.item_history, list, new HistoryItemOpener());
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mainActivity = (MainActivity) getActivity();

    }

    class HistoryItemOpener implements ContactActionListener {

        @Override
        public void onItemClick(int index) {

            FragmentInfoHistory fragmentInfoHistory = new FragmentInfoHistory();
            // index is a position in the list as it is currently shown, which may be the
            // missed-only list.
            fragmentInfoHistory.setHistory(list.get(index));
            mainActivity.showFragment(fragmentInfoHistory, 19, true, true);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.im_all_history:

                allButton.setImageResource(R.drawable.ic_all_press);
                missButton.setImageResource(R.drawable.ic_miss);

                // Pressing the filter that is already active updates only the icons and skips the
                // rebuild and refresh.
                if (!missOnly) return;
                missOnly = false;

                list.clear();
                list.addAll(mainActivity.getCallHistory());

                break;
            case R.id.im_miss_call:

                allButton.setImageResource(R.drawable.ic_all);
                missButton.setImageResource(R.drawable.ic_miss_press);

                if (missOnly) return;
                missOnly = true;

                list.clear();

                for (CallHistoryItem item : mainActivity.getCallHistory()) {
                    // Only entries of type MISSED_TYPE are kept.
                    if (item.getCallType() == CallLog.Calls.MISSED_TYPE) {
                        list.add(item);
                    }
                }

                break;
            default:
                return;
        }

        adapter.notifyDataSetChanged();
    }
}
