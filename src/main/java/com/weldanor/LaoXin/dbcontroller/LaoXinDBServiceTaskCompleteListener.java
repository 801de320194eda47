/*
 * Callback for LaoXinDBServiceTask, receiving the converted result and the method name.
 */
package com.weldanor.LaoXin.dbcontroller;

import com.weldanor.LaoXin.dbobjects.WebserviceResult;

public interface LaoXinDBServiceTaskCompleteListener<T> {
    public void onTaskComplete(WebserviceResult result, String method);
}
