/*
 * Stand-in for the Facebook SDK's Sharer: Result is a successful share, with the id of the post made.
 */
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
