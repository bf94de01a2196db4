/*
 * Gathers static helpers that share the context field. They cover toasts, JSON for MyDataClass
 * lists kept in default shared preferences, copying a raw sound into the public Ringtones folder
 * and registering it with MediaStore, banner and interstitial ads, and intents for the store,
 * sharing, mail and social pages. Setting a sound runs soundFile, then saveSound, then the
 * RingtoneManager call. initInterstitialAds must run before interstitialFull or
 * interstitialWithCounter.
 */
package com.cynodor.birdsoundsandroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Static helpers shared by both screens. The helpers without a Context parameter use context,
 * which MainActivity sets first in onCreate.
 */
public class Supporter {
    public static Context context;

    /** The interstitial is shown on every TAPS_PER_INTERSTITIAL-th tap on a sound. */
    static final int TAPS_PER_INTERSTITIAL = 5;
    /**
     * Grows by one on each interstitialWithCounter call and is never reset, so it counts taps
     * across screens.
     */
    static int tapCounter = 0;
    /**
     * Null until initInterstitialAds runs; the tests replace it to count shows.
     */
    static InterstitialAd mInterstitialAd;

    /**
     * Needs at least one character; for example, "robin" gives "Robin".
     */
    public static String capitalizeFirstLetter(String original) {
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }

    public static void stopPlaying(MediaPlayer mp) {
        if (mp != null) {
            try {
                mp.stop();
                mp.release();
            } catch (IllegalStateException e) {
                // already released by an earlier call
            }
        }
    }

    public static void showToast(String message) {
        showToast(context, message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String retreiveFromSharedPreference(Context context, String key) {
        // Null when the key was never written; fromJson of null then gives null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * Always writes under the sharedPrefferenceFavImages key, replacing the whole stored list.
     */
    public static void saveToSharedPreference(Context context, String json) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.sharedPrefferenceFavImages), json).apply();
    }

    public static String toJson(Context context, List<MyDataClass> list) {
        // The context parameter is not used.
        return new Gson().toJson(list);
    }

    public static List<MyDataClass> fromJson(String json) {
        // The TypeToken keeps the generic element type, so Gson builds MyDataClass objects rather
        // than maps.
        return new Gson().fromJson(json, new TypeToken<List<MyDataClass>>() {
        }.getType());
    }

    /**
     * Copies the raw sound to external storage, registers it in MediaStore with the flag of the
     * RingtoneManager type and makes it the system default of that type. False when a step fails.
     */
    public static boolean setSoundAs(int rawSound, String jointName, int type) {
        try {
            // Any exception ends in false, whether it comes from the copy, the MediaStore calls or
            // the settings write.
            Uri uri = saveSound(rawSound, soundFile(jointName), type);
            if (uri == null) {
                return false;
            }
            // type selects which Settings.System default is written; the tests check RINGTONE,
            // ALARM_ALERT and NOTIFICATION_SOUND.
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Copies and registers the sound as setSoundAs does, and returns the file it wrote. */
    public static File setSoundAsContact(int rawSound, String jointName) {
        File file = soundFile(jointName);
        try {
            saveSound(rawSound, file, RingtoneManager.TYPE_RINGTONE);
        } catch (Exception e) {
            // the file is still handed back; the contact then names a sound that is missing
        }
        return file;
    }

    private static File soundFile(String jointName) {
        // The result of mkdirs is ignored; a folder that cannot be made shows up later as an
        // IOException when the file is opened.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        folder.mkdirs();
        // For example, "BlueJay" becomes Ringtones/BlueJay.ogg, and the same name overwrites the
        // earlier copy.
        return new File(folder, jointName + ".ogg");
    }

    private static Uri saveSound(int rawSound, File file, int type) throws IOException {
        InputStream in = context.getResources().openRawResource(rawSound);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        int read;
        // The copy moves at most 4096 bytes per pass and stops when read returns -1 at the end of
        // the resource.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
        // For the three RingtoneManager types exactly one of these flags is true; any other type
        // sets none.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // a sound set before is registered anew
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        // insert may return null, which setSoundAs treats as failure.
        return context.getContentResolver().insert(uri, values);
    }

    public static void initBannerAds(View root) {
        AdView adView = root.findViewById(R.id.adView);
        // root must contain an AdView with the id adView.
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void initInterstitialAds(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void interstitialFull() {
        // An ad that is not loaded yet is skipped, and a new load is requested on every call,
        // whether or not an ad was shown.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void interstitialWithCounter() {
        tapCounter++;
        // With TAPS_PER_INTERSTITIAL at 5, calls 5, 10 and 15 show the ad, so any ten consecutive
        // calls show it twice.
        if (tapCounter % TAPS_PER_INTERSTITIAL == 0) {
            interstitialFull();
        }
    }

    public static void rateThisApp() {
        openUri("market://details?id=" + context.getPackageName());
    }

    public static void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text is the app name followed by this package's store page address.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                + ": https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // The chooser lets the user pick the sharing app, and the plain SEND intent travels inside
        // it.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.shareApp)));
    }

    public static void moreApps() {
        openUri("market://search?q=pub:" + context.getString(R.string.developerName));
    }

    public static void developerSupport() {
        // The address comes from the developerMail string; the subject is the app name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.developerMail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        context.startActivity(intent);
    }

    public static void followUsOnFacebook() {
        openUri(context.getString(R.string.facebookPage));
    }

    public static void followUsOnTwitter() {
        openUri(context.getString(R.string.twitterPage));
    }

    private static void openUri(String uri) {
        // The store, rating and social helpers all end here with a VIEW intent started from the
        // shared context.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
