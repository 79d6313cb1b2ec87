package com.galnelix.hdmxplayer.model;

import java.io.Serializable;

/**
 * One MediaStore bucket: the folder that a video album stands for.
 */
public class Album implements Serializable {
    public long id;
    public String name;
}
