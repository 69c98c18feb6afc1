/*
 * Abstracts pushing messages between devices: it creates messages, wraps received ones, and
 * registers a source that supplies outgoing messages and hears when a push completes.
 */
package com.zalvevik.gba.compat;

import android.app.Activity;
import android.os.Parcelable;

public interface BeamController {
    /**
     * Create a beam message that can be used to send {@link android.net.Uri}s.
     */
    BeamMessage createMessage();

    /**
     * Wraps a message that arrived as a Parcelable, so its URIs can be read through BeamMessage.
     */
    BeamMessage wrapMessage(Parcelable message);

    /**
     * Register a {@link BeamSource} that will provide data for beams.
     * @param source
     *            the beam source to register
     * @param activity
     *            the activity to register the callbacks for
     */
    void register(BeamSource source, Activity activity);
}
