/*
 * Activity that only runs the base AppCompatActivity creation and sets no layout.
 */
package tv.connect.play.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// CHECKSTYLE:OFF
public class BCCreatorActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
