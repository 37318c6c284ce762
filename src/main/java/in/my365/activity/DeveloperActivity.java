/*
 * Lets the API host be changed at run time. onCreate shows the current AppConfig.apiHost, and the
 * button applies the typed value to AppConfig, stores the value AppConfig then holds in prefStore
 * under "domain", and closes the screen.
 */
package in.my365.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import in.my365.My365Application;
import in.my365.R;
import in.my365.util.AppConfig;

public class DeveloperActivity extends MyActivity implements View.OnClickListener {

    public DeveloperActivity() {
        super();
        layoutId = R.layout.developer;
        menuId = R.menu.option_menu_developer;
        reloadOnResume = false;
    }

    @Override
    public void onClick(View view) {
        if (view == findViewById(R.id.button)) {
            EditText editText = (EditText)findViewById(R.id.edittext);
            String domain = editText.getText().toString();
            // Empty input is ignored and the screen stays open.
            if (domain.length() == 0) return;
            AppConfig.setApiHost(domain);
            // Stores AppConfig.apiHost as read after setApiHost, not the raw text field.
            My365Application.prefStore.putString("domain", AppConfig.apiHost);
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = (Button)findViewById(R.id.button);
        button.setOnClickListener(this);
        
        EditText editText = (EditText)findViewById(R.id.edittext);
        editText.setText(AppConfig.apiHost);
    }
}
