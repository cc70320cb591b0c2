/*
 * Starts AutoBoostService and finishes straight away in onCreate, so the activity never shows
 * content and only serves to launch the service.
 */
package com.soltanor.cleanerApp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.soltanor.cleanerApp.Service.AutoBoostService;

public class AutoBoostActivity extends AppCompatActivity {

	public AutoBoostActivity(){
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startService(new Intent(this, AutoBoostService.class));
		finish();

	}
}
