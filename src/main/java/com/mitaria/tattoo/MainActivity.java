/*
 * Collects two images through the system content picker, one button for the photo and one for the
 * tattoo, each tagged with its own request code. onActivityResult decodes the returned image and
 * stores it on the Global application object as bm1 or bm2 according to that code. It opens
 * FullScreenViewActivity as soon as both are set, so the two can be picked in either order.
 */
package com.mitaria.tattoo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import java.io.InputStream;

/**
 * The start: the user picks a photo and a tattoo image from the device; they go to the Global
 * application object as bm1 and bm2, and once both are there FullScreenViewActivity opens.
 */
public class MainActivity extends AppCompatActivity {

    static final int PICK_PHOTO = 1;
    static final int PICK_TATTOO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(PICK_PHOTO);
            }
        });
        findViewById(R.id.btnTattoo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(PICK_TATTOO);
            }
        });
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no URI, returns early and leaves any earlier pick in
        // place.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap;
        // try-with-resources closes the stream; any failure to open or decode it is logged and the
        // pick is dropped.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.i("pick image", " " + e);
            return;
        }
        Global global = (Global) getApplicationContext();
        if (requestCode == PICK_PHOTO) {
            global.setBm1(bitmap);
        } else if (requestCode == PICK_TATTOO) {
            global.setBm2(bitmap);
        }
        // Checked after every pick, so replacing either image once both exist opens the
        // full-screen view again.
        if (global.getBm1() != null && global.getBm2() != null) {
            startActivity(new Intent(this, FullScreenViewActivity.class));
        }
    }
}
