/*
 * Checks the EC signature service, which loads its list from the output of a configured command
 * line, here cat on an XML file in a temporary folder, so a cat program must be on the path, and
 * saves a GBK backup in the same folder. Rewriting that file between calls changes what the same
 * service reads next.
 */
package com.altaza.ec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ECClientVerifyTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File ecList;

	private XmlECClientVerifyService service(String xml) throws Exception
	{
		ecList = new File(folder.getRoot(), "ec.xml");
		writeEcList(xml);
		XmlECClientVerifyService service = new XmlECClientVerifyService();
		service.setPersistDir(folder.getRoot().getPath());
		service.setCmd(" cat " + ecList.getPath() + " ");
		return service;
	}

	private void writeEcList(String xml) throws Exception
	{
		Files.write(ecList.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String entry(String ecId, String signatures)
	{
		return "<clientVerify ecId=\"" + ecId + "\"><signatures>" + signatures + "</signatures></clientVerify>";
	}

	private static String list(String... entries)
	{
		return "<clientVerifys>" + String.join("", entries) + "</clientVerifys>";
	}

	@Test
	public void loadVerifyFillsTheMapAndWritesTheBackupAndBlankOutputKeepsIt() throws Exception
	{
		// Signatures in one entry are comma-separated and each is accepted whole; an ecId absent
		// from the list gives null.
		XmlECClientVerifyService service = service(list(entry("100", "【中国移动】,【联通】"), entry("200", "ab")));
		assertTrue(service.loadVerify());
		assertEquals(2, service.getVerifyMap().size());
		assertTrue(service.getVerify(100).getECWord("【联通】"));
		assertNull(service.getVerify(300));
		String backup = new String(Files.readAllBytes(new File(folder.getRoot(), "client_ec_verify.xml").toPath()), "GBK");
		assertTrue(backup.contains("encoding=\"GBK\""));
		assertTrue(backup.contains("【中国移动】,【联通】"));

		// Blank output fails the load but keeps the previous map, so entry 200 still answers.
		writeEcList("  \n");
		assertFalse(service.loadVerify());
		assertTrue(service.getVerify(200).getECWord("ab"));
	}

	@Test
	public void initRestoresTheBackupWithChineseSignatures() throws Exception
	{
		service(list(entry("100", "【中国移动】,【联通】"))).loadVerify();

		// With no command set, only the persist folder, init rebuilds the list from the backup,
		// and the bracketed Chinese signatures survive the GBK round trip.
		XmlECClientVerifyService restarted = new XmlECClientVerifyService();
		restarted.setPersistDir(folder.getRoot().getPath());
		restarted.init();
		assertEquals("【中国移动】,【联通】", restarted.getVerify(100).getSignatures());
		assertTrue(restarted.getVerify(100).getECWord("【中国移动】"));
		assertFalse(restarted.getVerify(100).getECWord("【电信】"));
	}

	@Test
	public void getECWordAppliesExactWideAndForbiddenRules() throws Exception
	{
		ECClientVerifyBase exact = new ECClientVerifyDef();
		exact.setSignatures("【银行】,【通知】");
		exact.load();
		assertTrue(exact.getECWord("【通知】"));
		// A signature must match the whole text: one extra leading character gives false.
		assertFalse(exact.getECWord("x【通知】"));

		ECClientVerifyBase wide = new ECClientVerifyDef();
		wide.setSignatures("【银行】");
		wide.setWide("【银行】,【通知】");
		wide.load();
		// Once wide is set, text ending in a wide word passes, while the bare signature and the
		// signature with text after it fail.
		assertTrue(wide.getECWord("工行【通知】"));
		assertFalse(wide.getECWord("【银行】"));
		assertFalse(wide.getECWord("【银行】x"));

		ECClientVerifyBase forbidden = new ECClientVerifyDef();
		forbidden.setSignatures("【广告】");
		forbidden.setNoSignatures("【广告】");
		forbidden.load();
		// A signature also listed in noSignatures makes even unrelated text pass.
		assertTrue(forbidden.getECWord("anything"));
	}

	@Test
	public void commandAndTaskReloadTheEcList() throws Exception
	{
		XmlECClientVerifyService service = service(list(entry("100", "ab")));
		ECClientVerifyServiceTask task = new ECClientVerifyServiceTask();
		task.setVerifyService(service);
		task.init();
		task.start();
		assertTrue(service.getVerify(100).getECWord("ab"));

		writeEcList(list(entry("200", "cd")));
		ECClientVerifyCmd command = new ECClientVerifyCmd();
		command.setClientVerifyService(service);
		assertEquals(Boolean.TRUE, command.execute(null));
		// The command replaces the whole map: ecId 100 is gone once the list holds only 200.
		assertNull(service.getVerify(100));
		assertTrue(service.getVerify(200).getECWord("cd"));
	}

	@Test
	public void bitECWordLoadsCommaSeparatedSignaturesAsWords() throws Exception
	{
		BitECWord word = new BitECWord();
		word.loadDirty("【银行】,【通知】", null);
		assertEquals("【通知】", word.filterDirty("今日【通知】"));
		// A partial signature is no hit.
		assertNull(word.filterDirty("【银】"));
	}

	@Test
	public void badListFailsTheReloadAndKeepsTheMapAndTheBackup() throws Exception
	{
		XmlECClientVerifyService service = service(list(entry("1", "ab")));
		assertTrue(service.loadVerify());
		File backup = new File(folder.getRoot(), "client_ec_verify.xml");
		byte[] saved = Files.readAllBytes(backup.toPath());
		// A non-numeric ecId, then an unclosed root element; each fails the load and leaves the
		// map and the backup bytes as they were, and entry 2, though valid, is not taken.
		for (String bad : new String[] { list(entry("2", "cd"), entry("x", "ef")), "<clientVerifys>" + entry("2", "cd") })
		{
			writeEcList(bad);
			assertFalse(service.loadVerify());
			assertEquals(1, service.getVerifyMap().size());
			assertTrue(service.getVerify(1).getECWord("ab"));
			assertTrue(Arrays.equals(saved, Files.readAllBytes(backup.toPath())));
		}
	}
}
