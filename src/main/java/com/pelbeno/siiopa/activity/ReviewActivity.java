/*
 * Rating prompt with three choices. "Rate now", when online, resets "ticketCount", runs the in-app
 * review flow from Play Core and stores its completion result under "app.rated"; offline it only
 * shows a dialog and stays open. "Later" resets "ticketCount" without marking the app as rated,
 * and "never" stores "app.rated" as true. The rate-now (online), later and never paths all notify
 * OroApplication with a type chosen from the "isReview" intent extra.
 */
package com.pelbeno.siiopa.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.message.NotificationType;
import com.pelbeno.siiopa.util.CheckPermissions;

public class ReviewActivity extends AppCompatActivity {
    public final String TAG = "Data";
    public Button btnRateLater;
    public Button btnRateNow;
    public Button btnRateNever;

    public boolean isConnected;
    public boolean isReviewed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_review);

        initWidgets();

    }

    /**
     * Requests ReviewInfo first and launches the flow only if that request succeeds. A failed
     * request finishes without writing "app.rated".
     */
    public void startReviewFlow() {
        ReviewManager manager = ReviewManagerFactory.create(getApplicationContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    setRatingSuccess(task2.isSuccessful());
                    finish();
                });
            } else {
                finish();
            }
        });
    }

    private static void setRatingSuccess(boolean success) {
        AppConfig.put("app.rated", success);
    }

    public void initWidgets() {
        // Touching outside the window doesn't close the screen, so the user must pick one of the
        // buttons.
        setFinishOnTouchOutside(false);
        isReviewed = getIntent().getBooleanExtra("isReview", false);
        
        btnRateNow = findViewById(R.id.btn_rate_now);
        btnRateLater = findViewById(R.id.btn_rate_later);
        btnRateNever = findViewById(R.id.btn_rate_never);

        btnRateNow.setOnClickListener(v -> {
            isConnected = CheckPermissions.isInternetConnected(this);
            AppConfig.putInt("ticketCount", 0);
            if (isConnected) {
                startReviewFlow();
                // Runs right after the asynchronous review flow is started, not after it
                // completes.
                notifyDataBaseUpdate();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ReviewActivity.this);
                alertDialog.setMessage(getResources().getString(R.string.no_internet_rate_again));
                alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.create().show();
            }
        });

        btnRateLater.setOnClickListener(v -> {
            finish();
            AppConfig.putInt("ticketCount", 0);
            notifyDataBaseUpdate();

        });

        btnRateNever.setOnClickListener(v -> {
            // Stores the same flag as a successful rating.
            setRatingSuccess(true);
            finish();
            notifyDataBaseUpdate();
        });
    }

    public void notifyDataBaseUpdate() {
        // isReviewed, taken from the "isReview" extra, selects TRANSACTION_COMPLETE; otherwise
        // PAYMENT_COMPLETE is sent.
        OroApplication.getInstance().notifyDataUpdated(getApplicationContext(), isReviewed ? NotificationType.TRANSACTION_COMPLETE : NotificationType.PAYMENT_COMPLETE, null);
    }
}
