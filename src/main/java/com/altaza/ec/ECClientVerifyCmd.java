/*
 * Command handler that reloads EC verification data through the injected service and returns
 * whether the reload succeeded; param is not used, and the service must be set before execute
 * runs.
 */
package com.altaza.ec;

import com.altaza.framework.base.ICommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ECClientVerifyCmd implements ICommand<Boolean> {

private static final Logger logger = LoggerFactory.getLogger("LOGGER_CONTROL");
	
	private IECClientVerifyService clientVerifyService;

	public void setClientVerifyService(IECClientVerifyService clientVerifyService) {
		this.clientVerifyService = clientVerifyService;
	}

	@Override
	public Boolean execute(String param) throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("客户端EC签名备份信息加载开始");
		}
		boolean result = clientVerifyService.loadVerify();
		if (logger.isInfoEnabled()) {
			logger.info("客户端EC签名备份信息加载结束");
		}
		return result;
	}

}
