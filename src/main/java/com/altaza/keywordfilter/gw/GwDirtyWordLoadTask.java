/*
 * Task whose start reloads gateway words through the injected IGwDirtyWord, logging before and
 * after; setDirtyWord must be called first, and init does nothing.
 */
package com.altaza.keywordfilter.gw;

import com.altaza.framework.base.BaseTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GwDirtyWordLoadTask extends BaseTask
{
    /** LOG */
    private static final Logger logger = LoggerFactory.getLogger("LOGGER_CONTROL");

    IGwDirtyWord dirtyWord;

    public GwDirtyWordLoadTask()
    {}

    public void setDirtyWord(IGwDirtyWord dirtyWord)
    {
        this.dirtyWord = dirtyWord;
    }

    public void init() throws Exception
    {

    }

    public void start() throws Exception
    {
        if (logger.isInfoEnabled())
        {
            logger.info("网关通道敏感词加载开始");
        }
        // Serializes overlapping start calls on this task object only.
        synchronized (this)
        {
            dirtyWord.loadDirty();
        }
        if (logger.isInfoEnabled())
        {
            logger.info("网关通道敏感词加载结束");
        }
    }

}
