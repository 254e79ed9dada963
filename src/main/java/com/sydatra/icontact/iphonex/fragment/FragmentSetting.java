/*
 * Builds the settings screen shown inside MainActivity: four on/off switches backed by the
 * activity's database, a row that opens the store page, and a Facebook native ad. onCreate keeps
 * the host activity, and onCreateView inflates and stores rootView. onViewCreated then wires the
 * clicks, starts the ad load and paints each switch from its stored value. A tap in onClick flips
 * one stored flag and repaints that switch from a fresh read, while the ad callback fills its
 * views later into rootView once the ad arrives.
 */
package com.sydatra.icontact.iphonex.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.sydatra.icontact.iphonex.MainActivity;
import com.sydatra.icontact.iphonex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the single click listener for the rate row and all four switches; onClick tells
 * them apart by view id.
 */
public class FragmentSetting extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView; onAdLoaded searches it for the ad container and the header, so the ad
     * load must start only after it is set, as onViewCreated does.
     */
    private View rootView;
    private ImageView incomingIcon;
    private ImageView outgoingIcon;
    private ImageView keyboardSoundIcon;
    private ImageView vibrationIcon;
    /**
     * Cast from getActivity() in onCreate, so hosting this fragment in any other activity fails
     * with a ClassCastException there.
     */
    private MainActivity activity;
    /**
     * Kept as a field because onAdLoaded reads the advertiser name, body and other text from this
     * object rather than from the Ad argument.
     */
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private LinearLayout adView;

    public FragmentSetting() {

    }

    /**
     * The listener is attached before nativeAd.loadAd() is called. The placement id comes from
     * R.string.native_fb.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(getActivity(), getString(R.string.native_fb));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                adContainer = rootView.findViewById(R.id.native_ad_container);
                // The ad can arrive after the screen has gone, when getActivity() is null, so the
                // activity kept in onCreate is used.
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Inflated with attachToRoot false so the container's layout params are applied,
                // then attached explicitly on the next line.
                adView = (LinearLayout) inflater.inflate(R.layout.native_fbad, adContainer, false);
                adContainer.addView(adView);

                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                TextView sponsoredLabel = adView.findViewById(R.id.sponsored_label);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Add the AdChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                // The AdChoices icon goes into the screen's ll_header row, not into the inflated
                // ad layout.
                LinearLayout adChoicesContainer = rootView.findViewById(R.id.ll_header);
                adChoicesContainer.addView(adChoicesView);

                // Only the title and the call-to-action button are passed as clickable views; the
                // media and icon views are handed to registerViewForInteraction as separate
                // arguments.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // A failed load is only logged, so no ad view is added and the container keeps its
                // layout contents.
                Log.d("dd", error.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    private void rateApp(Context c) {

        Intent viewIntent = new Intent(
                "android.intent.action.VIEW",
                Uri.parse("market://details?id="
                        + c.getPackageName()));
        // NEW_TASK lets the intent start from any Context, not only from an activity.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before any view exists, so both the switch handlers and the ad callback can
        // use the activity without calling getActivity() again.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ll_rate).setOnClickListener(this);
        // The ad load starts before the switches are bound; its result comes back later through
        // the listener and does not hold up the rest of this method.
        loadNativeAd();
        incomingIcon = view.findViewById(R.id.im_show_incoming);
        incomingIcon.setOnClickListener(this);
        outgoingIcon = view.findViewById(R.id.im_show_outgoing);
        outgoingIcon.setOnClickListener(this);
        keyboardSoundIcon = view.findViewById(R.id.im_sound_keyboard);
        keyboardSoundIcon.setOnClickListener(this);
        vibrationIcon = view.findViewById(R.id.im_vibration_keyboard);
        vibrationIcon.setOnClickListener(this);
        // Each switch shows sw_on when its stored flag is true and sw_off when it is false; the
        // same rule is repeated for the other three flags and in onClick.
        if (activity.getDatabase().isShowIncoming()) {
            incomingIcon.setImageResource(R.drawable.sw_on);
        } else {
            incomingIcon.setImageResource(R.drawable.sw_off);
        }
        if (activity.getDatabase().isShowOutgoing()) {
            outgoingIcon.setImageResource(R.drawable.sw_on);
        } else {
            outgoingIcon.setImageResource(R.drawable.sw_off);
        }
        if (activity.getDatabase().isSoundKeyboard()) {
            keyboardSoundIcon.setImageResource(R.drawable.sw_on);
        } else {
            keyboardSoundIcon.setImageResource(R.drawable.sw_off);
        }
        if (activity.getDatabase().isVibrationKeyboard()) {
            vibrationIcon.setImageResource(R.drawable.sw_on);
        } else {
            vibrationIcon.setImageResource(R.drawable.sw_off);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.ll_rate:
                rateApp(getContext());
                break;
            case R.id.im_show_incoming:
                // The negated value is written and then read back, so the icon reflects what the
                // database returns after the write: a stored false becomes setShowIncoming(true),
                // the read gives true, and sw_on is shown.
                activity.getDatabase().setShowIncoming(!activity.getDatabase().isShowIncoming());
                if (activity.getDatabase().isShowIncoming()) {
                    incomingIcon.setImageResource(R.drawable.sw_on);
                } else {
                    incomingIcon.setImageResource(R.drawable.sw_off);
                }
                break;
            case R.id.im_show_outgoing:
                activity.getDatabase().setShowOutgoing(!activity.getDatabase().isShowOutgoing());
                if (activity.getDatabase().isShowOutgoing()) {
                    outgoingIcon.setImageResource(R.drawable.sw_on);
                } else {
                    outgoingIcon.setImageResource(R.drawable.sw_off);
                }
                break;
            case R.id.im_sound_keyboard:
                activity.getDatabase().setSoundKeyboard(!activity.getDatabase().isSoundKeyboard());
                if (activity.getDatabase().isSoundKeyboard()) {
                    keyboardSoundIcon.setImageResource(R.drawable.sw_on);
                } else {
                    keyboardSoundIcon.setImageResource(R.drawable.sw_off);
                }
                break;
            case R.id.im_vibration_keyboard:
                activity.getDatabase().setVibrationKeyboard(!activity.getDatabase().isVibrationKeyboard());
                if (activity.getDatabase().isVibrationKeyboard()) {
                    vibrationIcon.setImageResource(R.drawable.sw_on);
                } else {
                    vibrationIcon.setImageResource(R.drawable.sw_off);
                }
                break;
        }
    }
}
