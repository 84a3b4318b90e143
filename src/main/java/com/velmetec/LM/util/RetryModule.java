/*
 * Drives a retry layout through one load cycle: restart shows the layout with a spinner, onError
 * swaps the spinner for a retry button, and onSuccess hides the whole layout. Clicking the button
 * calls the listener and goes back to the spinner. The isSuccess flag makes onError and onSuccess
 * do nothing after the first success until restart runs again.
 */
package com.velmetec.LM.util;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.velmetec.LM.R;

/**
 * Reusable retry module implementation
 */
public class RetryModule implements View.OnClickListener {
    private View layoutRetry;
    private ProgressBar progressBar;
    private Button btnRetry;

    /**
     * Set by onSuccess and cleared only by restart; while it is true, a late onError cannot bring
     * the retry button back.
     */
    private boolean isSuccess = false;

    private Listener listener;

    public interface Listener {
        void onRetry();
    }

    /**
     * Construct and assign layout to this class
     * @param layoutRetry Retry Layout
     * @param listener Callback
     */
    public RetryModule(View layoutRetry, Listener listener) {
        this.layoutRetry = layoutRetry;
        this.listener = listener;

        progressBar = (ProgressBar) layoutRetry.findViewById(R.id.progressBar);
        btnRetry = (Button) layoutRetry.findViewById(R.id.btnRetry);

        // Rejects a layout that lacks either child view, so the other methods can use both views
        // without null checks.
        if (layoutRetry == null || progressBar == null || btnRetry == null) {
            throw new NullPointerException("Incomplete retry layout detected");
        }

        btnRetry.setOnClickListener(this);
    }

    /**
     * Initialize or re-initialize module
     * <br>
     * Automatically shows Retry layout and preloader
     */
    public void restart() {
        isSuccess = false;

        layoutRetry.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Trigger when retrieve error
     */
    public void onError() {
        if (!isSuccess) {
            progressBar.setVisibility(View.GONE);
            btnRetry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trigger when retrieve success
     */
    public void onSuccess() {
        if (!isSuccess) {
            isSuccess = true;
            layoutRetry.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) listener.onRetry();


        // The spinner comes back after the click even when no listener was set.
        progressBar.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.GONE);
    }
}
