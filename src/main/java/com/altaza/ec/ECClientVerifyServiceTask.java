/*
 * Task form of the same reload: start() calls loadVerify on the injected service and discards its
 * success flag, while init() does nothing.
 */
package com.altaza.ec;

import com.altaza.framework.base.BaseTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ECClientVerifyServiceTask extends BaseTask {

	private static final Logger logger = LoggerFactory.getLogger("LOGGER_CONTROL");
	
	private IECClientVerifyService verifyService;

	public void start() throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("客户端EC签名备份加载开始");
		}
		verifyService.loadVerify();
		if (logger.isInfoEnabled()) {
			logger.info("客户端EC签名备份加载结束");
		}
	}

	public void setVerifyService(IECClientVerifyService verifyService) {
		this.verifyService = verifyService;
	}

	public void init() throws Exception {

	}

}
