/*
 * Creates, inspects, renames, copies, moves, cleans and deletes directories, and builds a free
 * numbered name for a folder. Copying, cleaning and size measurement go through commons-io
 * FileUtils, while deletion is a recursion written here that stores its outcome in the static
 * isDeleted flag. delete is synchronized because that flag is shared across calls. rename, copy
 * and move with overwrite call delete on the destination before going on.
 */
package com.lannevex.share.utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DirectoryUtils
{
	
	private static Log LOGGER = LogFactory.getLog(DirectoryUtils.class);
	/**
	 * Holds the result of the latest File.delete call in doDelete. delete returns it, so the value
	 * reflects the final removal of the top directory.
	 */
	private static transient boolean isDeleted = false;
	
	/**
	 * Returns false when anything already exists at dir, directory or not; otherwise it returns
	 * whether mkdirs created the full path.
	 */
	public static boolean create(String dir)
	{
		File f = new File(dir);
		if (f.exists())
		{
			return false;
		}
		return f.mkdirs();
	}
	
	public static boolean exists(String dir)
	{
		File f = new File(dir);
		return f.exists() && f.isDirectory();
	}
	
	public static synchronized boolean delete(String dir)
	{
		doDelete(dir);
		return isDeleted;
	}
	
	public static String size(String dir)
	{
		long length = org.apache.commons.io.FileUtils.sizeOfDirectory(new File(dir));
		return StringUtils.sizeKB(length);
	}
	
	/**
	 * Uses the default locale's date-time format. A missing path or a non-directory gives an empty
	 * string.
	 */
	public static String lastModified(String dir)
	{
		File f = new File(dir);
		if (f.exists() && f.isDirectory())
		{
			return SimpleDateFormat.getDateTimeInstance().format(new Date(f.lastModified()));
		}
		return "";
	}
	
	public static boolean rename(String dir, String newname)
	{
		return rename(dir, newname, false);
	}
	
	/**
	 * A relative newname is placed next to the source, so /data/a with b becomes /data/b. Without
	 * overwrite, an existing destination leaves things unchanged and returns false. A source that
	 * is not a directory also returns false.
	 */
	public static boolean rename(String dir, String newname, boolean overwrite)
	{
		File srcFile = new File(dir);
		if (srcFile.exists() && srcFile.isDirectory())
		{
			boolean result = false;
			
			String path = newname;
			File destFile = new File(path);
			if (!destFile.isAbsolute())
			{
				path = srcFile.getAbsoluteFile().getParent().replace("\\", "/");
				path = path.endsWith("/") ? path : String.format("%s/", path);
				path = String.format("%s%s", path, newname);
				destFile = new File(path);
			}
			
			// Renaming a directory onto itself returns false without touching the disk.
			if (srcFile.getAbsolutePath().equals(destFile.getAbsolutePath()))
			{
				return result;
			}

			if (overwrite)
			{
				if (destFile.exists())
				{
					delete(path);
				}
				result = srcFile.renameTo(destFile);
			}
			else
			{
				if (!destFile.exists())
				{
					result = srcFile.renameTo(destFile);
				}
			}
			
			return result;
		}
		return false;
	}
	
	public static void copy(String src, String dest)
	{
		copy(src, dest, false);
	}
	
	/**
	 * With overwrite false, an existing destination directory means nothing is copied. With
	 * overwrite true, the destination is deleted first so the copy holds no leftover files.
	 * IOExceptions are logged.
	 */
	public static void copy(String src, String dest, boolean overwrite)
	{
		try
		{
			if (exists(dest))
			{
				if (!overwrite)
				{
					return;
				}
				delete(dest);
			}
			org.apache.commons.io.FileUtils.copyDirectory(new File(src), new File(dest));
		}
		catch (IOException ex)
		{
			LOGGER.error(DirectoryUtils.class, ex);
		}
	}
	
	public static void move(String src, String dest)
	{
		move(src, dest, false);
	}
	
	/**
	 * The source is deleted only after the copy succeeds; a copy failure is only logged.
	 */
	public static void move(String src, String dest, boolean overwrite)
	{
		try
		{
			if (exists(dest))
			{
				if (!overwrite)
				{
					return;
				}
				delete(dest);
			}
			org.apache.commons.io.FileUtils.copyDirectory(new File(src), new File(dest));
			delete(src);
		}
		catch (IOException ex)
		{
			LOGGER.error(DirectoryUtils.class, ex);
		}
	}
	
	/**
	 * Removes everything inside dir but keeps dir itself. Errors such as a missing dir are logged.
	 */
	public static void clean(String dir)
	{
		try
		{
			org.apache.commons.io.FileUtils.cleanDirectory(new File(dir));
		}
		catch (IOException ex)
		{
			LOGGER.error(DirectoryUtils.class, ex);
		}
	}
	
	/**
	 * Returns path with a trailing slash if no directory exists there. Otherwise it returns the
	 * first name folderPath_ plus a suffix built from id (starting at 1) by StringUtils.padding
	 * that is not an existing directory. Null or empty input returns null.
	 */
	public static String makeName(String path)
	{
		if (path == null || path.length() < 1){return null;}
		
		String folderPath = path;
		folderPath = folderPath.replace("\\", "/");
		// A trailing slash is removed so the suffix goes onto the name itself: /data/x/ becomes
		// /data/x.
		if (folderPath.endsWith("/"))
		{
			folderPath = folderPath.substring(0, folderPath.length() - 1);
		}
		
		if (DirectoryUtils.exists(folderPath))
		{
			boolean exists = true;
			int id = 1;
			
			while (exists)
			{
				String strPath =  String.format("%s_%s", folderPath, StringUtils.padding(Integer.toString(id), 2, '0', 1));
				if (DirectoryUtils.exists(strPath))
				{
					id += 1;
				}
				else
				{
					folderPath = strPath;
					exists = false;
				}
			}
		}
		
		if (!folderPath.endsWith("/"))
		{
			folderPath = String.format("%s/", folderPath);
		}
		
		return folderPath;
	}
	
	/**
	 * Deletes files and recurses into subdirectories through delete, then removes dir itself.
	 * File.delete only removes an empty directory, so the children must go first.
	 */
	private static void doDelete(String dir)
	{
		File f = new File(dir);
		if (f.exists() && f.isDirectory())
		{
			File[] arrFiles = f.listFiles();
			if (arrFiles != null && arrFiles.length > 0)
			{
				for (int i = 0; i < arrFiles.length; i++)
				{
					if (arrFiles[i].isDirectory())
					{
						delete(arrFiles[i].getAbsolutePath());
					}
					else
					{
						isDeleted = arrFiles[i].delete();
					}
				}
			}
		}
		isDeleted = f.delete();
	}
	
}
