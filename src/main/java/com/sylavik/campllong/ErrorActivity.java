/*
 * Shows an error screen whose text is the AccountKitError passed in the intent extra, or a
 * placeholder string when none was supplied.
 */
package com.sylavik.campllong;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.accountkit.AccountKitError;

public class ErrorActivity extends AppCompatActivity {

    static final String HELLO_TOKEN_ACTIVITY_ERROR_EXTRA = "HELLO_TOKEN_ACTIVITY_ERROR_EXTRA";


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_error);

        // The extra is absent when the starting intent put no error under this key, so error can
        // be null here.
        final AccountKitError error =
                getIntent().getParcelableExtra(HELLO_TOKEN_ACTIVITY_ERROR_EXTRA);

        final TextView errorView = findViewById(R.id.error);
        if (errorView != null) {
            if (error != null) {
                errorView.setText(error.toString());
            } else {
                errorView.setText(R.string.na);
            }
        }
    }
}
