/*
 * Packs files into zip or tar archives, gzips a single file, and unpacks zip, tar and gzip files
 * into a target directory. Archive writers open a CRC32-checked file stream, set format options,
 * then hand the stream to doCompress, which walks a file or directory tree and passes each regular
 * file to doZipFile or doTarFile according to the stream's runtime type. Extractors normalize the
 * target path to forward slashes with a trailing slash and pass every entry name through
 * resolveEntry before writing, so an entry that resolves outside the target stops extraction. Most
 * public methods log IOExceptions instead of throwing them; the two zip overloads that take file
 * lists let them propagate.
 */
package com.lannevex.share.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.apache.tools.tar.TarOutputStream;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 文件压缩工具
 * 提供zip、tar、gz、gzip的压缩和解压缩功能
 **/
public final class CompressUtils
{
	
	private static Log LOGGER = LogFactory.getLog(CompressUtils.class);
	
	/** 缓冲区大小128K **/
	private static int BUFFER_SIZE = 1024 * 128;
	
	public static void zip(String src, String zip)
	{
		zip(src, zip, null);
	}
	
	/**
	 * Compresses a single file or a whole directory tree at src into the zip file at zip, using
	 * maximum deflate compression. A null comment is written as an empty archive comment, and any
	 * IOException is logged rather than thrown.
	 */
	public static void zip(String src, String zip, String comment)
	{
		CheckedOutputStream cos = null;
		ZipOutputStream zos = null;
		try
		{
			cos = new CheckedOutputStream(new FileOutputStream(zip), new CRC32());
			zos = new ZipOutputStream(cos);
			zos.setLevel(Deflater.BEST_COMPRESSION);
			zos.setMethod(ZipOutputStream.DEFLATED);
			zos.setComment(comment == null ? "" : comment);
			doCompress(src, zos);
		}
		catch (IOException ex)
		{
			LOGGER.error(CompressUtils.class, ex);
		}
		finally
		{
			try
			{
				// zos is closed before cos so that the zip central directory is written through
				// cos before the file stream underneath is closed.
				if (zos != null){zos.close();}
				if (cos != null){cos.close();}
			}
			catch (IOException ex)
			{
				LOGGER.error(CompressUtils.class, ex);
			}
		}
	}
	
	/**
	 * Turns each path string into a File and delegates, keeping the list order as the entry order.
	 */
	public static void zip(List<String> files, String zip) throws IOException
	{
		File[] arrFiles = new File[files.size()];
		for (int i = 0; i < files.size(); i++)
		{
			File f = new File(files.get(i));
			arrFiles[i] = f;
		}
		zip(arrFiles, zip);
	}
	
	/**
	 * Stores each file at the archive root under its bare name, so directory structure is not
	 * kept. IOExceptions reach the caller after the archive stream has been closed.
	 */
	public static void zip(File[] files, String zip) throws IOException
	{
		CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(zip), new CRC32());
		ZipOutputStream zos = new ZipOutputStream(cos);
		try
		{
			zos.setLevel(Deflater.BEST_COMPRESSION);
			zos.setMethod(ZipOutputStream.DEFLATED);
			for (File f : files)
			{
				ZipEntry entry = new ZipEntry(f.getName());
				// The entry size is taken from the file length before any data is written.
				entry.setSize(f.length());
				entry.setMethod(ZipEntry.DEFLATED);
				zos.putNextEntry(entry);
				byte[] buffer = new byte[1024 * 128];
				FileInputStream fis = new FileInputStream(f);
				try
				{
					int length = -1;
					while ((length = fis.read(buffer)) != -1)
					{
						zos.write(buffer, 0, length);
						zos.flush();
					}
				}
				finally
				{
					fis.close();
				}
			}
		}
		finally
		{
			zos.close();
		}
	}
	
	/**
	 * Extracts the zip at src into path by streaming it with java.util.zip. A null or blank path
	 * returns without reading the archive.
	 */
	public static void unzip(String src, String path)
	{
		if (path == null || path.trim().equals("")){return;}
		
		// Normalizes a path such as C:\out to C:/out/ so that entry names can be appended to it
		// directly.
		path = path.replace("\\", "/");
		path = path.endsWith("/") ? path : String.format("%s/", path);
		
		CheckedInputStream cis = null;
        ZipInputStream zis = null;
        BufferedInputStream bis = null;
        try
        {
        	cis = new CheckedInputStream(new FileInputStream(src), new CRC32());
        	zis = new ZipInputStream(cis);
        	bis = new BufferedInputStream(zis);
        	java.util.zip.ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null)
			{
				// For an entry such as ../x that lands outside path, resolveEntry throws. The
				// catch sits outside the loop, so extraction stops at that entry and files already
				// written stay on disk.
				String absolutePath = resolveEntry(path, entry.getName());
				if (entry.isDirectory())
				{
					DirectoryUtils.create(absolutePath);
				}
				else
				{
					File f = new File(absolutePath);
					// Parent directories are created on demand because an archive may list a file
					// before its directory entry, or without one.
					if (!f.exists())
					{
						DirectoryUtils.create(f.getParent());
					}
					FileOutputStream fos = new FileOutputStream(absolutePath);
					try
					{
						byte[] buffer = new byte[BUFFER_SIZE];
						int length = -1;
						// bis returns -1 at the end of the current entry, because ZipInputStream
						// ends each entry's data separately; getNextEntry then moves on to the
						// next entry.
						while ((length = bis.read(buffer)) != -1)
						{
							fos.write(buffer, 0, length);
						}
						fos.flush();
					}
					finally
					{
						fos.close();
					}
					
				}
			}
        }
        catch (IOException ex)
		{
			LOGGER.error(CompressUtils.class, ex);
		}
        finally
        {
        	try
        	{
        		if (zis != null){zis.close();}
        		if (cis != null){cis.close();}
        		if (bis != null){bis.close();}
        	}
        	catch (IOException ex)
			{
				LOGGER.error(ex);
			}
        }
	}
	
	/**
	 * Gives the same result as unzip, but reads entries through the random-access Apache ZipFile,
	 * which takes its entry list from the archive's central directory.
	 */
	protected static void unzip2(String src, String path)
	{
		if (path == null || path.trim().equals("")){return;}
		
		path = path.replace("\\", "/");
		path = path.endsWith("/") ? path : String.format("%s/", path);
		
		ZipFile file = null;
		CheckedInputStream cis = null;
		FileOutputStream fos = null;

        try
		{
        	file = new ZipFile(src);
        	Enumeration<? extends ZipEntry> enums = file.getEntries();
        	while (enums.hasMoreElements())
        	{
        		ZipEntry entry = enums.nextElement();
        		String absolutePath = resolveEntry(path, entry.getName());
        		if (entry.isDirectory())
        		{
        			DirectoryUtils.create(absolutePath);
        		}
        		else
        		{
        			File f = new File(absolutePath);
        			if (!f.exists())
        			{
        				DirectoryUtils.create(f.getParent());
        			}
					cis = new CheckedInputStream(file.getInputStream(entry), new CRC32());
					fos = new FileOutputStream(absolutePath);
					byte[] buffer = new byte[BUFFER_SIZE];
					int length = -1;
					while ((length = cis.read(buffer)) != -1)
					{
						fos.write(buffer, 0, length);
					}
					cis.close();
					// Streams are set to null after closing so the finally block does not close
					// them a second time. Only a stream left open by an exception partway through
					// an entry is closed there.
					cis = null;
					fos.close();
					fos = null;
        		}
        	}
        	
		}
        catch (IOException ex)
		{
			LOGGER.error(CompressUtils.class, ex);
		}
        finally
        {
        	try
        	{
        		if (cis != null){cis.close();}
        		if (fos != null){fos.close();}
        		if (file != null){file.close();}
        	}
        	catch (IOException ex)
			{
				LOGGER.error(ex);
			}
        }
	}
	
	/**
	 * Writes an uncompressed tar of src, a file or a directory tree; gzip can then be run on the
	 * result. Failures are logged.
	 */
	public static void tar(String src, String tar)
	{
		CheckedOutputStream cos = null;
		TarOutputStream tos = null;
		try
		{
			cos = new CheckedOutputStream(new FileOutputStream(tar), new CRC32());
			tos = new TarOutputStream(cos);
			// GNU long-name mode lets entry names go beyond the 100-character tar header field.
			// This matters because doTarFile builds names from full absolute paths.
			tos.setLongFileMode(TarOutputStream.LONGFILE_GNU);
			doCompress(src, tos);
		}
		catch (IOException ex)
		{
			LOGGER.error(CompressUtils.class, ex);
		}
		finally
		{
			try
			{
				if (tos != null){tos.close();}
				if (cos != null){cos.close();}
			}
			catch (IOException ex)
			{
				LOGGER.error(CompressUtils.class, ex);
			}
		}
	}
	
	/**
	 * Works like unzip for tar archives, with the same path normalization, the same resolveEntry
	 * check for every entry, and parent directories created on demand.
	 */
	public static void untar(String src, String path)
	{
		if (path == null || path.trim().equals("")){return;}
		
		path = path.replace("\\", "/");
		path = path.endsWith("/") ? path : String.format("%s/", path);
		
		TarInputStream tis = null;
		CheckedInputStream cis = null;
        BufferedInputStream bis = null;
        try
        {
        	cis = new CheckedInputStream(new FileInputStream(src), new CRC32());
        	tis = new TarInputStream(cis);
        	bis = new BufferedInputStream(tis);
        	TarEntry entry;
			while ((entry = tis.getNextEntry()) != null)
			{
				String absolutePath = resolveEntry(path, entry.getName());
				if (entry.isDirectory())
				{
					DirectoryUtils.create(absolutePath);
				}
				else
				{
					File f = new File(absolutePath);
					if (!f.exists())
					{
						DirectoryUtils.create(f.getParent());
					}
					FileOutputStream fos = new FileOutputStream(absolutePath);
					try
					{
						byte[] buffer = new byte[BUFFER_SIZE];
						int length = -1;
						// TarInputStream likewise reports -1 at the end of each entry's data,
						// which ends this copy loop for one entry only.
						while ((length = bis.read(buffer)) != -1)
						{
							fos.write(buffer, 0, length);
						}
						fos.flush();
					}
					finally
					{
						fos.close();
					}
					
				}
			}
        }
        catch (IOException ex)
		{
			LOGGER.error(CompressUtils.class, ex);
		}
        finally
        {
        	try
        	{
        		if (tis != null){tis.close();}
        		if (cis != null){cis.close();}
        		if (bis != null){bis.close();}
        	}
        	catch (IOException ex)
			{
				LOGGER.error(ex);
			}
        }
	}

	/**
	 * Compresses one regular file into a sibling named src plus .gz, so a.tar becomes a.tar.gz,
	 * and leaves the source in place. A directory is rejected with a logged error.
	 */
	public static void gzip(String src)
	{
		File f = new File(src);
		if (f.isDirectory())
		{
			LOGGER.error("The file to gzip must be a tar file, can not be a directory.");
			return;
		}
		
		CheckedOutputStream cos = null;
		GZIPOutputStream gzos = null;
		FileInputStream fis = null;
		
		try
		{
			String filename = String.format("%s%s", src, ".gz");
			cos = new CheckedOutputStream(new FileOutputStream(filename), new CRC32());
			gzos = new GZIPOutputStream(cos);
			fis = new FileInputStream(src);
			byte[] buffer = new byte[BUFFER_SIZE];
			int length = -1;
			while ((length = fis.read(buffer)) != -1)
			{
				gzos.write(buffer, 0, length);
				gzos.flush();
			}
			
		}
		catch (IOException ex)
		{
			LOGGER.error(CompressUtils.class, ex);
		}
		finally
		{
			try
			{
				// gzos is closed first so the gzip trailer is written before the streams
				// underneath it are closed.
				if (gzos != null){gzos.close();}
				if (cos != null){cos.close();}
				if (fis != null){fis.close();}
			}
			catch (IOException ex)
			{
				LOGGER.error(CompressUtils.class, ex);
			}
		}
	}
	
	/**
	 * Decompresses src into path, creating path first. The output name is the file name with .gz
	 * removed, so logs.tar.gz becomes logs.tar. A null or blank path does nothing.
	 */
	public static void ungzip(String src, String path)
	{
		if (path == null || path.trim().equals("")){return;}
		
		path = path.replace("\\", "/");
		path = path.endsWith("/") ? path : String.format("%s/", path);
		
		GZIPInputStream gzis = null;
		CheckedInputStream cis = null;
        FileOutputStream fos = null;
        try
        {
        	DirectoryUtils.create(path);
        	File f = new File(src);
			String absolutePath = path + f.getName().replace(".gz", "");
        	gzis = new GZIPInputStream(new FileInputStream(src));
        	cis = new CheckedInputStream(gzis, new CRC32());
        	fos = new FileOutputStream(absolutePath);
			byte[] buffer = new byte[BUFFER_SIZE];
			int length = -1;
			while ((length = cis.read(buffer)) != -1)
			{
				fos.write(buffer, 0, length);
			}
        }
        catch (IOException ex)
		{
			LOGGER.error(CompressUtils.class, ex);
		}
        finally
        {
        	try
        	{
        		if (cis != null){cis.close();}
        		if (fos != null){fos.close();}
        		if (gzis != null){gzis.close();}
        	}
        	catch (IOException ex)
			{
				LOGGER.error(ex);
			}
        }
	}
	
	/**
	 * Appends the entry name to path and compares canonical forms. With path /out/ and name
	 * ../etc/x, the target /etc/x is neither /out nor starts with /out plus a separator, so an
	 * IOException is thrown. The separator-terminated prefix stops a sibling such as /out2 from
	 * passing. The method returns the joined path as it was built, not its canonical form.
	 */
	private static String resolveEntry(String path, String name) throws IOException
	{
		String absolutePath = path + name.replace("\\", "/");
		String base = new File(path).getCanonicalPath();
		String target = new File(absolutePath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(prefix))
		{
			throw new IOException(String.format("Entry is outside of the target dir: %s", name));
		}
		return absolutePath;
	}
	
	/**
	 * Records the archive type of os, then recurses into directories and sends each regular file
	 * to the matching helper. An empty directory adds nothing, and a stream of neither type
	 * receives no entries. A missing src throws FileNotFoundException.
	 */
	private static void doCompress(String src, OutputStream os) throws IOException
	{
		String STREAM_NAME_ZIP = ZipOutputStream.class.getName();
		String STREAM_NAME_TAR = TarOutputStream.class.getName();
		String currentStream = "";
		
		if (os instanceof ZipOutputStream)
		{
			currentStream = STREAM_NAME_ZIP;
		}
		else if (os instanceof TarOutputStream)
		{
			currentStream = STREAM_NAME_TAR;
		}
		
		if (os == null)
		{
			throw new IOException(String.format("%s can not be null.", currentStream));
		}
		
		File file = new File(src);
		if (!file.exists())
		{
			throw new FileNotFoundException(String.format("File not found, %s", src));
		}
		
		if (file.isDirectory())
		{
			File[] arrFiles = file.listFiles();
			if (arrFiles.length <= 0)
			{
				return;
			}
			
			for (File f : arrFiles)
			{
				// Subdirectories recurse with their absolute path, so files from every depth go
				// into the same stream. Only files produce entries.
				if (f.isDirectory())
				{
					doCompress(f.getAbsolutePath(), os);
				}
				if (f.isFile())
				{
					if (currentStream.equals(STREAM_NAME_ZIP))
					{
						doZipFile(f, (ZipOutputStream)os);
					}
					if (currentStream.equals(STREAM_NAME_TAR))
					{
						doTarFile(f, (TarOutputStream)os);
					}
				}
			}
		}
		else if (file.isFile())
		{
			if (currentStream.equals(STREAM_NAME_ZIP))
			{
				doZipFile(file, (ZipOutputStream)os);
			}
			if (currentStream.equals(STREAM_NAME_TAR))
			{
				doTarFile(file, (TarOutputStream)os);
			}
		}
	}
	
	private static void doZipFile(File f, ZipOutputStream zos) throws IOException
	{
		if (f == null || zos == null)
		{
			throw new IOException("Arguments error while compress file.");
		}
		
		// Keeps only the last parent directory name plus the file name. For /data/logs/a.txt the
		// parent is /data/logs, whose last separator is at index 5, so the entry becomes
		// logs/a.txt.
		String path = f.getAbsolutePath();
		String parent = f.getParent();
		path = path.substring(parent.lastIndexOf(File.separator) + 1);
		// 去掉Windows盘符前缀
		path = path.contains(":") ? path.substring(path.indexOf(":") + 2) : path;
		ZipEntry entry = new ZipEntry(path);
		entry.setSize(f.length());
		entry.setMethod(ZipEntry.DEFLATED);
		zos.putNextEntry(entry);
		byte[] buffer = new byte[BUFFER_SIZE];
		FileInputStream fis = new FileInputStream(f);
		try
		{
			int length = -1;
			while ((length = fis.read(buffer)) != -1)
			{
				zos.write(buffer, 0, length);
				zos.flush();
			}
		}
		finally
		{
			fis.close();
		}
		// The entry is closed after its data has been copied, before the next file's putNextEntry.
		zos.closeEntry();
	}
	
	private static void doTarFile(File f, TarOutputStream tos) throws IOException
	{
		if (f == null || tos == null)
		{
			throw new IOException("Arguments error while compress file.");
		}
		
		// Unlike doZipFile, this builds the entry name from the whole absolute path. For
		// C:\data\a.txt the colon is at index 1, so substring(3) leaves data\a.txt.
		String path = f.getAbsolutePath();
		// 去掉Windows盘符前缀
		path = path.contains(":") ? path.substring(path.indexOf(":") + 2) : path;
		TarEntry entry = new TarEntry(path);
		// The size must be set before putNextEntry, because a tar header records the entry's
		// length ahead of its data.
		entry.setSize(f.length());
		tos.putNextEntry(entry);
		byte[] buffer = new byte[BUFFER_SIZE];
		FileInputStream fis = new FileInputStream(f);
		try
		{
			int length = -1;
			while ((length = fis.read(buffer)) != -1)
			{
				tos.write(buffer, 0, length);
				tos.flush();
			}
		}
		finally
		{
			fis.close();
		}
		tos.closeEntry();
	}
	
}
