/*
 * Paces a frame loop to a target rate by comparing frames produced with frames due since reset,
 * skipping up to maxFrameSkip frames in a row when behind and sleeping when ahead. reset starts
 * the clock and must be called before the first syncFrame.
 */
package com.zalvevik.gba;

public final class FrameThrottle {
    private int fps = 60;
    private int maxFrameSkip = 2;

    private long startTime;
    private long frameCount;
    private int skipped;

    public void reset() {
        frameCount = 0;
        skipped = 0;
        startTime = System.currentTimeMillis();
    }

    public void setMaxFrameSkip(int maxFrameSkip) {
        this.maxFrameSkip = maxFrameSkip;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    /** @return true if this frame should be skipped */
    public boolean syncFrame() {
        long ticks = System.currentTimeMillis() - startTime;
        // Frames due so far; at 60 fps, 50 ms gives 3. If frameCount is now 2 the frame is
        // skipped, if 3 the count resyncs with no skip, if 5 the loop sleeps (5 - 3) * 1000 / 60 =
        // 33 ms.
        long nowFrames = ticks * fps / 1000;
        frameCount++;
        if (nowFrames >= frameCount) {
            // running behind
            if (nowFrames > frameCount && skipped < maxFrameSkip) {
                // skip a frame
                skipped++;
                return true;
            } else {
                // catch up
                frameCount = nowFrames;
                // Catching up clears the skip run, so after maxFrameSkip skips the next late frame
                // is drawn; a maxFrameSkip of 0 never skips.
                skipped = 0;
            }
        } else {
            // running ahead
            long sleepTime = (frameCount - nowFrames) * 1000 / fps;
            // Waits under 20 ms are not slept; an fps of 0 makes the division above throw
            // ArithmeticException.
            if (sleepTime >= 20) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {}
            }
        }
        // True only while a skip run has not yet been cleared by a catch-up.
        return skipped > 0;
    }
}
