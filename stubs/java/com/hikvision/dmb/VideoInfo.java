package com.hikvision.dmb;

/**
 * Stand-in for the SDK's data type of that name; the app calls none of its members.
 */
public class VideoInfo {
}
