package com.lannevex.share.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesAndArchivesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String base() {
		return tmp.getRoot().getAbsolutePath() + "/";
	}

	@Test
	public void zipTarGzipRoundTrips() throws Exception {
		String in = base() + "in/";
		DirectoryUtils.create(in + "sub");
		byte[] bin = new byte[3000];
		for (int i = 0; i < bin.length; i++) {
			bin[i] = (byte) (i * 31);
		}
		FileUtils.write(in + "a.bin", bin);
		FileUtils.write(in + "sub/b.txt", "文本", false, "UTF-8");

		CompressUtils.zip(in, base() + "x.zip", "note");
		CompressUtils.unzip(base() + "x.zip", base() + "unzip");
		// zip entries keep the immediate parent folder only
		assertArrayEquals(bin, FileUtils.readBytes(base() + "unzip/in/a.bin"));
		assertEquals("文本\r\n", FileUtils.read(base() + "unzip/sub/b.txt"));

		CompressUtils.zip(Arrays.asList(in + "a.bin", in + "sub/b.txt"), base() + "y.zip");
		CompressUtils.unzip(base() + "y.zip", base() + "unzip2");
		assertArrayEquals(bin, FileUtils.readBytes(base() + "unzip2/a.bin"));

		CompressUtils.tar(in, base() + "x.tar");
		CompressUtils.gzip(base() + "x.tar");
		CompressUtils.ungzip(base() + "x.tar.gz", base() + "gz");
		assertArrayEquals(FileUtils.readBytes(base() + "x.tar"), FileUtils.readBytes(base() + "gz/x.tar"));
		CompressUtils.untar(base() + "gz/x.tar", base() + "untar");
		// tar entries keep the absolute path without its leading "/"
		assertArrayEquals(bin, FileUtils.readBytes(base() + "untar/" + in.substring(1) + "a.bin"));
		assertEquals("文本\r\n", FileUtils.read(base() + "untar/" + in.substring(1) + "sub/b.txt"));
	}

	@Test
	public void fileOperations() throws Exception {
		String a = base() + "a.txt";
		assertTrue(FileUtils.create(a));
		assertFalse(FileUtils.create(a));
		FileUtils.write(a, "x\ny", false, "GBK");
		FileUtils.write(a, "汉".getBytes("GBK"), true);
		assertEquals("x\r\ny汉\r\n", FileUtils.read(a, "GBK"));
		assertEquals("5.00Bytes", FileUtils.size(a));
		assertEquals("-1", FileUtils.size(base() + "none"));
		FileUtils.write(a, new ByteArrayInputStream(new byte[2000]), true);
		assertEquals("1.95KB", FileUtils.size(a));
		assertTrue(FileUtils.rename(a, "b.txt"));
		assertFalse(FileUtils.exists(a));
		FileUtils.copy(base() + "b.txt", base() + "c.txt");
		// without overwrite an existing target stays as it is
		FileUtils.write(base() + "e.txt", new byte[1]);
		FileUtils.copy(base() + "b.txt", base() + "e.txt");
		assertEquals(1, FileUtils.readBytes(base() + "e.txt").length);
		FileUtils.move(base() + "c.txt", base() + "d.txt");
		assertFalse(FileUtils.exists(base() + "c.txt"));
		assertEquals(2005, FileUtils.readBytes(base() + "d.txt").length);
		assertEquals(2, FileUtils.readLines(base() + "d.txt").size());
		assertTrue(FileUtils.delete(base() + "d.txt"));
		assertFalse(FileUtils.lastModified(base() + "b.txt").isEmpty());
	}

	@Test
	public void directoryOperations() throws Exception {
		String d = base() + "d";
		assertTrue(DirectoryUtils.create(d + "/e"));
		FileUtils.write(d + "/e/f.bin", new byte[1536]);
		assertEquals("1.50KB", DirectoryUtils.size(d));
		assertEquals(base() + "d_01/", DirectoryUtils.makeName(d));
		DirectoryUtils.copy(d, base() + "copy");
		assertTrue(FileUtils.exists(base() + "copy/e/f.bin"));
		assertTrue(DirectoryUtils.rename(base() + "copy", "renamed"));
		DirectoryUtils.move(base() + "renamed", base() + "moved");
		assertFalse(DirectoryUtils.exists(base() + "renamed"));
		assertTrue(FileUtils.exists(base() + "moved/e/f.bin"));
		FileUtils.write(base() + "moved/e/f.bin", new byte[1]);
		DirectoryUtils.copy(d, base() + "moved");
		assertEquals(1, FileUtils.readBytes(base() + "moved/e/f.bin").length);
		DirectoryUtils.clean(base() + "moved");
		assertEquals(0, new File(base() + "moved").list().length);
		assertTrue(DirectoryUtils.delete(d));
		assertFalse(DirectoryUtils.exists(d));
	}
}
