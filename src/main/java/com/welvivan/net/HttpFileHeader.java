/*
 * Immutable pair of a header string and a FileInputStream, handed back as the same references
 * given.
 */
package com.welvivan.net;

import java.io.FileInputStream;

public class HttpFileHeader {
	private String _Header;
	private FileInputStream _Buffer;
	
	public HttpFileHeader(String a_strHeader, FileInputStream a_Buffer) {
		_Header = a_strHeader;
		_Buffer = a_Buffer;
	}
	
	public String getHeader() {
		return _Header;
	}
	
	public FileInputStream getBuffer() {
		return _Buffer;
	}
}
