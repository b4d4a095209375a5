package com.galrevan.vlink.event;

/**
 * Empty event class whose type by itself is the signal.
 */
public class RefreshEvent {
}
