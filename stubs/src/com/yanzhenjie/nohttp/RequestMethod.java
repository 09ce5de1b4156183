package com.yanzhenjie.nohttp;

/**
 * A small working replacement for yanzhenjie's NoHttp (not served by any registry): the HTTP
 * methods (see NoHttp).
 */
public enum RequestMethod {
	/**
	 * Only GET and POST here, unlike NoHttp, whose set also has PUT, DELETE, HEAD and others.
	 */
	GET, POST
}
