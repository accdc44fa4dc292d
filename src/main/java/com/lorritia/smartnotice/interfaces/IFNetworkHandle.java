/*
 * Callback for starting network work, with or without a job id string.
 */
package com.lorritia.smartnotice.interfaces;

public interface IFNetworkHandle {
    void networkConnect();
    void networkConnect(String jobId);
}
