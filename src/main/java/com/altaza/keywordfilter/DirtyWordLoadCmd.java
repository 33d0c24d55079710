/*
 * Command that reloads the words of the injected IDirtyWord, ignoring its parameter.
 */
package com.altaza.keywordfilter;

import com.altaza.framework.base.ICommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>参数空</p>
 * <p>返回类型：boolean</p>
 *
 */
public class DirtyWordLoadCmd implements ICommand<Boolean>
{

	private static final Logger logger = LoggerFactory
			.getLogger("LOGGER_CONTROL");
	
	
	IDirtyWord dirtyWord;

	public void setDirtyWord(IDirtyWord dirtyWord)
	{
		this.dirtyWord = dirtyWord;
	}

	@Override
	public Boolean execute(String param) throws Exception
	{
		if(logger.isInfoEnabled())
			logger.info("敏感词加载开始");
		// Locking on the command keeps two executes of this instance from reloading at once. TRUE
		// is returned whenever loadDirty returns without throwing.
		synchronized(this){
			this.dirtyWord.loadDirty();
		}
		if(logger.isInfoEnabled())
			logger.info("敏感词加载结束");
		return Boolean.TRUE;
	}

}
