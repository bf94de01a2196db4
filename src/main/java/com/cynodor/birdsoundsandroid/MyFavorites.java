/*
 * Shows the sounds saved as favorites in the same flowing grid as the main screen, plays a sound
 * on tap, and offers ringtone, alarm, notification and contact-ringtone actions in a dialog.
 * onCreate rebuilds the list from the JSON in shared preferences, falling back to an empty list,
 * and hands it straight to the grid without a field. Selection, playback and the contact-picker
 * round trip work as on the main screen. Leaving by the toolbar arrow or by back stops playback
 * and requests an interstitial ad.
 */
package com.cynodor.birdsoundsandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFavorites extends AppCompatActivity {
    /**
     * Player for the most recently tapped favorite; passed to Supporter.stopPlaying before each
     * new play, dialog or exit.
     */
    MediaPlayer mp;

    FloatingActionButton floatingActionButton;
    /**
     * Last favorite tapped or long-pressed; null until then, which makes the floating button show
     * the "no selection" alert.
     */
    private MyDataClass selectedItem;

    /**
     * Set to this activity in onCreate and used for ad setup, preference lookup, dialogs and the
     * media player.
     */
    Context context;
    View view;


    /**
     * Raw sound id of the favorite chosen for a contact ringtone, held until the picker's answer
     * reaches onActivityResult.
     */
    private int contactSound = 0;
    private String contactSoundName = "";
    /**
     * Request code that onActivityResult matches to recognise the contact picker's answer.
     */
    public static final int PICK_CONTACT = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfavorites);

        // Assigned before initInterstitialAds and the preference lookup, both of which receive it.
        context = this;
        setTitle(getResources().getString(R.string.myFavoritesTitle));

        //check for ads and initializing and applying ads on views
        view = getWindow().getDecorView().getRootView();
        Supporter.initBannerAds(view);

        Supporter.initInterstitialAds(context);
        // An interstitial is requested as soon as the screen opens, right after ad setup.
        Supporter.interstitialFull();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation arrow stops playback and requests an ad before finishing, as
        // back does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Supporter.stopPlaying(mp); //release before leaving
                Supporter.interstitialFull(); //insterstitial ad
                finish();
            }
        });



        // Kept local; the grid's listeners reach it through the final parameter of
        // initRecyclerViewAdapter.
        List<MyDataClass> myFavList;
        String getDataString = Supporter.retreiveFromSharedPreference(context, context.getString(R.string.sharedPrefferenceFavImages));
        if (getDataString != null) {
            myFavList = Supporter.fromJson(getDataString);
        } else {
            myFavList = new ArrayList<>();
        }

        initRecyclerViewAdapter(myFavList);
        initFloatingButton();
    }


    /**
     * Stops playback and requests an ad before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        Supporter.stopPlaying(mp); //release before leaving
        Supporter.interstitialFull(); //insterstitial ad
        super.onBackPressed();
    }

    /**
     * Wires the floating button to reopen the options dialog for the last selected favorite, or to
     * alert when nothing has been selected.
     */
    private void initFloatingButton() {
        floatingActionButton = findViewById(R.id.floatButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItem != null) {
                    Supporter.stopPlaying(mp); //release before another click
                    moreOptionsDialog(selectedItem);



                } else {
                    // Alert with a single neutral OK button whose handler only dismisses it.
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setIcon(R.mipmap.ic_launcher);
                    alertDialog.setTitle(context.getResources().getString(R.string.noSelectionTitle));
                    alertDialog.setMessage(context.getResources().getString(R.string.noSelectionMessage));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                    });
                    alertDialog.show();

                }

            }
        });
    }

    /**
     * Builds the grid over the given favorites with a flow layout manager; the touch listener
     * indexes that same list by position, so its order must match the adapter's.
     */
    private void initRecyclerViewAdapter(final List<MyDataClass> lstData) {
        final RecyclerView recyclerView = findViewById(R.id.myRecyclerview);
        final MyRecyclerViewAdapter mAdapter = new MyRecyclerViewAdapter(lstData);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        flowLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(flowLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy = 5 hides the button; dy = -5 hides it only when shown; dy = 0 leaves it
                // unchanged.
                if (dy > 0 || dy < 0 && floatingActionButton.isShown())
                    floatingActionButton.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button returns only once scrolling reaches the idle state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    floatingActionButton.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stopping first keeps taps from overlapping; the new player is built from the
                // tapped favorite's raw resource id.
                Supporter.stopPlaying(mp); //release before another click
                mp = MediaPlayer.create(context, lstData.get(position).getImgSound());
                mp.start();
                // Called on every tap; whether an ad appears is decided inside Supporter.
                Supporter.interstitialWithCounter();

                selectedItem = lstData.get(position);

            }

            @Override
            public void onItemLongClick(View view, int position) {
                Supporter.stopPlaying(mp); //release before another click
                // A long press records the selection and opens the options dialog without playing
                // the sound.
                selectedItem = lstData.get(position);
                moreOptionsDialog(lstData.get(position));//show config option for LongClick
            }
        }));


    }

    /**
     * Opens a dialog for the item using the favorites options layout, with listeners for four
     * actions and none for adding to favorites. The three system-sound actions report the boolean
     * from Supporter.setSoundAs in a toast and then request an ad.
     */
    private void moreOptionsDialog(final MyDataClass item) {

        new LovelyCustomDialog(context)
                .setView(R.layout.item_options_favorites)
                .setTopColorRes(R.color.blueLight)
                .setTitle(item.getImgName())
                .setIcon(item.getImgPath())
                .setListener(R.id.ringtoneLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A false result from setSoundAs is reported as the feature being
                        // unavailable on this device.
                        if (Supporter.setSoundAs(item.getImgSound(), item.getJointImgName(), RingtoneManager.TYPE_RINGTONE)) {
                            Supporter.showToast("'" + item.getImgName() + "' has been Set as Ringtone");
                        } else {
                            Supporter.showToast("Sorry! this feature is not available for this Device");
                        }
                        Supporter.interstitialFull(); //insterstitial ad
                    }
                })
                .setListener(R.id.alarmLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Supporter.setSoundAs(item.getImgSound(), item.getJointImgName(), RingtoneManager.TYPE_ALARM)) {
                            Supporter.showToast("'" + item.getImgName() + "' has been Set as Alarm");
                        } else {
                            Supporter.showToast("Sorry! this feature is not available for this Device");
                        }
                        Supporter.interstitialFull(); //insterstitial ad
                    }
                })
                .setListener(R.id.notificationLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Supporter.setSoundAs(item.getImgSound(), item.getJointImgName(), RingtoneManager.TYPE_NOTIFICATION)) {
                            Supporter.showToast("'" + item.getImgName() + "' has been Set as SMS/Notification");
                        } else {
                            Supporter.showToast("Sorry! this feature is not available for this Device");
                        }
                        Supporter.interstitialFull(); //insterstitial ad
                    }
                })
                .setListener(R.id.contactRTLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //set as Ringtone for Contact
                        contactSound = item.getImgSound(); //selected item integer ID
                        // The joined name is kept with the sound id so onActivityResult can name
                        // the ringtone file and the toast.
                        contactSoundName = item.getJointImgName();
                        // The picker's answer returns to onActivityResult under PICK_CONTACT.
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);

                    }
                })


                .show();
    }//end of more Options dialog


    /**
     * Handles the contact picker's answer. It reads the picked contact's id and name, gets a
     * ringtone file for the stored sound, and writes its location into the contact's custom
     * ringtone in two updates.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                // A cancelled pick leaves the contact unchanged; the data intent is read only for
                // RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    String contactId = contactData.getLastPathSegment();
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    // moveToFirst places the cursor on the picked contact's row before its columns
                    // are read.
                    c.moveToFirst();
                    String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    Uri u = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id); // you get the uri of selected Contact
                    ContentValues values = new ContentValues();

                    File ringtonePath;
                    // Uses the sound id and joined name saved when the contact action started.
                    ringtonePath = Supporter.setSoundAsContact(contactSound, contactSoundName);
                    String ringtonePathString = String.valueOf(Uri.fromFile(ringtonePath));


                    values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
                    // The path is the file's absolute path, "/", the joined name and ".ogg", e.g.
                    // ".../BlueJay.ogg" for "BlueJay".
                    values.put(ContactsContract.Contacts.Photo.CUSTOM_RINGTONE,
                            ringtonePath.getAbsolutePath() + "/" + contactSoundName + ".ogg");

                    this.getContentResolver().update(u, values, null, null);

                    ContentValues toneValues = new ContentValues(1);
                    toneValues.put(ContactsContract.Data.CUSTOM_RINGTONE, ringtonePathString);
                    // Runs after the first update, so the file URI string is the value this update
                    // leaves in the custom ringtone column.
                    this.getContentResolver().update(u, toneValues, null, null);

                    Supporter.showToast("'" + contactSoundName + "' has been assigned to: " + name.toUpperCase());
                    Supporter.interstitialFull(); //insterstitial ad
                }

                break;
        }
    }
}
