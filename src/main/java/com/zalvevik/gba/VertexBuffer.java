/*
 * Marker type for sprites a Renderer prepares; it declares no members.
 */
package com.zalvevik.gba;

public interface VertexBuffer {
}
