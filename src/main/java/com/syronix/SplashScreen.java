/*
 * Launch screen that, for an enterprise build, makes sure the enterprise group status is loaded
 * before LandingActivity opens. When the url string resource contains ConstantData.ENTERPRISE_ID,
 * a stored agency may first be cleared. If no agency then remains, the enterprise record is
 * fetched asynchronously and its group status saved before navigating. In every other case it goes
 * to LandingActivity after a three-second delay on a background thread.
 */
package com.syronix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syronix.Interface.EnterpriseGroup;
import com.syronix.common.ConstantData;
import com.syronix.common.EnterpriseAsync;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends Activity {
    String clientUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        clientUrl = getApplicationContext().getResources().getString(R.string.url);

        // Any exception here is swallowed, so the splash flow continues with whatever agency is
        // still stored.
        try {
            if (clientUrl.contains(ConstantData.ENTERPRISE_ID)) {
                if (ConstantData.IsGroupForEnterPriseNeedShow(SplashScreen.this))
                    ConstantData.clearSelectedAgency(SplashScreen.this);
            }
        } catch (Exception e) {

        }

        if (clientUrl.contains(ConstantData.ENTERPRISE_ID)) {

            // The clearing step above can make this null, which forces a fresh enterprise fetch.
            if (ConstantData.getSelectedAgency(SplashScreen.this) == null) {

                getGroupStatus();
            } else {
                moveToLandingActivity(true);
            }

        } else {
            moveToLandingActivity(true);
        }
    }

    private void getGroupStatus() {
        EnterpriseAsync enterprizeAsync = new EnterpriseAsync();
        String Url = "https://admin.transit-host.example/api/Enterprises/GetEnterprise?EnterpriseId=" + ConstantData.getEntrerpriseId(SplashScreen.this);
        enterprizeAsync.execute(Url);

        // The enterprise is initialised while the request is in flight; the listener set below
        // handles the response.
        ConstantData.InitializeEnterPrise(ConstantData.getEntrerpriseId(SplashScreen.this), SplashScreen.this);
        enterprizeAsync.setEnterpriseGroup(new EnterpriseGroup() {
            @Override
            public void onGetEnterpriseGroups(JSONObject jsonObject) {
                try {
                    ConstantData.AssignGroupStatusEnterPrise(ConstantData.getEntrerpriseId(SplashScreen.this), jsonObject, SplashScreen.this);
                    // Navigation happens only on success; if AssignGroupStatusEnterPrise throws,
                    // the trace is printed and the splash screen stays open.
                    moveToLandingActivity(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetEnterpriseGroupsList(JSONArray jsonArray) {

            }
        });
    }

    /**
     * A new thread runs the three-second sleep so the UI thread is not blocked; startActivity and
     * finish are then called from that worker thread.
     */
    public void moveToLandingActivity(final boolean timer) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (timer) {
                        // Thread will sleep for 3 seconds
                        Thread.sleep(3000);
                    }
                    // Then redirect to the landing activity
                    Intent i = new Intent(SplashScreen.this, LandingActivity.class);
                    startActivity(i);
                    //Remove activity
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // Start thread
        thread.start();
    }
}
