/*
 * Robolectric tests of FullScreenViewActivity. setUp puts a 40×30 red photo and a 10×10 blue
 * tattoo on Global, and start() builds the activity and drains the main looper. Each test then
 * clicks buttons, menu items or the consent dialog. Ad requests are read back from the lines the
 * ad classes log under the tag Ads, and consent is driven through ConsentInformation and the
 * shadow ConnectivityManager.
 */
package com.mitaria.tattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode gives real pixel data, so getPixel, PNG encoding and decoding work on
 * actual bitmaps here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenViewActivityTest {

    private final Global global = (Global) RuntimeEnvironment.getApplication();
    /**
     * A test sets status and EEA location on this object before start() when the activity's first
     * consent check must see them.
     */
    private final ConsentInformation consent = ConsentInformation.getInstance(global);

    @Before
    public void setUp() {
        // Background tasks run on the calling thread; their results still come through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        global.setBm1(solid(40, 30, Color.RED));
        global.setBm2(solid(10, 10, Color.BLUE));
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Replaces the active network that the shadow ConnectivityManager reports with a Wi-Fi one,
     * connected or not; call it before start() or before a menu click whose outcome depends on it.
     */
    private void online(boolean connected) {
        ConnectivityManager manager =
                (ConnectivityManager) global.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The consent form, if it is the latest dialog; the progress dialogs are dialogs too. */
    private static AlertDialog consentForm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    private FullScreenViewActivity start() {
        FullScreenViewActivity activity =
                Robolectric.buildActivity(FullScreenViewActivity.class).setup().get();
        // setup() runs the lifecycle up to resume; idling then runs work posted to the main
        // looper, such as the consent update's answer and async task results, before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> adRequests() {
        List<String> requests = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            requests.add(item.msg);
        }
        return requests;
    }

    private static void assertAdsAsked(boolean nonPersonalized) {
        List<String> requests = adRequests();
        // The banner must be asked for before the interstitial, and every request, including any
        // later interstitial, must agree on non-personalized, which shows as npa=1 in its extras
        // text.
        assertTrue(requests.get(0).startsWith("banner"));
        assertTrue(requests.get(1).startsWith("interstitial"));
        for (String request : requests) {
            assertEquals(request, nonPersonalized, request.contains("npa=1"));
        }
    }

    @Test
    public void composesTattooCenteredOnPhotoAndShowsSave() {
        FullScreenViewActivity activity = start();

        Bitmap shown = ((BitmapDrawable) activity.iv.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // The centered 10×10 tattoo on the 40×30 photo starts at ((40−10)/2, (30−10)/2) = (15,
        // 10), so it covers x 15–24 and y 10–19: (20, 15) is inside and blue, while the corner (0,
        // 0) keeps the photo's red.
        assertEquals(Color.BLUE, shown.getPixel(20, 15));
        assertEquals(Color.RED, shown.getPixel(0, 0));
        assertEquals(View.VISIBLE, activity.btnSave.getVisibility());
    }

    @Test
    public void saveWritesPngUnderTattoAndHidesSave() {
        FullScreenViewActivity activity = start();

        activity.btnSave.performClick();
        // The save's result arrives through the main looper, so the looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();

        // The file is expected in a Tatto folder at the root of external storage, named image plus
        // digits, and must decode back to the photo's 40-pixel width.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Tatto").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("image\\d+\\.png"));
        assertEquals(40, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertEquals(View.GONE, activity.btnSave.getVisibility());
        assertEquals("Image saved...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsCompositeToChooserAndCloses() {
        FullScreenViewActivity activity = start();

        activity.btnShare.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPhotoNeitherClaimsASaveNorCrashesOnShare() {
        global.setBm1(null);
        FullScreenViewActivity activity = start();

        activity.btnSave.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no photo, Save must stay visible and toast the failure, and Share must start
        // nothing.
        assertEquals(View.VISIBLE, activity.btnSave.getVisibility());
        assertEquals("Image not saved...", ShadowToast.getTextOfLatestToast());

        activity.btnShare.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Image not shared...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeButtonAndUpCloseTheScreen() {
        FullScreenViewActivity closed = start();
        closed.btnClose.performClick();
        assertTrue(closed.isFinishing());

        FullScreenViewActivity up = start();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
    }

    @Test
    public void storedNonPersonalizedConsentAsksForAdsWithNpa() {
        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        start();
        assertAdsAsked(true);
        assertNull(consentForm());
    }

    @Test
    public void outsideEeaAsksForPersonalizedAds() {
        // With the status still UNKNOWN but the location outside the EEA, the ads must be
        // personalized.
        consent.setRequestLocationInEeaOrUnknown(false);
        start();
        assertAdsAsked(false);
    }

    @Test
    public void unknownConsentOfflineAsksNothingAndOnlineOffersTheForm() {
        // UNKNOWN status inside the EEA: offline there is neither a form nor an ad; online there
        // is the form, but still no ad until a choice is made.
        online(false);
        start();
        assertNull(consentForm());
        assertTrue(adRequests().isEmpty());

        online(true);
        start();
        assertNotNull(consentForm());
        assertTrue(adRequests().isEmpty());
    }

    @Test
    public void consentMenuOffersFormOnlineAndToastsOfflineOrOutsideEea() {
        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        online(false);
        FullScreenViewActivity activity = start();

        // Three clicks on one activity: offline gives the no-internet toast, online gives the
        // form, and online but outside the EEA gives the not-in-Europe toast.
        shadowOf(activity).clickMenuItem(R.id.action_consent);
        assertEquals(activity.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());

        online(true);
        shadowOf(activity).clickMenuItem(R.id.action_consent);
        assertNotNull(consentForm());

        consent.setRequestLocationInEeaOrUnknown(false);
        shadowOf(activity).clickMenuItem(R.id.action_consent);
        assertEquals(activity.getString(R.string.noeurope), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formChoicePersonalizedAsksForAdsAndAdFreeCloses() {
        online(true);
        FullScreenViewActivity activity = start();

        // Item indices follow the order in which the activity enables the form's options. Item 0
        // stores PERSONALIZED and ads follow. Item 2 is ad-free, reported as UNKNOWN with
        // userPrefersAdFree true, and the activity must close.
        shadowOf(consentForm()).clickOnItem(0);
        assertAdsAsked(false);
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.action_consent);
        shadowOf(consentForm()).clickOnItem(2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveShowsLoadedInterstitialAndClosingAsksForTheNext() {
        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        FullScreenViewActivity activity = start();
        // With a stored status the interstitial is loaded during start(), after two requests:
        // banner, then interstitial.
        assertTrue(activity.mInterstitial.isLoaded());

        // The interstitial is shown and closed at once, calling onAdClosed inside this click; that
        // must lead to a third request, an interstitial, leaving a new one loaded.
        activity.btnSave.performClick();

        List<String> requests = adRequests();
        assertEquals(3, requests.size());
        assertTrue(requests.get(2).startsWith("interstitial"));
        assertTrue(activity.mInterstitial.isLoaded());
    }

    @Test
    public void privacyMenuOpensAboutScreen() {
        FullScreenViewActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_privacy);
        assertEquals(AboutActivitynew.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
