package com.galnelin.wrist.libbluetooth.model.frame;

/**
 * Thrown when a frame cannot be built or read.
 */
public class FrameIllegalException extends Exception {

    public FrameIllegalException(String message) {
        super(message);
    }
}
