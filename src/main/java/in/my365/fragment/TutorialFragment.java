/*
 * First-run tutorial screen. Its menus are kept empty, and its labels use a font file from app
 * storage when that file exists. The post button opens PostActivity in beginner mode with the
 * current date. The skip button turns the stored tutorial flag off and switches the main activity
 * to the feed tab. Each resume records a screen view.
 */
package in.my365.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.tracking.Tracker;

import in.my365.My365Application;
import in.my365.R;
import in.my365.activity.MainActivity;
import in.my365.activity.PostActivity;
import in.my365.util.AppStorage;

import java.io.File;
import java.util.Date;

public class TutorialFragment extends MyFragment {
    public TutorialFragment() {
        this.layoutId = R.layout.tutorial_fragment;
        this.menuId = R.menu.menu_tutorial;
        this.hasOptionsMenu = false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Clearing the context, options and prepared menus keeps this screen free of menu items.
        menu.clear();
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        TextView headLabel = (TextView) root.findViewById(R.id.head_lable);
        TextView bodyLabel = (TextView) root.findViewById(R.id.body_lable);

        // The font path is the storage directory with the font file name appended.
        String file = new StringBuilder(String.valueOf(AppStorage
                .getDirPath(""))).append("HuiFont29.ttf").toString();
        // If the file is missing, the labels keep the layout's typeface. If loading it throws,
        // both labels fall back to the default bold typeface.
        if(new File(file).exists()) {
            try {
                headLabel.setTypeface(Typeface.createFromFile(file));
                bodyLabel.setTypeface(Typeface.createFromFile(file));
            } catch(Exception e) {
                e.printStackTrace();
                headLabel.setTypeface(Typeface.DEFAULT_BOLD);
                bodyLabel.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }

        View postButton = root.findViewById(R.id.post_button);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(getContext(), PostActivity.class);
                intent.putExtra("begginer", true);
                intent.putExtra("date", new Date());
                // Started through the hosting activity with request code 70, so the result goes
                // back to that activity.
                getMyActivity().startActivityForResult(intent, 70);
            }
        });

        View skipButton = root.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Turns the stored tutorial flag off before leaving. The cast requires the host
                // activity to be a MainActivity.
                My365Application.prefStore.putBoolean("tutorial", false);
                ((MainActivity) getMyActivity())
                        .onTabChanged("feedTab");
            }
        });
        return root;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a "tutorial" screen view each time the fragment resumes.
        Tracker.getInstance().trackScreen(
                "tutorial");
    }
}
