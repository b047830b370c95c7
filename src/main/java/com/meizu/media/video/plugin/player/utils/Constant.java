/*
 * Static, mutable fields shared by all callers; they start null and hold only the latest values
 * set.
 */
package com.meizu.media.video.plugin.player.utils;

/**
 * The channel the oversea list was opened for.
 */
public class Constant {
    public static String channel_name;
    public static String channel_id;
    public static String page;
    public static String tab_name;
    public static String type;
}
