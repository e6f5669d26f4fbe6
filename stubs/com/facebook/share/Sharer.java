// Stand-in for the Facebook SDK's Sharer (Facebook is not served here): Result is what a share answers.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
