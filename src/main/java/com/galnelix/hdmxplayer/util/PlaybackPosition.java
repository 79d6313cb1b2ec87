package com.galnelix.hdmxplayer.util;

/**
 * The gallery row whose video the player was started with.
 */
public class PlaybackPosition {
    public static int index;
}
