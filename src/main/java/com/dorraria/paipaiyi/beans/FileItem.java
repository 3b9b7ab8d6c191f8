/*
 * Immutable holder for one file-browser entry: name, path and an int type, all fixed by the
 * constructor and exposed only through getters.
 */
package com.dorraria.paipaiyi.beans;

/**
 * 文件浏览器中的一项
 */
public class FileItem {
	private String fileName;
	private String filePath;
	private int fileType;

	public FileItem(String fileName, String filePath, int fileType) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileType = fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getFileType() {
		return fileType;
	}
}
