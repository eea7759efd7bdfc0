/*
 * Packs a file into a zip with its checksum and unpacks it back to the same content. It then
 * builds a zip by hand whose md5 entry does not match its data entry, and expects unPackageFile to
 * refuse it.
 */
package com.milador.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.milador.util.MiladorException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file packed with its MD5, unpacked and checked.
 */
class FileTransportPackagerTest
{
	@Test
	void packUnpackAndRefuseATamperedZip(@TempDir Path dir) throws Exception
	{
		Path data = dir.resolve("report.txt");
		Files.writeString(data, "the report\n");
		// The zip takes the base name of the given file name and goes in the given directory:
		// report.txt in dir gives dir/report.zip.
		File zip = FileTransportPackager.packageFile(data.toFile(), "report.txt", dir.toString(), "monthly");
		assertEquals(dir.resolve("report.zip").toFile(), zip);
		File unpacked = FileTransportPackager.unPackageFile(zip);
		assertEquals("the report\n", Files.readString(unpacked.toPath()));
		unpacked.delete();

		File tampered = dir.resolve("tampered.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tampered)))
		{
			// The hand-built zip follows the packaged layout, an .md5 entry followed by the data
			// entry, but the stored digest does not match the changed content.
			out.putNextEntry(new ZipEntry("report.md5"));
			out.write("0123456789abcdef0123456789abcdef".getBytes());
			out.putNextEntry(new ZipEntry("report.txt"));
			out.write("the report, changed\n".getBytes());
		}
		MiladorException refused = assertThrows(MiladorException.class, () -> FileTransportPackager.unPackageFile(tampered));
		// The mismatch arrives wrapped: the thrown MiladorException carries the underlying
		// MiladorException as its originator.
		assertEquals("Checksum mismatch", ((MiladorException)refused.getOriginator()).getMessage());
	}
}
