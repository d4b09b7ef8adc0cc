/*
 * Drives VerifyRequest against the local server, recording what its callback reports. In login
 * mode it gets a captcha image URL, has a wrong picture code refused and sends an SMS for the
 * right one. Each mode also refuses a known or unknown number before any captcha.
 */
package com.xy.vpnsdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lt.app.ResHelper;
import com.xy.vpnsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class VerifyRequestTest extends LocalServerTest {
	/**
	 * Filled in by the callback below and polled by waitFor; error is reset before each further
	 * request.
	 */
	private String captcha;
	private String error;
	private boolean sent;

	private final VerifyRequest.VerifyCallBack callBack = new VerifyRequest.VerifyCallBack() {
		@Override
		public void onCaptcha(String url) {
			captcha = url;
		}

		@Override
		public void onSuccess() {
			sent = true;
		}

		@Override
		public void onError(String msg) {
			error = msg;
		}
	};

	@Test
	public void loginModeGetsALoadingCaptchaThenSendsTheSms() throws Exception {
		VerifyRequest request = new VerifyRequest(callBack, false);
		// The captcha is asked for at 120 × 50, and the image fetched from its URL must come back
		// 120 pixels wide.
		request.getVerifyCaptcha(JianguoApi.DEMO_MOBILE, 120, 50);
		waitFor(() -> captcha != null || error != null);
		assertNull(error);
		HttpURLConnection connection = (HttpURLConnection) new URL(captcha).openConnection();
		BufferedImage image = ImageIO.read(connection.getInputStream());
		assertEquals(120, image.getWidth());
		String ticket = ticketOf(captcha);
		// The server keeps each ticket as phone then code; the wrong code is whichever of 0000 and
		// 1111 differs from the real one.
		String code = server.jianguo.tickets.get(ticket)[1];

		request.getSms("0000".equals(code) ? "1111" : "0000");
		waitFor(() -> error != null);
		assertEquals("图形验证码错误", error);
		assertNull(server.jianguo.smsCodes.get(JianguoApi.DEMO_MOBILE));

		error = null;
		request.getSms(code);
		waitFor(() -> sent || error != null);
		assertNull(error);
		assertNotNull(server.jianguo.smsCodes.get(JianguoApi.DEMO_MOBILE));
	}

	/**
	 * Takes everything after the first ticket= in the URL, so the ticket must be its last
	 * parameter; without ticket= the index becomes -1 + 7 = 6 and only the first six characters
	 * are cut.
	 */
	private static String ticketOf(String url) {
		return url.substring(url.indexOf("ticket=") + "ticket=".length());
	}

	@Test
	public void registerModeRefusesAKnownNumberAndLoginModeAnUnknownOne() {
		// Sizes of 0 are fine here because the number is refused before any image is made.
		new VerifyRequest(callBack, true).getVerifyCaptcha(JianguoApi.DEMO_MOBILE, 0, 0);
		waitFor(() -> error != null);
		assertEquals(ResHelper.getString(R.string.mobile_exist), error);

		error = null;
		new VerifyRequest(callBack, false).getVerifyCaptcha("13900000000", 0, 0);
		waitFor(() -> error != null);
		assertEquals(ResHelper.getString(R.string.mobile_not_exist), error);
		assertTrue(captcha == null);
	}
}
