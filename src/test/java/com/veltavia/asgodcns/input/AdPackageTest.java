package com.veltavia.asgodcns.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdPackageTest {
	/** One request the local server received. */
	private static class Request {
		final String method;
		final String uri;
		final byte[] body;

		Request(String method, String uri, byte[] body) {
			this.method = method;
			this.uri = uri;
			this.body = body;
		}
	}

	private final BlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), readAll(exchange.getRequestBody()));
			byte[] reply = "pong".getBytes("UTF-8");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
			requests.add(request);
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) {
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}

	private static String gunzip(byte[] data) throws IOException {
		return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(data))), "UTF-8");
	}

	@Test
	public void bannerLoadsIntoItsContainerAndMessageTablesBuild() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// as on a current platform, where world-readable preferences throw
		activity.getApplicationInfo().targetSdkVersion = 24;
		LinearLayout container = new LinearLayout(activity);
		new AdBanner(activity, container).loadAd();
		assertEquals(1, container.getChildCount());
		WebView web = (WebView) ((RelativeLayout) container.getChildAt(0)).getChildAt(0);
		assertTrue(shadowOf(web).getWebViewClient() instanceof PageWebViewClient);

		// every hidden key is the empty string, so each table ends up with the last entry put
		assertEquals("换一个", UpdateMessages.buildMessages().get(EncodedStrings.keyAnother()));
		assertEquals(EncodedStrings.keyAnother(), UpdateMessages.buildMessageKeys().get(EncodedStrings.keyAnother()));
	}

	@Test
	public void crashReporterInstallsAndUploadsTheSavedReport() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String reportName = EncodedStrings.getReportPrefix() + context.getPackageName() + EncodedStrings.getReportSuffix();
		new XmGamesi(context).saveDataToLocal("saved trace", reportName, EncodedStrings.getReportDirectory(), true);
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		try {
			// the report address is the hidden server URL + path (both empty) + the suffix given here
			CrashReporter reporter = CrashReporter.getInstance(context, new RequestSender(context), base + "/report");
			reporter.install();
			assertSame(reporter, Thread.getDefaultUncaughtExceptionHandler());
			Request upload = requests.poll(10, TimeUnit.SECONDS);
			assertNotNull(upload);
			assertEquals("POST /report", upload.method + " " + upload.uri);
			assertEquals("saved trace", gunzip(upload.body));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void requestSenderGetsAndPostsToAServer() throws Exception {
		RequestSender sender = new RequestSender(RuntimeEnvironment.getApplication());

		assertEquals("pong", sender.sendGet(base + "/get?a=1", "&b=2"));
		Request get = requests.take();
		assertEquals("GET", get.method);
		assertTrue(get.uri, get.uri.matches("/get\\?a=1&b=2&=[0-9]+"));

		assertEquals("pong", sender.sendPost("plain body".getBytes("UTF-8"), base + "/post"));
		Request post = requests.take();
		assertEquals("POST", post.method);
		assertEquals("plain body", new String(post.body, "UTF-8"));

		assertEquals("pong", sender.sendCompressedPost(base + "/gz", "packed body"));
		assertEquals("packed body", gunzip(requests.take().body));

		// a status other than 200: GET answers null, POST the empty string
		assertNull(sender.sendGet(base + "/missing?", ""));
		assertEquals("", sender.sendPost(new byte[1], base + "/missing"));
	}

	@Test
	public void base64EncodesAndDecodes() {
		assertEquals("Zm9vYg==", new String(Base64.encode("foob".getBytes(), Base64Encoder.NO_WRAP)));
		assertEquals("Zm9vYmE", new String(Base64.encode("fooba".getBytes(), Base64Encoder.NO_WRAP | Base64Encoder.NO_PADDING)));
		assertEquals("-_8=", new String(Base64.encode(new byte[] {-5, -1}, Base64Encoder.NO_WRAP | Base64Encoder.URL_SAFE)));
		assertEquals("", new String(Base64.encode(new byte[0], 0)));

		// line breaks: 57 input bytes (76 characters) to a line, each line ended, LF or CRLF
		byte[] data = new byte[58];
		new Random(7).nextBytes(data);
		String lines = new String(Base64.encode(data, 0));
		assertEquals(76, lines.indexOf('\n'));
		assertEquals(82, lines.length());
		assertTrue(lines.endsWith("==\n"));
		assertEquals(84, Base64.encode(data, Base64Encoder.CRLF).length);

		for (int flags : new int[] {0, Base64Encoder.NO_PADDING, Base64Encoder.CRLF, Base64Encoder.NO_WRAP | Base64Encoder.URL_SAFE}) {
			for (int len = 0; len < 120; len += 13) {
				byte[] in = new byte[len];
				new Random(len).nextBytes(in);
				assertArrayEquals(in, Base64.decode(Base64.encode(in, flags), flags));
			}
		}
		assertArrayEquals("fooba".getBytes(), Base64.decode("Zm9v\r\n YmE", 0));

		for (String bad : new String[] {"Z", "Zg=", "Zm9v*", "Zg==Zg", "=Zg", "Zm9v+/", "Zm9v-_"}) {
			try {
				Base64.decode(bad, bad.contains("+") ? Base64Encoder.URL_SAFE : 0);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
