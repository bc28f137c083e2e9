package com.misarel.appcheckserver.util.behavior;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileHelperUtils {
	private static final Logger log = LoggerFactory.getLogger(FileHelperUtils.class);
	
	/**
	 * Returns "" both for a missing file and for a read error, so callers cannot tell these cases
	 * apart from an empty file.
	 */
	public static String readFileContent(String path) {
		File f = new File(path);
		if (!f.exists()) {
			return "";
		}
		try {
			return FileUtils.readFileToString(f);
		} catch (IOException e) {
			log.error("readFileContent error", e);
			return "";
		}
	}
	
	/**
	 * The text of a class path resource, read as a stream, so it is found wherever the classes
	 * are: in a folder, also one whose path holds spaces, or in a packaged archive.
	 */
	public static String readResourceContent(String resource) {
		try (InputStream in = FileHelperUtils.class.getResourceAsStream(resource)) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		} catch (IOException e) {
			log.error("readResourceContent error", e);
			return "";
		}
	}

	/**
	 * Lazy: the tree under dir is walked breadth-first only when the result is iterated. The
	 * suffix match is case-sensitive, and an empty suffix matches every file.
	 */
	public static FluentIterable<File> getFluentIterable(String dir, final String suffix) {
		FluentIterable<File> ite = Files.fileTreeTraverser().breadthFirstTraversal(new File(dir))
				.filter(new Predicate<File>() {
					public boolean apply(File input) {
						String fileName = input.getName();
						return input.isFile() && fileName.endsWith(suffix);
					}
				});
		return ite;
	}
}
