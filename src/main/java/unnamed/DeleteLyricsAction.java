/*
 * Starts a DeleteLyricsThread only when a song is playing and has lyrics; otherwise it shows a
 * toast for the missing song or lyrics.
 */
package unnamed;

final class DeleteLyricsAction implements Action {
    public final void run() {
        if (AppState.playerModule.currentSong == null) {
            Toast.show("当前无播放歌曲", 50);
            return;
        }
        if (AppState.playerModule.currentSong.lyrics == null) {
            Toast.show("无歌词", 50);
            return;
        }
        new DeleteLyricsThread().start();
    }
}
