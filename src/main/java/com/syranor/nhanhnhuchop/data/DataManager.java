/*
 * Lazily created singleton holding shared runtime state: the banner ad rotators read by
 * GameOverDialog, an ad unit id and a cached signature hash. The read* methods delegate to the
 * native getters.
 */
package com.syranor.nhanhnhuchop.data;

import android.text.TextUtils;

import com.syranor.nhanhnhuchop.model.ItemRotator;

public class DataManager {
    private static  DataManager instance;
    private String signature = "";
    public ItemRotator topBannerAds = null;
    public ItemRotator bottomBannerAds = null;

    public String adUnitId = null;


    public static DataManager getInstance() {
        if(instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * The hash is computed on first call and cached. An empty result is not kept, so a failed
     * lookup is retried on the next call.
     */
    public String getSignature() {
        if(TextUtils.isEmpty(signature)) {
            signature = SignatureHelper.getSignatureHash();
        }
        return signature;
    }

    // Values supplied by the native library
    public native int getA();
    public native int getB();
    public native int getC();

    public  int readSquareWeight() {
        return getA();
    }
    public  int readWinWeight() {
        return getB();
    }
    public  int readDiamondWeight() {
        return getC();
    }

}
