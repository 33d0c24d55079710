/*
 * Loads gateway-scoped words from the database through an injected DAO, rewrites them to a
 * tab-separated file under persistDir, then rebuilds the inherited per-gateway tables, whose
 * filterDirty returns the first match. loadFileDirty rebuilds the same tables from that file
 * instead of the database. setDirtySqlDB and setPersistDir must be called before either load.
 * Failures are logged, not thrown.
 */
package com.altaza.keywordfilter.gw;

import com.techcenter.dbcore.dbbase.ISimpleFindDAO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bit算法敏感词过滤器（Gw版）
 * 
 * 支持查找具体词功能
 */
public class GwBitDirtyWord extends GwBitDirtyWordBase
{
    /** LOG */
    private static final Logger logger = LoggerFactory.getLogger(GwBitDirtyWord.class);

    private ISimpleFindDAO dirtySqlDB;

    private String fileName = "dirty_word_gw.txt";

    private String persistDir;

    /**
     * Separates the gateway id from the word on each file line.
     */
    private static String DIRTY_SEP = "\t";

    @Override
    public void loadDirty()
    {
        if (logger.isInfoEnabled())
        {
            logger.info("GwDirtyWord load start");
        }
        try
        {
            // 读取数据库
            List<GwDirtyWordEntity> dirtyWordEntityList = dirtySqlDB.findBySql();

            // 同步敏感词文件
            syncDB2FileAll(dirtyWordEntityList);

            // Runs after the file write, so the file is already rewritten if this step fails;
            // syncDB2FileAll catches its own IOException, so a failed write does not stop the
            // memory load.
            loadDirtyWord(dirtyWordEntityList);
        }
        catch (Exception ex)
        {
            if (logger.isErrorEnabled())
            {
                logger.error(ex.getMessage(), ex);
            }
        }
        if (logger.isInfoEnabled())
        {
            logger.info("GwDirtyWord load end");
        }
    }

    /**
     * 读取敏感词列表（文件）
     *
     */
    public void loadFileDirty()
    {
        if (logger.isInfoEnabled())
        {
            logger.info("GwDirtyWord load start");
        }
        // Order is: ensure the file exists, parse every line, then pass the whole list to
        // loadDirtyWord once. Any parse error jumps to the catch before that call, so one bad line
        // keeps the previous tables.
        BufferedReader br = null;
        try
        {
            // 校验文件是否存在，不存在则创建
            validate();

            // 读取文件
            FileReader read = new FileReader(persistDir + File.separator + fileName);
            br = new BufferedReader(read);

            List<GwDirtyWordEntity> tempEntityList = new ArrayList<GwDirtyWordEntity>();
            // 逐行读取数据
            String row = "";
            while ((row = br.readLine()) != null)
            {
                // Rows of 100 or more characters are skipped; the rows after them are still read.
                if (row.length() >= 100)
                {
                    continue;
                }
                // Example: the id 12, a tab, then abc gives gateway 12 and word abc. A line with
                // no tab, including an empty one, has no second field and throws, as does an id
                // Short.parseShort rejects.
                String[] rowEntity = row.split(DIRTY_SEP);
                GwDirtyWordEntity tempEntity = new GwDirtyWordEntity();
                tempEntity.setGatewayId(Short.parseShort(rowEntity[0]));
                tempEntity.setDirtyWord(rowEntity[1]);

                tempEntityList.add(tempEntity);
            }

            // 加载敏感词
            loadDirtyWord(tempEntityList);
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        if (logger.isInfoEnabled())
        {
            logger.info("GwDirtyWord load end");
        }
    }

    /**
     * 校验文件是否存在，不存在则创建
     * @throws Exception
     */
    private void validate() throws Exception
    {
        // Creates the directory and an empty file on first use; an empty file yields an empty
        // list, which loadDirtyWord treats as clearing every gateway.
        String filePath = persistDir + File.separator + fileName;
        File file = new File(filePath);
        if (!file.exists())
        {
            File dirsFile = new File(persistDir);
            if (!dirsFile.exists())
            {
                dirsFile.mkdirs();
            }
            file.createNewFile();
        }
    }

    /**
     * 同步敏感词文件列表
     * 
     * @param dirtyList
     */
    private void syncDB2FileAll(List<GwDirtyWordEntity> dirtyList)
    {
        PrintWriter hlWriter = null;
        // 写入文件数据
        try
        {
            // Append is false, so the file is truncated before the list is checked: a null or
            // empty list leaves an empty file.
            hlWriter = new PrintWriter(new FileWriter(persistDir + File.separator + fileName, false), true);
            if (dirtyList != null && dirtyList.size() > 0)
            {
                for (GwDirtyWordEntity entity : dirtyList)
                {
                    // The short id is printed in decimal, the form Short.parseShort reads back.
                    int gatewayId = entity.getGatewayId();
                    String word = entity.getDirtyWord();

                    if (StringUtils.isBlank(word))
                    {
                        continue;
                    }
                    word = word.trim();

                    // 写入文件
                    hlWriter.println(gatewayId + DIRTY_SEP + word);
                }
            }
            else
            {
                // Finally still closes the writer on this early return.
                return;
            }
        }
        catch (IOException e)
        {
            if (logger.isErrorEnabled())
            {
                logger.error(e.getMessage(), e);
            }
        }
        finally
        {
            if (hlWriter != null)
            {
                hlWriter.close();
            }
        }
    }

    public void setDirtySqlDB(ISimpleFindDAO dirtySqlDB)
    {
        this.dirtySqlDB = dirtySqlDB;
    }

    public String getPersistDir()
    {
        return persistDir;
    }

    public void setPersistDir(String persistDir)
    {
        this.persistDir = persistDir;
    }

}
