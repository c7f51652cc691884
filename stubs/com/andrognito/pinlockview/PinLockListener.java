/*
 * Stand-in for com.andrognito.pinlockview (not served by the registries here): the callbacks of
 * the PIN keypad, with just the members this app calls.
 */
package com.andrognito.pinlockview;

public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
