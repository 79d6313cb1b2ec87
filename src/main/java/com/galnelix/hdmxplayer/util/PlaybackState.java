package com.galnelix.hdmxplayer.util;

/**
 * Where the player starts (ms) and whether it is playing.
 */
public class PlaybackState {
    public static int position;
    public static boolean active;
}
