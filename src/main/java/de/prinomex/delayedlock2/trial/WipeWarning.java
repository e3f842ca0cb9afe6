package de.prinomex.delayedlock2.trial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Warns of the coming wipe ("remaining" attempts left) or of the password reset ("reset") after
 * failed unlock attempts.
 */
public class WipeWarning extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wipewarning);
        ((TextView) findViewById(R.id.warning)).setText(getIntent().getBooleanExtra("reset", false)
                ? getString(R.string.reset_warning)
                : getString(R.string.wipe_warning, getIntent().getIntExtra("remaining", 0)));
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }
}
