/*
 * Packs one file into a zip holding two entries, a digest entry and the data entry, and unpacks
 * such a zip after checking the digest. packageFile reads the source twice: first to compute an
 * MD5 digest with the W3C Md5 class, then to copy its bytes. unPackageFile computes the digest of
 * the data entry and compares it with the stored string. Only on a match does it copy the data to
 * a new temp file and return it. All failures surface as MiladorException.
 */
package com.milador.util.net;

import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.w3c.tools.crypt.Md5;

public class FileTransportPackager
{
    public final static File packageFile(File toPackage, String dataFilename, String destDirectory, String comment) throws MiladorException
    {
        ZipOutputStream zipOutput = null;
        InputStream rawInput = null;
        File zipFile = null;

        try
        {
            // Compute the MD5 of the file
            rawInput = new BufferedInputStream(new FileInputStream(toPackage));
            // The digest is computed through getDigest before its string form is taken.
            Md5 checksum = new Md5(rawInput);
            checksum.getDigest();
            String digest = checksum.getStringDigest();
            Log.trace(FileTransportPackager.class, "Packaging: Digest: '", digest, "'");
            // Closing and nulling here lets the file be reopened for the copy, and keeps the
            // finally block from closing this stream a second time.
            rawInput.close();
            rawInput = null;

            /*
             * Zip the file: 1 zip file containing two entries: The MD5 checksum
             * (named <name>.md5) and the data file
             */
            int dotIndex = dataFilename.lastIndexOf(".");
            String name;
            // The base name drops only the last extension: "data.tar.gz" gives "data.tar",
            // producing "data.tar.zip" with an entry "data.tar.md5". "readme" stays "readme".
            if (dotIndex == -1)
                name = dataFilename;
            else
                name = dataFilename.substring(0, dotIndex);
            // Any existing zip of that name in the destination is overwritten.
            zipFile = new File(destDirectory + File.separator + name + ".zip");
            zipOutput = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            // comment must not be null. An empty comment leaves the archive comment unset.
            if (comment.length() > 0)
                zipOutput.setComment(comment);

            // Write the checksum to the checkum entry.
            ZipEntry md5Entry = new ZipEntry(name + ".md5");
            md5Entry.setComment("MD5 checksum of data file");
            zipOutput.putNextEntry(md5Entry);
            // The digest string is stored in the platform default charset, which unPackageFile
            // also uses to decode it.
            zipOutput.write(digest.getBytes());
            zipOutput.closeEntry();

            // Copy the file to the data entry.
            ZipEntry dataEntry = new ZipEntry(dataFilename);
            dataEntry.setComment("Data file");
            zipOutput.putNextEntry(dataEntry);
            rawInput = new BufferedInputStream(new FileInputStream(toPackage));
            byte tempBuffer[] = new byte[10000];
            int bytesRead;
            // Copies in 10000-byte chunks until read reports no more data.
            while ((bytesRead = rawInput.read(tempBuffer)) > 0)
                zipOutput.write(tempBuffer, 0, bytesRead);
            zipOutput.closeEntry();
            Log.trace(FileTransportPackager.class, "Created zip '", zipFile, "'");
        }
        catch (Exception e)
        {
            throw new MiladorException("Error packing file", e);
        }
        finally
        {
            // Streams still open because of an earlier failure are closed here. A close failure is
            // reported under its own message.
            try
            {
                if (null != rawInput)
                    rawInput.close();
                if (null != zipOutput)
                    zipOutput.close();
            }
            catch (Exception e)
            {
                throw new MiladorException("Error packing file (error closing stream)", e);
            }
        }

        return zipFile;
    }

    /**
     * Returns a temp file holding the verified data; the caller owns that file.
     */
    public final static File unPackageFile(File packagedFile) throws MiladorException
    {
        ZipFile zip = null;
        InputStream zipInput = null;
        OutputStream rawOutput = null;
        File rawFile = null;

        try
        {
            zip = new ZipFile(packagedFile);
            Enumeration entries = zip.entries();
            ZipEntry md5Entry = null;
            ZipEntry dataEntry = null;

            while (entries.hasMoreElements())
            {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Any entry whose name ends in "md5" is taken as the checksum, and any other entry
                // as data. If several entries match, the last one in the enumeration wins.
                if (entry.getName().endsWith("md5"))
                {
                    md5Entry = entry;
                }
                else
                {
                    dataEntry = entry;
                }
            }

            if (null == md5Entry)
                throw new MiladorException("File contains no MD5 entry");
            if (null == dataEntry)
                throw new MiladorException("File contains only MD5 entry (missing data entry");

            // Read the checksum
            zipInput = new BufferedInputStream(zip.getInputStream(md5Entry));
            // The stored digest is read in a single call into a buffer sized by the entry's
            // recorded size.
            byte checkSumInZipData[] = new byte[(int) md5Entry.getSize()];
            zipInput.read(checkSumInZipData);
            zipInput.close();
            zipInput = null;

            String checkSumInZip = new String(checkSumInZipData);
            Log.trace(FileTransportPackager.class, "Unpackaging: Zip digest: '", checkSumInZip, "'");

            // Check the data
            zipInput = new BufferedInputStream(zip.getInputStream(dataEntry));
            Md5 checksum = new Md5(zipInput);
            checksum.getDigest();
            String digest = checksum.getStringDigest();
            zipInput.close();
            zipInput = null;
            Log.trace(FileTransportPackager.class, "Unpackaging: Data digest: '", digest, "'");
            // The check runs before anything is written, so mismatching data never reaches a temp
            // file.
            if (!digest.equals(checkSumInZip))
                throw new MiladorException("Checksum mismatch");

            // Copy the data to a temp file
            zipInput = new BufferedInputStream(zip.getInputStream(dataEntry));
            // The file is created in the default temporary directory with prefix "zip" and suffix
            // "data".
            rawFile = File.createTempFile("zip", "data");
            rawOutput = new BufferedOutputStream(new FileOutputStream(rawFile));
            byte tempBuffer[] = new byte[10000];
            int bytesRead;
            while ((bytesRead = zipInput.read(tempBuffer)) > 0)
                rawOutput.write(tempBuffer, 0, bytesRead);
            Log.trace(FileTransportPackager.class, "Unpacked file to '", rawFile, "'");
        }
        catch (Exception e)
        {
            throw new MiladorException("Error unpacking file", e);
        }
        finally
        {
            try
            {
                // The output is closed first so its buffered bytes are flushed to the temp file
                // before the archive is released.
                if (null != rawOutput)
                    rawOutput.close();
                if (null != zipInput)
                    zipInput.close();
                if (null != zip)
                    zip.close();
            }
            catch (Exception e)
            {
                throw new MiladorException("Error unpacking file (error closing stream)", e);
            }
        }

        return rawFile;
    }

    // Test client
    public final static void main(String[] args)
    {
        Log.startTrace();
        try
        {
            // Test to zip a file
            File test = new File("c:\\testleq.txt");
            FileTransportPackager.packageFile(test, "test.txt", "c:\\temp", "Testing");
            // The zip path matches the name packageFile derives from "test.txt".
            FileTransportPackager.unPackageFile(new File("c:\\temp\\test.zip"));
        }
        catch (Exception e)
        {
            Log.logError("Error: ", e);
        }
        Log.stopTrace();
    }
}
