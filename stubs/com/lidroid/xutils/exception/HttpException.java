// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement with only the members this app calls; not the library's code.
package com.lidroid.xutils.exception;

/** A failed request: a non-2xx answer, or the request itself failed (I/O error). */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
