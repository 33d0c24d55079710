/*
 * Contract for reloading EC verification entries and reading them by ecId.
 */
package com.altaza.ec;

import java.util.Map;

public interface IECClientVerifyService {

	public boolean loadVerify();

	public Map<Integer, ECClientVerifyBase> getVerifyMap();
	
	public ECClientVerifyBase getVerify(int ecid);
}
