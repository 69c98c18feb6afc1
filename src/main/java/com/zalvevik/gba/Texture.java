/*
 * Marker type for images a Renderer draws from; it declares no members.
 */
package com.zalvevik.gba;

public interface Texture {
}
