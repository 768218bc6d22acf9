/*
 * Application object that keeps two bitmaps and a rotation value in memory, so screens can pass
 * them through getApplicationContext. FullScreenViewActivity reads bm1 and bm2 when it is created.
 */
package com.mitaria.tattoo;

import android.app.Application;
import android.graphics.Bitmap;

public class Global extends Application {
    private int rotation = 0;

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    private Bitmap bm2, bm1;

    public Bitmap getBm2() {
        return bm2;
    }

    public void setBm2(Bitmap bm2) {
        this.bm2 = bm2;
    }

    public Bitmap getBm1() {
        return bm1;
    }

    public void setBm1(Bitmap bm1) {
        this.bm1 = bm1;
    }

}
