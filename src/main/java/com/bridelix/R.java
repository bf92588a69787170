package com.bridelix;

public final class R {
    private R() {
        // Prevent instantiation
    }
}
