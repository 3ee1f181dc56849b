// Stand-in for Play Core's com.google.android.play.core.review.ReviewInfo: the handle that
// requestReviewFlow gives and launchReviewFlow takes.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
