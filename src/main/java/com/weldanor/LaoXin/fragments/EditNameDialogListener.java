/*
 * Callback an activity implements to hear that a dialog's editing has finished.
 */
package com.weldanor.LaoXin.fragments;

public interface EditNameDialogListener {
    void onFinishEditDialog();
}
