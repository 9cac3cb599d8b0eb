/*
 * Static helpers that act on a file named by a path string. They create, test, delete, size,
 * timestamp, rename, copy and move a file, read it as text, lines or bytes, and write strings,
 * byte arrays or input streams to it. No state is shared between calls except the logger and the
 * buffer size. I/O failures are caught and logged rather than thrown, so callers see trouble only
 * as false, an empty, partial or null value, or nothing at all. Copy and move check and clear the
 * destination through exists and delete, then hand the copy to Apache Commons IO.
 */
package com.lannevex.share.utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件处理工具类
 */
public final class FileUtils {
    /**
     * Chunk size in bytes for the readBytes loop and the InputStream write loop; each read fills
     * at most this many bytes before they are passed on.
     */
    private static final int BUFFER_SIZE = 1024; // 文件读写操作缓冲区大小
    private static Log LOGGER = LogFactory.getLog(FileUtils.class); // 日志对象变量

    public static final byte[] BOM_UTF8 = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }; // UTF8文件编码头部标识
    public static final byte[] BOM_UTF16_BE = { (byte) 0xFE, (byte) 0xFF }; // UTF16_BE文件编码头部标识
    public static final byte[] BOM_UTF16_LE = { (byte) 0xFF, (byte) 0xFE }; // UTF16_LE文件编码头部标识
    public static final byte[] BOM_UTF32_BE = { 0, 0, (byte) 0xFE, (byte) 0xFF }; // UTF32_BE文件编码头部标识
    public static final byte[] BOM_UTF32_LE = { (byte) 0xFF, (byte) 0xFE, 0, 0 }; // UTF32_LE文件编码头部标识

    /**
     * 创建文件
     * 
     * @param filename
     *            文件名称
     * @return 是否创建成功
     */
    public static boolean create(String filename) {
        // Stays false when something already exists at the path, whether a file or a directory, so
        // false does not always mean the creation call failed.
        boolean result = false;
        try {
            File f = new File(filename);
            if (!f.exists()) {
                // createNewFile throws IOException on an I/O error, for example when the parent
                // directory is missing; that is logged and false is returned.
                result = f.createNewFile();
            }
        } catch (IOException ex) {
            LOGGER.error(FileUtils.class, ex);
        }

        return result;
    }

    /**
     * 判断文件是否存在
     * 
     * @param filename
     *            文件名称
     * @return true or false
     */
    public static boolean exists(String filename) {
        File f = new File(filename);

        // A directory at the path yields false; copy and move use this test on their destination.
        return f.exists() && f.isFile(); // 文件存在并且为正确的文件
    }

    /**
     * 删除文件
     * 
     * @param filename
     *            文件名称
     * @return 是否删除成功
     */
    public static boolean delete(String filename) {
        boolean result = false;
        File f = new File(filename);

        if (f.exists() && f.isFile()) { // 文件存在并且为正确的文件
            // The guard above means directories are never removed here; delete's own false is
            // passed straight back.
            result = f.delete();
        }
        return result;
    }

    /**
     * 获取文件大小
     * 
     * @param filename
     *            文件名称
     * @return 文件大小，如果文件不存在则返回"-1"
     */
    public static String size(String filename) {
        File f = new File(filename);

        if (f.exists() && f.isFile()) { // 文件存在并且为正确的文件
            // The byte count from File.length is passed to StringUtils.sizeKB and its text is
            // returned as is.
            return StringUtils.sizeKB(f.length());
        } else {
            // The sentinel "-1" is text, not a number, and covers both a missing path and a
            // directory.
            return "-1";
        }
    }

    /**
     * 获取文件最后修改时间
     * 
     * @param filename
     *            文件名称
     * @return 最后修改时间
     */
    public static String lastModified(String filename) {
        File f = new File(filename);

        if (f.exists() && f.isFile()) { // 文件存在并且为正确的文件
            // DateFormat.format(Object) accepts the millisecond long from lastModified as a
            // Number; the style comes from the default locale, so the text varies between
            // machines.
            return SimpleDateFormat.getDateTimeInstance().format(
                    f.lastModified());
        } else {
            // Empty text marks a missing path or a directory.
            return "";
        }
    }

    /**
     * 文件重命名，指定的文件若已经存在，则不覆盖，可以是相对路径或者绝对路径
     * 
     * @param filename
     *            文件名称(原名称)
     * @param newname
     *            新名称
     * @return 是否重命名成功
     */
    public static boolean rename(String filename, String newname) {
        // With overwrite false, an existing target leaves both files untouched and the result is
        // false.
        return rename(filename, newname, false);
    }

    /**
     * 文件重命名，可以是相对路径或者绝对路径
     * 
     * @param filename
     *            文件名称(原名称)
     * @param newname
     *            新名称
     * @param overwrite
     *            若已经存在的文件，是否要覆盖
     * @return 是否重命名成功
     */
    public static boolean rename(String filename, String newname,
            boolean overwrite) {
        File source = new File(filename);

        if (source.exists()
                && source.isFile()) { // 原文件存在并且为正确的文件
            boolean result = false;
            File target = new File(newname);

            // A relative newname is resolved against the source file's directory, not the working
            // directory: for source /data/a.txt and newname b/c.txt the target becomes
            // /data/b/c.txt.
            if (!target.isAbsolute()) { // 新文件名称不是绝对路径
                // Backslashes become forward slashes so the separator check below also works on
                // Windows paths.
                String path = source.getAbsoluteFile().getParent().replace("\\", "/");
                // A parent that already ends in a slash, such as the root "/", is not given a
                // second one.
                path = path.endsWith("/") ? path : path + "/";
                path += newname;

                target = new File(path);
            }

            // Renaming onto itself returns false; this also keeps the overwrite branch from
            // deleting the source as though it were the target.
            if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
                return result;
            }

            if (overwrite) { // 覆盖
                if (target.exists()) {
                    // The delete result is ignored; only renameTo's return decides the result.
                    target.delete();
                }
                // renameTo's behaviour, for example across file systems, depends on the platform;
                // its false is returned without retry.
                result = source.renameTo(target);
            } else { // 不覆盖，如果已经存在则不处理
                if (!target.exists()) {
                    result = source.renameTo(target);
                }
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * 文件复制
     * 
     * @param src
     *            源文件
     * @param dest
     *            目标文件
     */
    public static void copy(String src, String dest) {
        // With overwrite false, an existing destination file is kept and the call returns without
        // copying.
        copy(src, dest, false);
    }

    /**
     * 文件复制，指定覆盖时先删除已存在的目标文件
     * 
     * @param src
     *            源文件
     * @param dest
     *            目标文件
     * @param overwrite
     *            是否覆盖
     */
    public static void copy(String src, String dest, boolean overwrite) {
        try {
            // Only a regular file counts here, so a directory at dest skips this block and goes
            // straight to copyFile.
            if (exists(dest)) { // 判断是否参数指定覆盖
                if (!overwrite) {
                    return;
                }
                // The delete result is ignored; Commons IO copyFile overwrites a destination that
                // is still present.
                delete(dest);
            }

            // Any IOException from the copy is logged and the method returns normally, so the
            // caller cannot tell a failed copy from a successful one.
            org.apache.commons.io.FileUtils.copyFile(new File(src), new File(
                    dest));
        } catch (IOException ex) {
            LOGGER.error(ex);
        }
    }

    /**
     * 文件移动
     * 
     * @param src
     *            源文件
     * @param dest
     *            目标文件
     */
    public static void move(String src, String dest) {
        move(src, dest, false);
    }

    /**
     * 文件移动，指定覆盖时先删除已存在的目标文件
     * 
     * @param src
     *            源文件
     * @param dest
     *            目标文件
     * @param overwrite
     *            是否覆盖
     */
    public static void move(String src, String dest, boolean overwrite) {
        // The move is a copy followed by deleting src, not a renameTo. src is deleted only after
        // the copy succeeds. Neither step reports failure to the caller.
        try {
            // With overwrite false, an existing dest ends the call before any copy, so src stays
            // in place.
            if (exists(dest)) { // 判断是否参数指定覆盖
                if (!overwrite) {
                    return;
                }
                delete(dest);
            }

            org.apache.commons.io.FileUtils.copyFile(new File(src), new File(
                    dest));
            delete(src);
        } catch (IOException ex) {
            LOGGER.error(ex);
        }
    }

    /**
     * 读文件内容，默认编码为"UTF-8"
     * 
     * @param filename
     *            文件名称
     * @return 文件内容
     */
    public static String read(String filename) {
        return read(filename, null);
    }

    /**
     * 读文件内容
     * 
     * @param filename
     *            文件名称
     * @return 文件内容
     */
    public static String read(String filename, String encoding) {
        // 未指定编码时使用"UTF-8"
        String charset = (encoding != null && !encoding.equals("")) ? encoding
                : "UTF-8";
        // Kept null until the reader is built, so finally skips close when opening failed.
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();

        try {
            // A missing file and an unknown charset name both arrive here as IOException
            // (UnsupportedEncodingException is one), and either leaves the result empty.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(
                    filename), charset));

            String str;

            while ((str = br.readLine()) != null) {
                // Every line, the last included, gets CRLF whatever the file's own line endings
                // were: a file holding "a\nb" comes back as "a\r\nb\r\n".
                sb.append(str + "\r\n");
            }
        } catch (IOException ex) {
            LOGGER.error(FileUtils.class, ex);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    LOGGER.error(ex);
                }
            }
        }
        // After a mid-read error the lines gathered so far are returned.
        return sb.toString();
    }

    /**
     * 读文件所有行内容
     * 
     * @param filename
     *            文件名称
     * @return 文件所有行内容
     */
    public static List<String> readLines(String filename) {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        // Stays null if the file cannot be opened, so a missing file gives null rather than an
        // empty list; an error after opening returns the lines read so far.
        List<String> arrList = null;

        try {
            fis = new FileInputStream(filename);
            // No charset is given, so bytes are decoded with the platform default, unlike read,
            // which falls back to UTF-8.
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            arrList = new ArrayList<String>();
            String str;

            while ((str = br.readLine()) != null) {
                arrList.add(str);
            }
        } catch (IOException ex) {
            LOGGER.error(FileUtils.class, ex);
        } finally {
            try {
                // Closing br also closes isr and fis, so the later close calls act on streams
                // already closed.
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }

                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                LOGGER.error(ex);
            }
        }
        return arrList;
    }

    /**
     * 读取所有文件内容字节到字节码数组
     * 
     * @param filename
     *            文件名称
     * @return 文件内容字节码数组
     */
    public static byte[] readBytes(String filename) {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            fis = new FileInputStream(filename);

            byte[] buffer = new byte[BUFFER_SIZE];
            int length;

            // read returns how many bytes it filled, so only that prefix is copied, and -1 marks
            // the end: a 2500-byte file arrives as 1024, 1024 and 452 bytes.
            while ((length = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
        } catch (IOException ex) {
            LOGGER.error(FileUtils.class, ex);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                LOGGER.error(ex);
            }
        }
        // Empty array when the file cannot be opened; a partial array when reading fails midway.
        return baos.toByteArray();
    }

    /**
     * 写内容到指定文件，文件已经存在则进行覆盖
     * 
     * @param filename
     *            文件名称
     * @param content
     *            写入内容
     */
    public static void write(String filename, String content) {
        // Overwrites the file and uses FileWriter's platform default charset.
        write(filename, content, false);
    }

    /**
     * 写内容到指定文件
     * 
     * @param filename
     *            文件名称
     * @param content
     *            写入内容
     * @param append
     *            若文件已存在是否以追加的方式写入
     */
    public static void write(String filename, String content, boolean append) {
        content = (content == null) ? "" : content; // 对写入参数临时变量进行赋值判空
        BufferedWriter bw = null;
        FileWriter fw = null;

        try {
            // FileWriter encodes with the platform default charset, not UTF-8.
            fw = new FileWriter(filename, append); // append指定是否以追加方式写入
            bw = new BufferedWriter(fw);
            bw.append(content);
            // A line separator always follows content, so two appending calls with "a" and "b"
            // give "a", separator, "b", separator; the encoded overload below adds none.
            bw.newLine();
        } catch (IOException ex) {
            LOGGER.error(FileUtils.class, ex);
        } finally {
            try {
                if (bw != null) {
                    // Closing bw flushes its buffer into fw before fw is closed; the later close
                    // then acts on a writer already closed.
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ex) {
                LOGGER.error(ex);
            }
        }
    }

    /**
     * 写内容到指定文件，默认编码为"UTF-8"
     * 
     * @param filename
     *            文件名称
     * @param content
     *            写入内容
     * @param encoding
     *            文件编码
     * @param append
     *            若文件已存在是否以追加的方式写入
     */
    public static void write(String filename, String content, boolean append,
            String encoding) {
        // 对写入参数临时变量进行赋值判空
        content = (content == null) ? "" : content;
        String charset = (encoding != null && !encoding.equals("")) ? encoding
                : "UTF-8";
        BufferedWriter bw = null;
        OutputStreamWriter osw = null; // 转换流
        FileOutputStream fos = null; // 文件流

        try {
            fos = new FileOutputStream(filename, append); // 构造一个写入文件流，append指定是否以追加方式写入
            // An unknown charset name throws here, after the FileOutputStream above has already
            // created or, with append false, truncated the file.
            osw = new OutputStreamWriter(fos, charset); // 由字节流（FileOutputStream）转换到字符流
            bw = new BufferedWriter(osw); // 提高写入速度，使用缓冲流
            // No line separator is appended, unlike write(filename, content, append).
            bw.write(content);
        } catch (IOException ex) {
            LOGGER.error(FileUtils.class, ex);
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                LOGGER.error(ex);
            }
        }
    }

    /**
     * 写字节到文件，会覆盖已存在的文件
     * 
     * @param filename
     *            文件名称
     * @param bytes
     *            写入字节内容
     */
    public static void write(String filename, byte[] bytes) {
        write(filename, bytes, false);
    }

    /**
     * 写字节到文件
     * 
     * @param filename
     *            文件名称
     * @param data
     *            写入字节内容
     * @param append
     *            若文件已存在是否以追加的方式写入
     */
    public static void write(String filename, byte[] data, boolean append) {
        BufferedOutputStream bos = null;
        DataOutputStream dos = null;
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(filename, append); // 构造一个写入文件流
            dos = new DataOutputStream(fos);
            // Bytes pass from the buffer through dos to fos; dos adds no framing because only the
            // plain write(byte[]) is used.
            bos = new BufferedOutputStream(dos); // 提高写入速度，使用缓冲流
            bos.write(data);
        } catch (IOException ex) {
            LOGGER.error(FileUtils.class, ex);
        } finally {
            try {
                // 先关闭缓冲流，保证缓冲内容写入文件
                if (bos != null) {
                    bos.close();
                }
                if (dos != null) {
                    dos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                LOGGER.error(ex);
            }
        }
    }

    /**
     * 写输入流到文件，会覆盖已存在的文件
     * 
     * @param filename
     *            文件名称
     * @param stream
     *            写入输入流
     */
    public static void write(String filename, InputStream stream) {
        write(filename, stream, false);
    }

    /**
     * 写输入流到文件
     * 
     * @param filename
     *            文件名称
     * @param stream
     *            写入输入流
     * @param append
     *            若文件已存在是否以追加的方式写入
     */
    public static void write(String filename, InputStream stream, boolean append) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(filename, append); // 构造一个写入文件流
            bos = new BufferedOutputStream(fos); // 提高写入速度，使用缓冲流

            byte[] buffer = new byte[BUFFER_SIZE];
            int length;

            // The caller's stream is read to its end in BUFFER_SIZE chunks, and only the filled
            // part of each chunk is written.
            while ((length = stream.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
        } catch (IOException ex) {
            LOGGER.error(FileUtils.class, ex);
        } finally {
            try {
                // bos is closed first so its buffered bytes reach fos before fos closes.
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
                // The caller's stream is closed here as well, so it cannot be read again after
                // this call.
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ex) {
                LOGGER.error(ex);
            }
        }
    }
}
