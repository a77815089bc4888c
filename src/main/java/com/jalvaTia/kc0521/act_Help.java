/*
 * Builds a read-only help screen: onCreate fills the text views from string resources and from the
 * status codes kept by act_MainActivity, then wires each link-like text view to open a web page in
 * an outside viewer. The toolbar's up arrow and the home menu item both close the screen with
 * finish(). onCreateOptionsMenu inflates the shared main menu but hides every entry, so only the
 * up navigation remains. The click listeners share the TF field, which holds the latest double-tap
 * check.
 */
package com.jalvaTia.kc0521;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

public class act_Help extends AppCompatActivity {

  /**
   * Text views are looked up once in onCreate; views 1a to 4a2 carry headings and descriptions,
   * the b to f views act as links, and 5a to 5c show the status block.
   */
  private TextView
    txtView1a, txtView1a2, txtView1b, txtView1c,
    txtView2a, txtView2a2, txtView2b, txtView2c, txtView2d, txtView2e, txtView2f,
    txtView3a, txtView3a2, txtView3b, txtView3c,
    txtView4a, txtView4a2, txtView4b,
    txtView5a, txtView5b, txtView5c;
  /**
   * Latest result of actSubr_Utilities.chkDblClick, overwritten by every link listener; it is
   * compared with true, so it is unboxed and must not be null at that point.
   */
  private Boolean TF;
  /**
   * References to the seven menu_main entries, kept only so onCreateOptionsMenu can hide them.
   */
  private MenuItem itemToHide1, itemToHide2, itemToHide3, itemToHide4, itemToHide5,
    itemToHide6, itemToHide7;

  /**
   * Only the superclass state is saved; none of this activity's fields go into the bundle, and
   * onCreate rebuilds everything anyway.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
  } // end of method

  @Override
  protected void onCreate(Bundle savedInstanceState){
    // The layout must be set before any findViewById call below, or those calls return null.
    super.onCreate(savedInstanceState); setContentView(R.layout.act_main_help);

    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setTitleTextAppearance(this, R.style.convergenceTextAppearance);
    // getSupportActionBar() is non-null only because setSupportActionBar was called just above
    // with the toolbar.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle("Help");

    txtView5a = (TextView) findViewById(R.id.txtView_5a);
    txtView5b = (TextView) findViewById(R.id.txtView_5b);
    txtView5c = (TextView) findViewById(R.id.txtView_5c);
    txtView1a = (TextView) findViewById(R.id.txtView_1a);
    txtView1a2 = (TextView) findViewById(R.id.txtView_1a2);
    txtView1b = (TextView) findViewById(R.id.txtView_1b);
    txtView1c = (TextView) findViewById(R.id.txtView_1c);
    txtView2a = (TextView) findViewById(R.id.txtView_2a);
    txtView2a2 = (TextView) findViewById(R.id.txtView_2a2);
    txtView2b = (TextView) findViewById(R.id.txtView_2b);
    txtView2c = (TextView) findViewById(R.id.txtView_2c);
    txtView2d = (TextView) findViewById(R.id.txtView_2d);
    txtView2e = (TextView) findViewById(R.id.txtView_2e);
    txtView2f = (TextView) findViewById(R.id.txtView_2f);
    txtView3a = (TextView) findViewById(R.id.txtView_3a);
    txtView3a2 = (TextView) findViewById(R.id.txtView_3a2);
    txtView3b = (TextView) findViewById(R.id.txtView_3b);
    txtView3c = (TextView) findViewById(R.id.txtView_3c);
    txtView4a = (TextView) findViewById(R.id.txtView_4a);
    txtView4a2 = (TextView) findViewById(R.id.txtView_4a2);
    txtView4b = (TextView) findViewById(R.id.txtView_4b);

    // act_MainActivity.accErrorCodeTotal must hold at least four entries here, and index 2 must be
    // non-null; the literal "Oops" in index 2 means the status is unknown, so every status line
    // shows a dash.
    if (act_MainActivity.accErrorCodeTotal[2].equals("Oops")) {
      txtView5a.setText("Status: -");
      txtView5b.setText("Date: -");
      txtView5c.setText("Issue(s): -");
    } else {
      // With a value v in index 2, this line reads "Status date: vhrs", with no space before
      // "hrs".
      txtView5b.setText("Status date: " + act_MainActivity.accErrorCodeTotal[2] + "hrs");
      // Index 3 is matched exactly against four literals; any other value leaves 5a and 5c showing
      // whatever text the layout gave them.
      if (act_MainActivity.accErrorCodeTotal[3].equals("0,0")) {
        txtView5a.setText("Status: Ok");
        txtView5c.setText("Issue(s): None");
      }
      // "1,0" and "1,1" give the same two lines; only "0,1" points to H4 instead of H2 and H3.
      if (act_MainActivity.accErrorCodeTotal[3].equals("1,0")) {
        txtView5a.setText("Status: Not ok, jalvaTia will continue to monitor");
        txtView5c.setText("Issue(s): Please check H2 and H3");
      }
      if (act_MainActivity.accErrorCodeTotal[3].equals("1,1")) {
        txtView5a.setText("Status: Not ok, jalvaTia will continue to monitor");
        txtView5c.setText("Issue(s): Please check H2 and H3");
      }
      if (act_MainActivity.accErrorCodeTotal[3].equals("0,1")) {
        txtView5a.setText("Status: Not ok, jalvaTia will continue to monitor");
        txtView5c.setText("Issue(s): Please check H4");
      }
    } // end of if else

    // The heading strings ending in _u are parsed as HTML so their markup is shown as formatting,
    // while the matching description strings below are set as plain text.
    txtView1a.setText(Html.fromHtml(getResources().getString(R.string.showpopoutwin_u)));
    txtView1a2.setText(getString(R.string.showpopoutwindes));

    txtView4a.setText(Html.fromHtml(getResources().getString(R.string.locservice_u)));
    txtView4a2.setText(getString(R.string.locservicedes));

    // API 26 and above get the foreground-service heading and description and the foreground
    // auto-restart description; older releases get the background-service texts. Both branches use
    // the same auto-restart heading.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // ANDROID 8 and above
      txtView2a.setText(HtmlCompat.fromHtml(getResources().getString(R.string.foregroundservices_u),
        HtmlCompat.FROM_HTML_MODE_LEGACY));
      txtView2a2.setText(getString(R.string.foregroundservicesdes));
      txtView3a.setText(HtmlCompat.fromHtml(getResources().getString(R.string.autorestart_u),
        HtmlCompat.FROM_HTML_MODE_LEGACY));
      txtView3a2.setText(getString(R.string.autorestartfgdes));
    } else {
      // ANDROID 7 and below
      txtView2a.setText(Html.fromHtml(getResources().getString(R.string.backgroundservices_u)));
      txtView2a2.setText(getString(R.string.backgroundservicesdes));
      txtView3a.setText(Html.fromHtml(getResources().getString(R.string.autorestart_u)));
      txtView3a2.setText(getString(R.string.autorestartbgdes));
    } // end of if else

    // Each listener below follows one pattern: run the double-tap check, stop if it reports true,
    // otherwise send an ACTION_VIEW intent for a fixed web address. startActivity throws
    // ActivityNotFoundException if no installed app can open the address.
    txtView1b.setOnClickListener(
      new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Uses the application context, so the check does not depend on this activity instance.
          TF = actSubr_Utilities.chkDblClick(getApplicationContext());
          if (TF == true) {return;}
          // Uri.parse does not check the address; a malformed one only fails when the viewer tries
          // to open it.
          Intent browserIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://www.helpsite.example/online-help/android/permission-for-pop-up-windows/huawei/"));
          startActivity(browserIntent);
        } // end of method
      }); // end of listener

    txtView1c.setOnClickListener(
      new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          TF = actSubr_Utilities.chkDblClick(getApplicationContext());
          if (TF == true) {return;}
          Intent browserIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://www.helpsite.example/online-help/android/permission-for-pop-up-windows/xiaomi"));
          startActivity(browserIntent);
        } // end of method
      }); // end of listener

    // Views 2b to 2f link to outside pages about keeping apps running in the background, matching
    // the section 2 heading set above.
    txtView2b.setOnClickListener(
      new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          TF = actSubr_Utilities.chkDblClick(getApplicationContext());
          if (TF == true) {return;}
          Intent browserIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://consumer.huawei.com/en/support/content/en-us00428704/#:~:text=Touch%20Check%20for%20updates.,launch%20and%20Run%20in%20background."));
          startActivity(browserIntent);
        } // end of method
      }); // end of listener

    txtView2c.setOnClickListener(
      new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          TF = actSubr_Utilities.chkDblClick(getApplicationContext());
          if (TF == true) {return;}
          Intent browserIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://nine-faq.9folders.com/articles/8771-how-to-turn-off-background-restriction-on-the-xiaomi-devices"));
          startActivity(browserIntent);
        } // end of method
      }); // end of listener

    txtView2d.setOnClickListener(
      new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          TF = actSubr_Utilities.chkDblClick(getApplicationContext());
          if (TF == true) {return;}
          Intent browserIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://oppo-in.custhelp.com/app/answers/detail/a_id/10282/~/keep-app-running-in-the-background"));
          startActivity(browserIntent);
        } // end of method
      }); // end of listener

    txtView2e.setOnClickListener(
      new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          TF = actSubr_Utilities.chkDblClick(getApplicationContext());
          if (TF == true) {return;}
          Intent browserIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://www.androidpolice.com/2020/05/30/how-to-prevent-apps-sleeping-in-the-background-on-android/"));
          startActivity(browserIntent);
        } // end of method
      }); // end of listener

    txtView2f.setOnClickListener(
      new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          TF = actSubr_Utilities.chkDblClick(getApplicationContext());
          if (TF == true) {return;}
          Intent browserIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://updato.com/how-to/manage-android-apps-running-background/"));
          startActivity(browserIntent);
        } // end of method
      }); // end of listener

    // Views 3b and 3c link to pages about auto-start settings, matching the section 3 heading.
    txtView3b.setOnClickListener(
      new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          TF = actSubr_Utilities.chkDblClick(getApplicationContext());
          if (TF == true) {return;}
          Intent browserIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://consumer.huawei.com/en/community/details/%5BBattery-Tips%5D-Understanding-Huawei%26apos%3Bs-App-Launch/topicId_3858/"));
          startActivity(browserIntent);
        } // end of method
      }); // end of listener

    txtView3c.setOnClickListener(
      new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          TF = actSubr_Utilities.chkDblClick(getApplicationContext());
          if (TF == true) {return;}
          Intent browserIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://nine-faq.9folders.com/articles/8772-how-to-manage-autostart-service-on-the-xiaomi-devices"));
          startActivity(browserIntent);
        } // end of method
      }); // end of listener

    // View 4b links to a Google account help page that sits under the location-service heading.
    txtView4b.setOnClickListener(
      new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          TF = actSubr_Utilities.chkDblClick(getApplicationContext());
          if (TF == true) {return;}
          Intent browserIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://support.google.com/accounts/answer/6179507?hl=en"));
          startActivity(browserIntent);
        } // end of method
      }); // end of listener
  } // end of method

  /**
   * Adds nothing to the superclass; the screen is fully built in onCreate.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
  } // end of method

  @Override
  public void onResume()
  {
    super.onResume();
  } // end of method

  /**
   * Reuses the main menu resource instead of having its own, so the items must be hidden here.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // R.menu.menu_main must define all seven action ids, since findItem returns null for a missing
    // id and the setVisible calls below would then throw.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    itemToHide1 = menu.findItem(R.id.action_1);
    itemToHide2 = menu.findItem(R.id.action_2);
    itemToHide3 = menu.findItem(R.id.action_3);
    itemToHide4 = menu.findItem(R.id.action_4);
    itemToHide5 = menu.findItem(R.id.action_5);
    itemToHide6 = menu.findItem(R.id.action_6);
    itemToHide7 = menu.findItem(R.id.action_7);
    // All seven items are hidden, which leaves the action bar with only the up arrow.
    itemToHide1.setVisible(false);
    itemToHide2.setVisible(false);
    itemToHide3.setVisible(false);
    itemToHide4.setVisible(false);
    itemToHide5.setVisible(false);
    itemToHide6.setVisible(false);
    itemToHide7.setVisible(false);
    // Returning true lets the menu be shown, even though every item in it is hidden.
    return true;
  } // end of method

  /**
   * Only the home id is handled here; the hidden items cannot be chosen, so anything else goes to
   * the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    int id = item.getItemId();
    // android.R.id.home is the id of the up arrow that setDisplayHomeAsUpEnabled turned on in
    // onCreate.
    if (id == android.R.id.home) {
      // back button
      finish();
      return true;
    }
    // Returning the superclass result keeps its default handling for any id not matched above.
    return super.onOptionsItemSelected(item);
  } // end of method

  /**
   * Closes the screen the same way as the home branch above; returning true reports that the
   * navigation was handled.
   */
  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }

  /**
   * The pause, stop and destroy overrides only call the superclass; this activity has no resources
   * of its own to release.
   */
  @Override
  public void onPause()
  {
    super.onPause();
  } // end of method

  @Override
  public void onStop()
  {
    super.onStop();
  } // end of method

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  } // end of method

} // end of activity
