package com.drasara.mybox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drasara.mybox.utils.Utility;

/**
 * The pass-key login the splash opens for a premium user with a pass key: the typed pin must be
 * the saved one, then the menu opens.
 */
public class SBBase_LoginActivity extends AppCompatActivity {
    public static boolean isOpenBaseLogin = false;
    private EditText edittextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_login);
        edittextPassword = findViewById(R.id.edittext_password);
        findViewById(R.id.button_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edittextPassword.getText().toString().equals(Utility.getPassword(SBBase_LoginActivity.this))) {
                    isOpenBaseLogin = false;
                    startActivity(new Intent(SBBase_LoginActivity.this, SBMenuActivity.class));
                    finish();
                } else {
                    edittextPassword.setText("");
                    Toast.makeText(SBBase_LoginActivity.this, R.string.wrong_pwd_msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
