/*
 * Plays internet radio streams as a media browser service, with an ExoPlayer fed through an
 * ICY-aware OkHttp data source. A MediaSessionCompat callback drives the player and keeps a
 * station queue built from Parametreler.Radyolar through MediaLibrary. onCreate builds, in order,
 * the notification helper, the player with its wifi and wake locks, the session, and the receivers
 * for noisy audio and car connection status. Transport commands flow from the callback into
 * initPlay, stopPlayer and setMediaPlaybackState, which publishes the session state, the
 * media-style notification and the foreground status. Stream titles from ICY metadata pass through
 * playerMetadata into the session metadata and the notification. Parametreler.SecilenRadyoIndex is
 * the station selection that the callback, initPlay and setMediaPlaybackState all read or write.
 */
package com.jalletro.radyomadyo.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.jalletro.radyomadyo.MainActivity;
import com.jalletro.radyomadyo.R;
import com.jalletro.radyomadyo.helpers.Parametreler;
import com.jalletro.radyomadyo.models.MediaLibrary;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource;
import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory;

public class MKService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener{


    /**
     * Created in initMediaSession; its controller is also published as Parametreler.Controller for
     * the rest of the app.
     */
    private MediaSessionCompat mMediaSessionCompat;
    /**
     * Built once in initMediaPlayer and reused for every stream; only onDestroy releases it.
     */
    private SimpleExoPlayer player;
    /**
     * Sarki and Artist are the title and subtitle shown in the notification and the session
     * metadata; setMediaPlaybackState overwrites them with the selected station's name and slogan,
     * while playerMetadata sets them from the split stream title.
     */
    private String Sarki;
    private String Artist ;
    /**
     * Becomes true once setMediaPlaybackState has started this service; STATE_STOPPED clears it,
     * so the next published state starts the service again.
     */
    private boolean mServiceInStartedState;
    private WifiManager.WifiLock wifiLock;
    /**
     * Created first in onCreate because setMediaPlaybackState and initMediaSessionMetadata call
     * getNotification on it.
     */
    private MediaNotificationManager mMediaNotificationManager;
    private PowerManager.WakeLock wakeLock;


    @Override
    public void onCreate() {
        super.onCreate();

        // Its constructor cancels all of the app's notifications, so this runs before anything
        // posts a new one.
        mMediaNotificationManager = new MediaNotificationManager();

        initMediaPlayer();

        initMediaSession();

        initNoisyReceiver();

        // Car media status broadcasts go to ConnectionReceiver; onDestroy unregisters it along
        // with the noisy receiver.
        registerReceiver(mConnectionReceiver, new IntentFilter("com.google.android.gms.car.media.STATUS"));
    }

    private BroadcastReceiver mConnectionReceiver = new ConnectionReceiver();

    // Stops playback when the car media connection is no longer reported as connected
    private class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!"media_connected".equals(intent.getStringExtra("media_connection_status")))
            {
                player.stop();
            }
        }
    }

    /**
     * Written by the player listener that initPlay adds, and true only while ExoPlayer reports
     * STATE_READY; the noisy receiver and initPlay read it.
     */
    private boolean isPlaying = false;

    private void initNoisyReceiver() {
        // ACTION_AUDIO_BECOMING_NOISY is broadcast when audio output is about to switch to the
        // speaker, for example when headphones are unplugged.
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mNoisyReceiver, filter);
    }

    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A noisy broadcast while nothing is playing leaves both the player and the published
            // state untouched.
            if (player != null && isPlaying) {
                player.stop();
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }
        }
    };

    private void initMediaSession()
    {
        mMediaSessionCompat = new MediaSessionCompat(this,"RadyoMadyoMusicService");
        mMediaSessionCompat.setCallback(mMediaSessionCallback);
        // These flags let the callback below receive media buttons, queue commands and transport
        // controls.
        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // The session token is what media browser clients connect through, and the controller
        // gives the app's own screens the same session.
        setSessionToken(mMediaSessionCompat.getSessionToken());
        Parametreler.Controller = mMediaSessionCompat.getController();



    }

    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        // Filled once, lazily, by onPrepare; onPlayFromMediaId and the skip methods treat a queue
        // position and Parametreler.SecilenRadyoIndex as the same number.
        private final List<MediaSessionCompat.QueueItem> mPlaylist = new ArrayList<>();
        // Position of the current queue item; -1 marks a queue emptied by onRemoveQueueItem, and
        // onAddQueueItem and onPlay turn it back into 0.
        private int mQueueIndex = 0;
        // Set by onPrepare to the current item's stream address and read by onPlay; the skip
        // methods clear it before calling onPlay.
        private String url = null;

        @Override
        public void onPrepare() {
            // The queue is built only on the first prepare after the station list has loaded; each
            // item goes through onAddQueueItem, which republishes the session queue, and the
            // metadata is posted once at the end.
            if (mPlaylist.isEmpty() && Parametreler.Radyolar.size()>0 && Parametreler.Radyolar != null) {
                MediaLibrary.fillList(Parametreler.Radyolar);
                List<MediaBrowserCompat.MediaItem> listele = MediaLibrary.getMediaItems();
                for (int i = 0; i < listele.size(); i++) {
                    onAddQueueItem(listele.get(i).getDescription());
                }
                initMediaSessionMetadata();
            }
            // With no stations there is nothing to prepare: url keeps its previous value and the
            // session is not activated.
            if (mPlaylist.isEmpty()) {
                return;
            }
            Log.e("onPrepare: ", " " + Parametreler.SecilenRadyoIndex + " "+mQueueIndex);
            // Takes the stream address of the item at mQueueIndex, so callers set the index before
            // calling onPrepare.
            url = mPlaylist.get(mQueueIndex).getDescription().getMediaUri().toString();
            Log.e("url: ", " " + url);
            if (url == null) {
                url = Parametreler.Radyolar.get(Parametreler.SecilenRadyoIndex).getLink();
            }

            // An active session is the one that receives media button events.
            if (!mMediaSessionCompat.isActive()) {
                mMediaSessionCompat.setActive(true);
            }
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // The description's hash code serves as the queue item id.
            mPlaylist.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            mQueueIndex = (mQueueIndex == -1) ? 0 : mQueueIndex;
            mMediaSessionCompat.setQueue(mPlaylist);
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            mPlaylist.remove(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            // Removing the last item sets the index to -1, so the next add or play starts again at
            // 0.
            mQueueIndex = (mPlaylist.isEmpty()) ? -1 : mQueueIndex;
            mMediaSessionCompat.setQueue(mPlaylist);
        }

        @Override
        public void onPlay() {
            super.onPlay();

            if (mQueueIndex == -1) {
                mQueueIndex = 0;
            }

            // onPrepare refreshes url from mQueueIndex, and initPlay then plays that address.
            onPrepare();
            initPlay(url);

        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            super.onPlayFromUri(uri, extras);
            // The given address is played instead of a queue item; onPrepare still runs so the
            // queue exists and the session is active.
            onPrepare();
            initPlay(uri.toString());
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            onPrepare();
            // The media id is read as a queue position, so "2" plays the third queue item and
            // becomes the selected station; Integer.valueOf throws NumberFormatException for a
            // non-numeric id.
            mQueueIndex = Integer.valueOf(mediaId);
            Parametreler.SecilenRadyoIndex = mQueueIndex;
            initPlay(mPlaylist.get(Integer.valueOf(mediaId)).getDescription().getMediaUri().toString());
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();

            // Wraps to the start: with 5 stations, index 4 becomes 0. An empty queue starts at 0,
            // which onPlay fills through onPrepare.
            mQueueIndex = mPlaylist.isEmpty() ? 0 : (++mQueueIndex % mPlaylist.size());
            Parametreler.SecilenRadyoIndex = mQueueIndex;
            url = null;
            onPlay();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();

            // Wraps backwards: with 5 stations, index 0 becomes 4. On an empty queue, 0 becomes
            // -1, which onPlay turns back into 0.
            mQueueIndex = mQueueIndex > 0 ? mQueueIndex - 1 : mPlaylist.size() - 1;
            Parametreler.SecilenRadyoIndex = mQueueIndex;
            url = null;
            onPlay();
        }

        @Override
        public void onPause() {
            super.onPause();
            // A paused state is published only when a player exists.
            if(stopPlayer()){
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }
        }




        @Override
        public void onStop() {
            super.onStop();
            // STOPPED is published even without a player; setMediaPlaybackState then removes the
            // foreground notification and stops the service.
            stopPlayer();
            setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        }
    };

    /**
     * Stops a player that is buffering or playing. Returns true whenever a player exists, whether
     * or not stop() actually ran.
     */
    private boolean stopPlayer()
    {
        if(player != null) {
            // An idle player has nothing to stop.
            if(player.getPlaybackState() != Player.STATE_IDLE)
            {
                player.stop();
            }
            return true;
        }else{
            return false;
        }
    }

    /**
     * Builds a fresh data source chain for url and starts playing it, publishing PLAYING, or
     * STOPPED if any step throws.
     */
    private void initPlay(String url)
    {
        // A running stream is stopped before the new one is prepared.
        if(isPlaying)
        {
            stopPlayer();
        }
        try {
            // Keeps isPlaying in step with the player's state.
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    isPlaying = playbackState == Player.STATE_READY;
                }
            });
            Log.e("onPlay: ",url );
            int station = -1;

            // An alarm station set by onStartCommand wins over the user's selection for the
            // station name and slogan on this call only.
            if(this.alarmStation > -1)
                station = this.alarmStation;
            else
                station = Parametreler.SecilenRadyoIndex;
            this.alarmStation = -1;

            // Radyo and RadyoSlogan are the fallbacks playerMetadata uses when the stream title
            // cannot be split. A stream played by address with no station selected keeps them.
            if (station > -1) {
                Parametreler.Radyo = Parametreler.Radyolar.get(station).getBaslik();
                Parametreler.RadyoSlogan = Parametreler.Radyolar.get(station).getSlogan();
            }

            // A new OkHttp client and ICY data source factory are built on each call; ICY headers
            // are ignored, and metadata changes go to playerMetadata as a StreamTitle.
            OkHttpClient httpClient = new OkHttpClient.Builder().build();
            IcyHttpDataSourceFactory.Builder factory = new IcyHttpDataSourceFactory.Builder(httpClient);
            factory.setUserAgent(Util.getUserAgent(this,this.getPackageName()));
            factory.setIcyHeadersListener(new IcyHttpDataSource.IcyHeadersListener() {
                @Override
                public void onIcyHeaders(IcyHttpDataSource.IcyHeaders icyHeaders) {

                }
            }).setIcyMetadataChangeListener(new IcyHttpDataSource.IcyMetadataListener() {
                @Override
                public void onIcyMetaData(IcyHttpDataSource.IcyMetadata icyMetadata) {

                    // Each new stream title updates the session metadata and the notification
                    // right away.
                    playerMetadata("StreamTitle", icyMetadata.getStreamTitle());

                }
            });

            // DefaultDataSourceFactory uses the ICY factory for network addresses and handles
            // local schemes itself; the null argument means no transfer listener.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this.getApplicationContext(), null, factory.build());
            // A progressive source treats the stream as one continuous file, which suits a live
            // radio stream.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
            // PLAYING is published as soon as preparation starts, before the player reaches
            // STATE_READY.
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);

        }catch (Exception e)
        {
            // A failure to parse, build or prepare stops the player and publishes STOPPED, which
            // also stops the service.
            player.stop();
            setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
            e.printStackTrace();
        }
    }

    /**
     * Publishes state to the notification, the foreground status and the session, with the
     * transport actions that state allows.
     */
    private void setMediaPlaybackState(int state)
    {
        try {
            // Resets the shown title and subtitle to the selected station's name and slogan,
            // replacing any stream title until the next ICY update; if this throws, the exception
            // is logged and the previous values are kept.
            Sarki = Parametreler.Radyolar.get(Parametreler.SecilenRadyoIndex).getBaslik();
            Artist = Parametreler.Radyolar.get(Parametreler.SecilenRadyoIndex).getSlogan();
        }
        catch (Exception ex)
        {
            Log.e("catch: ",ex.getMessage());
        }

        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST,Artist)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE,Sarki)
                .build();
        Notification notification = mMediaNotificationManager.getNotification(metadata,state,mMediaSessionCompat.getSessionToken());

        // The first published state starts this service as a started service, so it keeps running
        // when browser clients unbind.
        if(!mServiceInStartedState){
            ContextCompat.startForegroundService(MKService.this,new Intent(MKService.this,MKService.class));
            mServiceInStartedState = true;
        }

        // Every state, paused and stopped included, passes through startForeground with the new
        // notification.
        startForeground(Parametreler.NOTIFICATION_ID,notification);

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

        // States without a case below offer only next and previous, plus stop.
        long action = PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        switch (state)
        {
            // Playing offers pause, while paused and stopped offer play.
            case PlaybackStateCompat.STATE_PLAYING :
                action = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PAUSE;
                break;
            case PlaybackStateCompat.STATE_PAUSED :
                action = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY;
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(Parametreler.NOTIFICATION_ID,notification);
                break;

            case PlaybackStateCompat.STATE_STOPPED :
                action = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY;
                // Stopping removes the notification, stops the service and clears the started
                // flag, so the next play starts the service again.
                stopForeground(true);
                stopSelf();
                mServiceInStartedState = false;
                break;

            default:
                break;
        }

        // Every state also offers stop, which the notification's dismiss and cancel send.
        stateBuilder.setActions(action | PlaybackStateCompat.ACTION_STOP);
        // A live stream has no known position, and the speed is given as 0 in every state.
        stateBuilder.setState(state,PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,0);
        mMediaSessionCompat.setPlaybackState(stateBuilder.build());
    }

    /**
     * Set by an "alarm" start command and consumed by the next initPlay, which resets it to -1.
     */
    int alarmStation = -1;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // "uyut" stops playback as the session's stop does, which stops the service, and "alarm"
        // plays the requested station; any other value is ignored.
        // A sticky restart after the system killed the service brings a null intent.
        if(intent != null && intent.getStringExtra("alarmTipi") != null)
        {
            switch (intent.getStringExtra("alarmTipi"))
            {
                case "uyut":
                    mMediaSessionCallback.onStop();
                    break;
                case "alarm":
                    // A missing extra gives station 0, and negative values are moved to 0, so -3
                    // plays station 0.
                    alarmStation = intent.getIntExtra("seciliRadyo",0);
                    alarmStation = alarmStation > -1 ? alarmStation : 0;
                    // The alarm station's link is played directly rather than through the queue;
                    // initPlay takes the station's name and slogan from alarmStation.
                    initPlay(Parametreler.Radyolar.get(alarmStation).getLink());
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every client receives MediaLibrary's root.
     */
    @Override
    public BrowserRoot onGetRoot(String s, int i, Bundle bundle) {
        return new BrowserRoot(MediaLibrary.getRoot(),null);
    }

    @Override
    public void onLoadChildren(String s, Result<List<MediaBrowserCompat.MediaItem>> result) {

        // The parent id is not consulted, so every node answers with the same flat station list.
        result.sendResult(MediaLibrary.getMediaItems());
    }


    // Splits an ICY "artist - title" stream title, falling back to the station slogan and name
    public void playerMetadata(String name, String value) {
        String artist , sarki;
        // Only a non-empty StreamTitle is split. "Artist - Song" gives "Artist " and " Song",
        // trimmed below to "Artist" and "Song"; only the first hyphen splits, so "A - B - C" gives
        // "A" and "B - C".
        if (name != null && name.equals("StreamTitle") && value != null && !value.equals("")) {
            try {
                 // With no hyphen, indexOf returns -1 and substring(0, -1) throws, so the artist
                 // becomes the station slogan.
                 artist = value.substring(0, value.indexOf("-"));
            } catch (Exception ex) {
                artist = Parametreler.RadyoSlogan;
            }
            try {
                 // With no hyphen this is substring(0), the whole title; "Live Show" therefore
                 // shows as the song, with the slogan as the artist.
                 sarki = value.substring(value.indexOf("-") + 1);
            } catch (Exception ex) {
                sarki = Parametreler.Radyo;
            }

            Log.i("artist ", artist);
            Log.i("Şarkı ", sarki);

        } else {
             artist = Parametreler.RadyoSlogan;
             sarki = Parametreler.Radyo;
        }

        this.Artist = artist.trim();
        this.Sarki = sarki.trim();
        // Publishes the new values to the session and the notification at once.
        initMediaSessionMetadata();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();


        // Releases what onCreate set up: both receivers, the player, both locks and the session,
        // then removes the notification.
        unregisterReceiver(mNoisyReceiver);
        unregisterReceiver(mConnectionReceiver);
        player.release();
        wifiLock.release();
        wakeLock.release();
        mMediaSessionCompat.release();
        NotificationManagerCompat.from(this).cancel(Parametreler.NOTIFICATION_ID);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            stopSelf();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            stopForeground(true);
        } else {
            stopSelf();

        }
    }

    /**
     * Builds the media-style notification with previous, play or pause, and next buttons, each
     * sending a media button intent to the session.
     */
    public class MediaNotificationManager {

        private final String TAG = MediaNotificationManager.class.getSimpleName();

        /**
         * Request code of the content intent; with FLAG_UPDATE_CURRENT, each rebuild updates the
         * same pending intent.
         */
        private static final int REQUEST_CODE = 501;

        private final String CHANNEL_ID = Parametreler.CHANNEL_ID;

        private final MKService mService;

        private final NotificationCompat.Action mPlayAction;
        private final NotificationCompat.Action mPauseAction;
        private final NotificationCompat.Action mNextAction;
        private final NotificationCompat.Action mPrevAction;

        private final NotificationManager mNotificationManager;


        public MediaNotificationManager() {
            mService = MKService.this;
            mNotificationManager = (NotificationManager) mService.getSystemService(NOTIFICATION_SERVICE);

            // Clears every notification this app has posted.
            mNotificationManager.cancelAll();

            // The four actions are built once and reused in every notification; each pending
            // intent carries the matching media key for the session callback.
            mPlayAction = new NotificationCompat.Action(
                    android.R.drawable.ic_media_play,
                    "Play",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            mService,PlaybackStateCompat.ACTION_PLAY));

            mPauseAction = new NotificationCompat.Action(
                    android.R.drawable.ic_media_pause,
                    "Pause",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            mService,PlaybackStateCompat.ACTION_PAUSE));

            mNextAction = new NotificationCompat.Action(
                    android.R.drawable.ic_media_next,
                    "Next",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            mService,PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

            mPrevAction = new NotificationCompat.Action(
                    android.R.drawable.ic_media_previous,
                    "Previous",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            mService,PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        }

        public void onDestroy() {
            Log.d(TAG, "onDestroy: ");
        }

        public Notification getNotification(MediaMetadataCompat metadata, int state, MediaSessionCompat.Token token)
        {
            // Only PLAYING shows the pause button; every other state shows play.
            boolean isPlaying = state == PlaybackStateCompat.STATE_PLAYING;
            MediaDescriptionCompat desc = metadata.getDescription();
            NotificationCompat.Builder builder = buildNotification(token,isPlaying,desc);
            return builder.build();
        }

        private NotificationCompat.Builder buildNotification(MediaSessionCompat.Token token, boolean isPlaying, MediaDescriptionCompat desc){

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mService,CHANNEL_ID);
            // Title and text come from the metadata description's title and subtitle, and the
            // notification is shown in full on the lock screen.
            builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(token)
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mService,PlaybackStateCompat.ACTION_STOP)))
                    .setSmallIcon(R.drawable.player_play)
                    .setContentIntent(createContentIntent())
                    .setContentTitle(desc.getTitle())
                    .setContentText(desc.getSubtitle())
                    .setLargeIcon(desc.getIconBitmap())
                    .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mService,PlaybackStateCompat.ACTION_STOP))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                // Buttons appear in the order previous, play or pause, next.
                builder.addAction(mPrevAction);
                builder.addAction(isPlaying ? mPauseAction : mPlayAction);
                builder.addAction(mNextAction);
            return builder;
        }

        private PendingIntent createContentIntent() {
            Intent openUI = new Intent(MKService.this.getApplicationContext(), MainActivity.class);
            // SINGLE_TOP reuses MainActivity when it is already at the top of its task, instead of
            // opening another copy.
            openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return PendingIntent.getActivity(MKService.this.getApplicationContext(), REQUEST_CODE, openUI, PendingIntent.FLAG_UPDATE_CURRENT);

        }
    }

    /**
     * Publishes Artist and Sarki with the launcher icon as art to the session, and reposts the
     * notification, always in the playing layout with a pause button, even while paused.
     */
    private void initMediaSessionMetadata() {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();


        // The launcher icon is decoded again for each of the three art keys on every call.
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.putText(MediaMetadataCompat.METADATA_KEY_ARTIST,Artist);
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, Artist);
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, "RadyoMadyo Player");
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, Sarki);
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, Sarki);
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, Artist);

        MediaMetadataCompat metadata = builder.build();
        Notification notification = mMediaNotificationManager.getNotification(metadata, PlaybackStateCompat.STATE_PLAYING, getSessionToken());

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(Parametreler.NOTIFICATION_ID, notification);

        mMediaSessionCompat.setMetadata(metadata);
    }

    private void initMediaPlayer()
    {
        // Both locks are acquired once, when the service is created, so the stream keeps loading
        // with the screen off. onDestroy releases them.
        player = new SimpleExoPlayer.Builder(this).build();
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(getPackageName() + " Player");
        wifiLock.acquire();
        wakeLock = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName() + " Player");
        wakeLock.acquire();
    }

    /**
     * Focus changes are ignored; this file never requests audio focus.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
