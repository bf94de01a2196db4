/*
 * Decides at each start whether to ask for a rating, using its own preference file. app_launched
 * counts the call, keeps the time of the first call, and shows a three-button dialog once both
 * thresholds are met. The rate and no-thanks buttons store a flag that makes later calls return at
 * once, while the later button stores nothing.
 */
package com.cynodor.birdsoundsandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Counts launches and keeps the time of the first. Once both thresholds are reached, and the user
 * has neither rated nor declined, it asks for a rating at each start.
 */
public class RateReviewClass {
    static final String PREFS_NAME = "rateReview";
    static final String LAUNCH_COUNT = "launchCount";
    static final String FIRST_LAUNCH = "firstLaunch";
    static final String DONT_ASK_AGAIN = "dontAskAgain";
    static final int LAUNCHES_UNTIL_PROMPT = 5;
    static final int DAYS_UNTIL_PROMPT = 3;

    public static void app_launched(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_ASK_AGAIN, false)) {
            return;
        }
        // The count is stored before the check, so the fifth call (count 5) is the first that can
        // prompt.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // Zero marks an unset time, so the first call stores now and later calls keep it.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).apply();

        // Three days is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms; the 24L keeps the product in
        // long arithmetic.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            DialogInterface.OnClickListener stopAsking = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set for either answer, so both stop further prompts and further counting.
                    prefs.edit().putBoolean(DONT_ASK_AGAIN, true).apply();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Supporter.rateThisApp();
                    }
                }
            };
            // The neutral button has no listener: it only closes the dialog, and the prompt
            // returns on the next call. context must be able to host a dialog.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.rateTitle)
                    .setMessage(R.string.rateMessage)
                    .setPositiveButton(R.string.rateUs, stopAsking)
                    .setNeutralButton(R.string.rateLater, null)
                    .setNegativeButton(R.string.rateNoThanks, stopAsking)
                    .show();
        }
    }
}
