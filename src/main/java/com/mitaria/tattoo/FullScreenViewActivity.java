/*
 * Draws one app-wide bitmap centered over another and lets the user share or save the result,
 * while AdMob banner and interstitial ads are gated by a GDPR consent check. onCreate starts the
 * consent lookup and, separately, a CombineBitmaps task that reads bm1 and bm2 from Global and
 * fills mybitmap, which the Share and Save handlers then use. Each consent path sets
 * Config.showPersonalizedAds before it calls prepareAdmobBanner and prepareinterstitial, because
 * both read that flag to decide on the npa extra. The progress field is shared by every task and
 * dialog, so each dismiss closes whichever dialog was shown last.
 */
package com.mitaria.tattoo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitaria.configs.Config;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

public class FullScreenViewActivity extends AppCompatActivity {
    /**
     * The banner gets an ad only after a consent callback calls prepareAdmobBanner, and its
     * lifecycle is forwarded in onPause, onResume and onDestroy.
     */
    private AdView adviewbanner;
    ProgressDialog progress;

    /**
     * Null until prepareinterstitial runs from a consent callback, which is why both click
     * handlers check it before showing.
     */
    InterstitialAd mInterstitial;

    /**
     * Composite built by CombineBitmaps on a background thread. The share and save handlers
     * read it and see null until that assignment has run.
     */
    Bitmap mybitmap = null;
    ImageView iv;
    private Context context;
    /**
     * Last file written by captureImage or SaveFile; each write replaces it.
     */
    File file;
    Button btnClose, btnShare, btnSave;
    /**
     * bm1 is the base image and bm2 the overlay drawn centered on it. Both are copied from Global
     * once in onCreate.
     */
    Bitmap bm1;
    Bitmap bm2;
    ConnectionDetector cd;
    private ConsentForm form;
    ActionBar actionBar;
    Global mGlobal;
    /**
     * Refreshed from a new ConnectionDetector right before each decision to show the consent form
     * or load ads.
     */
    Boolean isInternetPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_view);
        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.iconp);

        adviewbanner = findViewById(R.id.adView);



        /**
         * Google AdMob GDPR  implementation
         */
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {"pub-0000000000000000"};
        // The lookup runs asynchronously, so onCreate goes on and no ad is requested until one of
        // these callbacks fires.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                Log.e("Consent Status is", " " + consentStatus.toString());
                Log.e("Adprovider size", " " + ConsentInformation.getInstance(FullScreenViewActivity.this).getAdProviders().size());

                // The form is offered only when no choice is stored and the request is in the EEA
                // or its location is unknown, and only while online. This branch loads no ads;
                // they load once the form closes with a choice.
                if ((consentStatus.toString().equals("UNKNOWN")) && ConsentInformation.getInstance(FullScreenViewActivity.this).isRequestLocationInEeaOrUnknown()) {
                    cd = new ConnectionDetector(context);
                    // get Internet status
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        loadConsentDialog(FullScreenViewActivity.this, getResources().getString(R.string.privacypolicy));
                    }
                }

                // ConsentStatus names are compared as strings, and the flag is set before the
                // prepare calls that read it.
                if (consentStatus.toString().equals("NON_PERSONALIZED")) {
                    Config.showPersonalizedAds = false;
                    prepareAdmobBanner();
                    prepareinterstitial();
                }

                if (consentStatus.toString().equals("PERSONALIZED")) {
                    Config.showPersonalizedAds = true;
                    prepareAdmobBanner();
                    prepareinterstitial();
                }

                // Outside the EEA ads are personalized whatever status is stored.
                if (!ConsentInformation.getInstance(FullScreenViewActivity.this).isRequestLocationInEeaOrUnknown()) {
                    Config.showPersonalizedAds = true;
                    prepareAdmobBanner();
                    prepareinterstitial();
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                System.out.println("Failed to update consent info with error: " + errorDescription);
                cd = new ConnectionDetector(context);
                // get Internet status
                isInternetPresent = cd.isConnectingToInternet();

                if (!ConsentInformation.getInstance(FullScreenViewActivity.this).isRequestLocationInEeaOrUnknown()) {
                    Config.showPersonalizedAds = true;
                    Config.readyForAds = true;
                    if (isInternetPresent) {
                        prepareAdmobBanner();
                        prepareinterstitial();
                    }

                } else {
                    Config.showPersonalizedAds = false;
                    Config.readyForAds = true;
                    if (isInternetPresent) {
                        prepareAdmobBanner();
                        prepareinterstitial();
                    }

                }

            }
        });


        getIntent();
        // The bitmaps are read from the Global application object, so whatever started this screen
        // must have set them on Global before it did.
        mGlobal = ((Global) getApplicationContext());
        bm1 = mGlobal.getBm1();
        bm2 = mGlobal.getBm2();
        iv = findViewById(R.id.imgDisplay);
        btnClose = findViewById(R.id.btnClose);
        btnShare = findViewById(R.id.btnShare);
        btnSave = findViewById(R.id.btnSave);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show is not waited on: the share below runs in the same click while the
                // interstitial is on screen.
                if (mInterstitial != null && mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }

                // insertImage writes the bitmap into the media store under the title "title" and
                // returns its content URI as a string, or null when the insert fails.
                String imagePath = MediaStore.Images.Media.insertImage(
                        getContentResolver(), mybitmap, "title", null);
                if (imagePath == null) {
                    Toast.makeText(FullScreenViewActivity.this, "Image not shared...",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri imageUri = Uri.parse(imagePath);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(share, "Share image using"));
                // The activity finishes right after the chooser opens, so leaving the share app
                // does not come back to this screen.
                finish();

            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitial != null && mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }
                // The task gets the value mybitmap has at this moment, and later changes to the
                // field do not reach it.
                new SaveFile(mybitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Started last, after iv and btnSave are found, because onPostExecute writes to both
        // views.
        new CombineBitmaps().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes bm synchronously as PNG into a Tatto folder on external storage, named
     * image<millis>.png. PNG is lossless, so the quality value 100 has no effect. The name is
     * returned, or null when writing failed.
     */
    private String captureImage(Bitmap bm) {
        // Unlike SaveFile, this runs on the calling thread, so the dialog stays up only while the
        // write blocks.
        progress = ProgressDialog.show(this, "", "Please wait...");
        Log.i("captureImage call   ", "start");
        Calendar c = Calendar.getInstance();
        String fname = null;
        File path = Environment.getExternalStorageDirectory();
        File dir = new File(path.getAbsolutePath() + "/Tatto/");
        dir.mkdirs();
        // With getTimeInMillis returning 12345 the name is "image12345.png", so two writes in one
        // millisecond would get the same name.
        fname = "image" + c.getTimeInMillis() + ".png";
        file = new File(dir, fname);
        try (OutputStream fOut = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);

            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
            progress.dismiss();
            Log.i("captureImage", " " + e);
            // Null is the failure result callers must check for.
            fname = null;
        }
        progress.dismiss();
        return fname;

    }

    @Override
    public void onBackPressed() {

        finish();
        super.onBackPressed();
    }


    /** Background AsyncTask that draws bm2 centered over bm1 */
    class CombineBitmaps extends AsyncTask<String, String, Bitmap> {

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is dismissed in onPostExecute on the UI thread once the composite is
            // ready.
            progress = ProgressDialog.show(FullScreenViewActivity.this, "", "Please wait...");
        }

        /**
         * Combines both bitmaps in background thread
         */
        @Override
        protected Bitmap doInBackground(String... args) {


            Log.i("asynk call ", "from");

            try {

                // The canvas takes bm1's size and starts fully transparent, so any part of bm2
                // beyond it is cropped.
                mybitmap = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(mybitmap);
                Drawable first = new BitmapDrawable(bm1);
                Drawable second = new BitmapDrawable(bm2);

                // With bm1 at 800 by 600 and bm2 at 200 by 100, centerX = (800-200)/2 = 300 and
                // centerY = (600-100)/2 = 250, so bm2 covers 300,250 to 500,350. A bm2 wider than
                // bm1 gives a negative offset and is clipped evenly on both sides.
                int centerX = (mybitmap.getWidth() - bm2.getWidth()) / 2;
                int centerY = (mybitmap.getHeight() - bm2.getHeight()) / 2;

                first.setBounds(0, 0, bm1.getWidth(), bm1.getHeight());
                second.setBounds(centerX, centerY, bm2.getWidth() + centerX,
                        bm2.getHeight() + centerY);

                // Draw order sets the stacking: bm1 first, then bm2 on top of it.
                first.draw(canvas);
                second.draw(canvas);
            } catch (Exception e) {
                // If bm2 is null, the failure comes after mybitmap is allocated, so the result is
                // a blank transparent bitmap of bm1's size. If bm1 is null, mybitmap keeps its
                // earlier value.
                Log.i("asynk call ", "in catch" + e);
            }


            Log.i("asynk call end  ", "from");
            // Returns the field itself, so the view and the share and save handlers all use the
            // same object.
            return mybitmap;
        }

        /**
         * After completing background task show the result and dismiss the progress dialog
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            iv.setImageBitmap(bitmap);
            // Save becomes visible only after the composite exists, and a successful save hides it
            // again.
            btnSave.setVisibility(View.VISIBLE);
            progress.dismiss();
            Toast.makeText(FullScreenViewActivity.this, "Image Saved...", Toast.LENGTH_SHORT);
        }

    }


    /**
     * Writes the bitmap it was constructed with as image<millis>.png under Tatto on external
     * storage. The String arguments are ignored; the result is the file name, or null when
     * writing failed.
     */
    class SaveFile extends AsyncTask<String, String, String> {
        /**
         * Set once in the constructor, so a save writes the bitmap that existed when Save was
         * pressed.
         */
        Bitmap bmp;

        public SaveFile(Bitmap bm) {
            this.bmp = bm;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Overwrites the shared progress field, and onPostExecute dismisses this dialog on the
            // UI thread.
            progress = ProgressDialog.show(FullScreenViewActivity.this, "", "Please wait...");
        }

        @Override
        protected String doInBackground(String... args) {
            Log.i("asynk call ", "from");
            Calendar c = Calendar.getInstance();
            String fname = null;
            File path = Environment.getExternalStorageDirectory();
            File dir = new File(path.getAbsolutePath() + "/Tatto/");
            dir.mkdirs();
            fname = "image" + c.getTimeInMillis() + ".png";
            // Written from the worker thread into the same field captureImage uses.
            file = new File(dir, fname);
            try (OutputStream fOut = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);

                fOut.flush();
            } catch (Exception e) {
                e.printStackTrace();
                progress.dismiss();
                Log.i("captureImage", " " + e);
                fname = null;
            }
            Log.i("asynk call end  ", "from");
            return fname;
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed write returns null: Save stays for another try.
            progress.dismiss();
            if (result == null) {
                Toast.makeText(FullScreenViewActivity.this, "Image not saved...",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            btnSave.setVisibility(View.GONE);
            Toast.makeText(FullScreenViewActivity.this, "Image saved...",
                    Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fullscreen, menu);
        // Returning true shows the inflated consent and privacy items in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        switch (item.getItemId()) {


            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up only finishes this activity and goes back to whatever started it.
                finish();
                return true;


            case R.id.action_consent:

                // The form is reopened only in the EEA or where the location is unknown. Elsewhere
                // a toast says consent does not apply, and offline a toast says no connection.
                if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                    cd = new ConnectionDetector(this);
                    // get Internet status
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        loadConsentDialog(FullScreenViewActivity.this, getResources().getString(R.string.privacypolicy));
                    } else {
                        Toasty.info(this, getResources().getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toasty.info(this, getResources().getString(R.string.noeurope), Toast.LENGTH_LONG).show();
                }

                return true;

            case R.id.action_privacy:
                intent = new Intent();
                // The privacy item opens the about screen, which shows the privacy text.
                intent.setClass(this,
                        AboutActivitynew.class);
                startActivity(intent);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Loads the consent dialog.
     */
    public void loadConsentDialog(Context context, String localUrl) {
        // A malformed string leaves privacyUrl null, and that null is passed to the builder.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(localUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The form is stored in the field before load, because the loaded callback reaches it
        // through the field to call show.
        form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        try {
                            form.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If show throws, non-personalized consent is stored so later lookups
                            // get a decided status.
                            ConsentInformation.getInstance(FullScreenViewActivity.this).
                                    setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.e("Consent Status upd. is", " " + consentStatus.toString());
                        // UNKNOWN loads no ads. NON_PERSONALIZED and PERSONALIZED set the flag
                        // first and then request both ad types.
                        switch (consentStatus.toString()) {
                            case "UNKNOWN":
                                if (userPrefersAdFree) {
                                    finish();
                                }
                                break;
                            case "NON_PERSONALIZED":
                                Config.showPersonalizedAds = false;
                                prepareAdmobBanner();
                                prepareinterstitial();
                                break;
                            case "PERSONALIZED":
                                Config.showPersonalizedAds = true;
                                prepareAdmobBanner();
                                prepareinterstitial();
                                break;
                            default:
                                break;
                        }
                        // An ad-free choice closes this screen whatever status came with it.
                        if (userPrefersAdFree) {
                            finish();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Form errors are only logged, so no ads load and no status is stored.
                        Log.e("Formerror ", " " + errorDescription.toString());
                    }

                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        // Loading is asynchronous, and the form appears only from onConsentFormLoaded.
        form.load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (adviewbanner != null) {
            // Releases the banner's resources once the activity is gone.
            adviewbanner.destroy();
        }

    }

    @Override
    protected void onResume() {
        Log.e("Resume", " On resume");

        super.onResume();
        if (adviewbanner != null) {
            // Banner refresh follows the activity: resumed here and paused in onPause before the
            // superclass call.
            adviewbanner.resume();
        }

    }

    @Override
    public void onPause() {
        if (adviewbanner != null) {
            adviewbanner.pause();
        }
        super.onPause();
    }

    /**
     * admobbanner implementation
     */
    private void prepareAdmobBanner() {

        // The "npa" extra set to "1" asks AdMob for non-personalized ads. Without it the request
        // may be personalized.
        if (!Config.showPersonalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            // Load ads into Banner Ad.
            adviewbanner.loadAd(adRequest);
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // Load ads into Banner Ad.
            adviewbanner.loadAd(adRequest);
        }

    }


    public void prepareinterstitial() {
        // Each call makes a new InterstitialAd and drops the previous object along with any ad it
        // had loaded.
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(getResources().getString(R.string.adUnitId_intersitial));
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Reloading on close means the next Share or Save press finds a fresh ad once it
                // has loaded.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {

        // Follows the same flag rule as the banner, so both ad types always agree on
        // personalization.
        if (!Config.showPersonalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

// Load the interstitial ad
            mInterstitial.loadAd(adRequest);

        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

// Load the interstitial ad
            mInterstitial.loadAd(adRequest);
        }
    }

}
