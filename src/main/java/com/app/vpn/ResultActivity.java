/*
 * Shows a fixed result layout whose ImageView1 works as a close control, finishing the activity on
 * tap; no data is read or returned.
 */
package com.app.vpn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.v2ray.ang.R;

public class ResultActivity extends Activity {
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        ImageView imageView1 = findViewById(R.id.ImageView1);
	    
	    imageView1.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public final void onClick(View view) {
			    ResultActivity.this.finish();
		    }
	    });
    }
}
