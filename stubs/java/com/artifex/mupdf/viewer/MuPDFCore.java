// Stand-in for the project's MuPDF document core (native MuPDF renders PDF pages; it can't be had
// here). It opens the downloaded document file, counts its pages by their "/Type /Page" objects
// (at least one) and draws every page as a plain white sheet of width x height, as BlankCore does.
package com.artifex.mupdf.viewer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore extends BlankCore {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

	public MuPDFCore(String path, int width, int height) throws IOException {
		super(path, countPages(path), width, height);
	}

	private static int countPages(String path) throws IOException {
		byte[] data = Files.readAllBytes(new File(path).toPath());
		int found = 0;
		Matcher m = PAGE.matcher(new String(data, StandardCharsets.ISO_8859_1));
		while (m.find()) found++;
		return Math.max(1, found);
	}
}
