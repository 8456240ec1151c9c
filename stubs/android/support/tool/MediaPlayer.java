// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.tool;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.support.custom.ext;

/** android.media.MediaPlayer with helpers that play a raw sound resource. */
public class MediaPlayer extends android.media.MediaPlayer {

    /** Plays a one-shot sound in its own player, released when it ends. */
    public static void playMusic(Context context, int rawRes) {
        android.media.MediaPlayer player = new android.media.MediaPlayer();
        playMusic(player, context, rawRes, android.media.MediaPlayer::release, 1f);
    }

    /** Loads the sound into the given player and starts it. */
    public static void playMusic(android.media.MediaPlayer player, Context context, int rawRes) {
        playMusic(player, context, rawRes, null, 1f);
    }

    public static void playMusic(android.media.MediaPlayer player, Context context, int rawRes, android.media.MediaPlayer.OnCompletionListener onCompletion, float volume) {
        try (AssetFileDescriptor fd = context.getResources().openRawResourceFd(rawRes)) {
            player.reset();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.setVolume(volume, volume);
            player.setOnCompletionListener(onCompletion);
            player.prepare();
            player.start();
        } catch (Exception e) {
            ext.error("playMusic: " + e);
        }
    }
}
