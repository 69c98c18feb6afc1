/*
 * Draws textured quads with OpenGL ES 1.1 into a window surface it creates itself. The constructor
 * sets up the EGL display, the config closest to RGB 565, a context and the surface; flush makes
 * the context current and sets fixed state, after which textures come from createSurface or
 * wrapBitmap, quads are built into vertex buffers by prepareSprite, selected with setSource, drawn
 * with drawSprite and shown by endFrame. Texture sizes are rounded up to powers of two while the
 * content size is kept, so coordinates are scaled by the padded size. dispose destroys the EGL
 * objects and nulls egl, so later EGL calls throw NullPointerException.
 */
package com.zalvevik.gba;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.view.SurfaceHolder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * OpenGL ES 1.1 renderer over its own EGL display, context and window surface; GL calls need
 * flush() first.
 */
public class GlRenderer implements Renderer {
    /**
     * GL buffer names handed back by releaseSprite, reused before generating new ones.
     */
    private final ArrayList<Integer> recycledBuffers = new ArrayList<Integer>(10);
    /**
     * One-slot out array shared by the glGen calls in allocTexture and newVertexBuffer; each reads
     * it immediately after the call.
     */
    private final int[] nameBuffer = new int[1];

    /**
     * Set by setSource; uploadPixels reads its content size, so a texture must be selected before
     * pixels are uploaded.
     */
    private GlTexture boundTexture;
    private EGL10 egl;
    private EGLSurface surface;
    private EGLDisplay display;
    private EGLContext context;

    /**
     * Calls eglChooseConfig twice: first with a null array only to learn how many configs match,
     * then to fetch them. EGL treats the sizes as minimums, so larger configs match too and
     * pickBestConfig picks the closest.
     */
    private static EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int configAttribs[] = {
            EGL10.EGL_RED_SIZE, 5,
            EGL10.EGL_GREEN_SIZE, 6,
            EGL10.EGL_BLUE_SIZE, 5,
            EGL10.EGL_ALPHA_SIZE, 0,
            EGL10.EGL_DEPTH_SIZE, 0, // no depth buffer
            EGL10.EGL_STENCIL_SIZE, 0, // and no stencil, please
            EGL10.EGL_NONE };

        int[] configCount = new int[1];
        egl.eglChooseConfig(display, configAttribs, null, 0, configCount);
        int numConfigs = configCount[0];
        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, configAttribs, configs, numConfigs, configCount);
        return pickBestConfig(egl, display, configs);
    }

    /**
     * Targets for the scoring in pickBestConfig, mirroring the attribute list in chooseConfig.
     */
    private static final int REQUEST_RED = 5;
    private static final int REQUEST_GREEN = 6;
    private static final int REQUEST_BLUE = 5;
    private static final int REQUEST_ALPHA = 0;
    private static final int REQUEST_DEPTH = 0; 
    private static final int REQUEST_STENCIL = 0;

    // request and find the configuration closest to 16 bit RGB 565
    private static EGLConfig pickBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        EGLConfig result = null;
        // Any score below 1000 replaces the null result; ties keep the earlier config because the
        // comparison is strict. Example: RGBA 8888 scores 3 + 2 + 3 + 8 = 16, while RGB 565
        // without alpha scores 0 and wins.
        int bestScore = 1000;

        for (EGLConfig config : configs) {
            int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            if (d >= REQUEST_DEPTH && s >= REQUEST_STENCIL) {
                int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                int score = (Math.abs(r - REQUEST_RED) + Math.abs(g - REQUEST_GREEN) +
                    Math.abs(b - REQUEST_BLUE) + Math.abs(a - REQUEST_ALPHA));
                if (score < bestScore) {
                    bestScore = score;
                    result = config;
                }
            }
        }
        return result;
    }

    private static int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        int[] value = new int[1];
        // Falls back to defaultValue when the attribute query reports failure.
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : defaultValue;
    }

    /**
     * Rounds each side up to a power of two, so 240 x 160 gets 256 x 256 storage and 0 becomes 1.
     * The new texture is left bound so the caller's glTexImage2D allocates into it; clamping to
     * the edge keeps the padding from wrapping into view.
     */
    private GlTexture allocTexture(int width, int height, boolean linear) {
        int widthPow2, heightPow2;

        widthPow2 = 1;
        while (widthPow2 < width) {
            widthPow2 <<= 1;
        }

        heightPow2 = 1;
        while (heightPow2 < height) {
            heightPow2 <<= 1;
        }

        GLES11.glGenTextures(1, nameBuffer, 0);
        int glName = nameBuffer[0];
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, glName);

        int filter = linear ? GLES11.GL_LINEAR : GLES11.GL_NEAREST;
        GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, filter);
        GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, filter);
        GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
        GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);

        GlTexture texture = new GlTexture(glName);
        texture.textureWidth = widthPow2;
        texture.textureHeight = heightPow2;
        texture.contentWidth = width;
        texture.contentHeight = height;
        return texture;
    }

    private VertexBuffer newVertexBuffer() {
        int glName;
        // Recycled names are popped from the end, last released first.
        if (!recycledBuffers.isEmpty()) {
            glName = recycledBuffers.remove(recycledBuffers.size() - 1);
        } else {
            GLES11.glGenBuffers(1, nameBuffer, 0);
            glName = nameBuffer[0];
        }
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, glName);
        // Room for 4 vertices of 4 floats of 4 bytes; prepareSprite fills it afterwards.
        GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, 4 * 4 * 4, null, GLES11.GL_STATIC_DRAW);
        return new GlVertexBuffer(glName);
    }

    @Override
    public Texture createSurface(int width, int height, boolean linear) {
        GlTexture texture = allocTexture(width, height, linear);
        // Allocates the whole padded area with no data; uploadPixels later fills only the content
        // region.
        GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGB, texture.textureWidth, texture.textureHeight, 0,
            GLES11.GL_RGB, GLES11.GL_UNSIGNED_SHORT_5_6_5, null);
        return texture;
    }

    @Override
    public Texture wrapBitmap(Bitmap bitmap, boolean linear) {
        GlTexture texture = allocTexture(bitmap.getWidth(), bitmap.getHeight(), linear);
        // Allocates padded RGBA storage, then the bitmap is copied into its top-left corner.
        GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGBA, texture.textureWidth, texture.textureHeight, 0,
            GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, null);
        try {
            GLUtils.texSubImage2D(GLES11.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        } catch (IllegalArgumentException e) {
            // redraw into an ARGB_8888 copy and upload that instead
            Bitmap temp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(temp);
            c.drawBitmap(bitmap, 0, 0, null);
            GLUtils.texSubImage2D(GLES11.GL_TEXTURE_2D, 0, 0, 0, temp);
            bitmap = temp;
        }
        // Read after a possible swap to the ARGB_8888 copy; setSource turns blending on from
        // this flag.
        texture.hasAlpha = bitmap.hasAlpha();
        return texture;
    }

    @Override
    public VertexBuffer prepareSprite(VertexBuffer reuse, RectF quad, Rect texCoords, Texture tex) {
        final GlTexture texture = (GlTexture)tex;
        final float width = texture.textureWidth;
        final float height = texture.textureHeight;
        float left, right, top, bottom;

        if (texCoords == null) {
            left = 0;
            top = 0;
            // stop half a texel short of the content's right and bottom edges
            right = (texture.contentWidth - 0.5f) / width;
            bottom = (texture.contentHeight - 0.5f) / height;
        } else {
            left = texCoords.left / width;
            right = texCoords.right / width;
            top = texCoords.top / height;
            bottom = texCoords.bottom / height;
        }

        // Top-left, top-right, bottom-left, bottom-right is the order a triangle strip needs to
        // cover the quad with two triangles; each vertex takes 16 bytes, matching the stride in
        // drawSprite.
        final float vertexData[] = {
            // X, Y, U, V
            quad.left, quad.top, left, top,
            quad.right, quad.top, right, top,
            quad.left, quad.bottom, left, bottom,
            quad.right, quad.bottom, right, bottom
        };

        // GL reads a direct buffer in native byte order; a heap-backed or wrongly ordered buffer
        // would not match what it expects.
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(vertexData).position(0);

        // A reused buffer keeps the 64-byte storage from newVertexBuffer, so glBufferSubData
        // overwrites it in place; reuse must be a GlVertexBuffer from this renderer.
        VertexBuffer vertex = reuse == null ? newVertexBuffer() : reuse;
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, ((GlVertexBuffer)vertex).glName);
        GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, vertexData.length * 4, buffer);
        return vertex;
    }

    @Override
    public void dispose() {
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
        surface = null;
        context = null;
        display = null;
        egl = null;
    }

    @Override
    public void resize(int width, int height) {
        // The orthographic projection puts the origin at the top-left with y growing downward, one
        // unit per pixel, so quad coordinates in prepareSprite are pixel positions.
        GLES11.glViewport(0, 0, width, height);
        GLES11.glMatrixMode(GLES11.GL_PROJECTION);
        GLES11.glLoadIdentity();
        GLES11.glOrthof(0, width, height, 0, 0, 1);
    }

    @Override
    public void setSource(Texture texture) {
        boundTexture = (GlTexture)texture;
        // Also leaves this texture bound for uploadPixels.
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, boundTexture.glName);

        // Blend function is set in flush(); here only switched per texture.
        if (boundTexture.hasAlpha) {
            GLES11.glEnable(GLES11.GL_BLEND);
        } else {
            GLES11.glDisable(GLES11.GL_BLEND);
        }
    }

    /**
     * The context is created with no shared context and is not made current here; flush does that
     * on the drawing thread.
     */
    public GlRenderer(SurfaceHolder surfaceHolder) {
        egl = (EGL10)EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);

        EGLConfig config = chooseConfig(egl, display);
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
        surface = egl.eglCreateWindowSurface(display, config, surfaceHolder, null);
    }

    @Override
    public void releaseSprite(VertexBuffer vertexBuffer) {
        // Only records the name; the buffer and its storage stay allocated for newVertexBuffer to
        // reuse.
        recycledBuffers.add(((GlVertexBuffer)vertexBuffer).glName);
    }

    @Override
    public void uploadPixels(Buffer buffer) {
        // Writes into the texture last bound through setSource, covering only its content area
        // as RGB 565.
        GLES11.glTexSubImage2D(GLES11.GL_TEXTURE_2D, 0, 0, 0,
            boundTexture.contentWidth, boundTexture.contentHeight,
            GLES11.GL_RGB, GLES11.GL_UNSIGNED_SHORT_5_6_5, buffer);
    }

    @Override
    public void beginFrame(boolean interframeBlending) {
        // The color buffer is cleared only when interframeBlending is set; otherwise nothing is
        // cleared here.
        if (interframeBlending) {
            GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT);
        }
    }

    @Override
    public void flush() {
        // Binds the context to the calling thread on every call, since pause and
        // isSoftwareRenderer detach it; the two client arrays enabled here are the ones drawSprite
        // points into.
        egl.eglMakeCurrent(display, surface, surface, context);
        GLES11.glEnable(GLES11.GL_TEXTURE_2D);
        GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
        GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
        GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void drawSprite(VertexBuffer vertexBuffer) {
        // Positions are read at offset 0 and texture coordinates at offset 8 of each 16-byte
        // vertex; four strip vertices draw two triangles.
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, ((GlVertexBuffer)vertexBuffer).glName);
        GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 4 * 4, 0);
        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 4 * 4, 2 * 4);
        GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void pause() {
        // Detaches context and surface from the calling thread; flush reattaches them.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    }

    @Override
    public void endFrame() {
        egl.eglSwapBuffers(display, surface);
    }

    /**
     * Makes the context current only long enough to read GL_RENDERER and leaves none current, so
     * flush is needed before drawing again; true when the name contains that software renderer's
     * string.
     */
    public final boolean isSoftwareRenderer() {
        egl.eglMakeCurrent(display, surface, surface, context);
        final String renderer = GLES11.glGetString(GLES11.GL_RENDERER);
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        return renderer != null && renderer.indexOf("Android PixelFlinger") >= 0;
    }
}
