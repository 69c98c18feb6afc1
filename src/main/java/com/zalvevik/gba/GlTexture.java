/*
 * GL texture name with padded size, content size and alpha flag.
 */
package com.zalvevik.gba;

class GlTexture implements Texture {
    final int glName;
    int textureWidth, textureHeight;
    int contentWidth, contentHeight;
    boolean hasAlpha;

    GlTexture(int glName) {
        this.glName = glName;
    }
}
