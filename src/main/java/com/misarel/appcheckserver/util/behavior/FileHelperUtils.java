package com.misarel.appcheckserver.util.behavior;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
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
