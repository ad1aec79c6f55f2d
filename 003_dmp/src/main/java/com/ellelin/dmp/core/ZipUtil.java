package com.ellelin.dmp.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Packs a directory into a zip file and unpacks a zip file into a directory. Paths to exclude are relative to the
 * directory (or zip root), '/' separated; an excluded directory excludes everything below it. An entry that would be
 * unpacked outside of the directory (../x) is refused.
 */
public class ZipUtil {

	/**
	 * @param dir       directory whose content is packed (entries are relative to it)
	 * @param zipFile   zip file to write
	 * @param recursive whether to pack the sub-directories too
	 * @param excludes  relative paths to leave out, or null
	 */
	public void zip(File dir, File zipFile, boolean recursive, Collection<String> excludes) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			addDirectory(out, dir, "", recursive, excludes);
		}
	}

	/**
	 * @param zipFile  zip file to read
	 * @param dir      directory to unpack into
	 * @param excludes relative paths to leave out, or null
	 */
	public void unzip(File zipFile, File dir, Collection<String> excludes) throws IOException {
		Path base = dir.getCanonicalFile().toPath();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				String name = entry.getName();
				if (isExcluded(name, excludes)) {
					continue;
				}
				File file = new File(dir, name);
				if (!file.getCanonicalFile().toPath().startsWith(base)) {
					throw new IOException("Zip entry " + name + " is outside of " + dir.getPath());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(file)) {
						IOUtils.copy(in, out);
					}
				}
			}
		}
	}

	private void addDirectory(ZipOutputStream out, File dir, String prefix, boolean recursive, Collection<String> excludes) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = prefix + file.getName();
			if (isExcluded(name, excludes)) {
				continue;
			}
			if (file.isDirectory()) {
				if (recursive) {
					out.putNextEntry(new ZipEntry(name + "/"));
					out.closeEntry();
					addDirectory(out, file, name + "/", recursive, excludes);
				}
			} else {
				out.putNextEntry(new ZipEntry(name));
				try (InputStream in = new FileInputStream(file)) {
					IOUtils.copy(in, out);
				}
				out.closeEntry();
			}
		}
	}

	private boolean isExcluded(String name, Collection<String> excludes) {
		if (excludes == null) {
			return false;
		}
		String path = trimSlashes(name);
		for (String exclude : excludes) {
			String ex = trimSlashes(exclude.trim().replace('\\', '/'));
			if (!ex.isEmpty() && (path.equals(ex) || path.startsWith(ex + "/"))) {
				return true;
			}
		}
		return false;
	}

	private static String trimSlashes(String path) {
		int start = 0;
		int end = path.length();
		while (start < end && path.charAt(start) == '/') {
			start++;
		}
		while (end > start && path.charAt(end - 1) == '/') {
			end--;
		}
		return path.substring(start, end);
	}
}
