/*
 * Packs chosen files into one backup archive under the SD card root and unpacks such archives into
 * a temporary folder beneath it. An instance collects existing files through addFile and writes
 * them with zipFile, while the static upZipFile and deleteTmp methods work only on the shared
 * temporary folder, so extraction comes before that folder is read and deleteTmp afterwards.
 * Errors are logged through Debug and reported as a false return.
 */
package com.fenvatia.android.bcr.other;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 功能：
 * <ul>
 * <li>数据备份;</li>
 * <li>压缩文件;</li>
 * </ul>
 */
public class ZipUtil {
	public static final int BUFFER = 1024;

	public static final String BAK_FILE_DIR = App.SDCARD_ROOT_PATH;
	public static final String UNZIP_TMP_DIR = App.SDCARD_ROOT_PATH
			+ File.separator + "bcr_tmp";

	private ArrayList<File> fileList = null;

	private String mBakFileName;

	public ZipUtil(String bakFileName) {
		mBakFileName = bakFileName;
		fileList = new ArrayList<File>();
	}

	public ZipUtil(File zipFile) {
		mBakFileName = zipFile.getName();
		fileList = new ArrayList<File>();
	}

	/**
	 * 删除解压临时目录
	 */
	public static void deleteTmp() {
		final File tmpDir = new File(UNZIP_TMP_DIR);
		if (tmpDir.exists()) {
			File[] tmpFiles = tmpDir.listFiles();
			// Only the folder's direct entries are deleted before the folder itself.
			for (File file : tmpFiles) {
				file.delete();
			}
			tmpDir.delete();
		}
	}

	/**
	 * 解压缩zip文件(内含多个文件)到临时目录 bcr_tmp
	 * 
	 * 如果临时目录不存在先创建
	 * 
	 * @param zipFile
	 *            zip文件
	 * @return true：成功
	 */
	public static boolean upZipFile(File zipFile) {
		boolean ret = false;
		try {
			// zip文件存在时
			if (zipFile.exists()) {
				final File file = new File(UNZIP_TMP_DIR);
				// 解压缩目录不存在时创建
				if (!file.exists()) {
					file.mkdirs();
				}

				final ZipFile zfile = new ZipFile(zipFile);
				try {
					final Enumeration<? extends ZipEntry> zList = zfile.entries();

					byte[] buf = new byte[BUFFER];

					while (zList.hasMoreElements()) {
						final ZipEntry ze = zList.nextElement();

						// Entry names are resolved against the temp folder; a name like ../x lands
						// outside it and fails the canonical-path check, and the appended
						// separator keeps a sibling such as bcr_tmp2 from passing the prefix test.
						final File outFile = new File(UNZIP_TMP_DIR, ze.getName());
						// 跳过会写到解压目录之外的条目
						if (!outFile.getCanonicalPath().startsWith(
								file.getCanonicalPath() + File.separator)) {
							continue;
						}
						OutputStream os = null;
						InputStream is = null;
						try {
							os = new BufferedOutputStream(
									new FileOutputStream(outFile));
							is = new BufferedInputStream(
									zfile.getInputStream(ze));
							int readLen = 0;
							while ((readLen = is.read(buf, 0, BUFFER)) != -1) {
								os.write(buf, 0, readLen);
							}
							// Closed explicitly so that a failed close surfaces as an IOException
							// and the method returns false; closeQuietly then only cleans up after
							// an earlier error.
							is.close();
							os.close();
						} finally {
							closeQuietly(is);
							closeQuietly(os);
						}
					}
				} finally {
					// zip文件关闭
					zfile.close();
				}

				// Reached only when the archive existed and every entry was written without an
				// IOException; a missing zip file leaves ret false.
				ret = true;
			}
		} catch (FileNotFoundException e) {
			Debug.e("", e);
		} catch (IOException e) {
			Debug.e("", e);
		}
		return ret;
	}

	/**
	 * 解压到临时目录 bcr_tmp
	 * 
	 * @param zipFilePath
	 *            zip文件路径
	 * @return true：成功
	 */
	public static boolean upZipFile(String zipFilePath) {
		File zipFile = new File(zipFilePath);
		return upZipFile(zipFile);
	}

	public void addFile(File file) {
		if (file.exists()) {
			fileList.add(file);
		}
	}

	public void addFile(String fileName) {
		File file = new File(fileName);
		addFile(file);
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Debug.e("", e);
			}
		}
	}

	public boolean zipFile() {
		boolean ret = false;
		ZipOutputStream zos = null;
		InputStream is = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(
					BAK_FILE_DIR + File.separator + mBakFileName));
			byte[] buf = new byte[BUFFER];
			for (File file : fileList) {
				// Entries use only the file name, so two added files with the same name in
				// different folders make putNextEntry throw a ZipException, which fails the whole
				// backup.
				final ZipEntry ze = new ZipEntry(file.getName());
				ze.setSize(file.length());
				ze.setTime(file.lastModified());
				zos.putNextEntry(ze);
				is = new BufferedInputStream(
						new FileInputStream(file));
				int readLen = 0;
				while ((readLen = is.read(buf, 0, BUFFER)) != -1) {
					zos.write(buf, 0, readLen);
				}
				is.close();
			}
			zos.close();

			ret = true;
		} catch (FileNotFoundException e) {
			Debug.e("", e);
		} catch (IOException e) {
			Debug.e("", e);
		} finally {
			closeQuietly(is);
			closeQuietly(zos);
			// A non-null zos means the archive file was already created, so a partial backup is
			// removed on failure.
			if (!ret && zos != null) {
				new File(BAK_FILE_DIR + File.separator + mBakFileName).delete();
			}
		}
		return ret;
	}
}
