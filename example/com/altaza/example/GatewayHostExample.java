/*
 * Builds a console host around the word filters and the EC signature service from one properties
 * file. Two DAOs share the jdbc.* settings and differ only in query and entity class: one feeds
 * four plain filters, the other both per-gateway filters. Each filter gets a load task and a
 * reload command from the same loop, so task order, command order and array order agree. The bit
 * filters and the EC service all keep their files in the one persistDir folder.
 */
package com.altaza.example;

import com.altaza.ec.ECClientVerifyBase;
import com.altaza.ec.ECClientVerifyCmd;
import com.altaza.ec.ECClientVerifyServiceTask;
import com.altaza.ec.XmlECClientVerifyService;
import com.altaza.framework.base.BaseTask;
import com.altaza.framework.base.ICommand;
import com.altaza.keywordfilter.BitDirtyFileWord;
import com.altaza.keywordfilter.BitDirtyWord;
import com.altaza.keywordfilter.BitDirtyWordNew;
import com.altaza.keywordfilter.CharDirtyWord;
import com.altaza.keywordfilter.DirtyWord;
import com.altaza.keywordfilter.DirtyWordEntity;
import com.altaza.keywordfilter.DirtyWordLoadCmd;
import com.altaza.keywordfilter.DirtyWordLoadTask;
import com.altaza.keywordfilter.IDirtyWord;
import com.altaza.keywordfilter.gw.GwBitDirtyWord;
import com.altaza.keywordfilter.gw.GwBitDirtyWordNew;
import com.altaza.keywordfilter.gw.GwDirtyWordEntity;
import com.altaza.keywordfilter.gw.GwDirtyWordLoadCmd;
import com.altaza.keywordfilter.gw.GwDirtyWordLoadTask;
import com.altaza.keywordfilter.gw.IGwDirtyWord;
import com.techcenter.dbcore.dbbase.JdbcSimpleFindDAO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The start: does the gateway host's part. Reads a settings file (args[0]), wires every filter and
 * the EC service through their setters, runs init() then start() on each task once, then answers
 * the lines of standard input: "reload", "file", "gw <gatewayId> <text>", "ec <ecId> <signature>",
 * or any other line as text for the word filters.
 */
public class GatewayHostExample
{
	public static void main(String[] args) throws Exception
	{
		Properties settings = new Properties();
		// args[0] must name the settings file. A UTF-8 Reader makes Properties.load read non-ASCII
		// values as UTF-8 rather than ISO-8859-1.
		try (Reader in = new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8))
		{
			settings.load(in);
		}
		String persistDir = settings.getProperty("persistDir");
		// A missing persistDir key gives null, and new File(null) throws NullPointerException;
		// mkdirs also creates any parent folders.
		new File(persistDir).mkdirs();
		JdbcSimpleFindDAO wordDao = dao(settings, settings.getProperty("sql.dirtyWord"), DirtyWordEntity.class);
		JdbcSimpleFindDAO gwWordDao = dao(settings, settings.getProperty("sql.gwDirtyWord"), GwDirtyWordEntity.class);

		BitDirtyWord bitDirtyWord = new BitDirtyWord();
		bitDirtyWord.setDirtySqlDB(wordDao);
		bitDirtyWord.setPersistDir(persistDir);
		BitDirtyWordNew bitDirtyWordNew = new BitDirtyWordNew();
		bitDirtyWordNew.setDirtySqlDB(wordDao);
		bitDirtyWordNew.setPersistDir(persistDir);
		// CharDirtyWord and DirtyWord get no persistDir; BitDirtyFileWord below gets no DAO, only
		// the folder.
		CharDirtyWord charDirtyWord = new CharDirtyWord();
		charDirtyWord.setDirtySqlDB(wordDao);
		DirtyWord dirtyWord = new DirtyWord();
		dirtyWord.setDirtySqlDB(wordDao);
		BitDirtyFileWord bitDirtyFileWord = new BitDirtyFileWord();
		bitDirtyFileWord.setPersistDir(persistDir);
		GwBitDirtyWord gwBitDirtyWord = new GwBitDirtyWord();
		gwBitDirtyWord.setDirtySqlDB(gwWordDao);
		gwBitDirtyWord.setPersistDir(persistDir);
		GwBitDirtyWordNew gwBitDirtyWordNew = new GwBitDirtyWordNew();
		gwBitDirtyWordNew.setDirtySqlDB(gwWordDao);
		gwBitDirtyWordNew.setPersistDir(persistDir);
		XmlECClientVerifyService verifyService = new XmlECClientVerifyService();
		verifyService.setPersistDir(persistDir);
		verifyService.setCmd(settings.getProperty("ec.cmd"));
		verifyService.init();

		// BitDirtyWord comes before BitDirtyFileWord, so the file it reads holds the database's words.
		IDirtyWord[] filters = { bitDirtyWord, bitDirtyWordNew, charDirtyWord, dirtyWord, bitDirtyFileWord };
		IGwDirtyWord[] gwFilters = { gwBitDirtyWord, gwBitDirtyWordNew };
		List<BaseTask> tasks = new ArrayList<BaseTask>();
		// Insertion order is kept, so "reload" reports in registration order; keys use simple
		// class names, and each class appears once here.
		Map<String, ICommand<Boolean>> commands = new LinkedHashMap<String, ICommand<Boolean>>();
		for (IDirtyWord filter : filters)
		{
			DirtyWordLoadTask task = new DirtyWordLoadTask();
			task.setDirtyWord(filter);
			tasks.add(task);
			DirtyWordLoadCmd command = new DirtyWordLoadCmd();
			command.setDirtyWord(filter);
			commands.put("DirtyWordLoadCmd(" + name(filter) + ")", command);
		}
		for (IGwDirtyWord filter : gwFilters)
		{
			GwDirtyWordLoadTask task = new GwDirtyWordLoadTask();
			task.setDirtyWord(filter);
			tasks.add(task);
			GwDirtyWordLoadCmd command = new GwDirtyWordLoadCmd();
			command.setDirtyWord(filter);
			commands.put("GwDirtyWordLoadCmd(" + name(filter) + ")", command);
		}
		ECClientVerifyServiceTask verifyTask = new ECClientVerifyServiceTask();
		verifyTask.setVerifyService(verifyService);
		tasks.add(verifyTask);
		ECClientVerifyCmd verifyCmd = new ECClientVerifyCmd();
		verifyCmd.setClientVerifyService(verifyService);
		commands.put("ECClientVerifyCmd", verifyCmd);

		// Every task is initialised before any starts, and both loops run in list order.
		for (BaseTask task : tasks)
		{
			task.init();
		}
		for (BaseTask task : tasks)
		{
			task.start();
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null)
		{
			// At most three parts, so the text keeps its inner spaces: "gw 7 a b" gives ["gw",
			// "7", "a b"]. An empty line gives [""] and reaches the plain filters.
			String[] parts = line.trim().split("\\s+", 3);
			try
			{
				if (line.trim().equals("reload"))
				{
					for (Map.Entry<String, ICommand<Boolean>> command : commands.entrySet())
					{
						// Each command runs with a null parameter; its key and Boolean result are
						// printed.
						System.out.println(command.getKey() + ": " + command.getValue().execute(null));
					}
				}
				else if (line.trim().equals("file"))
				{
					// Only these four filters reread their files; the other three keep their
					// words.
					bitDirtyWord.loadFileDirty();
					bitDirtyWordNew.loadFileDirty();
					gwBitDirtyWord.loadFileDirty();
					gwBitDirtyWordNew.loadFileDirty();
					System.out.println("loadFileDirty: BitDirtyWord, BitDirtyWordNew, GwBitDirtyWord, GwBitDirtyWordNew reloaded");
				}
				else if (parts[0].equals("gw") && parts.length == 3)
				{
					// An id outside -32768..32767 or a non-numeric one throws
					// NumberFormatException, printed below. "gw 5" alone has two parts and is
					// filtered as plain text.
					short gatewayId = Short.parseShort(parts[1]);
					for (IGwDirtyWord filter : gwFilters)
					{
						System.out.println(name(filter) + ": " + filter.filterDirty(gatewayId, parts[2]));
					}
				}
				else if (parts[0].equals("ec") && parts.length == 3)
				{
					// An ecId with no entry gives null, as ECClientVerifyTest asserts for 300.
					ECClientVerifyBase verify = verifyService.getVerify(Integer.parseInt(parts[1]));
					System.out.println(verify == null ? "XmlECClientVerifyService: EC " + parts[1] + " unknown"
							: name(verify) + "(" + verify + "): getECWord = " + verify.getECWord(parts[2]));
				}
				else
				{
					// The untrimmed line is passed, so surrounding spaces reach the filters.
					for (IDirtyWord filter : filters)
					{
						System.out.println(name(filter) + ": " + filter.filterDirty(line));
					}
				}
			}
			catch (Exception e)
			{
				// A failure ends only its own line; main returns when readLine gives null at end
				// of input.
				System.out.println("error: " + e);
			}
		}
	}

	private static JdbcSimpleFindDAO dao(Properties settings, String sql, Class<?> entityClass)
	{
		JdbcSimpleFindDAO dao = new JdbcSimpleFindDAO();
		dao.setUrl(settings.getProperty("jdbc.url"));
		dao.setUser(settings.getProperty("jdbc.user"));
		dao.setPassword(settings.getProperty("jdbc.password"));
		dao.setSql(sql);
		dao.setEntityClass(entityClass);
		return dao;
	}

	/**
	 * Simple class name, used as command key and as the label of each answer.
	 */
	private static String name(Object answering)
	{
		return answering.getClass().getSimpleName();
	}
}
