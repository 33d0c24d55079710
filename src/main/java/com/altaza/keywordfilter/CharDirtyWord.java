/*
 * Finds the first listed word in a text. Three boolean tables indexed by char value (can start,
 * can continue, can end a word) and the longest word length decide where the word set is looked
 * up. loadDirty pulls the list through dirtySqlDB, which must be set first.
 */
package com.altaza.keywordfilter;

import com.techcenter.dbcore.dbbase.ISimpleFindDAO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharDirtyWord implements IDirtyWord
{

	private static final Logger logger = LoggerFactory
			.getLogger(CharDirtyWord.class);
	private ISimpleFindDAO dirtySqlDB;

	private Set<String> dirtySet = new HashSet<String>();
	/**
	 * The size is Character.MAX_VALUE + 1, so every char value up to 0xFFFF is a valid index.
	 */
	private boolean[] firstCharCheck = new boolean[Character.MAX_VALUE + 1];
	private boolean[] noFirstCharCheck = new boolean[Character.MAX_VALUE + 1];
	private boolean[] lastCharCheck = new boolean[Character.MAX_VALUE + 1];
	private int maxLength = 0;

	/**
	 * Adds to the existing set and tables without clearing them, so calling loadDirty again keeps
	 * earlier words and flags. An exception from findBySql is not caught here.
	 */
	@Override
	public void loadDirty()
	{
		if (logger.isInfoEnabled())
		{
			logger.info("=========== DirtyWord start ===============");
		}
		List<DirtyWordEntity> temp = dirtySqlDB.findBySql();
		if (temp != null && temp.size() > 0)
		{
			for (DirtyWordEntity entity : temp)
			{
				String word = entity.getDirtyWord();
				if (!StringUtils.isBlank(word))
				{
					word = word.trim();
					if (!this.contains(dirtySet, word))
					{
						dirtySet.add(word);
						char[] wordArr = word.toCharArray();
						this.firstCharCheck[wordArr[0]] = true;
						for (int i = 1; i < wordArr.length; i++)
						{
							this.noFirstCharCheck[wordArr[i]] = true;
						}
						this.lastCharCheck[wordArr[wordArr.length - 1]] = true;
						maxLength = Math.max(maxLength, wordArr.length);
					}
				}
			}
		}
		if (logger.isInfoEnabled())
		{
			logger.info("=========== DirtyWord end ===============");
		}
	}

	private boolean contains(Set<String> tmpDirty, String word)
	{
		boolean isContains = false;
		ArrayList<String> removeWords = new ArrayList<String>();
		for (String dirtyword : tmpDirty)
		{
			if (dirtyword.startsWith(word))
			{
				removeWords.add(dirtyword);
			}
			else if (word.startsWith(dirtyword))
			{
				isContains = true;
				break;
			}
		}
		tmpDirty.removeAll(removeWords);
		return isContains;
	}

	@Override
	public String filterDirty(String content)
	{
		int index = 0;
		if (StringUtils.isBlank(content))
		{
			return null;
		}
		char[] text = content.toCharArray();
		while (index < text.length)
		{
			if (this.firstCharCheck[text[index]])
			{
				// For each start position, this extends the candidate while chars can continue a
				// word, and looks up the set only where the current char can end one. Because the
				// set is prefix-free, the first hit is the only word at that position.
				for (int j = 0; j < Math
						.min(this.maxLength, text.length - index)
						&& (j == 0 || this.noFirstCharCheck[text[index + j]]); j++)
				{
					if (this.lastCharCheck[text[index + j]])
					{
						String sub = new String(text, index, j + 1);
						if (this.dirtySet.contains(sub))
						{
							return sub;
						}
					}
				}
			}
			index++;
		}
		return null;
	}

	public void setDirtySqlDB(ISimpleFindDAO dirtySqlDB)
	{
		this.dirtySqlDB = dirtySqlDB;
	}

}
