package com.google.blockly.model;

/**
 * Stand-in for the block editor library's error when a workspace can't be written (the library is
 * not served by any registry).
 */
public class BlocklySerializerException extends Exception {
    public BlocklySerializerException(String message, Throwable cause) {
        super(message, cause);
    }
}
