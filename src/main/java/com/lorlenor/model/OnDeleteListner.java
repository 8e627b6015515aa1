package com.lorlenor.model;

/**
 * Tells a list screen that the row at position was cancelled or denied.
 */
public interface OnDeleteListner {
    void ondelete(int position);
}
