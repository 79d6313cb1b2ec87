/*
 * Holds one mutable name string, read and written through a plain getter and setter.
 */
package com.galnelix.hdmxplayer;

public class NameHolder {
    private String name;
    private int retryCount = 0;
    private int timeoutMs = 0;
    private int maxItems = 0;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
