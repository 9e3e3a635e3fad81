package com.quavodor.application.utilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zip archives into a directory. The static helpers create a throwaway instance and
 * delegate to unzip().
 */
public class UnzipFilesUtils {
    private static final int BUFFER_SIZE = 4096;

    public static void extractZipFiles(String zipFilePath, String destDirectory) throws IOException {
        UnzipFilesUtils unzipFilesUtils = new UnzipFilesUtils();
        unzipFilesUtils.unzip(zipFilePath, destDirectory);
    }

    public static ArrayList<String> extractZipFilesAndGetList(String zipFilePath, String destDirectory) throws IOException {
        UnzipFilesUtils unzipFilesUtils = new UnzipFilesUtils();
        return unzipFilesUtils.unzip(zipFilePath, destDirectory);
    }
    /**
     * Extracts a zip file specified by the zipFilePath to a directory specified
     * by destDirectory (will be created if does not exists)
     * @param zipFilePath
     * @param destDirectory
     * @throws IOException
     **/
    public ArrayList<String> unzip(String zipFilePath, String destDirectory) throws IOException {
        ArrayList<String> extractedZipFiles = new ArrayList<>();
        File destDir = new File(destDirectory);
        if (!destDir.exists()) {
            // mkdir() creates only the last path segment, so the parent of destDirectory must
            // already exist.
            destDir.mkdir();
        }
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
        ZipEntry entry = zipIn.getNextEntry();
        // iterates over entries in the zip file
        while (entry != null) {
            // The check below adds File.separator to the prefix, so an entry resolving to
            // "/data/out2/x" does not pass as inside "/data/out".
            String filePath = destDirectory + File.separator + entry.getName();
            // skip entries that would land outside the destination directory
            if (!new File(filePath).getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
                continue;
            }
            if (!entry.isDirectory()) {
                // if the entry is a file, extracts it
                extractFile(zipIn, filePath);
                // The list holds the target paths of file entries in archive order. Directory and
                // skipped entries are not listed.
                extractedZipFiles.add(filePath);
            } else {
                // if the entry is a directory, make the directory
                File dir = new File(filePath);
                dir.mkdir();
            }
            zipIn.closeEntry();
            entry = zipIn.getNextEntry();
        }
        zipIn.close();
        return extractedZipFiles;
    }
    /**
     * Extracts a zip entry (file entry)
     * @param zipIn
     * @param filePath
     */

    private void extractFile(ZipInputStream zipIn, String filePath) {
        try{
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
            byte[] bytesIn = new byte[BUFFER_SIZE];
            int read = 0;
            // read() returns -1 at the end of the current entry, not of the whole archive, so this
            // copies exactly one entry.
            while ((read = zipIn.read(bytesIn)) != -1) {
                bos.write(bytesIn, 0, read);
            }
            bos.close();
        }catch (Exception e){

        }
    }
}
