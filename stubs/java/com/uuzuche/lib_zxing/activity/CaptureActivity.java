// Stand-in for lib_zxing's camera CaptureActivity: there is no camera here, so the code's text is typed in
// and returned as the scanned result.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText text = new EditText(this);
        text.setHint("QR code text");
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            // Whatever is typed, even nothing, comes back as RESULT_SUCCESS, while the library's
            // scanner returns a result only for a code it decoded.
            setResult(RESULT_OK, new Intent()
                    .putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS)
                    .putExtra(CodeUtils.RESULT_STRING, text.getText().toString()));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * ZXingLibrary.density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(text);
        layout.addView(ok);
        setContentView(layout);
    }
}
