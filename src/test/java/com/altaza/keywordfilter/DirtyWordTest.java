/*
 * Checks the plain word filters against a fresh in-memory database per test, with the persist
 * folder in a temporary directory where the bit filters mirror their words into dirty_word.txt.
 * The assertions fix how the filters differ: BitDirtyWord returns the first hit in the text,
 * BitDirtyWordNew lists every hit each followed by a comma, CharDirtyWord and DirtyWord keep
 * earlier words across loads, and BitDirtyFileWord reads only the file. Filters made by the two
 * helpers in one test share that mirror file.
 */
package com.altaza.keywordfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.techcenter.dbcore.dbbase.JdbcSimpleFindDAO;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirtyWordTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BitDirtyWord bitDirtyWord(WordDatabase db)
	{
		BitDirtyWord filter = new BitDirtyWord();
		filter.setDirtySqlDB(db.words());
		filter.setPersistDir(folder.getRoot().getPath());
		return filter;
	}

	private BitDirtyWordNew bitDirtyWordNew(WordDatabase db)
	{
		BitDirtyWordNew filter = new BitDirtyWordNew();
		filter.setDirtySqlDB(db.words());
		filter.setPersistDir(folder.getRoot().getPath());
		return filter;
	}

	private File mirror()
	{
		return new File(folder.getRoot(), "dirty_word.txt");
	}

	private List<String> mirrorLines() throws Exception
	{
		return Files.readAllLines(mirror().toPath(), Charset.defaultCharset());
	}

	private void writeMirror(String... lines) throws Exception
	{
		Files.write(mirror().toPath(), Arrays.asList(lines), Charset.defaultCharset());
	}

	@Test
	public void bitDirtyWordLoadsFromDatabaseRewritesFileAndGivesFirstHit() throws Exception
	{
		BitDirtyWord filter = bitDirtyWord(new WordDatabase().add("cd", "赌博", "bc"));
		// The stale line checks that loading rewrites the file with the database rows, in ID
		// order, instead of appending.
		writeMirror("old");
		filter.loadDirty();
		assertEquals(Arrays.asList("cd", "赌博", "bc"), mirrorLines());
		// Position in the text decides, not database order: in "abcd" bc starts at index 1 and cd
		// at 2, so bc wins although cd was inserted first.
		assertEquals("bc", filter.filterDirty("abcd"));
		assertEquals("赌博", filter.filterDirty("这是赌博"));
		assertNull(filter.filterDirty("nothing here"));
		assertNull(filter.filterDirty("  "));
		assertNull(filter.filterDirty(null));
	}

	@Test
	public void loadFileDirtyReloadsBothBitFiltersFromTheFile() throws Exception
	{
		WordDatabase db = new WordDatabase().add("ab");
		BitDirtyWord first = bitDirtyWord(db);
		BitDirtyWordNew all = bitDirtyWordNew(db);
		first.loadDirty();
		all.loadDirty();
		writeMirror("xy", "yz");
		first.loadFileDirty();
		all.loadFileDirty();
		// The file replaces the database words rather than adding to them, so ab no longer
		// matches.
		assertNull(first.filterDirty("ab"));
		assertEquals("xy", first.filterDirty("xyz"));
		assertEquals("xy,yz,", all.filterDirty("xyz"));
	}

	@Test
	public void bitDirtyWordNewListsEveryHitWithItsComma() throws Exception
	{
		BitDirtyWordNew filter = bitDirtyWordNew(new WordDatabase().add("bc", "ab"));
		filter.loadDirty();
		// Hits come in text order, not database order, and a repeated word is listed once per
		// occurrence.
		assertEquals("ab,bc,", filter.filterDirty("abc"));
		assertEquals("ab,ab,", filter.filterDirty("ab-ab"));
		assertEquals(Arrays.asList("bc", "ab"), mirrorLines());
		// Spaces in the text are not skipped, so "a b c" holds no word.
		assertNull(filter.filterDirty("a b c"));
	}

	@Test
	public void bitDirtyFileWordLoadsFromItsFileAndCreatesAMissingOne() throws Exception
	{
		BitDirtyFileWord filter = new BitDirtyFileWord();
		File dir = new File(folder.getRoot(), "new");
		filter.setPersistDir(dir.getPath());
		// A missing folder and file are created, the file empty, so the first load finds no words.
		filter.loadDirty();
		assertEquals(0, new File(dir, "dirty_word.txt").length());
		assertNull(filter.filterDirty("ab"));

		Files.write(new File(dir, "dirty_word.txt").toPath(), Arrays.asList("ab", "发票"), Charset.defaultCharset());
		filter.loadDirty();
		// In this text the two-character word starts at index 1 and ab at 3, so the earlier one is
		// returned.
		assertEquals("发票", filter.filterDirty("开发票ab"));
	}

	@Test
	public void bitDirtyFileWordMainLoadsFromTheFolderE() throws Exception
	{
		File dir = new File("e:\\");
		File file = new File(dir, "dirty_word.txt");
		try
		{
			// main is expected to create dirty_word.txt under a folder named e:\, which the
			// finally block removes with the file so a rerun starts clean.
			BitDirtyFileWord.main(new String[0]);
			assertTrue(file.isFile());
		}
		finally
		{
			file.delete();
			dir.delete();
		}
	}

	@Test
	public void charDirtyWordAddsToEarlierWords() throws Exception
	{
		WordDatabase db = new WordDatabase().add("cd");
		CharDirtyWord filter = new CharDirtyWord();
		filter.setDirtySqlDB(db.words());
		filter.loadDirty();
		// Emptying the table and loading again shows the second load adds to the first rather than
		// replacing it: cd still matches.
		db.execute("DELETE FROM DIRTY_WORD");
		db.add("ab");
		filter.loadDirty();
		assertEquals("ab", filter.filterDirty("xabcd"));
		assertEquals("cd", filter.filterDirty("xcd"));
		assertNull(filter.filterDirty("xyz"));
	}

	@Test
	public void dirtyWordAddsToEarlierWordsAndMatchesOnBytes() throws Exception
	{
		WordDatabase db = new WordDatabase().add("赌博");
		DirtyWord filter = new DirtyWord();
		filter.setDirtySqlDB(db.words());
		filter.loadDirty();
		db.execute("DELETE FROM DIRTY_WORD");
		db.add("发票");
		filter.loadDirty();
		assertEquals("发票", filter.filterDirty("开发票赌博"));
		assertEquals("赌博", filter.filterDirty("不要赌博"));
		assertNull(filter.filterDirty("发 票"));
	}

	@Test
	public void loadTaskAndCommandReloadAfterTheDatabaseChanges() throws Exception
	{
		WordDatabase db = new WordDatabase().add("ab");
		BitDirtyWord filter = bitDirtyWord(db);
		DirtyWordLoadTask task = new DirtyWordLoadTask();
		task.setDirtyWord(filter);
		task.init();
		task.start();
		assertEquals("ab", filter.filterDirty("xab"));

		db.add("cd");
		DirtyWordLoadCmd command = new DirtyWordLoadCmd();
		command.setDirtyWord(filter);
		// execute returns TRUE, and the new row is live without another start.
		assertEquals(Boolean.TRUE, command.execute(null));
		assertEquals("cd", filter.filterDirty("xcd"));
	}

	@Test
	public void loadingKeepsTheShortestOfWordsSharingAPrefix() throws Exception
	{
		BitDirtyWordNew filter = bitDirtyWordNew(new WordDatabase().add("abc", "ab", "abcd"));
		filter.loadDirty();
		// Of abc, ab and abcd only ab is kept, so abcd in the text yields one hit, not three.
		assertEquals("ab,", filter.filterDirty("abcd"));
	}

	@Test
	public void blankAndNullWordsAreSkippedAndWordsTrimmed() throws Exception
	{
		BitDirtyWord filter = bitDirtyWord(new WordDatabase().add(null, "   ", " ab "));
		filter.loadDirty();
		// A null row and a blank row are dropped, and " ab " is trimmed before it is stored and
		// mirrored.
		assertEquals(Arrays.asList("ab"), mirrorLines());
		assertEquals("ab", filter.filterDirty("xab"));
	}

	@Test
	public void readingTheFileSkipsLinesOf100CharactersAndClosesTheFile() throws Exception
	{
		WordDatabase db = new WordDatabase();
		BitDirtyWord filter = bitDirtyWord(db);
		BitDirtyWordNew all = bitDirtyWordNew(db);
		BitDirtyFileWord fileWord = new BitDirtyFileWord();
		fileWord.setPersistDir(folder.getRoot().getPath());
		char[] longLine = new char[100];
		Arrays.fill(longLine, 'x');
		// The 100-character line is dropped by all three file readers, while the lines around it
		// load.
		writeMirror("ab", new String(longLine), "cd");
		filter.loadFileDirty();
		all.loadFileDirty();
		fileWord.loadDirty();
		assertEquals("cd", filter.filterDirty("cd"));
		assertEquals("ab,cd,", all.filterDirty("abcd"));
		assertEquals("cd", fileWord.filterDirty("xcd"));
		assertNull(filter.filterDirty(new String(longLine)));
		// No descriptor still points at the mirror, so each of the three readers closed the file.
		assertEquals(0, openHandles(mirror()));
	}

	/** How many of this process's file descriptors point at the file (Linux /proc). */
	private static long openHandles(File file) throws Exception
	{
		// Reads this process's descriptors under /proc/self/fd, so the check works only on Linux.
		try (java.util.stream.Stream<java.nio.file.Path> fds = Files.list(new File("/proc/self/fd").toPath()))
		{
			return fds.filter(fd -> {
				try
				{
					// A descriptor that vanished or cannot be read as a link counts as no match.
					return Files.readSymbolicLink(fd).equals(file.toPath().toAbsolutePath());
				}
				catch (Exception e)
				{
					return false;
				}
			}).count();
		}
	}

	@Test
	public void oneCharacterWordsMatch() throws Exception
	{
		WordDatabase db = new WordDatabase().add("毒", "ab", "x");
		BitDirtyWord filter = bitDirtyWord(db);
		BitDirtyWordNew all = bitDirtyWordNew(db);
		CharDirtyWord charFilter = new CharDirtyWord();
		charFilter.setDirtySqlDB(db.words());
		filter.loadDirty();
		all.loadDirty();
		charFilter.loadDirty();
		assertEquals("毒", filter.filterDirty("有毒"));
		// One-character words match in both bit filters, each listed in text order.
		assertEquals("毒,ab,x,", all.filterDirty("毒abx"));
		assertEquals("x", charFilter.filterDirty("axb"));
		// A lone character that is no word gives null.
		assertNull(charFilter.filterDirty("a"));
	}

	@Test
	public void failedQueryKeepsBitWordsAndPropagatesFromCharAndByteFilters() throws Exception
	{
		WordDatabase db = new WordDatabase().add("ab");
		// A query naming a missing column makes the DAO throw IllegalStateException.
		JdbcSimpleFindDAO failing = db.dao("SELECT NO_SUCH_COLUMN FROM DIRTY_WORD", DirtyWordEntity.class);
		BitDirtyWord filter = bitDirtyWord(db);
		filter.loadDirty();
		filter.setDirtySqlDB(failing);
		filter.loadDirty();
		// BitDirtyWord keeps its earlier words and leaves the mirror untouched when the query
		// fails, while the two filters below let the exception through.
		assertEquals("ab", filter.filterDirty("ab"));
		assertEquals(Arrays.asList("ab"), mirrorLines());

		CharDirtyWord charFilter = new CharDirtyWord();
		charFilter.setDirtySqlDB(failing);
		assertThrows(IllegalStateException.class, charFilter::loadDirty);
		DirtyWord byteFilter = new DirtyWord();
		byteFilter.setDirtySqlDB(failing);
		assertThrows(IllegalStateException.class, byteFilter::loadDirty);
	}
}
