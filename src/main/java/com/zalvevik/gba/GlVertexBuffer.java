/*
 * Holds the GL buffer name of one sprite's vertex data.
 */
package com.zalvevik.gba;

class GlVertexBuffer implements VertexBuffer {
    final int glName;

    GlVertexBuffer(int glName) {
        this.glName = glName;
    }
}
