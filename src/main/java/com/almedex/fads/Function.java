package com.almedex.fads;

/**
 * Completion callback. The code shown always passes true.
 */
@FunctionalInterface
interface Function {
    void invoke(boolean complete);
}
