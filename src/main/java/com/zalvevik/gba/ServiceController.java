package com.zalvevik.gba;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioTrack;

import com.zalvevik.gba.core.Core;
import com.zalvevik.gba.input.overlay.TouchOverlay;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Map;

/**
 * Runs the emulation thread: the link's consoles frame by frame, paced, drawn through the
 * renderer with the touch overlay on top, with sound to the audio track.
 */
public final class ServiceController implements Runnable {
	private final Link link;
	private final FrameThrottle throttle = new FrameThrottle();
	private final ShortBuffer screen = ByteBuffer.allocateDirect(Core.WIDTH * Core.HEIGHT * 2)
			.order(ByteOrder.nativeOrder()).asShortBuffer();
	private final byte[] audio = new byte[8192];
	private Thread thread;
	private boolean running;
	private boolean quit;
	private boolean idle = true;
	private int pauseCount;
	private volatile int keys;

	private Renderer renderer;
	private TouchOverlay overlay;
	private Map layout;
	private int width;
	private int height;
	private boolean layoutChanged;
	private boolean bound;
	private Texture texture;
	private VertexBuffer videoSprite;

	private AudioTrack audioTrack;
	private LinkManager linkManager;
	private KeyStateListener keyStateListener;
	private RumbleListener rumbleListener;
	private SensorController sensorController;

	public ServiceController(Link link) {
		this.link = link;
	}

	public Console getConsole() {
		return link.current;
	}

	/** Runs frames from now on (the window has focus); clears any pause left open. */
	public synchronized void start() {
		pauseCount = 0;
		if (running) {
			notifyAll();
			return;
		}
		running = true;
		throttle.reset();
		if (sensorController != null) {
			sensorController.start();
		}
		if (audioTrack != null) {
			audioTrack.play();
		}
		if (thread == null) {
			thread = new Thread(this, "Emulation");
			thread.start();
		}
		notifyAll();
	}

	/** Stops running frames; returns once the thread is idle. */
	public synchronized void stop() {
		if (!running) {
			return;
		}
		running = false;
		if (sensorController != null) {
			sensorController.stop();
		}
		waitIdle();
		if (audioTrack != null) {
			audioTrack.pause();
		}
	}

	/** Holds the thread until the matching resume(); returns once it is idle. */
	public synchronized void pause() {
		pauseCount++;
		waitIdle();
	}

	public synchronized void resume() {
		if (pauseCount > 0) {
			pauseCount--;
			if (pauseCount == 0) {
				throttle.reset();
				notifyAll();
			}
		}
	}

	/** Ends the thread for good. */
	public void release() {
		Thread ending;
		synchronized (this) {
			stop();
			quit = true;
			notifyAll();
			ending = thread;
		}
		if (ending != null) {
			try {
				ending.join();
			} catch (InterruptedException e) {
			}
		}
	}

	private void waitIdle() {
		if (linkManager != null && thread != null && !idle) {
			thread.interrupt();
		}
		while (thread != null && !idle && Thread.currentThread() != thread) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Draws through renderer on a width x height surface from now on, with the video in layout's
	 * "video" rect and overlay's controls from layout; a null renderer takes the old one off the
	 * thread.
	 */
	public synchronized void setRenderer(Renderer renderer, int width, int height, Map layout,
			TouchOverlay overlay) {
		pause();
		if (this.renderer != null && (renderer != this.renderer || overlay != this.overlay)) {
			if (this.overlay != null) {
				this.overlay.recycle(this.renderer);
			}
			if (renderer != this.renderer) {
				texture = null;
				videoSprite = null;
			}
		}
		this.renderer = renderer;
		this.overlay = overlay;
		this.layout = layout;
		this.width = width;
		this.height = height;
		layoutChanged = true;
		resume();
	}

	public Bitmap captureScreen() {
		Bitmap bitmap = Bitmap.createBitmap(Core.WIDTH, Core.HEIGHT, Bitmap.Config.RGB_565);
		synchronized (screen) {
			screen.rewind();
			bitmap.copyPixelsFromBuffer(screen);
			screen.rewind();
		}
		return bitmap;
	}

	/** Gives the keys to the current console and tells the key state listener of the change. */
	public void sendKeys(int keys) {
		int old = this.keys;
		this.keys = keys;
		Console console = link.current;
		if (console != null) {
			console.setKeys(keys);
		}
		KeyStateListener listener = keyStateListener;
		if (listener != null && old != keys) {
			listener.onButtonsChanged(keys, old);
		}
	}

	public synchronized void setAudioTrack(AudioTrack track) {
		pause();
		audioTrack = track;
		if (track != null && running) {
			track.play();
		}
		resume();
	}

	public synchronized void setLinkManager(LinkManager manager) {
		pause();
		linkManager = manager;
		resume();
	}

	public synchronized void setMaxFrameSkips(int skips) {
		throttle.setMaxFrameSkip(skips);
	}

	public synchronized void setSpeed(float rate) {
		throttle.setFps((int) (60 * rate));
		throttle.reset();
	}

	public synchronized void setKeyStateListener(KeyStateListener listener) {
		keyStateListener = listener;
	}

	public synchronized void setRumbleListener(RumbleListener listener) {
		rumbleListener = listener;
	}

	public synchronized void setSensorController(SensorController controller) {
		if (running && sensorController != null) {
			sensorController.stop();
		}
		sensorController = controller;
		if (running && controller != null) {
			controller.start();
		}
	}

	@Override
	public void run() {
		while (true) {
			synchronized (this) {
				while (quit || !running || pauseCount > 0 || link.current == null) {
					if (!idle) {
						if (bound) {
							renderer.pause();
							bound = false;
						}
						idle = true;
						notifyAll();
					}
					if (quit) {
						return;
					}
					try {
						wait(100);
					} catch (InterruptedException e) {
					}
				}
				idle = false;
			}
			runFrame();
		}
	}

	private void runFrame() {
		Console current = link.current;
		if (current == null) {
			return;
		}
		current.setScreenBuffer(screen);
		if (linkManager != null) {
			try {
				linkManager.sendKeys(keys);
				linkManager.processPackets();
			} catch (IOException e) {
			} catch (InterruptedException e) {
			}
		}
		boolean skip = throttle.syncFrame();
		synchronized (screen) {
			for (Console console : link.getConsoles()) {
				console.runFrame(console == current && !skip);
			}
		}
		if (audioTrack != null) {
			int count = current.renderAudio(audio, audioTrack.getSampleRate());
			if (count > 0) {
				audioTrack.write(audio, 0, count);
			}
		}
		if (rumbleListener != null) {
			rumbleListener.updateRumble();
		}
		if (renderer != null && !skip) {
			draw();
		}
	}

	private void draw() {
		if (!bound) {
			renderer.flush();
			bound = true;
		}
		if (layoutChanged) {
			layoutChanged = false;
			renderer.resize(width, height);
			if (texture == null) {
				texture = renderer.createSurface(Core.WIDTH, Core.HEIGHT, false);
			}
			videoSprite = renderer.prepareSprite(videoSprite, new RectF((Rect) layout.get("video")), null, texture);
			if (overlay != null) {
				overlay.setLayout(renderer, layout);
			}
		}
		renderer.beginFrame(true);
		renderer.setSource(texture);
		synchronized (screen) {
			screen.rewind();
			renderer.uploadPixels(screen);
		}
		renderer.drawSprite(videoSprite);
		if (overlay != null) {
			overlay.drawControls(renderer);
		}
		renderer.endFrame();
	}
}
