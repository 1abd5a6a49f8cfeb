/*
 * Device, song-book and shop calls of the stand-in backend (runs and tests only).
 */
package backend;

import java.util.Map;

class Devices {
	private final StubBackend backend;

	Devices(StubBackend backend) {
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
