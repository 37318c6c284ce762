package in.my365.activity;

import android.content.DialogInterface;

import java.io.File;

final class PostAgainListener implements DialogInterface.OnClickListener{
	final PostActivity activity;
	private final File file;
	private final String text;
	private final String comment;
	
	PostAgainListener(PostActivity a, File f, String s, String s2) {
		activity = a;
		file = f;
		text = s;
		comment = s2;
	} 
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.submitPost(file, text, activity.dateString, activity.postParams, activity.selectedFilterId,comment,0);
	}
}
