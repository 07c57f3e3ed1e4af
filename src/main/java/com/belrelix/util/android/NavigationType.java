package com.belrelix.util.android;

/**
 * How a detail was asked for: USER from a detail (it stacks), USER_WITHIN_SCREEN from the master
 * list of the same screen (it replaces the current detail).
 */
public enum NavigationType {
    USER,
    USER_WITHIN_SCREEN
}
