/*
 * Hosts the app's five-tab screen, after first getting the contacts, storage and call permissions
 * it asks for. Once all three are granted, or READ_CONTACTS is granted after a trip to the
 * settings screen, loadContacts reads the contact list in the background. It marks the favourites
 * saved in the database, starts two services, and only then wires the tab bar and shows the
 * contacts tab. Fragments reach the shared contacts, selected ids, call history and database
 * through the public getters. They switch screens through showFragment, whose currentTab and
 * previousTab values onBackPressed reads to decide between going back one screen and offering to
 * exit.
 */
package com.sydatra.icontact.iphonex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.sydatra.icontact.iphonex.fragment.FragmentContact;
import com.sydatra.icontact.iphonex.fragment.FragmentFar;
import com.sydatra.icontact.iphonex.fragment.FragmentKey;
import com.sydatra.icontact.iphonex.fragment.FragmentRec;
import com.sydatra.icontact.iphonex.fragment.FragmentSetting;
import com.sydatra.icontact.iphonex.service.ServiceContact;
import com.sydatra.icontact.iphonex.system.service.ServiceLove;

import java.util.ArrayList;

import unnamed.CallHistoryItem;
import unnamed.CallWindowPolicy;
import unnamed.Contact;
import unnamed.ContactLoader;
import unnamed.ExitDialog;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Only records whether the permissions were asked for before, under the key of the first
     * permission, so a later launch can tell a permanent denial from a first run.
     */
    private SharedPreferences prefs;
    /**
     * Filled by other screens through setCallHistory; stays null until one does.
     */
    private ArrayList<CallHistoryItem> callHistory;
    /**
     * Ids saved as favourites, read from the database when contacts load; null until the first
     * load finishes.
     */
    private ArrayList<Integer> selectedIds;

    /**
     * Tab icons and labels, in the same order as the id arrays in setupTabs; null until contacts
     * load.
     */
    private ImageView[] icons;
    private TextView[] labels;

    private ArrayList<Contact> contacts = new ArrayList<>();

    /**
     * Tag of the screen now shown; 0 before any screen, so the first showFragment call always goes
     * through.
     */
    private int currentTab;
    /**
     * Tab to go back to when screen 19 is left with back.
     */
    private int previousTab;

    private InterstitialAd interstitialAd;

    /**
     * Index order matters: onCreate and onActivityResult read index 0 as READ_CONTACTS.
     */
    String[] permissions= new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE
    };

    /**
     * Set when the user is sent to the app settings page, so onPostResume can load contacts once
     * on return.
     */
    private boolean returnedFromSettings = false;
    private CallWindowPolicy database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: each screen needs its data set before its view is made, and the
        // tabs are built anew once contacts load.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        // The first branch loads straight away when all three permissions are granted. Otherwise
        // one of three paths runs: a rationale dialog, a dialog that sends the user to settings,
        // or a plain request.
        prefs = getSharedPreferences("permissionStatus",MODE_PRIVATE);

        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, permissions[2]) == PackageManager.PERMISSION_GRANTED ) {
            loadContacts();
        } else {
            // A rationale is due when any permission was denied before without being blocked for
            // good.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[1]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[2])) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Camera and Location permissions.");
                builder.setPositiveButton("Grant",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions(MainActivity.this, permissions, 100);
                            }
                        });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

            } else if(prefs.getBoolean(permissions[0],false)) //Permission was requested before
            {
                //Redirect to Settings after showing Information about why you need the permission
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Camera and Location permissions.");
                builder.setPositiveButton("Grant",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                returnedFromSettings = true;
                                //Intent to open the settings
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Request code 101 is matched in onActivityResult to reload once
                                // the user comes back.
                                startActivityForResult(intent, 101);
                                Toast.makeText(getBaseContext(),"Go to Permissions to Grant  Camera and Location", Toast.LENGTH_LONG).show();
                            }
                        });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

            } else {
                //just request the permission
                ActivityCompat.requestPermissions(this,permissions,100);
            }

            //Remember that the permission has been requested
            SharedPreferences.Editor editor = prefs.edit();
            // Written on every launch that lacks a permission, after the branch is chosen, so the
            // first launch takes the plain request path and later ones can take the settings path.
            // commit writes synchronously.
            editor.putBoolean(permissions[0],true);
            editor.commit();

        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Only READ_CONTACTS is checked before reloading after a return from the settings screen,
        // once: a load here or in onActivityResult clears the flag.
        if (returnedFromSettings && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            returnedFromSettings = false;
            loadContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 100:
                // Starts false so that an empty result array, as when the request is interrupted,
                // counts as not granted; the loop stops at the first denial.
                boolean allgranted = false;
                for(int i=0;i<grantResults.length;i++){
                    if(grantResults[i]== PackageManager.PERMISSION_GRANTED){
                        allgranted = true;
                    } else {
                        allgranted = false;
                        break;
                    }
                }
                if(allgranted) {
                    loadContacts();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,this.permissions[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,this.permissions[1]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,this.permissions[2])){
                    //user denied without Never ask again, so just request for permission again
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage("This app needs Camera and Location permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(MainActivity.this, MainActivity.this.permissions, 100);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(getBaseContext(),"Unable to get Permission", Toast.LENGTH_LONG).show();
                }
        }
    }

    private void loadContacts() {
        // A new database object and two service starts happen on each call, so each successful
        // permission path reloads everything.
        database = new CallWindowPolicy(this);
        ContactLoader contactLoader = new ContactLoader(this){
            @Override
            protected void onPostExecute(ArrayList<Contact> list) {
                super.onPostExecute(list);
                MainActivity.this.contacts = list;
                MainActivity.this.selectedIds = MainActivity.this.database.getSelectedIds();
                // Mark every loaded contact whose id is in the saved list
                for (int i = 0; i < contacts.size(); i++) {
                    for (int j = 0; j < selectedIds.size(); j++) {
                        if (selectedIds.get(j).intValue() == contacts.get(i).getContactId()) {
                            contacts.get(i).setFavorite(true);
                            break;
                        }
                    }
                }
                // The tab bar gets its click listeners only here, so tabs do nothing until the
                // first load finishes.
                setupTabs();
            }
        };
        contactLoader.execute();

        startService(new Intent(MainActivity.this, ServiceContact.class));
        startService(new Intent(MainActivity.this, ServiceLove.class));
    }

    private void setupTabs(){
        int[] im_id = {R.id.im_con, R.id.im_far, R.id.im_key, R.id.im_rec, R.id.im_set};
        int[] tv_id = {R.id.tv_con, R.id.tv_far, R.id.tv_key, R.id.tv_rec, R.id.tv_set};
        int[] ll_id = {R.id.ll_con, R.id.ll_far, R.id.ll_key, R.id.ll_rec, R.id.ll_set};

        icons = new ImageView[5];
        labels = new TextView[5];

        for(int i=0;i<5;i++){
            icons[i] = findViewById(im_id[i]);
            labels[i] = findViewById(tv_id[i]);
            // The whole tab container takes the click, and onClick tells tabs apart by these ids.
            findViewById(ll_id[i]).setOnClickListener(this);
        }

        // Contacts is the starting tab, tag 1.
        highlightTab(R.id.im_con, R.id.tv_con);
        showFragment(new FragmentContact(), 1, false, false);
    }

    /**
     * Matches by view id, so each call colours exactly the chosen icon and label with the
     * highlight colour and resets the other four.
     */
    private void highlightTab(int iconId, int labelId){
        for(int i=0;i<icons.length;i++){
            icons[i].setColorFilter(icons[i].getId()==iconId ? Color.parseColor("#057dfb") : Color.parseColor("#959595"));
        }

        for(int i=0;i<labels.length;i++){
            labels[i].setTextColor(labels[i].getId()==labelId ? Color.parseColor("#057dfb") : Color.parseColor("#959595"));
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab has its own tag: contacts 1, far 2, rec 3, key 4, setting 5. The contacts, far
        // and setting tabs also show the interstitial; key and rec do not.
        switch (v.getId()){
            case R.id.ll_con:
                highlightTab(R.id.im_con, R.id.tv_con);
                showFragment(new FragmentContact(), 1, false, false);
                showInterstitialAd();
                break;
            case R.id.ll_far:
                highlightTab(R.id.im_far, R.id.tv_far);
                showFragment(new FragmentFar(), 2, false, false);
                showInterstitialAd();
                break;
            case R.id.ll_key:
                highlightTab(R.id.im_key, R.id.tv_key);
                showFragment(new FragmentKey(), 4, false, false);
                break;
            case R.id.ll_rec:
                highlightTab(R.id.im_rec, R.id.tv_rec);
                showFragment(new FragmentRec(), 3, false, false);
                break;
            case R.id.ll_set:
                highlightTab(R.id.im_set, R.id.tv_set);
                showFragment(new FragmentSetting(), 5, false, false);
                showInterstitialAd();
                break;
        }
    }

    /**
     * Returns the live list; loading or refreshing swaps in a new list, so a caller that kept the
     * old reference will not see the update.
     */
    public ArrayList<Contact> getContacts(){
        return contacts;
    }

    /**
     * Does nothing if the tag is already current, so tapping the selected tab leaves the screen as
     * it is. The tag is only this activity's marker; the fragment goes into R.id.frame in place of
     * the one shown.
     */
    public void showFragment(Fragment fragment, int tag, boolean backstack, boolean animate){
        if(currentTab!=tag){
            // remember the tab to return to when screen 19 is closed
            if(tag==19)
                previousTab = currentTab;
            currentTab = tag;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if(animate)
                transaction.setCustomAnimations(R.anim.anim_enter,R.anim.anim_exit,R.anim.anim_enter_pop,R.anim.anim_exit_pop);
            transaction.replace(R.id.frame,fragment);
            // Back-stack entries are what super.onBackPressed pops when leaving screen 19 or 20.
            if(backstack)
                transaction.addToBackStack(fragment.getTag());
            transaction.commit();
        }
    }

    public void setCallHistory(ArrayList<CallHistoryItem> callHistory){
        this.callHistory = callHistory;
    }

    public ArrayList<Integer> getSelectedIds(){
        return selectedIds;
    }

    public CallWindowPolicy getDatabase(){
        return database;
    }

    public ArrayList<CallHistoryItem> getCallHistory() {
        return callHistory;
    }

    /**
     * Shows a progress dialog while the list reloads. It then marks favourites from the ids
     * already in memory, not by reading the database again, and leaves the current screen through
     * onBackPressed.
     */
    public void refreshContacts(){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Updating...");
        progressDialog.show();
        ContactLoader contactLoader = new ContactLoader(this){
            @Override
            protected void onPostExecute(ArrayList<Contact> contacts) {
                super.onPostExecute(contacts);
                // The new list keeps the favourites marked, as loadContacts marks them.
                MainActivity.this.contacts = contacts;
                for (Contact contact : contacts) {
                    // Sets the flag both ways, so a contact removed from the saved ids is unmarked
                    // too.
                    contact.setFavorite(selectedIds.contains(contact.getContactId()));
                }
                progressDialog.cancel();
                // Goes through this activity's own back handling, which updates currentTab before
                // the fragment is popped.
                MainActivity.this.onBackPressed();
            }
        };
        contactLoader.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh ad object is made on each resume, replacing the one the tab clicks show.
        loadInterstitialAd();
    }

    public void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(this, getString(R.string.fbintertital1));
        // Load a new interstitial.
        interstitialAd.loadAd();

        // The listener is attached after loadAd is called; only errors are acted on, by logging
        // them.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.d("aa", adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
    }

    public void showInterstitialAd(){
        // Show the ad
        interstitialAd.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only READ_CONTACTS is checked before loading; clearing the flag keeps onPostResume from
        // loading a second time.
        if (requestCode == 101 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            returnedFromSettings = false;
            loadContacts();
        }
    }

    @Override
    public void onBackPressed() {
        // Screen 20 steps back to 19, and 19 steps back to the tab it was opened from; both then
        // let the fragment back stack pop. Any other screen asks before exiting.
        if(currentTab==20)
            currentTab = 19;
        else if(currentTab==19)
            currentTab = previousTab;
        else {
            ExitDialog exitDialog = new ExitDialog(this, new ExitListener());
            // When the dialog says to skip itself, the activity closes without asking.
            if (exitDialog.shouldSkip()) {
                finish();
                return;
            }
            exitDialog.show();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Closes the activity when the exit dialog reports that the user chose to exit.
     */
    class ExitListener implements ExitDialog.OnExitListener{

        @Override
        public void onExit() {
            finish();
        }
    }

}
