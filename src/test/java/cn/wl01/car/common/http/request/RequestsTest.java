package cn.wl01.car.common.http.request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import cn.wl01.car.TestApp;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.CarCardPics;
import cn.wl01.car.entity.UserInfo;

import static org.junit.Assert.assertEquals;

/**
 * The parameters that requests build (the method name, the hashed password, 0 for a missing id),
 * and real calls with them through ClientAPI to the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
	private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

	/** Sends the request as the screens do and waits for the answer on the main thread. */
	private static BaseResponse call(Request request) {
		final String[] answer = new String[1];
		ClientAPI.requestAPIServer(RuntimeEnvironment.getApplication(), request.getMap(),
				new ClientAPIAbstract.MyHttpRequestCallback() {
					public void onStart() {
					}

					public void onFinish() {
					}

					public void onSuccess(String response) {
						answer[0] = response;
					}

					public void onFailure(int code, String msg) {
						answer[0] = "failed " + code + " " + msg;
					}
				});
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return answer[0] != null;
			}
		});
		return new BaseResponse(answer[0]);
	}

	@Test
	public void loginSendsTheHashedPasswordTheServerKeeps() {
		LoginRequest login = new LoginRequest("粤BQ9001", "123456");
		assertEquals("userService.login", login.getMap().get("methodIdentifier"));
		assertEquals("粤BQ9001", login.getMap().get("carNo"));
		assertEquals(MD5_123456, login.getMap().get("password"));

		Map<String, String> reg = new HashMap<String, String>();
		reg.put("methodIdentifier", "userService.carRegister");
		reg.put("carNo", "粤BQ9001");
		reg.put("password", MD5_123456);
		assertEquals(200, new BaseResponse(TestApp.server().call(reg)).getCode());
		BaseResponse ok = call(login);
		assertEquals(200, ok.getCode());
		assertEquals("粤BQ9001", ok.getObj(UserInfo.class).getName());
		BaseResponse wrong = call(new LoginRequest("粤BQ9001", "654321"));
		assertEquals(1006, wrong.getCode());
		assertEquals("1", wrong.getData());
	}

	@Test
	public void missingPictureIdsAreSentAsZero() {
		CarCardPics pics = new CarCardPics();
		pics.setVhcLicenceId("g-1");
		pics.setInsuranceId("");
		Map<String, Object> m = new CarCardPicsModRequest("12", pics).getMap();
		assertEquals("vhcService.updateVhcLic", m.get("methodIdentifier"));
		assertEquals("12", m.get("vhcId"));
		assertEquals("g-1", m.get("vhcLicenceId"));
		assertEquals(0, m.get("insuranceId"));
		assertEquals(0, m.get("roadLicenceId"));
		assertEquals(0, m.get("sweepId"));
	}
}
