/*
 * My-center (settings, feedback, notifications, texts) calls of the stand-in backend (runs and tests only).
 */
package backend;

import java.util.Map;

class MyCenter {
	private final StubBackend backend;

	MyCenter(StubBackend backend) {
		this.backend = backend;
	}

	/** Answers this part's calls; null for a call that is not one of them. */
	Object route(String call, Map<String, String> p) {
		switch (call) {
		default:
			return null;
		}
	}
}
