/*
 * Shows a fixed help screen for the live event map: it sets up the toolbar with an up arrow and
 * fills three text views with legend text for the map markers, the participant list labels and the
 * controls. It reads no shared state; the text is static and has to be kept in step with the live
 * map screen by hand.
 */
package com.jalvaTia.kc0521;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Information screen of the live event map (act_HmConstTrackEvtLocStart): what its marker colours
 * and participant labels mean, as that screen sets them.
 */
public class act_HmConstTrackEvtLocStartInfor extends AppCompatActivity {

    /**
     * The views are looked up again on each onCreate, so the static fields always point at the
     * latest instance.
     */
    private static TextView txtView1, txtView2, txtView3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_consttrkevtstartinfor);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.convergenceTextAppearance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Information");

        txtView1 = (TextView) findViewById(R.id.txtView_1);
        txtView2 = (TextView) findViewById(R.id.txtView_2);
        txtView3 = (TextView) findViewById(R.id.txtView_3);

        // The colours and rules described here are the ones the live map applies; if that screen
        // changes, edit this text to match.
        txtView1.setText("Map markers\n"
                + "- Location pin: the event location.\n"
                + "- Participant sharing location in this event: name and last update time.\n"
                + "   Blue: GPS update of the last day.\n"
                + "   Green: network update of the last day.\n"
                + "   Red: last update is a day or more old.\n"
                + "- Your own marker is shown also while you hide your location in this event, then with a dodger blue (GPS) or light green (network) border, or gray when not started.");

        // The labels listed here (Wait, Pending, Decline, Hide, Left, MIA) are the words the
        // participant list shows, so they should match it exactly.
        txtView2.setText("Participant list\n"
                + "- Update time (hrs) on blue (GPS) or green (network), with battery level.\n"
                + "   Fast: updates while jalvaTia is open. Slow: background updates.\n"
                + "   Eye icon: the participant is viewing this event now.\n"
                + "- '> 2day' / '> 1mth' on orange-red: last update is a day or more old.\n"
                + "- Wait: in the event, no location update yet.\n"
                + "- Pending: invitation not answered yet.\n"
                + "- Decline: invitation declined.\n"
                + "- Hide: location hidden in this event.\n"
                + "- Left: left the event.\n"
                + "- MIA: the participant's data does not show this event.\n"
                + "- Gold background: you.");

        // The view choices named here are the options offered by the live map's view selection.
        txtView3.setText("Controls\n"
                + "- Long tap on map: hide or show the panels and the toolbar.\n"
                + "- View selection: keep the map around the event location or around you (max, 0.2km, 1km, 5km), or set driving mode.\n"
                + "- Bell: send one time notification to participant(s) that you are watching this event.");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item and onSupportNavigateUp both just finish, so up returns to the screen that
        // opened this one.
        if (id == android.R.id.home) {
            // back button
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Covers up navigation that arrives through the support action bar rather than as a menu
        // item.
        finish();
        return true;
    }

}
