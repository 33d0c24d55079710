/*
 * Command that reloads gateway words through the injected IGwDirtyWord, logging before and after;
 * paramsJson is not read.
 */
package com.altaza.keywordfilter.gw;

import com.altaza.framework.base.ICommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GwDirtyWordLoadCmd implements ICommand<Boolean>
{

    /** LOG */
    private static final Logger logger = LoggerFactory.getLogger("LOGGER_CONTROL");

    IGwDirtyWord dirtyWord;

    public GwDirtyWordLoadCmd()
    {
    }

    public void setDirtyWord(IGwDirtyWord dirtyWord)
    {
        this.dirtyWord = dirtyWord;
    }

    @Override
    public Boolean execute(String paramsJson) throws Exception
    {
        if (logger.isInfoEnabled())
        {
            logger.info("网关通道敏感词加载开始");
        }
        // Serializes overlapping executions on this command object only.
        synchronized (this)
        {
            dirtyWord.loadDirty();
        }
        if (logger.isInfoEnabled())
        {
            logger.info("网关通道敏感词加载结束");
        }
        // TRUE is returned whenever loadDirty returns without throwing.
        return Boolean.TRUE;
    }
    
}
