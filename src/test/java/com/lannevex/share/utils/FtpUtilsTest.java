package com.lannevex.share.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FtpUtils.upload against an Apache FtpServer on loopback. */
public class FtpUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FtpServer server;
	private int port;

	@Before
	public void startServer() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("u");
		user.setPassword("p");
		user.setHomeDirectory(tmp.newFolder("home").getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void uploadsBinaryAndReportsFailures() throws Exception {
		byte[] data = {'A', '\r', '\n', 'B', '\n', (byte) 0xFF, 0};
		File local = tmp.newFile("local.bin");
		Files.write(local.toPath(), data);
		assertTrue(FtpUtils.upload("127.0.0.1", port, "u", "p", "dir", "r.bin", local.getPath()));
		assertArrayEquals(data, Files.readAllBytes(new File(tmp.getRoot(), "home/dir/r.bin").toPath()));
		// names outside ASCII go in the control encoding, UTF-8 here
		assertTrue(FtpUtils.upload("127.0.0.1", port, "u", "p", "目录", "汉.bin", local.getPath()));
		assertTrue(new File(tmp.getRoot(), "home/目录/汉.bin").exists());

		assertFalse(FtpUtils.upload("127.0.0.1", port, "u", "wrong", "dir2", "r.bin", local.getPath()));
		assertFalse(new File(tmp.getRoot(), "home/dir2").exists());
		// the store itself fails: the remote name is an existing directory
		assertFalse(FtpUtils.upload("127.0.0.1", port, "u", "p", "/", "dir", local.getPath()));
		assertFalse(FtpUtils.upload("127.0.0.1", 1, "u", "p", "dir", "r.bin", local.getPath()));
	}
}
