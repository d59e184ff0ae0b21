package com.almedex.fads;

/**
 * Completion callback. Callers always pass true.
 */
@FunctionalInterface
interface Function {
    void invoke(boolean complete);
}
