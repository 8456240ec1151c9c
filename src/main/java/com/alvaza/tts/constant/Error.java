package com.alvaza.tts.constant;

/**
 * Why speech could not be made.
 */
public enum Error {
    TEXT_EMPTY, NETWORK_ERROR, SERVER_ERROR, WRITE_FAILED
}
