/*
 * Robolectric tests of the start and privacy screens. The first test drives MainActivity from the
 * package's launch intent through a cancelled photo pick, a real photo pick and a tattoo pick. It
 * answers each pick with a content URI whose PNG bytes png() registers on the shadow content
 * resolver. It checks Global's bitmaps and that FullScreenViewActivity opens only after both
 * picks. The second test builds AboutActivitynew and checks its up arrow, logo size, privacy HTML
 * and the up navigation back to MainActivity.
 */
package com.mitaria.tattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAndPrivacyTest {

    private final Global global = (Global) RuntimeEnvironment.getApplication();

    @Test
    public void launcherPicksPhotoAndTattooThenOpensFullScreen() {
        Intent launch = global.getPackageManager().getLaunchIntentForPackage(global.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowActivity shadow = shadowOf(main);

        main.findViewById(R.id.btnPhoto).performClick();
        Intent photoPick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, photoPick.getAction());
        assertEquals("image/*", photoPick.getType());
        // A cancelled result with no data must leave bm1 unset.
        shadow.receiveResult(photoPick, Activity.RESULT_CANCELED, null);
        assertNull(global.getBm1());

        // The same pick intent carries the photo request code, so this 40-pixel PNG must land in
        // bm1; with no tattoo yet, nothing else starts.
        shadow.receiveResult(photoPick, Activity.RESULT_OK, new Intent().setData(png("photo", 40)));
        assertEquals(40, global.getBm1().getWidth());
        assertNull(shadow.getNextStartedActivity());

        main.findViewById(R.id.btnTattoo).performClick();
        // receiveResult pairs the result with the tattoo pick just started, so it arrives under
        // the tattoo request code.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(png("tattoo", 10)));
        assertEquals(10, global.getBm2().getWidth());
        assertEquals(FullScreenViewActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Encodes a blank size×size PNG and registers its bytes for a content URI built from name, so
     * opening that URI through the content resolver returns them.
     */
    private Uri png(String name, int size) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Uri uri = Uri.parse("content://media/" + name);
        shadowOf(global.getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(bytes.toByteArray()));
        return uri;
    }

    @Test
    public void privacyScreenShowsLogoAndTextAndGoesUpToMain() {
        AboutActivitynew about = Robolectric.buildActivity(AboutActivitynew.class).setup().get();
        int upShown = ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME;
        // Only these two bits are compared, so other display options may be set too.
        assertEquals(upShown, about.getSupportActionBar().getDisplayOptions() & upShown);

        Bitmap logo = ((BitmapDrawable) ((ImageView) about.findViewById(R.id.iv_sobre_logo))
                .getDrawable()).getBitmap();
        assertEquals(170, logo.getWidth());
        assertEquals(170, logo.getHeight());
        ShadowWebView.LoadDataWithBaseURL page =
                shadowOf((WebView) about.findViewById(R.id.content)).getLastLoadDataWithBaseURL();
        assertEquals(about.getString(R.string.datenschutz), page.data);
        assertEquals("text/html", page.mimeType);

        shadowOf(about).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(about).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP is checked by mask, since other flags may be set on the up intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
