/*
 * Hashes the app's first signing certificate by reading it through PackageManager with
 * GET_SIGNATURES and passing its char-string form to StringTransform.digestHex. Returns an empty
 * string when no signature is present or any exception occurs, and DataManager treats that as not
 * yet cached.
 */
package com.syranor.nhanhnhuchop.data;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.syranor.nhanhnhuchop.MainApplication;
import com.syranor.nhanhnhuchop.crypto.StringTransform;

public class SignatureHelper {
    public static String getSignatureHash() {
        try {
            PackageInfo packageInfo = MainApplication.getInstance().getPackageManager().getPackageInfo(
                    MainApplication.getInstance().getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if(signatures != null && signatures.length > 0) {
                return StringTransform.digestHex(signatures[0].toCharsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
