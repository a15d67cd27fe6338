/*
 * Shows a summary of stored device hardware test results: a pass, issue or incomplete verdict plus
 * one list row per test. onCreate binds the views and then calls SetTestIcon, which reads each
 * result from SavePreferenceClass, picks the verdict icon and note, fills mtestList and hands it
 * to TestListAdapter, or shows the no-test text when the list is empty. onResume loads a banner
 * and builds a fresh interstitial manager each time. Both back paths go through onBackPressed,
 * which shows the interstitial when a manager exists and otherwise finishes through BackScreen.
 * The EUGeneralHelper flags is_show_interstitial_ad and is_show_open_ad are set here on the way
 * out.
 */
package com.syviza.tools.myphoneinfo.rp

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syviza.tools.myphoneinfo.rp.adapter.TestListAdapter
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.classes.SavePreferenceClass
import com.syviza.tools.myphoneinfo.rp.classes.testlistItemClass

/**
 * Views are nullable and assigned in onCreate, and later code dereferences them with !!, so any
 * method touching them must run after onCreate has bound them.
 */
class TestListActivity : AppCompatActivity() {
    var saveprefrence: SavePreferenceClass? = null
    var iv_back: ImageView? = null
    var txt_note: TextView? = null
    var txt_no_test: TextView? = null
    var img_logo: ImageView? = null
    var rv_list: RecyclerView? = null
    var adapter: TestListAdapter? = null

    /**
     * Stays null until the first onResume builds it; onBackPressed uses this null to choose
     * between the ad path and a direct finish.
     */
    var interstitialAdManager: MyInterstitialAdsManager? = null
    /**
     * Holds one row per test whose stored result is 0 or 1, in the fixed order display, flash,
     * loud speaker, ear speaker, ear proximity, light sensor, vibration, wifi, bluetooth, volume
     * up, volume down. SetTestIcon fills it, and it is only called from onCreate.
     */
    var mtestList: ArrayList<testlistItemClass> =
        ArrayList()

    /**
     * Played on the back button when it is tapped; loaded once in onCreate.
     */
    var pushanim: Animation? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_list)
        pushanim = AnimationUtils.loadAnimation(
            this@TestListActivity,
            R.anim.buttonpush
        )
        saveprefrence = SavePreferenceClass(this@TestListActivity)
        rv_list = findViewById(R.id.rv_list)
        iv_back = findViewById(R.id.iv_back)
        txt_note = findViewById(R.id.txt_note)
        img_logo = findViewById(R.id.img_logo)
        txt_no_test = findViewById(R.id.txt_no_test)
        // Hidden at first; SetTestIcon later sets the final visibility of this view, img_logo and
        // txt_note.
        txt_no_test!!.visibility = View.GONE

        // Must follow the findViewById calls above, because SetTestIcon dereferences rv_list,
        // img_logo, txt_note and txt_no_test with !!.
        SetTestIcon()

        // The tap plays the push animation and then runs the same onBackPressed path as the system
        // back key, so the interstitial logic applies to both.
        iv_back!!.setOnClickListener {
            iv_back!!.startAnimation(pushanim)
            onBackPressed()
        }
    }

    /**
     * Builds the whole screen from stored results in two passes: first the verdict icon and note
     * from all eleven values, then one when block per test that appends a row. A result of 0 gives
     * a not-working row with the fail icon, and 1 gives a working row with the done icon. For
     * example, with display 1, wifi 0 and every other test left unperformed, the verdict is the
     * incomplete message and the list has two rows: Display working and Wifi not working.
     */
    private fun SetTestIcon() {
        // Each getter returns an Int code. Only 0 and 1 are handled below; any other value is
        // treated as a test that was not run.
        val displayResult = saveprefrence!!.getDisplayResult(this@TestListActivity)
        val flashlightResult = saveprefrence!!.getFlashlightResult(this@TestListActivity)
        val loud_speaker_Result = saveprefrence!!.getLoudSpeakerResult(this@TestListActivity)
        val ear_speaker_Result = saveprefrence!!.getEarSpeakerResult(this@TestListActivity)
        val ear_proximity_Result = saveprefrence!!.getEarproximityResult(this@TestListActivity)
        val light_sensor_Result = saveprefrence!!.getLightSensorResult(this@TestListActivity)
        val vibration_Result = saveprefrence!!.getVibrationResult(this@TestListActivity)
        val wifi_Result = saveprefrence!!.getWifiResult(this@TestListActivity)
        val bluetooth_Result = saveprefrence!!.getBluetoothResult(this@TestListActivity)
        saveprefrence!!.getFingureprintResult(this@TestListActivity)
        val volume_up_Result = saveprefrence!!.getVolumeUpResult(this@TestListActivity)
        val volume_down_Result = saveprefrence!!.getVolumeDownResult(this@TestListActivity)

        // Pass needs all eleven results equal to 1 and the issue note needs all eleven to be 0 or
        // 1, so at least one failed. Any other stored value, a test not performed, falls to the
        // else branch. The fingerprint result is not among the eleven.
        if (displayResult == 1 && flashlightResult == 1 && loud_speaker_Result == 1 && ear_speaker_Result == 1 && ear_proximity_Result == 1 && light_sensor_Result == 1 && vibration_Result == 1 && wifi_Result == 1 && bluetooth_Result == 1 && volume_up_Result == 1 && volume_down_Result == 1) {
            img_logo!!.setBackgroundResource(R.drawable.ic_tick)
            txt_note!!.text = getString(R.string.lbl_pass)
        } else if (displayResult in 0..1 && flashlightResult in 0..1 && loud_speaker_Result in 0..1 && ear_speaker_Result in 0..1 && ear_proximity_Result in 0..1 && light_sensor_Result in 0..1 && vibration_Result in 0..1 && wifi_Result in 0..1 && bluetooth_Result in 0..1 && volume_up_Result in 0..1 && volume_down_Result in 0..1
        ) {
            img_logo!!.setBackgroundResource(R.drawable.ic_cancel)
            txt_note!!.text = getString(R.string.lbl_issue)
        } else {
            img_logo!!.setBackgroundResource(R.drawable.ic_cancel)
            txt_note!!.text = "You didn't perform all test!"
        }
        // Any value other than 0 or 1 matches no branch, so no row is added. The order of these
        // blocks is the order in which rows appear in the list.
        when (displayResult) {
            0 -> {
                mtestList.add(
                    testlistItemClass(
                        "Display",
                        getString(R.string.lbl_not_working),
                        R.drawable.test_display,
                        R.drawable.ic_test_fail
                    )
                )
            }

            1 -> {
                mtestList.add(
                    testlistItemClass(
                        "Display",
                        getString(R.string.lbl_working),
                        R.drawable.test_display,
                        R.drawable.ic_test_done
                    )
                )
            }
        }
        when (flashlightResult) {
            0 -> {
                mtestList.add(
                    testlistItemClass(
                        "Flash",
                        getString(R.string.lbl_not_working),
                        R.drawable.test_flash_light,
                        R.drawable.ic_test_fail
                    )
                )
            }

            1 -> {
                mtestList.add(
                    testlistItemClass(
                        "Flash",
                        getString(R.string.lbl_working),
                        R.drawable.test_flash_light,
                        R.drawable.ic_test_done
                    )
                )
            }
        }
        when (loud_speaker_Result) {
            0 -> {
                mtestList.add(
                    testlistItemClass(
                        "Loud Speaker",
                        getString(R.string.lbl_not_working),
                        R.drawable.test_loudspeaker,
                        R.drawable.ic_test_fail
                    )
                )
            }

            1 -> {
                mtestList.add(
                    testlistItemClass(
                        "Loud Speaker",
                        getString(R.string.lbl_working),
                        R.drawable.test_loudspeaker,
                        R.drawable.ic_test_done
                    )
                )
            }
        }
        when (ear_speaker_Result) {
            0 -> {
                mtestList.add(
                    testlistItemClass(
                        "Ear Speaker",
                        getString(R.string.lbl_not_working),
                        R.drawable.test_ear_speaker,
                        R.drawable.ic_test_fail
                    )
                )
            }

            1 -> {
                mtestList.add(
                    testlistItemClass(
                        "Ear Speaker",
                        getString(R.string.lbl_working),
                        R.drawable.test_ear_speaker,
                        R.drawable.ic_test_done
                    )
                )
            }
        }
        when (ear_proximity_Result) {
            0 -> {
                mtestList.add(
                    testlistItemClass(
                        "Ear Proximity",
                        getString(R.string.lbl_not_working),
                        R.drawable.test_ear_proximity,
                        R.drawable.ic_test_fail
                    )
                )
            }

            1 -> {
                mtestList.add(
                    testlistItemClass(
                        "Ear Proximity",
                        getString(R.string.lbl_working),
                        R.drawable.test_ear_proximity,
                        R.drawable.ic_test_done
                    )
                )
            }
        }
        when (light_sensor_Result) {
            0 -> {
                mtestList.add(
                    testlistItemClass(
                        "Light Sensor",
                        getString(R.string.lbl_not_working),
                        R.drawable.test_light_sensor,
                        R.drawable.ic_test_fail
                    )
                )
            }

            1 -> {
                mtestList.add(
                    testlistItemClass(
                        "Light Sensor",
                        getString(R.string.lbl_working),
                        R.drawable.test_light_sensor,
                        R.drawable.ic_test_done
                    )
                )
            }
        }
        when (vibration_Result) {
            0 -> {
                mtestList.add(
                    testlistItemClass(
                        "Vibration",
                        getString(R.string.lbl_not_working),
                        R.drawable.test_vibration,
                        R.drawable.ic_test_fail
                    )
                )
            }

            1 -> {
                mtestList.add(
                    testlistItemClass(
                        "Vibration",
                        getString(R.string.lbl_working),
                        R.drawable.test_vibration,
                        R.drawable.ic_test_done
                    )
                )
            }
        }
        when (wifi_Result) {
            0 -> {
                mtestList.add(
                    testlistItemClass(
                        "Wifi",
                        getString(R.string.lbl_not_working),
                        R.drawable.test_wifi,
                        R.drawable.ic_test_fail
                    )
                )
            }

            1 -> {
                mtestList.add(
                    testlistItemClass(
                        "Wifi",
                        getString(R.string.lbl_working),
                        R.drawable.test_wifi,
                        R.drawable.ic_test_done
                    )
                )
            }
        }
        // Same pattern as the other tests, except the tile icon is ic_bluetoothtest.
        when (bluetooth_Result) {
            0 -> {
                mtestList.add(
                    testlistItemClass(
                        "Bluetooth",
                        getString(R.string.lbl_not_working),
                        R.drawable.ic_bluetoothtest,
                        R.drawable.ic_test_fail
                    )
                )
            }

            1 -> {
                mtestList.add(
                    testlistItemClass(
                        "Bluetooth",
                        getString(R.string.lbl_working),
                        R.drawable.ic_bluetoothtest,
                        R.drawable.ic_test_done
                    )
                )
            }
        }

        when (volume_up_Result) {
            0 -> {
                mtestList.add(
                    testlistItemClass(
                        "Volume Up",
                        getString(R.string.lbl_not_working),
                        R.drawable.test_volume_up,
                        R.drawable.ic_test_fail
                    )
                )
            }

            1 -> {
                mtestList.add(
                    testlistItemClass(
                        "Volume Up",
                        getString(R.string.lbl_working),
                        R.drawable.test_volume_up,
                        R.drawable.ic_test_done
                    )
                )
            }
        }

        when (volume_down_Result) {
            0 -> {
                mtestList.add(
                    testlistItemClass(
                        "Volume Down",
                        getString(R.string.lbl_not_working),
                        R.drawable.test_volume_down,
                        R.drawable.ic_test_fail
                    )
                )
            }

            1 -> {
                mtestList.add(
                    testlistItemClass(
                        "Volume Down",
                        getString(R.string.lbl_working),
                        R.drawable.test_volume_down,
                        R.drawable.ic_test_done
                    )
                )
            }
        }

        // The layout manager is set before the emptiness check, so the RecyclerView has one even
        // when no adapter is attached.
        val mLayoutManager =
            LinearLayoutManager(this@TestListActivity)
        rv_list!!.layoutManager = mLayoutManager
        // An empty list means no test has a 0 or 1 stored. That case always falls into the
        // incomplete branch above, but that note and icon are hidden here in favour of
        // txt_no_test.
        if (mtestList.isNotEmpty()) {
            // The adapter receives mtestList itself, and the activity is passed as the second
            // argument.
            adapter = TestListAdapter(
                mtestList,
                this@TestListActivity
            )
            rv_list!!.adapter = adapter
            img_logo!!.visibility = View.VISIBLE
            txt_note!!.visibility = View.VISIBLE
            txt_no_test!!.visibility = View.GONE
        } else {
            img_logo!!.visibility = View.GONE
            txt_note!!.visibility = View.GONE
            txt_no_test!!.visibility = View.VISIBLE
        }
    }

    /**
     * Runs after onCreate on first start and again each time the screen returns to the foreground,
     * so the banner and the interstitial manager are reloaded on every resume.
     */
    override fun onResume() {
        super.onResume()
        AdMobConsent()
    }

    /**
     * Loads the banner and then prepares the interstitial manager. onBackPressed depends on the
     * second step having run at least once.
     */
    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    /**
     * The banner is placed in the ad_layout container from activity_test_list; what appears there
     * is decided inside AdNetworkClass.ShowBannerAd.
     */
    private fun LoadBannerAd() {
        val ad_layout = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(
            this@TestListActivity,
            ad_layout
        )
    }

    private fun LoadInterstitialAd() {
        // A new manager replaces the previous one on every resume. Both callbacks close the
        // screen; success clears is_show_interstitial_ad and failure sets it back to true.
        interstitialAdManager = object : MyInterstitialAdsManager(this@TestListActivity) {
            override fun onSuccessInterstitialAd() {
                BackScreen()
                EUGeneralHelper.is_show_interstitial_ad = false
            }

            override fun onFailedInterstitialAd() {
                BackScreen()
                EUGeneralHelper.is_show_interstitial_ad = true
            }
        }
    }

    /**
     * The ad manager is non-null once onResume has run. It shows the interstitial, and its success
     * or failure callback finishes the screen. Without a manager the screen finishes directly.
     */
    override fun onBackPressed() {
        if (interstitialAdManager != null) {
            interstitialAdManager!!.ShowInterstitialAd(this@TestListActivity)
        } else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        // Zero enter and exit animations suppress the transition. This also runs on the ad path,
        // where the screen has not yet finished and only closes later from a manager callback.
        overridePendingTransition(0, 0)
    }

    /**
     * Every exit path ends here: a direct back with no manager, or either interstitial callback.
     * Setting is_show_open_ad before finish means the flag is always true once this screen closes.
     */
    internal fun BackScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        // Called after finish so the closing transition runs with no animation, matching the call
        // in onBackPressed.
        overridePendingTransition(0, 0)
    }
}
