/*
 * Callback that hands a result string together with a user string to onRTSPTaskComplete.
 */
package com.weldanor.LaoXin.dbcontroller;

public interface RTSPUrlTaskCompleteListener<T> {
    public void onRTSPTaskComplete(String result, String user);
}
