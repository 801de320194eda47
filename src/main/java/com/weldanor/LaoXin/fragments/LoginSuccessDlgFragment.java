package com.weldanor.LaoXin.fragments;

/**
 * Declared for LoginDlgFragment's field; nothing shows it.
 */
public class LoginSuccessDlgFragment extends BaseDlgFragment {
}
