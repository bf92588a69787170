package dev.velmelix.composeshimmer;

public final class R {
    private R() {
        // Prevent instantiation
    }
}
