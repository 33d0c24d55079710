/*
 * Checks the per-gateway bit filters: words come from GATEWAY_ID and DIRTY_WORD rows, are mirrored
 * into dirty_word_gw.txt as one tab-separated id and word line each, and match only for the
 * gateway passed to filterDirty.
 */
package com.altaza.keywordfilter.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.altaza.keywordfilter.WordDatabase;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GwDirtyWordTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GwBitDirtyWord gwBitDirtyWord(WordDatabase db)
	{
		GwBitDirtyWord filter = new GwBitDirtyWord();
		filter.setDirtySqlDB(db.gwWords());
		filter.setPersistDir(folder.getRoot().getPath());
		return filter;
	}

	private GwBitDirtyWordNew gwBitDirtyWordNew(WordDatabase db)
	{
		GwBitDirtyWordNew filter = new GwBitDirtyWordNew();
		filter.setDirtySqlDB(db.gwWords());
		filter.setPersistDir(folder.getRoot().getPath());
		return filter;
	}

	private File mirror()
	{
		return new File(folder.getRoot(), "dirty_word_gw.txt");
	}

	@Test
	public void gwBitDirtyWordLoadsPerGatewayAndRewritesTheFile() throws Exception
	{
		GwBitDirtyWord filter = gwBitDirtyWord(new WordDatabase().addGw(1, "bc").addGw(2, "ab").addGw(1, "贷款"));
		filter.loadDirty();
		// Mirror lines follow ID order, not gateway order.
		assertEquals(Arrays.asList("1\tbc", "2\tab", "1\t贷款"), Files.readAllLines(mirror().toPath(), Charset.defaultCharset()));
		// Gateway 1 holds bc and gateway 2 holds ab, so the same "abc" gives a different hit per
		// gateway; gateway 9 has no words and gives null.
		assertEquals("bc", filter.filterDirty((short) 1, "abc"));
		assertEquals("ab", filter.filterDirty((short) 2, "abc"));
		assertEquals("贷款", filter.filterDirty((short) 1, "办贷款"));
		assertNull(filter.filterDirty((short) 2, "办贷款"));
		assertNull(filter.filterDirty((short) 9, "abc"));
		assertNull(filter.filterDirty((short) 1, " "));
	}

	@Test
	public void loadFileDirtyReloadsBothGatewayFiltersFromTheFile() throws Exception
	{
		WordDatabase db = new WordDatabase().addGw(1, "ab");
		GwBitDirtyWord first = gwBitDirtyWord(db);
		GwBitDirtyWordNew all = gwBitDirtyWordNew(db);
		first.loadDirty();
		all.loadDirty();
		char[] longWord = new char[100];
		Arrays.fill(longWord, 'z');
		// The 100-character row is dropped while its neighbours load, and the database word ab is
		// gone after the reload.
		Files.write(mirror().toPath(), Arrays.asList("3\txy", "3\t" + new String(longWord), "3\tyz"), Charset.defaultCharset());
		first.loadFileDirty();
		all.loadFileDirty();
		assertNull(first.filterDirty((short) 1, "ab"));
		assertEquals("xy", first.filterDirty((short) 3, "xyz"));
		assertEquals("yz", first.filterDirty((short) 3, "-yz"));
		assertEquals("xy,yz,", all.filterDirty((short) 3, "xyz"));
	}

	@Test
	public void gwBitDirtyWordNewListsEveryHitOfTheGateway() throws Exception
	{
		GwBitDirtyWordNew filter = gwBitDirtyWordNew(new WordDatabase().addGw(1, "bc").addGw(1, "ab").addGw(2, "c d"));
		filter.loadDirty();
		// Gateway 2's word "c d" holds a space and matches literally.
		assertEquals("ab,bc,", filter.filterDirty((short) 1, "abc d"));
		assertEquals("c d,", filter.filterDirty((short) 2, "abc d"));
		assertNull(filter.filterDirty((short) 9, "abc"));
	}

	@Test
	public void oneCharacterWordsMatchPerGateway() throws Exception
	{
		WordDatabase db = new WordDatabase().addGw(1, "枪").addGw(1, "ab").addGw(2, "x");
		GwBitDirtyWord first = gwBitDirtyWord(db);
		GwBitDirtyWordNew all = gwBitDirtyWordNew(db);
		first.loadDirty();
		all.loadDirty();
		assertEquals("枪", first.filterDirty((short) 1, "买枪"));
		// Gateway 1 lists its one-character word and ab but not x, which belongs to gateway 2.
		assertEquals("枪,ab,", all.filterDirty((short) 1, "枪abx"));
		assertEquals("x,", all.filterDirty((short) 2, "枪abx"));
	}

	@Test
	public void gwLoadTaskAndCommandReloadAfterTheDatabaseChanges() throws Exception
	{
		WordDatabase db = new WordDatabase().addGw(1, "ab");
		GwBitDirtyWord filter = gwBitDirtyWord(db);
		GwDirtyWordLoadTask task = new GwDirtyWordLoadTask();
		task.setDirtyWord(filter);
		task.init();
		task.start();
		assertEquals("ab", filter.filterDirty((short) 1, "xab"));

		db.addGw(2, "cd");
		GwDirtyWordLoadCmd command = new GwDirtyWordLoadCmd();
		command.setDirtyWord(filter);
		// The command picks up a row for a gateway that had no words before.
		assertEquals(Boolean.TRUE, command.execute(null));
		assertEquals("cd", filter.filterDirty((short) 2, "xcd"));
	}

	@Test
	public void loadingKeepsTheShortestOfWordsSharingAPrefixPerGateway() throws Exception
	{
		GwBitDirtyWordNew filter = gwBitDirtyWordNew(new WordDatabase().addGw(1, "abc").addGw(1, "ab").addGw(1, "abcd").addGw(2, "abc"));
		filter.loadDirty();
		assertEquals("ab,", filter.filterDirty((short) 1, "abcd"));
		// The shortest-prefix rule runs per gateway: abc stays for gateway 2, since gateway 1's ab
		// does not cover it.
		assertEquals("abc,", filter.filterDirty((short) 2, "abcd"));
	}

	@Test
	public void badFileRowKeepsThePreviousWords() throws Exception
	{
		GwBitDirtyWord filter = gwBitDirtyWord(new WordDatabase().addGw(1, "ab"));
		filter.loadDirty();
		// Rows with a non-numeric id, no tab, or an id above the short maximum 32767; each makes
		// the whole reload fail, so even the valid row for cd is not taken and ab still matches.
		for (String badRow : new String[] { "x\tcd", "1", "99999\tcd" })
		{
			Files.write(mirror().toPath(), Arrays.asList("1\tcd", badRow), Charset.defaultCharset());
			filter.loadFileDirty();
			assertEquals("ab", filter.filterDirty((short) 1, "ab"));
			assertNull(filter.filterDirty((short) 1, "cd"));
		}
	}
}
