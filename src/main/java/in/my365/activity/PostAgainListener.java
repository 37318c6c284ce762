/*
 * Dialog button handler that resubmits a post through PostActivity with the kept file, text and
 * comment, and a retry count of 0.
 */
package in.my365.activity;

import android.content.DialogInterface;

import java.io.File;

final class PostAgainListener implements DialogInterface.OnClickListener{
	final PostActivity activity;
	private final File file;
	private final String text;
	private final String comment;
	
	PostAgainListener(PostActivity activity, File file, String text, String comment) {
		this.activity = activity;
		this.file = file;
		this.text = text;
		this.comment = comment;
	} 
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Date, params and filter are read from the activity when the button is tapped, not when
		// the dialog was built.
		activity.submitPost(file, text, activity.dateString, activity.postParams, activity.selectedFilterId,comment,0);
	}
}
