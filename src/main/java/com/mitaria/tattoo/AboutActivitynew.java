/*
 * Shows an about screen with the app icon scaled to a fixed size and an HTML text from a string
 * resource in a WebView. onCreate sets the layout first, because initactionbar and the view
 * lookups need the inflated views. The toolbar's Up button returns to MainActivity.
 */
package com.mitaria.tattoo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AboutActivitynew extends AppCompatActivity {

    private ImageView imageViewLogo;
    Toolbar toolbar;
    private ActionBar actionBar;
LinearLayout linearlayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutnew);
        linearlayout = findViewById(R.id.linearlayout);
        // The toolbar becomes the support action bar here, so actionBar and getSupportActionBar
        // are non-null only after this call.
        initactionbar();


        imageViewLogo = findViewById(R.id.iv_sobre_logo);

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.iconp, options);
        // The icon is stretched to 170 by 170 pixels whatever its aspect ratio, and filter false
        // picks the nearest pixel with no smoothing.
        bitmap =Bitmap.createScaledBitmap(bitmap, 170, 170, false);

        imageViewLogo.setImageBitmap(bitmap);

        WebView contentWebView = findViewById(R.id.content);

        String data = this.getResources().getString(R.string.datenschutz);

        // The string is rendered as inline HTML in UTF-8 with a null base URL, so nothing is
        // fetched from a server to show it.
        contentWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the bar shows no items but the Up button still
        // reaches onOptionsItemSelected.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                intent =
                        new Intent(getApplicationContext(), MainActivity.class);
                // If MainActivity is already in the task, CLEAR_TOP finishes every activity above
                // it, this one included, and brings it to the front rather than stacking a new
                // copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;


        }
        return super.onOptionsItemSelected(item);
    }
    private void initactionbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.iconp);
    }
}
