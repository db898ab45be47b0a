package com.obsatro.telematics.proconnectsdk.commons;

/**
 * Argument checks of the SDK. A failed check throws IllegalArgumentException, which the clients
 * report as UNEXPECTED.
 */
public final class AssertTool {

    private AssertTool() {
    }

    /**
     * @return the value itself, so a check can sit in an assignment or an argument.
     * @throws IllegalArgumentException if the value is null.
     */
    public static <T> T notNull(final T value) {
        if (value == null) {
            throw new IllegalArgumentException("Value must not be null.");
        }
        return value;
    }

    /**
     * @return the value itself.
     * @throws IllegalArgumentException if the value is zero or less.
     */
    public static long greaterThanZero(final long value) {
        if (value <= 0) {
            throw new IllegalArgumentException("Value must be greater than zero, but was " + value + ".");
        }
        return value;
    }
}
