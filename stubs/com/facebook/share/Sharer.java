// Stand-in for the Facebook SDK (sign-in service, not rebuilt): what a share answers with.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
