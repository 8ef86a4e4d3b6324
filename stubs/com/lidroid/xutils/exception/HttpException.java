// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement with only the members this app calls; not the library's code.
package com.lidroid.xutils.exception;

/** A failed request: the HTTP status code for a non-2xx answer, 0 when the request itself failed (I/O error). */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
