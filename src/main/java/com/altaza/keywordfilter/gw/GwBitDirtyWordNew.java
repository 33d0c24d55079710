/*
 * Loads gateway-scoped words from the database through an injected DAO, rewrites them to a
 * tab-separated file under persistDir, and rebuilds the tables of GwBitDirtyWordBaseNew, whose
 * filterDirty lists every match. loadFileDirty rebuilds the tables from that file instead. The DAO
 * and directory setters must run before either load; failures are logged, not thrown.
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

public class GwBitDirtyWordNew extends GwBitDirtyWordBaseNew {
	/** LOG */
	private static final Logger logger = LoggerFactory.getLogger(GwBitDirtyWordNew.class);

	private ISimpleFindDAO dirtySqlDB;

	/**
	 * Same default name as GwBitDirtyWord, so both classes use one file when given the same
	 * directory.
	 */
	private String fileName = "dirty_word_gw.txt";

	private String persistDir;

	private static String DIRTY_SEP = "\t";

	@Override
	public void loadDirty() {
		if (logger.isInfoEnabled()) {
			logger.info("GwDirtyWord load start");
		}
		// Order is database read, file rewrite, then memory load; a failing read leaves both the
		// file and the tables unchanged.
		try {
			// 读取数据库
			List<GwDirtyWordEntity> dirtyWordEntityList = dirtySqlDB.findBySql();

			// 同步敏感词文件
			syncDB2FileAll(dirtyWordEntityList);

			loadDirtyWord(dirtyWordEntityList);
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error(ex.getMessage(), ex);
			}
		}
		if (logger.isInfoEnabled()) {
			logger.info("GwDirtyWord load end");
		}
	}

	/**
	 * 读取敏感词列表（文件）
	 *
	 */
	public void loadFileDirty() {
		if (logger.isInfoEnabled()) {
			logger.info("GwDirtyWord load start");
		}
		BufferedReader br = null;
		try {
			// 校验文件是否存在，不存在则创建
			validate();

			// 读取文件
			FileReader read = new FileReader(persistDir + File.separator + fileName);
			br = new BufferedReader(read);

			List<GwDirtyWordEntity> tempEntityList = new ArrayList<GwDirtyWordEntity>();
			// 逐行读取数据
			String row = "";
			while ((row = br.readLine()) != null) {
				// Rows of 100 or more characters are skipped; the rows after them are still read.
				if (row.length() >= 100) {
					continue;
				}
				// Only the first two fields are used; a line without a tab or with a bad id throws
				// and ends the file load before loadDirtyWord, keeping the old tables.
				String[] rowEntity = row.split(DIRTY_SEP);
				GwDirtyWordEntity tempEntity = new GwDirtyWordEntity();
				tempEntity.setGatewayId(Short.parseShort(rowEntity[0]));
				tempEntity.setDirtyWord(rowEntity[1]);

				tempEntityList.add(tempEntity);
			}

			// 加载敏感词
			loadDirtyWord(tempEntityList);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		if (logger.isInfoEnabled()) {
			logger.info("GwDirtyWord load end");
		}
	}

	/**
	 * 校验文件是否存在，不存在则创建
	 *
	 * @throws Exception
	 */
	private void validate() throws Exception {
		// Ensures the file exists so the reader can open it on first use; the resulting empty file
		// clears all gateways.
		String filePath = persistDir + File.separator + fileName;
		File file = new File(filePath);
		if (!file.exists()) {
			File dirsFile = new File(persistDir);
			if (!dirsFile.exists()) {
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
	private void syncDB2FileAll(List<GwDirtyWordEntity> dirtyList) {
		PrintWriter hlWriter = null;
		// 写入文件数据
		try {
			// Truncates before the list is checked, so a null or empty list leaves an empty file.
			hlWriter = new PrintWriter(new FileWriter(persistDir + File.separator + fileName, false), true);
			if (dirtyList != null && dirtyList.size() > 0) {
				for (GwDirtyWordEntity entity : dirtyList) {
					int gatewayId = entity.getGatewayId();
					String word = entity.getDirtyWord();

					if (StringUtils.isBlank(word)) {
						continue;
					}
					word = word.trim();

					// 写入文件
					hlWriter.println(gatewayId + DIRTY_SEP + word);
				}
			} else {
				return;
			}
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
		} finally {
			if (hlWriter != null) {
				hlWriter.close();
			}
		}
	}

	public void setDirtySqlDB(ISimpleFindDAO dirtySqlDB) {
		this.dirtySqlDB = dirtySqlDB;
	}

	public String getPersistDir() {
		return persistDir;
	}

	public void setPersistDir(String persistDir) {
		this.persistDir = persistDir;
	}

}
