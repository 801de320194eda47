/*
 * Empty class with no members or behaviour.
 */
package com.weldanor.LaoXin.views;

public class TempNote {}
