/*
 * Keeps a database-backed word list and a local file copy of it. loadDirty fetches the words
 * through dirtySqlDB, overwrites the file with them, then rebuilds the lookup structures in
 * BitDirtyWordBase. loadFileDirty rebuilds them from that file instead, so the filter can be
 * filled without the database. setDirtySqlDB and setPersistDir must be called first. A failure in
 * either load is logged, and the earlier words stay in place.
 */
package com.altaza.keywordfilter;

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

public class BitDirtyWord extends BitDirtyWordBase
{
	private static final Logger logger = LoggerFactory
			.getLogger(BitDirtyWord.class);
	private ISimpleFindDAO dirtySqlDB;
	//同步到本地文件计划
	private String fileName = "dirty_word.txt";
	private String persistDir;

	@Override
	public void loadDirty()
	{
		if (logger.isInfoEnabled())
		{
			logger.info("DirtyWord load start");
		}
		try
		{
			List<DirtyWordEntity> temp = dirtySqlDB.findBySql();
			//同步到本地文件计划
			this.syncDB2FileAll(temp);
			// Runs after the file write; a write error is logged inside syncDB2FileAll and does
			// not stop this load, so the filter and the file can differ.
			this.loadDirtyWord(temp);
		}
		catch (Exception e)
		{
			if (logger.isErrorEnabled())
			{
				logger.error(e.getMessage(), e);
			}
		}
		if (logger.isInfoEnabled())
		{
			logger.info("DirtyWord load end");
		}
	}
	
	//从本地文件加载
	public void loadFileDirty()
	{
		if (logger.isInfoEnabled())
		{
			logger.info("DirtyWord load start");
		}
		try
		{
			// A missing file is created empty, which loads zero words.
			this.validate();
			FileReader read = new FileReader(persistDir+"/"+this.fileName);
			BufferedReader br = new BufferedReader(read);
			String row;
			List<DirtyWordEntity> temp = new ArrayList<DirtyWordEntity>();
			// Lines of 100 or more characters are skipped; the lines after them are still read.
			while ((row = br.readLine()) != null)
			{
				if (row.length() >= 100)
				{
					continue;
				}
				DirtyWordEntity word = new DirtyWordEntity();
				word.setDirtyWord(row);
				temp.add(word);
			}
			br.close();
			this.loadDirtyWord(temp);
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}
		if (logger.isInfoEnabled())
		{
			logger.info("DirtyWord load end");
		}
	}

	private void validate() throws Exception
	{
		String filePath = this.persistDir + File.separator + this.fileName;
		File file = new File(filePath);
		if (!file.exists())
		{
			File dirsFile = new File(this.persistDir);
			if (!dirsFile.exists())
			{
				dirsFile.mkdirs();
			}
			file.createNewFile();
		}
	}

	/**
	 * Rewrites the whole file, since append is false. Each non-blank word is trimmed and printed
	 * on its own line, and blank entries are dropped. A null or empty list leaves the file empty.
	 * Autoflush writes each line out as it is printed, and finally closes the writer even after an
	 * error.
	 */
	private void syncDB2FileAll(List<DirtyWordEntity> dirtyList)
	{
		PrintWriter hlWriter = null;
		try
		{
			hlWriter = new PrintWriter(new FileWriter(persistDir+"/"+fileName, false),
					true);
			if (dirtyList != null && dirtyList.size() > 0)
			{
				for (DirtyWordEntity entity : dirtyList)
				{
					String word = entity.getDirtyWord();
					if (!StringUtils.isBlank(word))
					{
						word = word.trim();
						hlWriter.println(word);
					}
				}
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
	
	public void setPersistDir(String persistDir)
	{
		this.persistDir = persistDir;
	}
	public String getPersistDir()
	{
		return persistDir;
	}
}
