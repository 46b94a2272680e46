/*
 * Stand-in for the legacy Places SDK's picker screen (withdrawn and not served here): the user
 * enters an address, a latitude and a longitude, and picks them.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlacePickerActivity extends Activity {
    public EditText address;
    public EditText lat;
    public EditText lng;
    public Button pick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        address = field("Address", InputType.TYPE_CLASS_TEXT, layout);
        lat = field("Latitude", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED, layout);
        lng = field("Longitude", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED, layout);
        pick = new Button(this);
        pick.setText("Pick");
        pick.setOnClickListener(v -> {
            try {
                // Only the address, lat and lng extras are returned, the keys this stub's
                // PlacePicker.getPlace reads, whereas the real picker gave a full Place with id
                // and name.
                setResult(RESULT_OK, new Intent().putExtra("address", address.getText().toString())
                        .putExtra("lat", Double.parseDouble(lat.getText().toString()))
                        .putExtra("lng", Double.parseDouble(lng.getText().toString())));
                finish();
            } catch (NumberFormatException e) {
                lat.setError("Enter the coordinates");
            }
        });
        layout.addView(pick);
        setContentView(layout);
    }

    private EditText field(String hint, int type, LinearLayout layout) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setInputType(type);
        layout.addView(edit);
        return edit;
    }
}
