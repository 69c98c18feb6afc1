/*
 * Supplies the message to push on demand and is told when a push finishes.
 */
package com.zalvevik.gba.compat;

public interface BeamSource {
    BeamMessage getMessage();

    void onBeamComplete();
}
