package com.google.blockly.android.enums;

/**
 * Stand-in for the block editor library's run state of a graphic program (the library is not
 * served by any registry): idle, generating the program's code, or running it in the page.
 */
public enum GrapInvokerState {
    IDLE,
    ENDODE,
    JSWOKING
}
