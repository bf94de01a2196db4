/*
 * Shows every bird sound as a tile in a flowing grid and plays a tile's sound on tap. A dialog
 * offers actions for each sound: set it as ringtone, alarm, notification or a contact's ringtone,
 * or add it to favorites. onCreate loads the saved favorites and builds the sound list before
 * wiring the grid and the floating button, because both listeners index lstData. A tap or long
 * press records selectedItem, which the floating button later reopens in the options dialog. The
 * contact action stores the chosen sound in fields and starts the contact picker; onActivityResult
 * reads those fields back to write the ringtone.
 */
package com.cynodor.birdsoundsandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Sound list shown in the grid; filled once in onCreate and indexed by adapter position in the
     * touch listener, so its order must match what the adapter displays.
     */
    List<MyDataClass> lstData = new ArrayList<>();
    /**
     * Player for the most recently tapped sound; every new play and every options dialog first
     * passes it to Supporter.stopPlaying.
     */
    MediaPlayer mp;
    FloatingActionButton floatingActionButton;
    AdView mAdView;
    /**
     * Last tile tapped or long-pressed; null until the first selection, and the floating button
     * uses null to show the "no selection" alert instead of the options dialog.
     */
    private MyDataClass selectedItem;

    /**
     * Back-press arming flag: set by a first back press and cleared by a delayed runnable three
     * seconds later.
     */
    private boolean exit = false;

    /**
     * Raw sound id of the sound chosen for a contact ringtone, kept in a field because the picker
     * answers later in onActivityResult, which reads it.
     */
    private int contactSound = 0;
    private String contactSoundName = "";
    /**
     * Request code that onActivityResult matches to recognise the contact picker's answer.
     */
    public static final int PICK_CONTACT = 1;

    /**
     * Favorites restored from shared preferences; stays empty when nothing was stored, and the
     * favorites action appends to it and writes the whole list back.
     */
    List<MyDataClass> lstFav = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The preference lookup below passes Supporter.context, so it is assigned before that
        // call.
        Supporter.context = this;

        //check for ads and initializing and applying ads on views
        View view = getWindow().getDecorView().getRootView();
        RateReviewClass.app_launched(this);
        Supporter.initBannerAds(view);
        Supporter.initInterstitialAds(Supporter.context);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        //restore my favorites
        String getDataString = Supporter.retreiveFromSharedPreference(Supporter.context, Supporter.context.getString(R.string.sharedPrefferenceFavImages));
        // A null string means no favorites were ever saved, so lstFav keeps its empty list.
        if (getDataString != null) {
            lstFav = Supporter.fromJson(getDataString);
        }

        // displayData appends to the list it is given and returns it, so lstData must be filled
        // before initRecyclerViewAdapter hands it to the adapter.
        lstData = MyDataClass.displayData(lstData, getResources(), MainActivity.this);

        // The grid's scroll listener uses floatingActionButton, which initFloatingButton assigns
        // next; the listener only runs on later scroll events, after both calls.
        initRecyclerViewAdapter();
        initFloatingButton();

    }

    /**
     * Wires the floating button to reopen the options dialog for the last selected sound, or to
     * show an alert when nothing has been selected yet.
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
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setIcon(R.mipmap.ic_launcher);
                    alertDialog.setTitle(Supporter.context.getResources().getString(R.string.noSelectionTitle));
                    alertDialog.setMessage(Supporter.context.getResources().getString(R.string.noSelectionMessage));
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
     * Builds the grid over lstData with a flow layout manager. The button hides while the grid
     * scrolls and returns when scrolling stops; taps play a sound and long presses open its
     * options.
     */
    private void initRecyclerViewAdapter() {
        final RecyclerView recyclerView = findViewById(R.id.recyclerviewData);
        final MyRecyclerViewAdapter mAdapter = new MyRecyclerViewAdapter(lstData);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        flowLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(flowLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Traced: dy = 5 hides the button; dy = -5 hides it only when it is shown; dy = 0
                // leaves it as it is.
                if (dy > 0 || dy < 0 && floatingActionButton.isShown())
                    floatingActionButton.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button comes back only once scrolling settles into the idle state, not
                // during flings.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    floatingActionButton.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(MainActivity.this, recyclerView, new RecyclerItemClickListener.ClickListener() {


            @Override
            public void onItemClick(View view, int position) {
                // Stopping first keeps two taps from playing over each other; the new player is
                // built from the tapped item's raw resource id.
                Supporter.stopPlaying(mp); //release before another click
                mp = MediaPlayer.create(MainActivity.this, lstData.get(position).getImgSound());
                mp.start();
                // Called on every tap; whether an ad actually appears is decided inside Supporter.
                Supporter.interstitialWithCounter();

                // Recorded after playback starts so the floating button can later open options for
                // this same sound.
                selectedItem = lstData.get(position);

            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press stops playback and opens the dialog at once instead of playing the
                // sound.
                Supporter.stopPlaying(mp); //release before another click
                selectedItem = lstData.get(position);
                moreOptionsDialog(lstData.get(position));//show config option for LongClick
            }
        }));
    }

    /**
     * Opens a dialog titled and iconed with the item, offering five actions. The three
     * system-sound actions pass the item's raw id and joined name to Supporter.setSoundAs with a
     * RingtoneManager type. Each reports the boolean result in a toast and requests an
     * interstitial ad whether it succeeded or not.
     */
    private void moreOptionsDialog(final MyDataClass item) {

        new LovelyCustomDialog(this)
                .setView(R.layout.item_options)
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
                        // the ringtone file and the toast after the picker returns.
                        contactSoundName = item.getJointImgName();
                        // ACTION_PICK on the contacts URI lets the user choose one contact; the
                        // answer comes back to onActivityResult under PICK_CONTACT.
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);

                    }
                })
                .setListener(R.id.favoritesLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Duplicate check by drawable id: Integer.hashCode is the int value
                        // itself, so ids 42 and 42 match while 42 and 43 do not.
                        boolean isExist = false;
                        for (MyDataClass data : lstFav) {
                            if (data.getImgPath().hashCode() == item.getImgPath().hashCode())
                                isExist = true;
                        }
                        if (!isExist) {
                            lstFav.add(item);
                            // The whole list is serialized and stored on each add, so the saved
                            // JSON mirrors lstFav and the favorites screen rebuilds from it.
                            String toJson = Supporter.toJson(Supporter.context, lstFav);
                            Supporter.saveToSharedPreference(Supporter.context, toJson);

                            Supporter.showToast(Supporter.context, "'" + item.getImgName() + "' has been added to favorites successfully");
                            // The interstitial is requested only on a successful add, not for a
                            // duplicate.
                            Supporter.interstitialFull(); //insterstitial ad


                        } else {
                            Supporter.showToast(Supporter.context, "This Sound has already been added to favorites!");
                        }


                    }
                })
                .show();
    }//end of more Options dialog

    /**
     * Handles the contact picker's answer. It reads the picked contact's id and display name, gets
     * a ringtone file for the stored sound, and writes its location into the contact's custom
     * ringtone with two updates on the contact URI.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                // A cancelled pick changes nothing, and data is only read when the result is
                // RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // contactId comes from the returned URI, while id comes from the _ID column of
                    // the queried row.
                    String contactId = contactData.getLastPathSegment();
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    // moveToFirst positions the cursor on the picked contact's row before its
                    // columns are read.
                    c.moveToFirst();
                    String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    Uri u = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id); // you get the uri of selected Contact
                    ContentValues values = new ContentValues();

                    File ringtonePath;
                    // Uses the sound id and name stored when the contact action started; the
                    // returned file is also turned into a file URI string for the second update.
                    ringtonePath = Supporter.setSoundAsContact(contactSound, contactSoundName);
                    String ringtonePathString = String.valueOf(Uri.fromFile(ringtonePath));


                    // The first update writes a path built from the file's absolute path, "/", the
                    // joined name and ".ogg", e.g. name "BlueJay" gives ".../BlueJay.ogg".
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
                    values.put(ContactsContract.Contacts.Photo.CUSTOM_RINGTONE,
                            ringtonePath.getAbsolutePath() + "/" + contactSoundName + ".ogg");

                    this.getContentResolver().update(u, values, null, null);

                    ContentValues toneValues = new ContentValues(1);
                    // Written after the first update, so the file URI string is the value this
                    // update leaves in the custom ringtone column.
                    toneValues.put(ContactsContract.Data.CUSTOM_RINGTONE, ringtonePathString);
                    this.getContentResolver().update(u, toneValues, null, null);

                    // The contact's display name is shown upper-cased in the confirmation toast.
                    Supporter.showToast("'" + contactSoundName + "' has been assigned to: " + name.toUpperCase());
                    Supporter.interstitialFull(); //insterstitial ad
                }

                break;
        }
    }

    /**
     * Double-press to exit: back at 0 s and again at 2 s stops playback and finishes; back at 0 s
     * and again at 4 s only shows the toast twice.
     */
    @Override
    public void onBackPressed() {
        if (exit) {
            Supporter.stopPlaying(mp); //release before leaving
            finish(); // finish activity
        } else {
            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit = true;
            // The runnable is posted to this thread's looper and disarms exit after 3 * 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.my_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }


    /**
     * Each known menu id sets flag and calls the matching Supporter action or opens MyFavorites;
     * any other id falls back to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            case R.id.rateus:
                flag = true;
                Supporter.rateThisApp();
                break;
            case R.id.shareapp:
                flag = true;
                Supporter.shareApp();
                break;

            case R.id.moreapp:
                flag = true;
                Supporter.moreApps();
                break;

            case R.id.favoritePage:
                flag = true;
                final Intent intent = new Intent(this, MyFavorites.class);
                startActivity(intent);

                break;
            case R.id.devsupport:
                flag = true;
                Supporter.developerSupport();
                break;

            case R.id.followfb:
                flag = true;
                Supporter.followUsOnFacebook();
                break;

            case R.id.followtwt:
                flag = true;
                Supporter.followUsOnTwitter();
                break;
        }

        return flag ? flag : super.onOptionsItemSelected(item);
    }
}
