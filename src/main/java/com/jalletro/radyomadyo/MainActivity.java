/*
 * Shows the station list and controls playback by connecting a media browser to MKService and
 * driving its session through a MediaControllerCompat. Once the connection callback installs the
 * controller, the "root" subscription queues each child item and prepares the session.
 * Playback-state and metadata callbacks write the shared static flags Parametreler.YayinDurumu and
 * SecilenRadyoIndex and the selected station's title and slogan. The row-tap and play-button
 * handlers read those same flags to choose between pause, play and playFromMediaId. The media ID
 * is always the row position as text.
 */
package com.jalletro.radyomadyo;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalletro.radyomadyo.adapters.RadyoListViewAdapter;
import com.jalletro.radyomadyo.helpers.Parametreler;
import com.jalletro.radyomadyo.helpers.StringHelper;
import com.jalletro.radyomadyo.models.Enums;
import com.jalletro.radyomadyo.models.Radyolar;
import com.jalletro.radyomadyo.models.veriSeti;
import com.jalletro.radyomadyo.services.MKService;
import com.jalletro.radyomadyo.services.ServiceManager;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Radyolar radyo;
    TextView radioheader;
    TextView radiodetail;
    ImageView radioicon;
    ImageView playicon;

    private MediaBrowserCompat mMediaBrowserCompat;
    private MediaControllerCompat mMediaControllerCompat;
    private ListView listView;
    private RadyoListViewAdapter listViewAdapter;
    private ArrayList<Radyolar> radyolars;

    private MediaBrowserCompat.SubscriptionCallback mMediaBrowserCompatSubscriptionCallBack = new MediaBrowserCompat.SubscriptionCallback() {

        @Override
        public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);

            for (MediaBrowserCompat.MediaItem mediaItem : children) {
                // Relies on the controller that onConnected attached to this activity; every child
                // description is appended to the session queue in the order received.
                MediaControllerCompat.getMediaController(MainActivity.this).addQueueItem(mediaItem.getDescription());

            }
            MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().prepare();
        }
    };

    private MediaBrowserCompat.ConnectionCallback mMediaBrowserCompatConnectionCallback = new MediaBrowserCompat.ConnectionCallback(){
        @Override
        public void onConnected() {
            super.onConnected();
            try {
                // Builds the controller from the session token, which exists only once the browser
                // is connected; a RemoteException leaves no controller attached.
                mMediaControllerCompat = new MediaControllerCompat(MainActivity.this, mMediaBrowserCompat.getSessionToken());
                MediaControllerCompat.setMediaController(MainActivity.this, mMediaControllerCompat);
                mMediaControllerCompat.registerCallback(mMediaControllerCompatCallback);
            } catch (RemoteException e) {
            }
        }
    };

    private MediaControllerCompat.Callback mMediaControllerCompatCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            // Metadata is applied to the header only while broadcasting, but the adapter refresh
            // below runs in every case.
            if(Parametreler.YayinDurumu) {
                try {

                    MediaDescriptionCompat mediaDescriptionCompat = metadata.getDescription();
                    String radyoSlogan = "";
                    String radyoAdi = Parametreler.Radyo;
                    // If the subtitle or title is null, the NullPointerException resets both
                    // texts, even a slogan already read, to an empty slogan and
                    // Parametreler.Radyo.
                    try {
                        radyoSlogan = mediaDescriptionCompat.getSubtitle().toString();

                        radyoSlogan = StringHelper.TurkceKarakterDegistir(radyoSlogan);
                        radyoAdi = StringHelper.TurkceKarakterDegistir(mediaDescriptionCompat.getTitle().toString());
                    }
                    catch (NullPointerException ex){
                        radyoSlogan = "";
                        radyoAdi = Parametreler.Radyo;
                        Log.e("onMetadataChanged ", ex.getMessage());
                    }

                    // Writes into the shared list object the adapter also holds, so the next
                    // notifyDataSetChanged shows the new title and slogan in the row.
                    Radyolar _radyo = Parametreler.Radyolar.get(Parametreler.SecilenRadyoIndex);
                    _radyo.setSlogan(radyoSlogan);
                    _radyo.setBaslik(radyoAdi);

                    radioheader.setText(radyoAdi);
                    radiodetail.setText(radyoSlogan);
                    Glide.with(getApplicationContext()).load(_radyo.getLogo()).into(radioicon);
                } catch (Exception ex) {
                    Log.e("onMetadataChanged: ", ex.getMessage());
                }


            }
            listViewAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);

            if (state == null) {
                return;
            }


            // Buffering and all other states leave the shared flags as they are.
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    Parametreler.YayinDurumu = true;
                    listViewAdapter.notifyDataSetChanged();
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    Parametreler.YayinDurumu = false;
                    // Stopping clears the selection, so the play button does nothing until a row
                    // is tapped again.
                    Parametreler.SecilenRadyoIndex = -1;
                    listViewAdapter.notifyDataSetChanged();
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    Parametreler.YayinDurumu = false;
                    listViewAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        radyolars = Parametreler.Radyolar;


        initialize();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        radioheader = findViewById(R.id.radioheader);
        radiodetail = findViewById(R.id.radiodetail);
        radioicon = findViewById(R.id.radioicon);
        playicon = findViewById(R.id.playicon);
        this.mMediaBrowserCompat = new MediaBrowserCompat(this.getApplicationContext(), new ComponentName(this, MKService.class),
                this.mMediaBrowserCompatConnectionCallback, null);
        this.mMediaBrowserCompat.subscribe("root", this.mMediaBrowserCompatSubscriptionCallBack);
        this.mMediaBrowserCompat.connect();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {
                URL turl = null;
                URI uri= null;
                try {
                    turl = new URL(Parametreler.Radyolar.get(position).getLink());
                    uri = turl.toURI();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                String hostname = uri != null ? uri.getHost() : null;

                if(App.checkConnection(getApplicationContext()))
                {

                    try {
                        TextView selectedLabel = view
                                .findViewById(R.id.person_address_label);

                        // Tapping the row already selected toggles it. The icon is first set to
                        // play, then switched to pause only when resuming.
                        if(Parametreler.SecilenRadyoIndex == position)
                        {
                            playicon.setImageResource(R.drawable.player_play);
                            if(Parametreler.YayinDurumu)
                            {
                                MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().pause();
                            }
                            else
                            {
                                playicon.setImageResource(R.drawable.player_pause);
                                MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().play();
                            }

                            listViewAdapter.notifyDataSetChanged();

                        }
                        else {
                            // The label comes from the tapped row's own view and is made visible
                            // there.
                            selectedLabel.setVisibility(View.VISIBLE);
                            // The globals are refilled from the chosen station, so the metadata
                            // callback's fallback title belongs to this station.
                            Parametreler.Radyo = "";
                            Parametreler.RadyoSlogan = "";

                            Parametreler.SecilenRadyoIndex = position;
                            playicon.setImageResource(R.drawable.player_pause);
                            radyo = Parametreler.Radyolar.get(position);

                            Parametreler.Radyo = radyo.getBaslik();
                            Parametreler.RadyoSlogan = radyo.getSlogan();

                            radioheader.setText(radyo.getBaslik());
                            radiodetail.setText(radyo.getSlogan());


                            try {
                                // The media ID is the row position as a string; tapping the third
                                // row sends "2".
                                MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().playFromMediaId(String.valueOf(position), null);

                            } catch (Exception ex) {
                                Log.e("Error",ex.getMessage());
                            }

                        }
                        // Show the player area the first time a station is picked
                        if(playerDurum == 0) {
                            // Raises the list's layout weight from 0 to .15, the value initialize
                            // uses when a broadcast is already running.
                            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listView.getLayoutParams();
                            param.weight = .15f;

                            listView.requestLayout();
                            playerDurum = 1;
                        }
                    } catch (Exception ex) {
                        Log.e("onItemClick ",ex.getMessage());
                    }
                }
                else {

                    alertDialog();

                }

            }
        });

        // Opens the Ayarlar activity, as the drawer's nav_ayarlar item does.
        btnMenu = findViewById(R.id.btnMenu);

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,Ayarlar.class));
            }
        });


        playicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(App.checkConnection(getApplicationContext()))
                {
                    // YayinDurumu is set only by the playback callback, so the icon changes here
                    // before the session reports its new state.
                    if(Parametreler.YayinDurumu)
                    {
                        playicon.setImageResource(R.drawable.player_play);
                        MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().pause();
                    }
                    else
                    {
                        // With no selection (index -1 after a stop or before any tap), pressing
                        // play does nothing apart from the refresh and resize below.
                        if(Parametreler.SecilenRadyoIndex != -1) {
                            playicon.setImageResource(R.drawable.player_pause);
                            // Resumes by replaying the stored media ID rather than calling play().
                            MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().playFromMediaId(String.valueOf(Parametreler.SecilenRadyoIndex), null);

                        }
                    }

                    listViewAdapter.notifyDataSetChanged();
                    // Unlike the row handler, this sets the weight on every press whenever a
                    // connection is available.
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listView.getLayoutParams();
                    param.weight = .15f;
                    listView.requestLayout();

                }
                else
                {
                    // When offline, playback is paused and the play icon is shown alongside the
                    // dialog.
                    alertDialog();
                    playicon.setImageResource(R.drawable.player_play);
                    MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().pause();

                }


            }
        });
    }

    /**
     * Takes a View so it can act as a click handler, and pauses through the controller attached in
     * onConnected.
     */
    public void pause(View view) {
        MediaControllerCompat.getMediaController(this).getTransportControls().pause();
    }

    /**
     * Must run after setContentView, because it looks up the list view, and before onCreate
     * attaches the row click listener to that list.
     */
    private void initialize() {

        listView = findViewById(R.id.person_list_view);

        // A broadcast still running when the activity is recreated gives the list a weight of .15
        // at once; otherwise it starts at 0.
        float weight = Parametreler.YayinDurumu ? .15f : 0f;

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listView.getLayoutParams();
        param.weight = weight;

        listView.requestLayout();
        listView.setDivider(null);

        // The list is fetched from ServiceManager only when the shared list is empty and a
        // connection is available; otherwise the existing entries are reused.
        if(radyolars.size() == 0 && App.checkConnection(this))
        {
            radyolars = Parametreler.Radyolar;
            veriSeti sonuc = new ServiceManager().RadyoListele();
            // Entries are added only when the returned status code equals ISLEM_BASARILI; any
            // other result leaves the list empty.
            if (sonuc.getdurum().getkod() == Enums.HttpStatusCode.ISLEM_BASARILI.getValue())
                radyolars.addAll(sonuc.getveri());

        }

        try {
            // The adapter receives the same list object as Parametreler.Radyolar, so later edits
            // to shared stations show up on refresh.
            listViewAdapter = new RadyoListViewAdapter(this, radyolars);
            listView.setAdapter(listViewAdapter);
        }catch (Exception ex)
        {
            Log.e("RadyoDoldur: ", ex.getMessage());
        }




    }


    private ImageButton btnMenu;
    /**
     * Stays 0 until the first station is picked in this activity instance; the row handler then
     * sets it to 1, so the resize runs once.
     */
    int playerDurum = 0;

    /**
     * Both listeners are empty, so either button or any dismissal just closes the dialog without
     * retrying.
     */
    void alertDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Lütfen internet bağlantınızı kontrol ediniz.");
        dialog.setPositiveButton("Tekrar Dene", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

            }

        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        App.checkConnection(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true without inflating a menu, so the toolbar shows no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_settings is consumed with no action; other ids fall through to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only nav_ayarlar starts an activity; the other items just close the drawer.
        if (id == R.id.nav_anasayfa) {

        } else if (id == R.id.nav_radyolisteleri) {

        } else if (id == R.id.nav_uykumodu) {

        } else if (id == R.id.nav_alarm) {

        } else if (id == R.id.nav_ayarlar) {

            Intent intent = new Intent(MainActivity.this,Ayarlar.class);
            startActivity(intent);
        }

        // The drawer closes after any item, and returning true keeps the item shown as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try
        {
            // The selection is cleared before the stop, so a new activity starts with nothing
            // chosen.
            Parametreler.SecilenRadyoIndex = -1;
            // Only a playing session is stopped; a paused or stopped session is left as it is.
            if(MediaControllerCompat.getMediaController(this).getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING)
                MediaControllerCompat.getMediaController(this).getTransportControls().stop();
        }
        catch (Exception ex)
        {
            Log.e("onDestroy: ", ex.getMessage());
        }
        finally
        {
            // Also when there is no controller or playback state yet.
            this.mMediaBrowserCompat.disconnect();
        }

    }
}
