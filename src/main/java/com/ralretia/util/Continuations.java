/*
 * Adapts a continuation of A into one of B, converting each completed B through the function
 * before passing it on.
 */
package com.ralretia.util;

import com.google.common.base.Function;

/**
 * Utility method for continuation.
 */
public final class Continuations {
	public static final <A, B> Continuation<B> map(final Continuation<A> orig, final Function<B, A> function) {
		return new Continuation<B>() {
			public void complete(B result) {
				orig.complete(function.apply(result));
			}
		};
	}
}
