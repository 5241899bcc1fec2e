// Stand-in for the operator's music SDK (not available here): the callback its asynchronous calls answer through.
package com.cmsc.cmmusic.common;

public interface CMMusicCallback<T> {
	void operationResult(T result);
}
