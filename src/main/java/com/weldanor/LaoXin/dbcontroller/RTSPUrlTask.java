package com.weldanor.LaoXin.dbcontroller;

/**
 * Declared for NewsDetailActivity's field; no screen starts it.
 */
public class RTSPUrlTask {
}
