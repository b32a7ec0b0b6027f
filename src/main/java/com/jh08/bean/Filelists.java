/*
 * Record of one .apk entry. All five values are set once in the constructor, and the class exposes
 * no accessors.
 */
package com.jh08.bean;

/**
 * An .apk file found in the media store: its row id, title, path, size in bytes and MIME type.
 */
public class Filelists {
	private long id;
	private String name;
	private String path;
	private long size;
	private String type;

	public Filelists(long id, String name, String path, long size, String type) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.size = size;
		this.type = type;
	}
}
