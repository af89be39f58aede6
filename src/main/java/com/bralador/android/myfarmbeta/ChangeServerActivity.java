/*
 * Lets the user type a server URL that replaces the saved main server address, then reopens the
 * browser activity.
 */
package com.bralador.android.myfarmbeta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

public class ChangeServerActivity extends Activity {

    public EditText serverInput;

    /**
     * The field's text is stored as-is, even when empty, and becomes what getServerUrl returns for
     * the next main page load.
     */
    public void change(View view) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("SERVER_SAVE_KEY", this.serverInput.getText().toString())
                .apply();
        finish();
        startActivity(new Intent(this, FullscreenBrowserActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_server);
        serverInput = this.findViewById(R.id.editText);
    }
}
