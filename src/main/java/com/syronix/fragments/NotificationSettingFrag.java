/*
 * Shows the landing activity's route-topic list in a ListView, or a "no topics" message when that
 * list is empty. The ListView uses the activity's own adapter. The back arrow and the toolbar home
 * item both call goToHome. goToHome removes the fragment from the frame and then passes a back
 * press to the activity.
 */
package com.syronix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syronix.LandingActivity;
import com.syronix.R;

public class NotificationSettingFrag extends Fragment {
    private ListView lvTopic;
    private TextView tvNoTopicsFound;

    public NotificationSettingFrag() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_setting_frag, container, false);

        // Objects & Variable Initialization

        findID(view);

        ((LandingActivity) getActivity()).app_title.setText("Notification Settings");
        ((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.back_arrow);
        ((LandingActivity) getActivity()).imgLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHome();
            }
        });

        // Uses the activity's adapter, so the list shows the activity's data and not a copy made
        // here.
        lvTopic.setAdapter(((LandingActivity) getActivity()).adpterRouteTopic);

        // Visibility is chosen only once, when the view is created, so topics added to or removed
        // from topicList later do not switch between the list and the message.
        if (((LandingActivity) getActivity()).topicList.isEmpty()) {
            tvNoTopicsFound.setVisibility(View.VISIBLE);
            lvTopic.setVisibility(View.GONE);
        } else {
            tvNoTopicsFound.setVisibility(View.GONE);
            lvTopic.setVisibility(View.VISIBLE);
        }

        return view;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the toolbar's up button, handled the same way as the back
            // arrow.
            case android.R.id.home:
                goToHome();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * function to go to home
     ***/
    void goToHome() {
        // The fragment is removed before the back press is sent to the activity.
        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();
        getActivity().onBackPressed();
    }

    /**
     * Must run before lvTopic and tvNoTopicsFound are used in onCreateView.
     */
    void findID(View view) {
        lvTopic = view.findViewById(R.id.lvTopic);
        tvNoTopicsFound = view.findViewById(R.id.tvNoTopicsFound);
    }
}
