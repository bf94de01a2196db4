/*
 * Robolectric tests that drive MainActivity and MyFavorites as a user would. setUp registers a
 * media length for each raw sound so ShadowMediaPlayer can play it, then starts a fresh
 * MainActivity. The helpers send touch events, advance the main looper, and read the latest dialog
 * and toast. DeviceProvider is installed under the media or contacts authority where a test needs
 * inserts or contact updates to succeed, and ShownAds, put in place by countAds, counts
 * interstitial shows. The rate-prompt tests write the launch preferences directly and call
 * RateReviewClass.app_launched themselves.
 */
package com.cynodor.birdsoundsandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BirdSoundsTest {
    /**
     * Every sound the main grid can play; each needs media info, or its player cannot be prepared.
     */
    static final int[] SOUNDS = {R.raw.blue_jay, R.raw.barn_owl, R.raw.robin, R.raw.cardinal};

    MainActivity activity;
    /**
     * Shared by countAds across both screens of one test.
     */
    ShownAds ads = new ShownAds();

    /** Counts the interstitials that the app shows. */
    static class ShownAds extends InterstitialAd {
        /**
         * The number of show calls since this test began.
         */
        int shown;

        ShownAds() {
            super(null);
        }

        @Override
        public void show() {
            shown++;
            // super still runs, so the ad behaves as it would without counting.
            super.show();
        }
    }

    /** Stands for the device's MediaStore and contacts: one contact, Ann, and the last values written. */
    public static class DeviceProvider extends ContentProvider {
        /**
         * The last values passed to update; stays null until a contact is changed.
         */
        ContentValues values;

        public boolean onCreate() { return true; }

        public String getType(Uri uri) { return "audio/ogg"; }

        /**
         * Every insert answers with id 7, so the URIs the app stores end in /7.
         */
        public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 7); }

        /**
         * Nothing is deleted, so saveSound's clearing of an earlier row has no effect here.
         */
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            this.values = values;
            return 1;
        }

        /**
         * Any query returns one row whose id is the URI's last segment and whose name is Ann.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "Ann"});
            return cursor;
        }
    }

    @Before
    public void setUp() {
        for (int sound : SOUNDS) {
            // MediaInfo(60000, 0) describes a one-minute sound that prepares with no delay.
            ShadowMediaPlayer.addMediaInfo(sound(sound),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Each test begins on a freshly created main screen.
        activity = start();
    }

    static DataSource sound(int raw) {
        // The android.resource URI of a raw sound, built from package and id; the tests compare
        // players' data sources with it.
        return DataSource.toDataSource("android.resource://com.cynodor.birdsoundsandroid/" + raw);
    }

    MainActivity start() {
        // setup runs create, start and resume and makes the window visible, so the grid is laid
        // out and its cells exist.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** From here on, the interstitials that the screen shows are counted. */
    void countAds() {
        // Replaces the shared interstitial, so every show from here on goes through ShownAds.show.
        Supporter.mInterstitialAd = ads;
        ads.loadAd(null);
    }

    /**
     * The down time and the event time are both now, with no modifier keys.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tap(RecyclerView grid, int position, boolean longPress) {
        // The child index matches the adapter position only while no cell has scrolled away, as in
        // these short grids.
        View cell = grid.getChildAt(position);
        // The cell's centre, in the grid's coordinates.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        if (longPress) {
            // Runs the looper past the long-press timeout, so the GestureDetector's delayed
            // message fires onLongPress before the finger lifts.
            idle(ViewConfiguration.getLongPressTimeout() + 100);
        }
        touch(grid, MotionEvent.ACTION_UP, x, y);
        // Lets work posted by the tap, such as showing a dialog, run before the test looks.
        idle(1000);
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every message due by then.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    RecyclerView grid() {
        return activity.findViewById(R.id.recyclerviewData);
    }

    static Dialog options() {
        // The options sheet and the alerts are both dialogs, so this returns whichever opened
        // last.
        return ShadowDialog.getLatestDialog();
    }

    static boolean shows(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the given string, ignoring case.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static void click(Dialog dialog, int row) {
        dialog.findViewById(row).performClick();
        // Gives the work posted by the click time to run.
        idle(100);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static DeviceProvider register(String authority) {
        // Installs a DeviceProvider under the authority, so resolver calls there reach it.
        return Robolectric.setupContentProvider(DeviceProvider.class, authority);
    }

    @Test
    public void startShowsEveryBirdWithToolbarButtonAndBanner() {
        // The first two names carry a trailing space, as the grid shows them.
        String[] names = {"Blue Jay ", "Barn Owl ", "Robin", "Cardinal"};
        assertEquals(names.length, grid().getChildCount());
        for (int i = 0; i < names.length; i++) {
            View cell = grid().getChildAt(i);
            assertEquals(names[i], ((TextView) cell.findViewById(R.id.textView)).getText().toString());
            assertNotNull(((ImageView) cell.findViewById(R.id.imageView)).getDrawable());
        }
        assertTrue(activity.findViewById(R.id.floatButton).isShown());
        assertTrue(activity.findViewById(R.id.adView).isShown());
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.favoritePage));
        assertTrue(Supporter.mInterstitialAd.isLoaded());
        // The single start in setUp counts as one launch.
        assertEquals(1, activity.getSharedPreferences(RateReviewClass.PREFS_NAME, 0).getLong(RateReviewClass.LAUNCH_COUNT, 0));
    }

    @Test
    public void tapPlaysTheSoundAfterReleasingThePreviousAndSelectsIt() {
        // first is kept because activity.mp changes with the next tap.
        tap(grid(), 0, false);
        MediaPlayer first = activity.mp;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        tap(grid(), 1, false);
        // END means the first player was stopped and released before the second one played.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mp).getState());
        assertEquals(sound(R.raw.barn_owl),
                shadowOf(activity.mp).getDataSource());

        // The floating button opens the options for the last tapped sound and stops its player.
        activity.findViewById(R.id.floatButton).performClick();
        assertTrue(shows(options(), "Barn Owl "));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mp).getState());
    }

    @Test
    public void interstitialShowsOnEveryNthTapOnly() {
        countAds();
        // Ten taps hold exactly two multiples of 5 wherever tapCounter starts, so two shows are
        // expected.
        for (int i = 0; i < 2 * Supporter.TAPS_PER_INTERSTITIAL; i++) {
            tap(grid(), 2, false);
        }
        assertEquals(2, ads.shown);
    }

    @Test
    public void longTapSelectsAndOpensTheOptions() {
        // A long press selects the sound as well as opening the options.
        tap(grid(), 2, true);
        Dialog dialog = options();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog, "Robin"));
        for (int row : new int[]{R.id.ringtoneLayout, R.id.alarmLayout, R.id.notificationLayout, R.id.contactRTLayout, R.id.favoritesLayout}) {
            assertTrue(dialog.findViewById(row).isShown());
        }
        dialog.dismiss();
        // After the dismiss, the floating button reopens the options for the same sound.
        activity.findViewById(R.id.floatButton).performClick();
        assertTrue(shows(options(), "Robin"));
    }

    @Test
    public void floatingButtonWithoutSelectionShowsTheAlert() {
        // No sound is selected yet, so the noSelectionTitle alert appears instead of the options.
        activity.findViewById(R.id.floatButton).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.noSelectionTitle), shadowOf(alert).getTitle().toString());
        // The neutral button only needs to close the alert.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(100);
        assertFalse(alert.isShowing());
    }

    @Test
    public void optionsSetTheSystemDefaultOfEachType() {
        // With the media provider installed, saveSound's insert yields id 7, which becomes the
        // default of each type.
        register("media");
        tap(grid(), 0, true);
        int[] rows = {R.id.ringtoneLayout, R.id.alarmLayout, R.id.notificationLayout};
        String[] settings = {Settings.System.RINGTONE, Settings.System.ALARM_ALERT, Settings.System.NOTIFICATION_SOUND};
        String[] kinds = {"Ringtone", "Alarm", "SMS/Notification"};
        // Row i sets the default named by settings[i], and the toast names kinds[i].
        for (int i = 0; i < rows.length; i++) {
            click(options(), rows[i]);
            assertEquals("'Blue Jay ' has been Set as " + kinds[i], toast());
            assertEquals("content://media/external/audio/media/7", Settings.System.getString(activity.getContentResolver(), settings[i]));
        }
    }

    @Test
    public void aFailedStepShowsNotAvailable() {
        // Robolectric's own MediaStore refuses the file's path, as a device without one would.
        tap(grid(), 0, true);
        click(options(), R.id.ringtoneLayout);
        assertEquals("Sorry! this feature is not available for this Device", toast());
        // The failure leaves the ringtone setting unwritten.
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void pickedContactGetsTheSoundAndACancelledPickNothing() {
        // media lets the copy register; contacts receives the ringtone update.
        register("media");
        DeviceProvider contacts = register(ContactsContract.AUTHORITY);
        tap(grid(), 0, true);
        click(options(), R.id.contactRTLayout);
        // The contact row asks for a contact with ACTION_PICK and waits for the result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A cancelled pick must not update any contact.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(contacts.values);

        // Picking contact 3 makes DeviceProvider answer with Ann, whose name appears upper-cased
        // in the toast.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "3")));
        String ringtone = contacts.values.getAsString(ContactsContract.Data.CUSTOM_RINGTONE);
        // The contact's ringtone is a file URI of the copied BlueJay.ogg, and the file is not
        // empty.
        assertTrue(ringtone, ringtone.startsWith("file:/") && ringtone.endsWith("/BlueJay.ogg"));
        assertTrue(new java.io.File(Uri.parse(ringtone).getPath()).length() > 0);
        assertEquals("'BlueJay' has been assigned to: ANN", toast());
    }

    @Test
    public void favoritesAreSavedRefusedTwiceAndRestoredAtStart() {
        tap(grid(), 0, true);
        click(options(), R.id.favoritesLayout);
        assertEquals("'Blue Jay ' has been added to favorites successfully", toast());
        // The favourites list is stored as JSON under the sharedPrefferenceFavImages key.
        MyDataClass saved = Supporter.fromJson(Supporter.retreiveFromSharedPreference(activity,
                activity.getString(R.string.sharedPrefferenceFavImages))).get(0);
        assertEquals(R.drawable.blue_jay, (int) saved.getImgPath());
        assertEquals(R.raw.blue_jay, (int) saved.getImgSound());
        assertEquals("BlueJay", saved.getJointImgName());
        // Adding the same sound a second time is refused.
        click(options(), R.id.favoritesLayout);
        assertEquals("This Sound has already been added to favorites!", toast());

        // A new main screen still refuses it, so the list is read back from preferences at start.
        activity = start();
        tap(grid(), 0, true);
        click(options(), R.id.favoritesLayout);
        assertEquals("This Sound has already been added to favorites!", toast());
    }

    MyFavorites openFavorites() {
        shadowOf(activity).clickMenuItem(R.id.favoritePage);
        // The menu item starts MyFavorites, and the test builds that screen from the same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyFavorites.class.getName(), intent.getComponent().getClassName());
        MyFavorites favorites = Robolectric.buildActivity(MyFavorites.class, intent).setup().get();
        // countAds runs after setup, so it replaces whatever the screen's creation left in
        // Supporter.mInterstitialAd.
        countAds();
        return favorites;
    }

    @Test
    public void favoritesScreenShowsTheSavedSoundsWithoutAFavoritesRow() {
        // Barn Owl, at position 1, becomes the only favourite.
        tap(grid(), 1, true);
        click(options(), R.id.favoritesLayout);
        MyFavorites favorites = openFavorites();
        RecyclerView grid = favorites.findViewById(R.id.myRecyclerview);
        assertEquals(1, grid.getChildCount());
        tap(grid, 0, true);
        assertTrue(shows(options(), "Barn Owl "));
        // The favourites options keep the contact row but have no favourites row.
        assertNotNull(options().findViewById(R.id.contactRTLayout));
        assertNull(options().findViewById(R.id.favoritesLayout));
        tap(grid, 0, false);
        assertEquals(sound(R.raw.barn_owl),
                shadowOf(favorites.mp).getDataSource());

        // The navigation button has no id, so every ImageButton child of the toolbar is clicked.
        Toolbar toolbar = favorites.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Leaving the screen shows one interstitial and releases the player.
        assertTrue(favorites.isFinishing());
        assertEquals(1, ads.shown);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(favorites.mp).getState());

        // A second visit checks that the back key does the same release.
        favorites = openFavorites();
        tap(favorites.findViewById(R.id.myRecyclerview), 0, false);
        favorites.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(favorites.mp).getState());
    }

    /**
     * With no favourites stored the grid is empty, and back still finishes the screen with one
     * interstitial.
     */
    @Test
    public void favoritesScreenIsEmptyWithoutFavoritesAndBackClosesIt() {
        MyFavorites favorites = openFavorites();
        assertEquals(0, ((RecyclerView) favorites.findViewById(R.id.myRecyclerview)).getChildCount());
        favorites.onBackPressed();
        assertTrue(favorites.isFinishing());
        assertEquals(1, ads.shown);
    }

    @Test
    public void menuItemsStartTheirIntents() {
        String pkg = activity.getPackageName();
        // Each item's expected intent data sits at the same index in uris.
        int[] items = {R.id.rateus, R.id.moreapp, R.id.devsupport, R.id.followfb, R.id.followtwt};
        String[] uris = {"market://details?id=" + pkg, "market://search?q=pub:" + activity.getString(R.string.developerName),
                "mailto:" + activity.getString(R.string.developerMail),
                activity.getString(R.string.facebookPage), activity.getString(R.string.twitterPage)};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(uris[i], shadowOf(activity).getNextStartedActivity().getData().toString());
        }
        shadowOf(activity).clickMenuItem(R.id.shareapp);
        // The share item starts a chooser, and the SEND intent inside it carries the store link
        // text.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + pkg));
    }

    SharedPreferences ratePrefs(long launches, long firstLaunch) {
        SharedPreferences prefs = activity.getSharedPreferences(RateReviewClass.PREFS_NAME, 0);
        // commit writes at once, so app_launched reads these values on its next call.
        prefs.edit().putLong(RateReviewClass.LAUNCH_COUNT, launches).putLong(RateReviewClass.FIRST_LAUNCH, firstLaunch).commit();
        return prefs;
    }

    AlertDialog ratePrompt() {
        // Comparing the latest dialog before and after the call tells whether app_launched showed
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        RateReviewClass.app_launched(activity);
        Dialog after = ShadowDialog.getLatestDialog();
        return after == before ? null : (AlertDialog) after;
    }

    @Test
    public void ratePromptWaitsForLaunchesAndDays() {
        // Four days ago, one day more than DAYS_UNTIL_PROMPT.
        long longAgo = System.currentTimeMillis() - Duration.ofDays(RateReviewClass.DAYS_UNTIL_PROMPT + 1).toMillis();
        // 3 launches stored become 4 after the call, below 5, so no prompt appears.
        ratePrefs(RateReviewClass.LAUNCHES_UNTIL_PROMPT - 2, longAgo);
        assertNull(ratePrompt());
        // 5 launches stored become 6, but the first launch is now, so there is still no prompt.
        ratePrefs(RateReviewClass.LAUNCHES_UNTIL_PROMPT, System.currentTimeMillis());
        assertNull(ratePrompt());
        // Six launches and four days pass both thresholds, so the prompt shows.
        ratePrefs(RateReviewClass.LAUNCHES_UNTIL_PROMPT, longAgo);
        assertNotNull(ratePrompt());
    }

    @Test
    public void ratePromptAnswers() {
        // A first-launch time of 1 ms is long past and, being non-zero, is not replaced by now.
        SharedPreferences prefs = ratePrefs(RateReviewClass.LAUNCHES_UNTIL_PROMPT, 1);
        // The later button stores nothing, so the next call prompts again.
        ratePrompt().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(100);
        assertNotNull(ratePrompt());

        ShadowDialog.getLatestDialog().dismiss();
        // The rate button stores the flag and opens the store page.
        ratePrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(ratePrompt());

        // The preferences are cleared so the flag is gone and the no-thanks answer starts from the
        // same state.
        prefs.edit().clear().commit();
        ratePrefs(RateReviewClass.LAUNCHES_UNTIL_PROMPT, 1);
        // The no-thanks button stores the flag without starting any activity.
        ratePrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertNull(ratePrompt());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        // The first back press only shows the hint toast.
        activity.onBackPressed();
        assertEquals("Press Back again to Exit.", toast());
        // After 3.1 s the window has passed, so the next back press counts as a first press again.
        idle(3100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A press within three seconds of the last one finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * A screen 300 dp tall makes the grid short enough to scroll.
     */
    @Test
    @Config(qualifiers = "h300dp")
    public void scrollingHidesTheButtonUntilItStops() {
        View button = activity.findViewById(R.id.floatButton);
        float x = grid().getWidth() - 5;
        // Dragging up by 90 px scrolls the grid, and the button stays hidden while the scroll is
        // under way.
        touch(grid(), MotionEvent.ACTION_DOWN, x, 150);
        touch(grid(), MotionEvent.ACTION_MOVE, x, 60);
        idle(1000);
        assertFalse(button.isShown());
        // Lifting the finger ends the scroll, and the button returns.
        touch(grid(), MotionEvent.ACTION_UP, x, 60);
        idle(1000);
        assertTrue(button.isShown());
    }
}
