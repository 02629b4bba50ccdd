/*
 * Stand-in for the ijkplayer library's IMediaPlayer, which can't be had here; written from the
 * app's callers. They only receive it in OnPreparedListener.onPrepared and call nothing on it.
 */
package tv.danmaku.ijk.media.player;

/**
 * 播放器
 */
public interface IMediaPlayer {
}
