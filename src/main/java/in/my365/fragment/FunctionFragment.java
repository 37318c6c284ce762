/*
 * Builds a settings screen with two toggles stored in My365Application.prefStore and a delete
 * action for the diary folder. Clicking a toggle's row or its icon flips its boolean preference
 * and swaps the icon to match. The scheduling toggle also calls scheduleAlarm when switching on.
 * The delete label is enabled only when the diary directory exists; after confirmation in a
 * dialog, it removes the directory's files and then the directory.
 */
package in.my365.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.my365.My365Application;
import in.my365.R;
import in.my365.util.AppStorage;

import java.io.File;

public class FunctionFragment extends MyFragment {
    public FunctionFragment() {
        this.layoutId = R.layout.fragment_function;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        final ImageView cameraImage = (ImageView) v.findViewById(R.id.camera_icon);
        View.OnClickListener cameraListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The icon follows the new value: a stored true becomes false and shows the off
                // icon, a stored false becomes true and shows the on icon.
                boolean changed = My365Application.prefStore.getBoolean("pref_camera_change", false);
                int resId;
                if (changed) {
                    resId = R.drawable.ic_camera_off;
                } else {
                    resId = R.drawable.ic_camera_on;
                }
                cameraImage.setImageResource(resId);
                My365Application.prefStore.putBoolean("pref_camera_change", !changed);
            }
        };
        // The row and the icon share one listener, so either one toggles the same preference.
        v.findViewById(R.id.enable_change_camera).setOnClickListener(cameraListener);
        cameraImage.setOnClickListener(cameraListener);
        // At start only a stored true changes the icon; for false the layout's own image is kept.
        if (My365Application.prefStore.getBoolean("pref_camera_change", false)) {
            cameraImage.setImageResource(R.drawable.ic_camera_on);
        }
        final ImageView scheduleImage = (ImageView) v.findViewById(R.id.schedule_icon);
        View.OnClickListener scheduleListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Scheduling reads as true when never stored, so the first click turns it off.
                boolean enabled = My365Application.prefStore.getBoolean("scheduling", true);
                int resId = R.drawable.ic_camera_off;
                if (!enabled) {
                    ((My365Application)getMyActivity().getApplication()).scheduleAlarm();
                    resId = R.drawable.ic_camera_on;
                }
                scheduleImage.setImageResource(resId);
                My365Application.prefStore.putBoolean("scheduling", !enabled);
            }
        };
        v.findViewById(R.id.schedule).setOnClickListener(scheduleListener);
        scheduleImage.setOnClickListener(scheduleListener);
        if (My365Application.prefStore.getBoolean("scheduling", true)) {
            scheduleImage.setImageResource(R.drawable.ic_camera_on);
        }
        String dirname = AppStorage.getDirPath("diary");
   	 	final TextView deleteLabel = (TextView) v.findViewById(R.id.check_delete);
        // The label starts disabled and is enabled only when the diary path is known and the
        // directory exists on disk.
        deleteLabel.setEnabled(false);
   	 	if (dirname != null) {
	        final File file = new File(dirname);
	        if (file.exists()) {
		        deleteLabel.setEnabled(true);
		        deleteLabel.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public final void onClick(View v) {
		                showDialog(getString(R.string.check_delete), getString(R.string.check_delete_confirm), getString(R.string.delete_label), new DialogInterface.OnClickListener() {
		                    @Override
		                    public final void onClick(DialogInterface dialog, int which) {
		                        // Each entry is deleted before the directory, because File.delete
		                        // removes a directory only when it is empty.
		                        for (File photo : file.listFiles()) {
		                            photo.delete();
		                        }
		                        file.delete();
		                        // The label stays disabled until the view is built again and the
		                        // directory is found to exist.
		                        deleteLabel.setEnabled(false);
		                    }
		                }, null);
		            }
		        });
	        }
        }
        return v;
    }
}
