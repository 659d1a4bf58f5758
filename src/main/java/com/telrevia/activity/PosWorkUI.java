/*
 * Keeps a static reference to itself and, on creation, starts VersionService with the extra
 * "checkversion" set to "1"; bsactivity is never assigned here.
 */
package com.telrevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telrevia.service.VersionService;

public class PosWorkUI extends Activity {
	public static PosWorkUI instance = null;
	public  BusinessActivity bsactivity; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		initVersion();
	}
	
	
	public void initVersion() {
		Intent intent = new Intent(this,VersionService.class);
		intent.putExtra("checkversion","1");
		startService(intent);
	}
}
