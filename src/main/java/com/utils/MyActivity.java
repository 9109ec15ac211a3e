package com.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ads.PromoHelper;

import com.v2ray.ang.R;

import com.bumptech.glide.Glide;

public class MyActivity extends Activity {
	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getStringExtra returns null when an extra is absent, so a launch without "type" throws
		// on the equals call below before finish is reached.
		final String type=this.getIntent().getStringExtra("type");
		final String pn=this.getIntent().getStringExtra("pn");
		final String pn_=this.getIntent().getStringExtra("pn_");
		final String pn_check=this.getIntent().getStringExtra("pn_check");

		// Type "1" only forwards the promo fields to the store link and then falls through to
		// finish, so no UI is shown.
		if(type.equals("1")) { //کلیک مستقیم روی NotificationBar
			PromoHelper.openStoreLink(this,pn,pn_,pn_check);
		}
		else if(type.equals("2")) { //Interstitial Dialog
			// Any failure while building the dialog falls through to finish, so no half-built
			// dialog stays open.
			try {
				final String btnOK=this.getIntent().getStringExtra("btnOK");
				final String btnCancel=this.getIntent().getStringExtra("btnCancel");
				final String title=this.getIntent().getStringExtra("title");
				final String content=this.getIntent().getStringExtra("content");
				final String imgUrl=this.getIntent().getStringExtra("imgUrl");

				// The layout must be set before any findViewById call, or every lookup below
				// returns null.
				this.setContentView(R.layout.alert_activity);
				try {
					// The slide-in animation is cosmetic; its failure is swallowed so the dialog
					// still shows.
					Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
					findViewById(R.id.ScrollViewA).startAnimation(anim);
				} catch (Exception ex) {}

				final TextView titleView = findViewById(R.id.TextViewtitle);
				final TextView contentView = findViewById(R.id.TextViewContent);
				Button okButton = findViewById(R.id.btnOK);
				final Button cancelButton = findViewById(R.id.btnCancel);
				final ImageView ImageViewMain = findViewById(R.id.ImageViewMain);

				titleView.setText(title);
				contentView.setText(content);
				okButton.setText(btnOK);
				// An empty btnCancel extra hides the cancel button; a missing one is null and
				// throws here, which closes the activity.
				if(!btnCancel.equals("")) {
					cancelButton.setText(btnCancel);
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) { 
							finish();
						}
					}) ;
				}
				else
					cancelButton.setVisibility(View.GONE);

				// load the promo image into the main image view
				Glide.with(this).load(imgUrl).into(ImageViewMain);
				ImageViewMain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { 
						// Tapping the image does the same as the OK button: open the store link
						// for this promo, then close the dialog.
						PromoHelper.openStoreLink(MyActivity.this,pn,pn_,pn_check);
						finish();
					}
				}) ;

				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { 
						PromoHelper.openStoreLink(MyActivity.this,pn,pn_,pn_check);
						finish();
					}
				}) ;
				// Returning here skips the finish call at the end, keeping the dialog on screen
				// until a button or the image is tapped.
				return;
			}
			catch(Exception e) {}
		}

		// Every type other than "2", and a "2" whose dialog failed, closes the activity at once.
		finish();

	}
	
}
