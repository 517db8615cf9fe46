/*
 * Loads and starts a local song after a short delay, giving up whenever the player's currentSong
 * is no longer the target. Rapid switching therefore loads only the last choice. It closes any
 * shared player, then creates, realizes and prefetches a new one, sets the volume and starts
 * playback. On an IOException the song's filePath becomes its alias and is saved, then playback
 * falls back to loadStreamed, or a toast appears if that path is blank. Finally it refreshes the
 * song list view and starts a LocalLyricsCoverThread.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

final class PlayerLoadThread extends Thread
{

    PlayerLoadThread(MusicPlayer musicPlayer, Song song)
    {
        player = musicPlayer;
        target = song;
    }

    public final void run()
    {
        try
        {
            Thread.sleep(500L);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        // After the 500 ms wait a newer selection may have replaced the target; the old player is
        // then left untouched.
        if(player.currentSong != target)
            return;
        player.loading = true;
        if(MusicPlayer.player != null)
        {
            if(player.playing)
                player.pausePlayback();
            MusicPlayer.player.deallocate();
            MusicPlayer.player.close();
            // The position is reset along with the player, so a new song starts from zero.
            player.position = 0;
            MusicPlayer.player = null;
        }
        try
        {
            Thread.sleep(100L);
        }
        catch(InterruptedException ignored) { }
        try
        {
            // Checked again just before creating the player, in case the song changed during the
            // release.
            if(player.currentSong != target)
                return;
            Thread.sleep(100L);
            MusicPlayer.player = Manager.createPlayer(player.currentSong.filePath);
            MusicPlayer.player.realize();
            MusicPlayer.player.prefetch();
            Control controls[] = MusicPlayer.player.getControls();
            // Keeps the last VolumeControl found among the player's controls.
            for(int i = 0; i < controls.length; i++)
                if(controls[i] instanceof VolumeControl)
                    MusicPlayer.volumeControl = (VolumeControl)controls[i];

            MusicPlayer.volumeControl.setLevel(AppState.volume);
            // getDuration gives microseconds, and dividing by 10000 gives hundredths of a second:
            // 215,000,000 gives 21500. An unknown duration (-1) divides to 0 and is replaced by
            // 10000000.
            player.duration = (int)(MusicPlayer.player.getDuration() / 10000L);
            if(player.duration == 0)
                player.duration = 10000000;
            player.timeOffset = 0;
            player.startPlayback();
            player.statsReported = false;
            player.loading = false;
            Thread.sleep(500L);
        }
        catch(IOException e)
        {
            // Points the song at its alias and marks it liked, then saves the song lists before
            // trying that path as a stream.
            player.currentSong.filePath = player.currentSong.alias;
            player.currentSong.liked = true;
            SongLists.saveSongs();
            player.loading = false;
            player.switching = false;
            player.closeLocalPlayer();
            if(player.currentSong.filePath.trim().length() > 0)
            {
                player.loadStreamed(player.currentSong);
                return;
            } else
            {
                Toast.show("\u627E\u4E0D\u5230\u97F3\u4E50\u6587\u4EF6,\u6216\u8005\u6587\u4EF6\u5DF2\u635F\u574F", 50);
                return;
            }
        }
        catch(Exception e)
        {
            // Other failures only clear loading. The list refresh and the lyrics thread below
            // still run.
            player.loading = false;
        }
        player.switching = false;
        // Refresh the song list while keeping its selection and scroll position
        if(PlaylistScreen.currentView == PlaylistScreen.songsView)
        {
            // showPlaylist rebuilds the view, so the selection and scroll are saved first and put
            // back afterwards.
            int savedIndex = PlaylistScreen.songsView.selectedIndex;
            int savedScroll = PlaylistScreen.songsView.scrollOffset;
            PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
            PlaylistScreen.currentView = PlaylistScreen.songsView;
            PlaylistScreen.songsView.selectedIndex = savedIndex;
            PlaylistScreen.songsView.scrollOffset = savedScroll;
        }
        (new LocalLyricsCoverThread(this)).start();
    }

    static Song getTarget(PlayerLoadThread thread)
    {
        return thread.target;
    }

    static MusicPlayer getPlayer(PlayerLoadThread thread)
    {
        return thread.player;
    }

    private final Song target;
    private final MusicPlayer player;
}
