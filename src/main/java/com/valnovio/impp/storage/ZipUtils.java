/*
 * Extracts a zip archive into a folder and refuses any entry that would resolve outside it. It
 * creates folders for directory entries and for the parents of file entries, and it replaces files
 * that already exist.
 */
package com.valnovio.impp.storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	public static void unzip(String zipFileString, String outPathString)
			throws IOException {
		ZipFile zipFile = new ZipFile(zipFileString);
		try {
			for (Enumeration entries = zipFile.entries(); entries
					.hasMoreElements();) {
				ZipEntry zipEntry = (ZipEntry) entries.nextElement();
				// An entry whose name leads out of the output folder ("..") is refused.
				File entryFile = new File(outPathString, zipEntry.getName());
				// The added separator also rejects a sibling folder that shares the prefix: with
				// output /a/b, an entry resolving to /a/bc/x fails. A refused entry throws and
				// stops extraction, and entries already written stay on disk.
				if (!entryFile.getCanonicalPath().startsWith(
						new File(outPathString).getCanonicalPath() + File.separator)) {
					throw new IOException("Zip entry outside the folder: " + zipEntry.getName());
				}
				InputStream in;
				OutputStream out;
				
				byte[] buffer = new byte[1024];

				if (zipEntry.isDirectory()) {
					entryFile.mkdirs();
					continue;
				}

				out = new BufferedOutputStream(new FileOutputStream(
						prepareTargetFile(outPathString, zipEntry.getName())));
				try {
					in = new BufferedInputStream(zipFile.getInputStream(zipEntry));
					try {
						while(true) {
							// Copies in 1024-byte chunks until read returns -1; both streams are
							// closed even if a write fails.
							int count = in.read(buffer, 0, 1024);
							if (count != -1) {
								out.write(buffer, 0, count);
							}
							else
								break;
						}
					} finally {
						in.close();
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}

	private static File prepareTargetFile(String outPathString,
			String zipFileName) {
		File target;
		// Splits the entry name on "/": for res/img/a.png, the folders out/res/img are made if
		// missing and out/res/img/a.png is returned after any old file there is deleted.
		String[] names = zipFileName.split("/");
		File dir = new File(outPathString);

		if (names.length > 1) {
			for (int i = 0; i < names.length - 1; i++) {
				dir = new File(dir, names[i]);
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}

			target = new File(dir, names[names.length - 1]);
			if (target.exists())
				target.delete();
			return target;
		}

		target = new File(dir, names[0]);
		if (target.exists())
			target.delete();
		return target;
	}

}
