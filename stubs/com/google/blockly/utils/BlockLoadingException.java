package com.google.blockly.utils;

/**
 * Stand-in for the block editor library's error when a workspace can't be read (the library is not
 * served by any registry).
 */
public class BlockLoadingException extends Exception {
    public BlockLoadingException(String message) {
        super(message);
    }

    public BlockLoadingException(Throwable cause) {
        super(cause);
    }
}
