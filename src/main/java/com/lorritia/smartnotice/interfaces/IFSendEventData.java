/*
 * Callback that hands a single name string to its implementer.
 */
package com.lorritia.smartnotice.interfaces;

public interface IFSendEventData {
    void sendName(String name);
}
