/*
 * Shows the login form, closes itself when RootBeer reports the device as rooted, and hands the
 * username and password fields to a LoginModule when the login button is tapped. onCreate wires
 * the views, makes the password field unselectable with no copy/paste menu, and turns taps on its
 * right-hand icon into a toggle between masked and visible text. Before each login attempt onClick
 * resets two stored drawer-selection preferences. Errors from the preferences and folder calls are
 * formatted, kept in errorMessage and sent to the framework logger without stopping the flow.
 */
package com.dorridex.generali.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.generali.BaseActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.helper.AppHelper;
import com.dorridex.generali.helper.LoginModule;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.scottyab.rootbeer.RootBeer;

/**
 * Login screen that refuses to set up when rootBeer.isRooted() is true and keeps the password field from
 * being copied.
 */
@SuppressLint({"ClickableViewAccessibility"})
public class LoginActivity extends BaseActivity implements View.OnClickListener
{
    public EditText username;
    EditText password;
    Button loginButton;
    TextView offlineMessage;
    AppHelper appHelper;
    // Text of the most recently formatted exception; each failure overwrites it just before
    // logging it.
    private String errorMessage  = "";
    // Null until the first login tap; each tap replaces it with a new LoginModule.
    private LoginModule loginHandler = null;
    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.login:

                try
                {
                    // Stores 0 under the key held by the nav_drawer_selected_item string resource;
                    // a failure is only logged, so login still goes ahead.
                    EvidensFramework.preferences.putValue(getString(R.string.nav_drawer_selected_item),0,1);
                }
                catch (Exception e)
                {
                    errorMessage = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(errorMessage,"LoginActivity : onSaveInstanceState",null,"Error");
                }

                try
                {
                    // Same write under the literal key NavItem, in its own try block so one
                    // failing write does not skip the other.
                    EvidensFramework.preferences.putValue("NavItem", 0,1);
                }
                catch (Exception e)
                {
                    errorMessage = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(errorMessage,"LoginActivity : onNavigationDrawerItemSelected",null,"Error");
                }
                Intent intent = new Intent(LoginActivity.this, NavigationDrawer.class);
                // A fresh LoginModule gets the live username and password views plus an Intent
                // aimed at NavigationDrawer, and login() is called on it at once.
                loginHandler = new LoginModule(LoginActivity.this,username,password,intent);
                loginHandler.login();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        appHelper = new AppHelper(this);

        RootBeer rootBeer = new RootBeer(this);
        rootBeer.setLogging(false);
        if (rootBeer.isRooted())
        {
            finish();
        }

        setContentView(R.layout.activity_login);

        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        offlineMessage = (TextView)findViewById(R.id.offline_msg);

        // The inherited rootView field is pointed at the offline message view, which is then
        // passed to broadcastIntent.
        rootView = offlineMessage;
        broadcastIntent(rootView);

        // Block copy/paste actions on the password field
        password.setCustomSelectionActionModeCallback(new ActionMode.Callback()
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                // Returning false from onCreateActionMode cancels the action mode, so no
                // cut/copy/paste toolbar appears for the field.
                return false;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item){
                return false;
            }
            @Override
            public void onDestroyActionMode(ActionMode mode){

            }
        });
        // Long press and text selection are also turned off, leaving no selection for a copy to
        // act on.
        password.setLongClickable(false);
        password.setTextIsSelectable(false);
        password.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Index 2 of getCompoundDrawables() is the right drawable in left, top, right,
                // bottom order; the layout must supply one, since its bounds are read unchecked.
                final int DRAWABLE_RIGHT = 2;
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // A release counts as an icon tap when its x is at or past the right edge
                    // minus the icon width: with getRight() 900 and a 60-wide icon, x of 840 or
                    // more toggles.
                    if(event.getRawX() >= (password.getRight() - password.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
                    {
                        // Exactly the masked password type is the state shown with the show icon;
                        // any other input type is switched back to it.
                        if(password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
                        {
                            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hide_password_grey, 0);
                        }
                        else
                        {
                            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_show_password_grey, 0);
                        }

                        // Returning true consumes the tap so it does not also move the cursor;
                        // other touches return false and the EditText handles them normally.
                        return true;
                    }
                }
                return false;
            }
        });

        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        try
        {
            // Creates the folder named by the appfolder string resource; a failure is logged and
            // the screen still opens.
            EvidensFramework.folderManager.createFolder(getString(R.string.appfolder),"");
        }
        catch (Exception e)
        {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage,"LoginActivity : onCreate",null,"Error");
        }
    }
}
