/*
 * An activity whose only work is to set the dialog_resent_code layout as its content.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evroro.dmsapollo.R;

public class DialogResentCode extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_resent_code);
    }
}
