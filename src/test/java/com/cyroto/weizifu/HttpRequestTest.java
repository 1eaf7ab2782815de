/*
 * Sends real requests through HttpRequest to a local HttpServer started before each test and
 * stopped after it. The server echoes the method, raw query, Content-Type and body, so the tests
 * can check how GET, url-encoded POST and multipart POST carry the parameters. HttpRequest returns
 * a two-element array: the result code as text, "0" on success, then the body. Other tests check
 * the codes for a 404, a refused connection and null params, and that Utils.getBitmapFromUrl
 * writes no file for an answer that is not an image.
 */
package com.cyroto.weizifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyroto.weizifu.misc.Utils;
import com.cyroto.weizifu.net.HttpFormFile;
import com.cyroto.weizifu.net.HttpParams;
import com.cyroto.weizifu.net.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class HttpRequestTest extends AppTestBase {
	/**
	 * Created anew for each test by startEchoServer.
	 */
	private HttpServer mServer;
	/**
	 * Root URL of that server, ending in a slash, so paths such as echo are appended directly.
	 */
	private String mBase;

	/** Answers /echo with the request's method, query, content type and body; anything else with 404. */
	@Before
	public void startEchoServer() throws Exception {
		// Port 0 on the loopback address lets the system pick a free port, which is read back into
		// mBase after start.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			// The body is drained byte by byte so that it can be echoed back in full.
			for (int b; (b = in.read()) != -1;) {
				body.write(b);
			}
			// Answer layout: "METHOD rawQuery", a newline, the Content-Type header, a newline,
			// then the body; a missing query or header prints as null.
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "\n"
					+ exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body).getBytes("UTF-8");
			boolean echo = exchange.getRequestURI().getPath().equals("/echo");
			// A length of -1 tells HttpServer that no body follows, so the 404 is sent empty and
			// the empty write adds nothing.
			exchange.sendResponseHeaders(echo ? 200 : 404, echo ? answer.length : -1);
			OutputStream out = exchange.getResponseBody();
			out.write(echo ? answer : new byte[0]);
			out.close();
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	@After
	public void stopEchoServer() {
		mServer.stop(0);
	}

	private static HttpParams params(String url) {
		HttpParams params = new HttpParams();
		params.setActionUrl(url);
		// The value holds a space and non-ASCII characters, so the echo shows how each request
		// encodes them.
		params.getParam().put("name", "卫 子夫");
		return params;
	}

	@Test
	public void getPostAndMultipartCarryTheParameters() {
		String[] got = HttpRequest.doGet(params(mBase + "echo"));
		assertEquals("0", got[0]);
		// The parameter travels in the query as UTF-8 percent-encoding, with the space sent as +.
		assertTrue(got[1].startsWith("GET name=%E5%8D%AB+%E5%AD%90%E5%A4%AB\n"));

		got = HttpRequest.post(params(mBase + "echo"));
		assertEquals("0", got[0]);
		// A plain POST has no query, so the first line reads "POST null", and the encoded
		// parameter is the whole body.
		assertTrue(got[1].startsWith("POST null\napplication/x-www-form-urlencoded"));
		assertTrue(got[1].endsWith("\nname=%E5%8D%AB+%E5%AD%90%E5%A4%AB"));

		HttpParams upload = params(mBase + "echo");
		// One file is given as a byte array and the other as a stream; both contents must reach
		// the body.
		upload.setFormFiles(new HttpFormFile[] {
				new HttpFormFile("a.txt", "first file".getBytes(), "photo", "text/plain"),
				new HttpFormFile("b.txt", new ByteArrayInputStream("second file".getBytes()), "thumb", "text/plain") });
		got = HttpRequest.post(upload);
		assertEquals("0", got[0]);
		// The multipart boundary is the fixed string *****.
		assertTrue(got[1].startsWith("POST null\nmultipart/form-data; boundary=*****\n"));
		// Ordinary parameters become their own form-data parts, sent as raw UTF-8 rather than
		// percent-encoded.
		assertTrue(got[1].contains("name=\"name\"\r\n\r\n卫 子夫\r\n"));
		assertTrue(got[1].contains("name=\"photo\";filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nfirst file\r\n"));
		assertTrue(got[1].contains("name=\"thumb\";filename=\"b.txt\"\r\nContent-Type: text/plain\r\n\r\nsecond file\r\n"));
		// The body closes with the boundary followed by -- and CRLF.
		assertTrue(got[1].endsWith("--*****--\r\n"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void failuresGiveTheirCodesAndNoBody() throws Exception {
		String[] got = HttpRequest.doGet(params(mBase + "missing"));
		// A 404 maps to ERROR_REQUESTSCODE, and the body is the empty string, not null.
		assertEquals(String.valueOf(HttpRequest.NET_REQUEST_CODE_ERROR_REQUESTSCODE), got[0]);
		assertEquals("", got[1]);

		// A connection that fails outright gives ERROR_OTHER, again with an empty body.
		got = HttpRequest.doGet(params(refusedURL("/echo")));
		assertEquals(String.valueOf(HttpRequest.NET_REQUEST_CODE_ERROR_OTHER), got[0]);
		assertEquals("", got[1]);

		// Null params are rejected with ERROR_PARAM.
		assertEquals(String.valueOf(HttpRequest.NET_REQUEST_CODE_ERROR_PARAM), HttpRequest.post(null)[0]);

		// an answer that is not a picture gives no bitmap and no file
		File file = new File(Utils.getInstance().mAppExternalStoragePath + "not-a-picture.png");
		// The echo answers with text, so decoding fails; the result is null and nothing is written
		// at the target path.
		assertNull(Utils.getInstance().getBitmapFromUrl(mBase + "echo", file.getPath()));
		assertFalse(file.exists());
	}
}
