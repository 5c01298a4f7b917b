/*
 * Wraps an AlertDialog that shows a round progress bar for an upload. The back key cancels it but
 * touches outside do not, and callers push progress values into the bar and close the dialog with
 * dismiss.
 */
package com.norrorix.album.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.norrorix.album.store.R;
import com.norrorix.album.store.view.RoundProgressBar;

/**
 * 上传dialog
 */
public class UploadDialog {

	private AlertDialog progressDialog;
	private RoundProgressBar progressBar;
	
	public UploadDialog(Context context) {
		progressDialog = new AlertDialog.Builder(context).create();
		progressDialog.setCancelable(true); 
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		Window window = progressDialog.getWindow();
		window.setContentView(R.layout.activity_cricle_progress);
		progressBar = (RoundProgressBar)window.findViewById(R.id.roundProgressBar);
		// The bar's maximum is fixed at 100, so callers pass progress on that scale.
		progressBar.setMax(100);
	}
	
	public void setProgress(int progress){
		progressBar.setProgress(progress);
	}
	
	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener){
		progressDialog.setOnCancelListener(onCancelListener);
	}

	public void dismiss(){
		progressDialog.dismiss();
		// The reference is cleared after dismissing, so a later dismiss or setOnCancelListener
		// call throws NullPointerException.
		progressDialog = null;
	}
	
}
