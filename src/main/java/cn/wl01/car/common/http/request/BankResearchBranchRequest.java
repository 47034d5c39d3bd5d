/*
 * Packs bank, city, branch name and branch id into the parameters of the sub-bank listing call
 * named by getMethodIdentifier.
 */
package cn.wl01.car.common.http.request;

public class BankResearchBranchRequest extends Request {

	public BankResearchBranchRequest(String bankId, String cityId,
			String subBankName, int subBankId) {
		put("bankId", bankId);
		put("cityId", cityId);
		put("subBankName", subBankName);
		put("subBankId", subBankId);
		
	}

	@Override
	public String getMethodIdentifier() {
		return "vhcFnService.listSubBank";
	}
}
