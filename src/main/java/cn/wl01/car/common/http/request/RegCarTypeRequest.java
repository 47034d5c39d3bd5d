/*
 * Request with no parameters; only its method identifier is set.
 */
package cn.wl01.car.common.http.request;

public class RegCarTypeRequest extends Request {
	@Override
	public String getMethodIdentifier() {
		return "dictService.getRegCarType";
	}
}
