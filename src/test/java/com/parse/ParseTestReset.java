package com.parse;

/** Parse.initialize throws the second time in one JVM: each test's application resets it first. */
public final class ParseTestReset {
	public static void reset() {
		try {
			Parse.destroy();
		} catch (NullPointerException e) {
			ParseCorePlugins.getInstance().reset();
			ParsePlugins.reset();
		}
	}
}
