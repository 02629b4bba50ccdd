/*
 * Stand-in for the Polyv player SDK's OnPreparedListener, which can't be had here; written from
 * the app's callers.
 */
package com.easefun.polyvsdk.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放器准备完成的回调
 */
public interface OnPreparedListener {
    void onPrepared(IMediaPlayer mp);
}
