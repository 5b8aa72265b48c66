package com.hikvision.dmb;

/**
 * Stand-in for the SDK's card-reader callback; the app calls none of its members.
 */
public interface SwingCardCallback {
}
