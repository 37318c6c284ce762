/*
 * Edits a single comment line. The text comes in through the "comment" extra and goes back under
 * the same key with result code 81, with newlines turned into spaces. It is returned either on
 * Back through allowBack or from the Done menu item. A counter shows 100 minus the current length
 * and is refreshed on every change.
 */
package in.my365.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import in.my365.R;

public class TextActivity extends MyActivity
  implements TextWatcher
{
  private EditText commentInput = null;
  private TextView counterView = null;

  public TextActivity()
  {
	layoutId = R.layout.activity_text;
    menuId = R.menu.activity_text;
  }

  private void setTextResult() {
    Intent intent = new Intent();
    // For example, "nice\nday" is returned as "nice day".
    intent.putExtra("comment", commentInput.getText().toString().replaceAll("\n", " "));
    setResult(81, intent);
  }

  @Override
  public void afterTextChanged(Editable s)
  {
  }

  @Override
  public final boolean allowBack() {
    setTextResult();
    return true;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    // The caller must pass "comment" as a String; its length places the cursor at the end of the
    // text.
    String commentText = (String)getIntent().getExtras().get("comment");
    commentInput = ((EditText)findViewById(R.id.text_body));
    commentInput.setBackgroundColor(Color.WHITE);
    commentInput.setText(commentText);
    commentInput.setSelection(commentText.length());
    commentInput.addTextChangedListener(this);
    // swallow long clicks so no text selection menu appears
    commentInput.setOnLongClickListener(new View.OnLongClickListener() {
		@Override
		public final boolean onLongClick(View v) {
			return true;
		}
    	});
    this.counterView = ((TextView)findViewById(R.id.text_counter));
    // For example, a 37-character comment shows 63.
    counterView.setText(String.valueOf(100 - commentInput.length()));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menu_done:
      setTextResult();
      finish();
    }
    // true is returned for every item, so no menu item reaches the base class.
    return true;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    counterView.setText(String.valueOf(100 - commentInput.length()));
  }
}
