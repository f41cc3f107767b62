package com.norvorix.entities;

import java.io.Serializable;

/**
 * A review: its rating and text. A statistics row reuses it, its label as the text and its value
 * as the rating.
 */
public class Reviews implements Serializable {

    int reviewId;
    double rating;
    String reviewText;

    public Reviews(int reviewId, double rating, String reviewText) {
        this.reviewId = reviewId;
        this.rating = rating;
        this.reviewText = reviewText;
    }

    public Reviews(String label, int value) {
        this(0, value, label);
    }

    public double getRating() {
        return rating;
    }

    public String getReviewText() {
        return reviewText;
    }
}
