package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads banner size: width (-1 = full width) and height in dp. */
public class AdSize {
    /**
     * The height is fixed at 50 dp here, while the real smart banner picks its height from the
     * screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
