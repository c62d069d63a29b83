/*
 * Fills an about screen with an HTML-formatted license link, the installed version name read from
 * the package manager, and a rate link. Clicking the license text opens a dismissable dialog that
 * renders the bundled license page from assets in a WebView. The rate handler sends a view intent
 * to the store. Each UI step sits in its own try block, so a failure in one still lets the later
 * steps run.
 */
package com.pelnenix.batariapro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.pelnenix.batariapro.utils.GeneralUtils;

public class AboutBataria extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActionBar();
	    
		// The layout must be set before the findViewById lookups below; otherwise they return null
		// and the catch blocks swallow the error.
		setContentView(R.layout.aboutbataria);
		
		// get control references to manipulate on the interface
		try {
			TextView openSourceText = (TextView)findViewById(R.id.txtAboutOpenSourceLicense);
			String openSourceLinkContent = getResources().getString(R.string.about_opensource_link);
			openSourceText.setText(Html.fromHtml(openSourceLinkContent));
		} catch (Exception e) { }
		
		try {
			// Flag 0 asks only for the basic package record; versionName comes from the app's
			// manifest.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    String version = pInfo.versionName;
			TextView txtVersion = (TextView)findViewById(R.id.txtAboutBatariaVersion);
			txtVersion.setText("Version " + version);
		} catch (PackageManager.NameNotFoundException e) { }
		
		try {
			TextView rateAppLink = (TextView)findViewById(R.id.txtAboutBatariaRateAppLink);
			// Html.fromHtml renders this as link-styled text, but no movement method is set here,
			// so the TextView does not follow the href itself.
			String rateAppLinkContent = "<a href='#'>Rate application</a>";
			rateAppLink.setText(Html.fromHtml(rateAppLinkContent));
		} catch (Exception e) { }
	}
	
	public void txtAboutOpenSourceLicenseClick(View view) {
		try {
			WebView webView = new WebView(this.getApplicationContext());
			webView.loadUrl("file:///android_asset/apachelicense.html");
	
			ScrollView scrollView = new ScrollView(this);
			TextView txtOpenSourceLicensesContent = new TextView(this);
			scrollView.addView(txtOpenSourceLicensesContent);
			
			String openSourceContent = GeneralUtils.getFileContentFromAssets(this, "apachelicense.txt");
			txtOpenSourceLicensesContent.setText(Html.fromHtml(openSourceContent));
			
			// The dialog body is the WebView built above; setCancelable lets the back key close it
			// as well as the OK button.
			AlertDialog.Builder openSourceLicenses = new AlertDialog.Builder(this)
				    .setTitle("Open Source License")
				    .setIcon(android.R.drawable.ic_dialog_info)
				    .setView(webView)
					.setCancelable(true);
			openSourceLicenses.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			openSourceLicenses.show();
		} catch (Exception e) { }
	}
	
	public void rateAppClick(View view) {
		Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
		// The market: scheme opens the store listing for this package id. With no app on the
		// device to handle that scheme, a toast says so.
		rateAppIntent.setData(Uri.parse("market://details?id=com.pelnenix.batariapro"));
		// NEW_TASK starts the store listing in its own task instead of on this activity's task.
		rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(rateAppIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No app found to open the store", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // There is no break, so after going back control still reaches
	        // super.onOptionsItemSelected, and its result is returned for every item.
	        case android.R.id.home: {
	        	onBackPressed();
	        }
	     }
	     return super.onOptionsItemSelected(item); 
	}
}
