package com.facebook.share;

/**
 * Stand-in for the Facebook SDK (share service).
 */
public interface Sharer {
    /** A successful share, with the post id the share screen replied with. */
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
