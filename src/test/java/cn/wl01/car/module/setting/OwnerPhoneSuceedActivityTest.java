package cn.wl01.car.module.setting;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract.MyHttpRequestCallback;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 7, the registered phone: ClientAPI's owner-phone calls (old phone's code, new phone's code,
 * the change) answered by the server, then OwnerPhoneSuceedActivity closes.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnerPhoneSuceedActivityTest {
	private OwnerPhoneSuceedActivity screen;
	private ServerState state;

	private interface Call {
		void send(Context context, Map<String, Object> parMap, MyHttpRequestCallback callback);
	}

	@Before
	public void setUp() {
		state = TestApp.server().getState();
		screen = Robolectric.buildActivity(OwnerPhoneSuceedActivity.class).setup().get();
	}

	/** Sends the call with these fields (name, value, ...) and gives the server's answer. */
	private BaseResponse answer(Call call, Object... fields) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < fields.length; i += 2) {
			map.put((String) fields[i], fields[i + 1]);
		}
		final String[] response = new String[1];
		call.send(screen, map, new MyHttpRequestCallback() {
			public void onFailure(int statusCode, String responseString) {
				response[0] = "failure " + statusCode;
			}

			public void onSuccess(String responseString) {
				response[0] = responseString;
			}

			public void onStart() {
			}

			public void onFinish() {
			}
		});
		TestApp.idleUntil(() -> response[0] != null);
		return new BaseResponse(response[0]);
	}

	private ServerState.Account owner(String carNo, String mobile) {
		TestApp.register(carNo, "123456", mobile);
		return TestApp.signIn(carNo);
	}

	@Test
	public void phoneChangedWithTheCodesOfBothPhones() {
		ServerState.Account a = owner("粤L50001", "13900050001");
		assertEquals("true", answer(ClientAPI::sendMOldSmsCode, "userId", a.userId).getData());
		assertEquals("true", answer(ClientAPI::validateMOldSmsCode, "userId", a.userId,
				"verify", state.lastSmsCode("13900050001")).getData());
		assertEquals("true", answer(ClientAPI::sendMNewSmsCode, "userId", a.userId,
				"new_mobile", "13900050011").getData());
		assertEquals("true", answer(ClientAPI::modOwnerPhone, "userId", a.userId,
				"new_mobile", "13900050011", "verify", state.lastSmsCode("13900050011")).getData());
		assertEquals("13900050011", a.mobile);

		screen.findViewById(R.id.btn_finish).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theOldPhoneMustPassItsOwnCodeFirst() {
		ServerState.Account a = owner("粤L50002", "13900050002");
		answer(ClientAPI::sendMOldSmsCode, "userId", a.userId);
		String code = state.lastSmsCode("13900050002");
		assertEquals("false", answer(ClientAPI::validateMOldSmsCode, "userId", a.userId,
				"verify", code.equals("111111") ? "222222" : "111111").getData());
		answer(ClientAPI::sendMNewSmsCode, "userId", a.userId, "new_mobile", "13900050012");
		BaseResponse refused = answer(ClientAPI::modOwnerPhone, "userId", a.userId,
				"new_mobile", "13900050012", "verify", state.lastSmsCode("13900050012"));
		assertEquals(1001, refused.getCode());
		assertEquals("13900050002", a.mobile);
		// a phone that another account has is not taken
		TestApp.register("粤L50003", "123456", "13900050003");
		assertEquals(1002, answer(ClientAPI::sendMNewSmsCode, "userId", a.userId,
				"new_mobile", "13900050003").getCode());
	}
}
