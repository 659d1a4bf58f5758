/*
 * Four dialog outcomes as plain constants, with no data or behaviour.
 */
package com.telrevia.bean;

public enum IDialogEvent{
    SURE,
    CANCEL,
    CHOOSE,
    DISMISS;
}
