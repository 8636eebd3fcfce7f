/*
 * Static helpers with no shared state of their own: they build immersive-mode flags, compute
 * reminder times and leaderboard scores, capture and save screenshots, format counts and dates,
 * decode stored question text, and launch store, mail, share and web intents. Others log analytics
 * events, check the network, installed packages and storage permission, and vibrate. Several read
 * app-wide singletons: DataManager for score weights and the decoding signature, UserInfo for the
 * display cap, and MainApplication for the context. Some intent helpers catch a missing handler
 * and retry with a web URL or show a toast.
 */
package com.syranor.nhanhnhuchop.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.syranor.nhanhnhuchop.MainApplication;
import com.syranor.nhanhnhuchop.codec.TextDecoder;
import com.syranor.nhanhnhuchop.data.DataManager;
import com.syranor.nhanhnhuchop.model.UserInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * General-purpose helpers for formatting, sharing, and system interactions.
 */
public class AppUtils {

    /**
     * These flags hide the status and navigation bars while laying content out as if the bars were
     * shown; sticky immersive lets a swipe reveal the bars briefly.
     */
    public static int getImmersiveUiFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Compute next trigger time for reminder with days interval
     */
    public static long computeNextTrigger(int hour, int days) {
        //Get current time
        long current = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(current);
        // The calendar keeps today's date and only the time of day is replaced, so a run at 14:30
        // with hour 9 and days 1 gives tomorrow at 09:00:00.000.
        calendar.set(Calendar.HOUR_OF_DAY, hour);

        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        //add day interval to the computedTime
        calendar.add(Calendar.DATE, days);
        return calendar.getTimeInMillis();
    }

    /**
     * Define win score to rank users based on number of wins, last active time and number of
     * diamonds
     */
    public static long computeWinScore(long win, long lastActive, long diamond) {
        // With square weight 1, win weight 10 and diamond weight 5, win 3, lastActive 7 and
        // diamond 2 score 9 + 30 + 10 + 7 = 56.
        return DataManager.getInstance().readSquareWeight() * win * win + DataManager.getInstance().readWinWeight() * win + DataManager.getInstance().readDiamondWeight() * diamond + lastActive;
    }

    /**
     * Precondition: the resource must resolve to a BitmapDrawable, otherwise the cast throws
     * ClassCastException.
     */
    public static Bitmap getDrawableBitmap(Context context, int drawableResource) {
        return ((BitmapDrawable) context.getResources().getDrawable(drawableResource)).getBitmap();
    }

    public static Bitmap captureView(View v) {
        // Captures the whole window's root view, not only the view passed in.
        View rootView = v.getRootView();
        rootView.setDrawingCacheEnabled(true);
        // The cached bitmap is copied before the cache is disabled, because turning the cache off
        // can free the bitmap it returned.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Create styled text from a string resource with the formatted time, links colored and bold
     */
    public static SpannableString styledTimeLabel(long ms, int stringRes) {
        // The formatted timestamp fills the resource's placeholder; LinkStyler then colors and
        // bolds only the HTML links, and the rest of the markup becomes plain text.
        String text = UiHelper.getStringWithArgs(stringRes, formatTimestamp(ms));
        return LinkStyler.styleLinks(text, R.color.link_color, Typeface.BOLD);
    }

    /**
     * Save the bitmap to file which will be located at /Pictures/Screenshots
     */
    public static File saveScreenshot(Bitmap bitmap, String name) {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Pictures/Screenshots";
        File dir = new File(rootPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The path is returned even when writing fails, because the exception is only printed.
        File path = new File(rootPath, name);
        try (FileOutputStream fos = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 85 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static String formatCount(int count) {
        // With a cap of 100, a count of 150 gives ">100", 7 gives "7", and 0 or any negative count
        // gives "--".
        if (count > UserInfo.maxDisplayCount) {
            return String.format(">%d", UserInfo.maxDisplayCount);
        }
        if (count > 0)
            return String.valueOf(count);
        else
            return "--";
    }

    public static String formatTimestamp(long ms) {
        // The pattern gives 12-hour time with an AM/PM marker, then day-month-year, in the default
        // locale and time zone.
        DateFormat formatter = new DateFormat();
        return formatter.format("hh:mm a, dd-MM-yyyy", new Date(ms)).toString();
    }

    /**
     * The text is URL-decoded as UTF-8, which also turns "+" into a space, then decoded with
     * DataManager's signature. Any failure logs the raw input and returns an empty string.
     */
    public static String decodeUrlText(String text) {
        try {
            String decode = URLDecoder.decode(text, "utf-8");
            String question = TextDecoder.decode(DataManager.getInstance().getSignature(), decode);
            return question;
        } catch (Exception e) {
            Log.e("DevLog", text);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Open a app to display in play.google.com
     */
    public static void openStoreListing(Activity context, String packageName) {
        try {
            // The market scheme opens the Play Store app; when no activity handles it, the same
            // listing opens over https instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }

    /**
     * The recipient comes from the email_contact resource; any app that accepts plain text can
     * appear in the chooser, not only mail clients.
     */
    public static void sendEmail(Activity context,String subject, String body) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{context.getString(R.string.email_contact)});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(emailIntent, "Gửi mail..."));
    }

    public static void shareText(AppCompatActivity activity, String title, String content) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        try {
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(activity, "No App Available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both logging helpers send every value under the single event name custom_event, with the key
     * as its only parameter, and the int version sends its value as a string. A null analytics
     * instance makes them do nothing.
     */
    public static void logIntEvent(FirebaseAnalytics firebaseAnalytics, String key, int value) {
        if (firebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(key, String.valueOf(value));
        firebaseAnalytics.logEvent("custom_event", bundle);
    }

    public static void logStringEvent(FirebaseAnalytics firebaseAnalytics, String key, String value) {
        if (firebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        firebaseAnalytics.logEvent("custom_event", bundle);
    }

    public static void shareImage(File file, AppCompatActivity activity, String title, String content) {

        Uri uri = Uri.fromFile(file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            activity.startActivity(Intent.createChooser(shareIntent, title));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(activity, "No App Available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Detect internet connection
     *
     * @return True if there is an available connection
     */
    public static boolean isNetworkConnected(Context context) {
        // getActiveNetworkInfo returns null when no network is active, and that case yields false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // next line means the package exists.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Request WRITE_EXTERNAL_STORAGE permission on Android 6.0+
     */
    public static boolean checkStoragePermission(AppCompatActivity activity, int fileRequest) {
        // When the permission is missing, the request starts and false is returned at once. The
        // caller must continue from onRequestPermissionsResult with the same fileRequest code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                Log.v("DevLog", "Permission is granted");
                return true;
            } else {

                Log.v("DevLog", "Permission is revoked");
                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        fileRequest);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("DevLog", "Permission is granted");
            return true;
        }
    }

    /**
     * Expand symbols and short forms into spoken words.
     */
    public static String expandAbbreviations(String question) {
        //Replace => with suy ra
        question = question.replace("=>", " suy ra ");
        //Replace ... with ba cham
        question = question.replace("...", " ba chấm ");
        // Replacement is plain substring matching in this fixed order, so " ko" also changes words
        // that merely begin with those letters after a space.
        question = question.replace(" ko", " không");
        question = question.replace("Ko ", "Không ");
        // The longer " cmnr" must be replaced before " cmn"; otherwise the shorter rule would fire
        // first and leave a stray "r" after the expansion.
        question = question.replace(" cmnr", " con mẹ nó rồi");
        question = question.replace(" cmn", " con mẹ nó");
        question = question.replace(" dc", " được");
        question = question.replace(" đc", " được");
        question = question.replace("ahjhj", " ahihi");
        question = question.replace(":v", " haha");
        return question;
    }

    /**
     * Add 500ms vibrate
     */
    public static void vibrate() {
        // Uses the application context, so it needs no activity. API 26+ uses a one-shot effect at
        // default amplitude, and older versions use the millisecond overload.
        Vibrator v = (Vibrator) MainApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }
    }

    public static void openWebUrl(Activity activity, String link) {
        // If no app can handle the link, the exception is printed and nothing opens.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openFacebookPage(AppCompatActivity activity, String linkId, String originalLink) {
        // The app scheme takes linkId while the web fallback uses originalLink as its path, so
        // callers supply both forms of the page reference.
        try {
            //Trying to open the Facebook app if installed
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + linkId)));
        } catch (Exception e) {
            //If FB app is not installed, open with web browser
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + originalLink)));
        }
    }

    /**
     * Detect whether Google Play Store is installed or not
     *
     * @param context Current context
     */
    public static boolean hasPlayStore(Context context) {
        PackageManager pm = null;
        try {
            pm = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also lists apps that were removed but kept their data. Any
            // exception during the scan makes the method return false.
            List<PackageInfo> appsInstalled = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (int i = 0; i < appsInstalled.size(); i++) {
                PackageInfo packageInfo = appsInstalled.get(i);
                if ((packageInfo.packageName.equals("com.google.market"))
                        || (packageInfo.packageName.equals("com.android.vending"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String buildStoreUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static boolean isFacebookInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana");
    }
}
