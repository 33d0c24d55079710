/*
 * Loads the word list from a text file, one word per line, into the lookup structures of
 * BitDirtyWordBase. loadDirty first makes sure the directory and file exist, then reads every line
 * shorter than 100 chars and hands the list to loadDirtyWord. setPersistDir must be called before
 * loadDirty, because the path is built from persistDir. Any error is logged and swallowed, and the
 * words loaded before stay active.
 */
package com.altaza.keywordfilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BitDirtyFileWord extends BitDirtyWordBase
{
	private static final Logger logger = LoggerFactory
			.getLogger(BitDirtyFileWord.class);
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
			// On a first run this creates an empty file, so the load ends with no words and
			// filterDirty then finds nothing.
			this.validate();
			FileReader read = new FileReader(persistDir+"/"+this.fileName);
			BufferedReader br = new BufferedReader(read);
			String row;
			List<DirtyWordEntity> temp = new ArrayList<DirtyWordEntity>();
			// Lines of 100 or more characters are skipped; the lines after them are still
			// loaded.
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

	/**
	 * Creates persistDir and its parents, plus an empty dirty_word.txt, when the file is missing;
	 * an existing file is left as it is.
	 */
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
		else
		{// 必须是文件
			file.isFile();
		}
	}

	public void setPersistDir(String persistDir)
	{
		this.persistDir = persistDir;
	}

	public static void main(String[] arg)
	{
		BitDirtyFileWord b1 = new BitDirtyFileWord();
		b1.setPersistDir("e:\\");
		
		b1.loadDirty();
		
	}

}
