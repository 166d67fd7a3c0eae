// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

/** One server action: its returned value becomes "data" of {"result":1,...} (null: no data field). */
public interface Action {
	Object run(Req r) throws Exception;
}
