/*
 * Unpacks a zip into a directory and packs the regular files of one directory into a zip, closing
 * every stream it opens. Unpacking keeps only entries whose resolved path stays under the target
 * directory; packing is flat and takes no subfolders.
 */
package com.misarel.appcheckserver.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * zip压缩与解压
 */
public class ZipUtils {

    /**
     * 将zipPath解压到destDir，路径落在destDir之外的条目不解压
     */
    public static void unZip(String zipPath, String destDir) throws IOException {
        // The trailing separator matters: with destDir /data/out, an entry ../out2/x resolves to
        // /data/out2/x, which starts with /data/out but not with /data/out/, so it is skipped.
        String destPath = new File(destDir).getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    continue;
                }
                // Directory entries only create the folder; for file entries copyInputStreamToFile
                // makes any missing parent folders, so zips without directory entries still unpack
                // fully.
                if (entry.isDirectory()) {
                    MyFileUtils.makeDirectory(target);
                } else {
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        FileUtils.copyInputStreamToFile(in, target);
                    }
                }
            }
        }
    }

    /**
     * 将sourceDir下的文件压缩为zipDir/zipName.zip
     */
    public static void fileToZip(String sourceDir, String zipDir, String zipName) throws IOException {
        // listFiles returns null when sourceDir is not a readable directory; the filter keeps
        // regular files only, so subfolders and their contents are left out.
        File[] files = new File(sourceDir).listFiles(File::isFile);
        try (OutputStream out = new FileOutputStream(new File(zipDir, zipName + ".zip"));
             ZipOutputStream zipOut = new ZipOutputStream(out)) {
            // The zip file has already been created by this point, so a missing source directory
            // still leaves an empty zip behind.
            if (files == null) {
                return;
            }
            for (File file : files) {
                // Entries take bare file names, so the zip has no folder structure.
                zipOut.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    IOUtils.copy(in, zipOut);
                }
                zipOut.closeEntry();
            }
        }
    }
}
