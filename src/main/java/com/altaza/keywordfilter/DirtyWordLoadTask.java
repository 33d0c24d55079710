/*
 * Reloads the word list through the injected IDirtyWord each time the task starts, logging before
 * and after; setDirtyWord must be called before start, and init does nothing.
 */
package com.altaza.keywordfilter;

import com.altaza.framework.base.BaseTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirtyWordLoadTask extends BaseTask
{
    /** LOG */
    private static final Logger logger = LoggerFactory.getLogger("LOGGER_CONTROL");

    IDirtyWord dirtyWord;

    public DirtyWordLoadTask()
    {}

    public void setDirtyWord(IDirtyWord dirtyWord)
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
            logger.info("敏感词加载开始");
        }
        // Serializes overlapping start calls on this task object only; it takes no lock on the
        // IDirtyWord.
        synchronized (this)
        {
            dirtyWord.loadDirty();
        }
        if (logger.isInfoEnabled())
        {
            logger.info("敏感词加载结束");
        }
    }

}
