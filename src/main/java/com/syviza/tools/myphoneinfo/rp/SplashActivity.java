/*
 * Holds the system splash screen while deciding whether the user goes straight to StartActivity or
 * first passes through ad consent and an interstitial ad. One second after onCreate, mRunnable
 * runs SetView, which waits five more seconds and then branches. Purchased, offline or
 * non-Google-Play users take ContinueWithoutAdsProcess; the rest go through DoConsentProcess and
 * the consent form, then ContinueAdsProcess and the interstitial load. The Ad_Show flag is shared
 * by a timeout, the ad load callbacks and HomeScreen, so that whichever acts first opens
 * StartActivity and the others do nothing. Outcomes are kept in FastSave keys and static
 * EUGeneralHelper flags.
 */
package com.syviza.tools.myphoneinfo.rp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends AppCompatActivity {

    String TAG = "SplashActivity :";
    /**
     * Delay in seconds before the no-ads path opens StartActivity; ContinueWithoutAdsProcess
     * multiplies it by 1000, so 3 becomes 3000 ms.
     */
    int waiting_second = 3;

    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;
    /**
     * Ad_Show is true only while an interstitial load is pending. HomeScreen,
     * HomeScreenWithoutFinish and onAdLoaded clear it, so a later timeout or failure callback
     * finds it false and does not navigate a second time.
     */
    boolean Ad_Show = false, in_app_check = false, ads_process_started = false;

    ConsentInformation mConsentInformation;
    ConsentForm mConsentForm;
    /**
     * The system splash stays drawn while this is true; only the consent form path sets it to
     * false, so the form can appear over the splash.
     */
    private boolean keepSplashOn = true;
    /**
     * First delay in ms before SetView runs.
     */
    private final int SPLASH_API_DELAY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The androidx splash library requires installing the splash screen before super.onCreate.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(SplashActivity.this);
        super.onCreate(savedInstanceState);
        splashScreen.setKeepOnScreenCondition(new SplashScreen.KeepOnScreenCondition() {
            @Override
            public boolean shouldKeepOnScreen() {
                return keepSplashOn;
            }
        });
        new Handler().postDelayed(mRunnable, SPLASH_API_DELAY);
    }

    private final Runnable mRunnable = new Runnable() {
        public void run() {
            // Reads false for the whole splash; the interstitial's dismiss and show-failure
            // callbacks set it back to true.
            EUGeneralHelper.is_show_open_ad = false;
            SetView();
        }
    };

    private void SetView() {

        // The purchase state is read once, before the delay, and the posted lambda uses this
        // captured value.
        in_app_check = FireBaseInitializeApp.IsAdPurchased();

        // For a purchased user the total wait is 1000 ms + 5000 ms + 3000 ms from
        // ContinueWithoutAdsProcess, so StartActivity opens about 9 s after onCreate.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (in_app_check) {
                // Persisted so ErrorProcess, on a later launch, also takes the no-ads path.
                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                ContinueWithoutAdsProcess();
            } else {
                // Consent and ads are tried only when the device is online and the user comes from
                // Google Play; every other case skips ads.
                if (EUGeneralClass.isOnline(SplashActivity.this)) {
                    if (FireBaseInitializeApp.IsGooglePlayUser())
                        DoConsentProcess();
                    else
                        ContinueWithoutAdsProcess();
                } else {
                    ContinueWithoutAdsProcess();
                }
            }
        }, 5000);
    }

    /**
     * Refreshes UMP consent status and records whether the user needs consent under the EEA_USER
     * key. It loads the form only when one is available and ADS_CONSENT_SET has not yet been
     * stored; otherwise, and after the form, it moves on to ContinueAdsProcess. Update failures go
     * to ErrorProcess.
     */
    private void DoConsentProcess() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
        mConsentInformation.requestConsentInfoUpdate(
                this,
                params,
                (ConsentInformation.OnConsentInfoUpdateSuccessListener) () -> {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                        FastSave.getInstance().saveBoolean("EEA_USER", false);
                        Log.e(TAG, "User Consent not required!");
                    } else {
                        FastSave.getInstance().saveBoolean("EEA_USER", true);
                        Log.e(TAG, "User Consent required!");
                    }

                    // An available form also marks the user as EEA, even when the status check
                    // above stored false.
                    if (mConsentInformation.isConsentFormAvailable()) {
                        Log.e(TAG, "Consent Form needed!");
                        FastSave.getInstance().saveBoolean("EEA_USER", true);
                        // Once a form has been dismissed, this stored flag makes every later
                        // launch skip the form.
                        boolean is_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                        if (is_consent_set) {
                            Log.e(TAG, "Consent already set!");
                            ContinueAdsProcess();
                        } else {
                            LoadConsentForm();
                        }
                    } else {
                        Log.e(TAG, "Consent From not needed!");
                        ContinueAdsProcess();
                    }
                },
                (ConsentInformation.OnConsentInfoUpdateFailureListener) formError -> {
                    // Handle the error.
                    Log.e(TAG, "Consent From Failure!");
                    ErrorProcess();
                }
        );
    }

    /**
     * Loads the form and shows it only when the status is REQUIRED; otherwise the ads process
     * goes on.
     */
    public void LoadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                (UserMessagingPlatform.OnConsentFormLoadSuccessListener) consentForm -> {
                    mConsentForm = consentForm;
                    if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {

                        // Releases the system splash so the form is visible.
                        keepSplashOn = false;
                        mConsentForm.show(
                                SplashActivity.this,
                                (ConsentForm.OnConsentFormDismissedListener) formError -> {
                                    LoadConsentForm();
                                    // Stored after a dismissal, so the check in DoConsentProcess
                                    // sees it on later launches.
                                    FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                                    ContinueAdsProcess();

                                });
                    } else {
                        // No form to show, so the ads process goes on as after a dismissal.
                        ContinueAdsProcess();
                    }
                },
                (UserMessagingPlatform.OnConsentFormLoadFailureListener) formError -> {
                    // Handle the error
                    Log.e(TAG, "Consent From Failure!");
                    ErrorProcess();
                }
        );
    }

    /**
     * After a consent failure, ads still go ahead unless an earlier launch stored REMOVE_ADS as
     * true.
     */
    private void ErrorProcess() {
        boolean is_in_app = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!is_in_app) {
            ContinueAdsProcess();
        } else {
            ContinueWithoutAdsProcess();
        }
    }

    /**
     * Returns the lowercase hex MD5 of s, encoded with the platform default charset: 16 digest
     * bytes become 32 hex characters. It returns an empty string if MD5 is not available.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" rather
                // than a sign-extended value.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single-digit values, so byte 0x0A gives "a" and then "0a", which keeps
                // every byte two characters long.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void ContinueAdsProcess() {
        // Runs once per splash: a form dismissed again, or reloaded after a dismissal, goes no
        // further.
        if (ads_process_started) return;
        ads_process_started = true;
        Log.e("SplashScreen", "Continue Ads process call!");
        // Ads are shown only when this stored key is true; with the default false the user goes on
        // without ads.
        boolean is_google_play_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
        if (is_google_play_user) {
            // Fallback posted before the load starts: after 15 s it opens StartActivity only if no
            // load callback has already cleared Ad_Show.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (Ad_Show) {
                    HomeScreen();
                }
            }, 15000);
            LoadAdMobInterstitialAd();
        } else {
            ContinueWithoutAdsProcess();
        }
    }

    /**
     * Marks the ad as closed and opens StartActivity after waiting_second seconds.
     */
    private void ContinueWithoutAdsProcess() {
        EUGeneralHelper.is_ad_closed = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> HomeScreen(), waiting_second * 1000);
    }

    private void LoadAdMobInterstitialAd() {
        interstitial_adRequest = new AdRequest.Builder().build();
        // Set before the load starts so that the 15 s fallback and the load callbacks all see a
        // pending load.
        Ad_Show = true;

        InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id,
                interstitial_adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitial) {
                        ad_mob_interstitial = interstitial;
                        if (Ad_Show) {
                            Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
                            // Shows the ad only while the app process is at least STARTED, meaning
                            // visible. Otherwise Ad_Show stays true and the 15 s fallback opens
                            // StartActivity instead.
                            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                                // StartActivity is opened beneath the ad first, so finishing the
                                // splash after the ad leaves the user there.
                                HomeScreenWithoutFinish();
                                Ad_Show = false;
                                DisplayInterstitialAd();
                                // Zero animations hide the switch to StartActivity behind the ad.
                                overridePendingTransition(0, 0);
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        ad_mob_interstitial = null;
                        EUGeneralHelper.is_ad_closed = true;
                        // Waits 3 s and then navigates only if the 15 s fallback has not already
                        // done so.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (Ad_Show)
                                HomeScreen();
                        }, 3000);
                    }
                });
    }

    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.e("TAG", "The ad was dismissed.");
                    // Finishing the splash reveals StartActivity, which HomeScreenWithoutFinish
                    // has already started.
                    finish();
                    overridePendingTransition(0, 0);
                    EUGeneralHelper.is_ad_closed = true;
                    EUGeneralHelper.is_show_open_ad = true;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show. StartActivity is already
                    // open beneath, so the splash closes as after a dismissal.
                    Log.e("TAG", "The ad failed to show.");
                    finish();
                    EUGeneralHelper.is_ad_closed = true;
                    EUGeneralHelper.is_show_open_ad = true;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }
        ad_mob_interstitial.show(SplashActivity.this);
        // Kept false while the interstitial is on screen; the dismiss and show-failure callbacks
        // above set it back to true.
        EUGeneralHelper.is_show_open_ad = false;
    }

    /**
     * Leaves the splash open beneath StartActivity so the interstitial can be shown from it.
     */
    private void HomeScreenWithoutFinish() {
        Ad_Show = false;
        startActivity(new Intent(SplashActivity.this, StartActivity.class));
    }

    /**
     * Clearing Ad_Show first makes any pending timeout or load callback a no-op.
     */
    private void HomeScreen() {
        Ad_Show = false;
        startActivity(new Intent(SplashActivity.this, StartActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ExitApp();
    }

    private void ExitApp() {
        // Ends the whole process, not only this activity, so pressing back during the splash
        // leaves the app entirely.
        this.moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
