/*
 * Shows the transit agencies held on the hosting LandingActivity, filters them by typed text,
 * sorts them by distance from the GPS position each time the fragment resumes, and lets the user
 * pick one. The adapter reads the activity's filterAgencyList on every call. The text watcher,
 * filter icon, refresh path and sorting all reassign that field and then call
 * notifyDataSetChanged. Picking an agency stores it through ConstantData, builds and loads the
 * activity's finalUrl, then restarts LandingActivity. The back arrow either warns that no agency
 * is chosen yet or restores the activity's home state.
 */
package com.syronix.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.gps.GPSTracker;
import com.syronix.service.Agency;
import com.syronix.service.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

public class ChangeAgencyFrag extends Fragment {

    /**
     * Assigned only true within this class (at view creation). The adapter shows rows, and item
     * clicks are handled, only while this and isEnterprises are both true.
     */
    private boolean isChangeAgency;
    /**
     * Kept in a field so it can be detached before a programmatic setText("") and re-attached
     * afterwards, which stops clearing the box from running the filter.
     */
    private TextWatcher agencytextwatcher;
    ImageView imgAgencyFilter;
    EditText agencyEditText;
    ListView lvChangeAgency;
    private AdapterAgency adapterAgency;
    GPSTracker gpsTracker;
    /**
     * Read from the R.string.url resource. It is compared against ConstantData.RIDESYSTEMMAIN to
     * decide whether to sort, and against "?enterpriseID=9" to decide how the agency URL is built.
     */
    private String appWebViewUrlPreFix;
    /**
     * Copied once from the static flag on LandingActivity when the view is created. Later changes
     * to that flag are not seen here.
     */
    private boolean isEnterprises;
    TextView tvSelectedAgency;
    LinearLayout laySelectedAgency;
    private ImageView imgRefresh;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.change_agency_frag, container, false);
        // One tracker per view. It is stopped in onDestroyView.
        gpsTracker = new GPSTracker(getActivity());
        appWebViewUrlPreFix = getActivity().getApplicationContext().getResources().getString(R.string.url);
        isEnterprises = LandingActivity.isEnterprises;
        findID(rootView);

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, then asks the activity to reload its client list for the
                // currently stored agency.
                ConstantData.HideKeyBoard(getActivity());
                ((LandingActivity) getActivity()).GetClientList(ConstantData.getSelectedAgency(getActivity()), true);
                Log.v("refresh", "click");
            }
        });

        // Use the loaded agency list, or fall back to the offline one
        try {


            // If the activity already has a non-empty agencyList, the filter starts as that same
            // list object. Otherwise both fields are set to the one offline list from
            // ConstantData. Any exception is only reported to the tracker, and the fragment
            // continues.
            boolean isLoadAgency = false;
            if (((LandingActivity) getActivity()).agencyList != null && ((LandingActivity) getActivity()).agencyList.size() > 0) {

                ((LandingActivity) getActivity()).filterAgencyList = ((LandingActivity) getActivity()).agencyList;
                isLoadAgency = true;
            }

            if (!isLoadAgency) {
              ((LandingActivity) getActivity()).filterAgencyList=  ((LandingActivity) getActivity()).agencyList = ConstantData.GetOfflineAgency(getActivity());
            }

        } catch (Exception ex) {

            ((LandingActivity) getActivity()).SetExceptionTracker("CA error-->>30", ex.toString(), ex);
        }

        ((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.back_arrow);
        ((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.GONE);
        ((LandingActivity) getActivity()).setColorOfActionbar();
        ((LandingActivity) getActivity()).app_title.setText(getString(R.string.Changetransitagency));

        // The "selected agency" banner appears only when an agency has been saved.
        if (ConstantData.getSelectedAgency(getActivity()) != null) {

            laySelectedAgency.setVisibility(View.VISIBLE);
            tvSelectedAgency.setText(ConstantData.getSelectedAgency(getActivity()).getName());
        } else {
            laySelectedAgency.setVisibility(View.GONE);
        }
        // Must be set before the adapter is attached, or getCount would return 0 and the list
        // would start empty.
        isChangeAgency = true;

        ((LandingActivity) getActivity()).filterAgencyList = ((LandingActivity) getActivity()).agencyList;

        // The adapter holds no list of its own. It reads the activity's filterAgencyList each
        // time, so reassigning that field and notifying is enough to refresh the rows.
        adapterAgency = new AdapterAgency();
        lvChangeAgency.setAdapter(adapterAgency);
        agencytextwatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Keeps agencies whose name contains the typed text, ignoring case, in a new list,
                // so agencyList itself is not changed. For example, typing "bus" keeps "City Bus"
                // and drops "Metro Rail". The icon switches to the clear symbol.
                if (agencyEditText.getText().toString().length() > 0) {
                    imgAgencyFilter.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                    ArrayList<Agency> tmpAgencyList = new ArrayList<>();
                    for (int i = 0; i < ((LandingActivity) getActivity()).agencyList.size(); i++) {
                        if (((LandingActivity) getActivity()).agencyList.get(i).getName().toLowerCase().contains(agencyEditText.getText().toString().toLowerCase())) {
                            tmpAgencyList.add(((LandingActivity) getActivity()).agencyList.get(i));
                        }
                    }
                    ((LandingActivity) getActivity()).filterAgencyList = tmpAgencyList;
                } else if (agencyEditText.getText().toString().equalsIgnoreCase("")) {

                    // An empty box restores the full list and the search icon. Since only an empty
                    // string equals "" here, this branch covers every case the first branch does
                    // not.
                    imgAgencyFilter.setImageResource(android.R.drawable.ic_menu_search);


                    ((LandingActivity) getActivity()).filterAgencyList = ((LandingActivity) getActivity()).agencyList;
                }

                adapterAgency.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
        // Filtering runs on afterTextChanged only. The other two callbacks are left empty.
        agencyEditText.addTextChangedListener(agencytextwatcher);

        imgAgencyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnterprises && !isChangeAgency) {
                    isChangeAgency = true;
                    agencyEditText.addTextChangedListener(agencytextwatcher);
                    imgAgencyFilter.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                    agencyEditText.requestFocus();
                    ((LandingActivity) getActivity()).filterAgencyList = ((LandingActivity) getActivity()).agencyList;
                } else {
                    // With text present, clears the box while the watcher is detached, so
                    // afterTextChanged does not fire. It then restores the full list and refreshes
                    // by hand.
                    if (agencyEditText.getText().length() > 0) {
                        imgAgencyFilter.setImageResource(android.R.drawable.ic_menu_search);
                        agencyEditText.removeTextChangedListener(agencytextwatcher);
                        agencyEditText.setText("");
                        agencyEditText.addTextChangedListener(agencytextwatcher);
                        ConstantData.HideKeyBoard(getActivity());
                        ((LandingActivity) getActivity()).filterAgencyList = ((LandingActivity) getActivity()).agencyList;
                        adapterAgency.notifyDataSetChanged();
                    } else if (isEnterprises && isChangeAgency) {
                        agencyEditText.addTextChangedListener(agencytextwatcher);
                    }
                }
                // Resyncs the icon with the box after either branch: search when empty, clear when
                // not.
                if (agencyEditText.getText().toString().equalsIgnoreCase("")) {
                    imgAgencyFilter.setImageResource(android.R.drawable.ic_menu_search);
                } else {
                    imgAgencyFilter.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                }
            }
        });

        lvChangeAgency.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Guards the position against the current filtered list's size before reading it.
                // The list object may have been replaced since the row was drawn.
                if (isChangeAgency && ((LandingActivity) getActivity()).filterAgencyList.size() > position) {
                    onSelectAgency(((LandingActivity) getActivity()).filterAgencyList.get(position));
                }
            }
        });

        ((LandingActivity) getActivity()).imgLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no saved agency, closes the end drawer and shows the warning instead of
                // leaving. Otherwise returns to the home state.
                if (ConstantData.getSelectedAgency(getActivity()) == null) {
                    ((LandingActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.END);
                    selectAgencyWarningDialog();
                } else {
                    goToHome();
                }

            }
        });
        return rootView;
    }


    /**
     * Must run before any listener setup in onCreateView, because those listeners use these
     * fields. The view id for the banner text is spelled tvSelecterdAgency in the layout.
     */
    void findID(View view) {
        lvChangeAgency = view.findViewById(R.id.lvChangeAgency);
        agencyEditText = view.findViewById(R.id.agencyEditText);
        imgAgencyFilter = view.findViewById(R.id.imgAgencyFilter);
        tvSelectedAgency = view.findViewById(R.id.tvSelecterdAgency);
        laySelectedAgency = view.findViewById(R.id.laySelectedAgency);
        imgRefresh = view.findViewById(R.id.imgRefresh);
    }

    /**
     * Undoes what onCreateView changed on the activity. It rebuilds the drawer, hides and empties
     * framLay, shows the password popup for the saved agency, resets the title, puts back the
     * navigation icon and the activity's own leftMenuOnclick (replaced when this fragment opened),
     * and sets the quick-ride menu.
     */
    void goToHome() {
        hideKeyboard();
        ((LandingActivity) getActivity()).initDrawer();
        ((LandingActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.END);
        ((LandingActivity) getActivity()).framLay.setVisibility(View.GONE);
        // The removal is committed, not executed immediately, so the fragment may still be
        // attached while the following activity calls run.
        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();
        ((LandingActivity) getActivity()).popupPasswordAlert(ConstantData.getSelectedAgency(getActivity()));
        ((LandingActivity) getActivity()).setTitle();
        ((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
        ((LandingActivity) getActivity()).imgLeftMenu.setOnClickListener(((LandingActivity) getActivity()).leftMenuOnclick);
        ((LandingActivity) getActivity()).setRightMenuQuickRide(ConstantData.getSelectedAgency(getActivity()));
    }

    /**
     * Builds a title-less dialog from alert_dialog with a single visible Ok button. The Cancel
     * button is configured but hidden. Either button only dismisses the dialog.
     */
    void selectAgencyWarningDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        Button btnOkay = dialog.findViewById(R.id.btnOkay);
        LinearLayout backLay = dialog.findViewById(R.id.backLay);
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = backLay.getLayoutParams();
        // Makes the dialog 80 px narrower than the display. For example, a 1080 px wide screen
        // gives a 1000 px dialog.
        params.width = width - 80;
        backLay.setLayoutParams(params);
        tvTitle.setText("Please select agency first");
        btnOkay.setText("Ok");
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCancel.setVisibility(View.GONE);
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        // The window token comes from the focused view, so nothing is done when no view has focus.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Selects nothing. When a GPS fix exists, it computes each agency's distance and sorts the
     * filtered list nearest first. A latitude or longitude of exactly 0 counts as no fix and is
     * reported as a non-fatal analytics event. Sorting happens only for enterprise builds or when
     * the URL prefix equals RIDESYSTEMMAIN. The list is redrawn in every case.
     */
    private void autoSelectAgency() {


        if (gpsTracker.getLatitude() != 0 && gpsTracker.getLongitude() != 0) {

            Log.v("gpsData-->>", gpsTracker.getLatitude() + "--" + gpsTracker.getLongitude());

            if (isEnterprises || appWebViewUrlPreFix.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN))
            {
            // This is the activity's list object, not a copy. Sorting it in place also reorders
            // agencyList whenever the two fields point to the same list, as they do after a reset.
            // The distance is stored on the shared Agency objects.
            final ArrayList<Agency> sortList = ((LandingActivity) getActivity()).filterAgencyList;

            for (int i = 0; i < sortList.size(); i++) {
                // Agency coordinates are stored as strings and parsed by Utils.sToD before the
                // distance is computed.
                double distCalculate = Utils.distance(gpsTracker.getLatitude(), gpsTracker.getLongitude(),
                        Utils.sToD(sortList.get(i).getLatitude()), Utils.sToD(sortList.get(i).getLongitude()));
                sortList.get(i).setDistanceFromMe(distCalculate);
            }

            // Sorting
            Collections.sort(sortList, new Comparator<Agency>() {
                @Override
                public int compare(Agency s1, Agency s2) {
                    return Double.valueOf(s1.getDistanceFromMe()).compareTo(s2.getDistanceFromMe());
                }
            });
            ((LandingActivity) getActivity()).filterAgencyList = sortList;
            Log.v("Sorting data", "" + sortList.size());
                ((LandingActivity)getActivity()).mTracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription("change agency sorting size:"+sortList.size())
                        .setFatal(false)
                        .build());
            // An empty list after sorting is reported separately as a non-fatal event.
            if (((LandingActivity) getActivity()).filterAgencyList.isEmpty())
            {
                ((LandingActivity)getActivity()).mTracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription("change agency sorting empty:15")
                        .setFatal(false)
                        .build());
            }


            }
        }

        else
        {
            ((LandingActivity)getActivity()).mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription("change agency lat-lng not get:16")
                    .setFatal(false)
                    .build());
        }


        adapterAgency.notifyDataSetChanged();
    }

    // set agency base on selection of user
    private void onSelectAgency(Agency agency) {
        // Picking the agency already saved (by name, ignoring case) does nothing, so the activity
        // is not restarted.
        if (ConstantData.getSelectedAgency(getActivity()) != null && agency.getName().equalsIgnoreCase(ConstantData.getSelectedAgency(getActivity()).getName())) {
            return;
        } else {

            // Saves the choice, then tells the activity to refresh its change flag and its
            // Firebase notification setup.
            ConstantData.setSelectedAgency(getActivity(), agency);
            ((LandingActivity) getActivity()).isChangeAgency = false;
            ((LandingActivity) getActivity()).setupForFirebaseNotification();

            // For the "?enterpriseID=9" build, the URL is the agency's mobile URL plus
            // "?clientId=". Otherwise it is the base_url resource plus "?clientID=". For client id
            // 7 the second case gives base_url + "?clientID=7".
            if (appWebViewUrlPreFix.equalsIgnoreCase("?enterpriseID=9")) {
                ((LandingActivity) getActivity()).finalUrl = ConstantData.getSelectedAgency(getActivity()).getMobileUrl() + "?clientId=" + (ConstantData.getSelectedAgency(getActivity()).getClientId());
            } else {
                ((LandingActivity) getActivity()).finalUrl = getString(R.string.base_url) + "?clientID=" + agency.getClientId();
            }

            if (!((LandingActivity) getActivity()).finalUrl.contains("http")) {
                ((LandingActivity) getActivity()).finalUrl = "http://" + (((LandingActivity) getActivity()).finalUrl);
            }
            ((LandingActivity) getActivity()).setNotificationList();

            // Initiate web view and website in it
            ((LandingActivity) getActivity()).doLoad(((LandingActivity) getActivity()).finalUrl);

            // Detaches the watcher, then starts a fresh LandingActivity and finishes the current
            // one, so this fragment goes away with it.
            agencyEditText.removeTextChangedListener(agencytextwatcher);
            startActivity(new Intent(getActivity(), LandingActivity.class));
            getActivity().finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-sorts by distance every time the fragment comes back to the foreground.
        autoSelectAgency();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the tracker created in onCreateView.
        gpsTracker.stopUsingGPS();
    }

    /**
     * Clears the search box without triggering the watcher, restores the full list, redraws, then
     * sorts by distance again.
     */
    public void refreshListview() {
        imgAgencyFilter.setImageResource(android.R.drawable.ic_menu_search);
        agencyEditText.removeTextChangedListener(agencytextwatcher);
        agencyEditText.setText("");
        ((LandingActivity) getActivity()).filterAgencyList = ((LandingActivity) getActivity()).agencyList;
        agencyEditText.addTextChangedListener(agencytextwatcher);
        adapterAgency.notifyDataSetChanged();
        autoSelectAgency();
    }

    // adapter for binding the agency list in list view
    public class AdapterAgency extends BaseAdapter {

        @Override
        public int getCount() {
            // Shows no rows unless both the enterprise flag and isChangeAgency are true.
            int listCount = 0;
            if (isEnterprises && isChangeAgency) {
                listCount = ((LandingActivity) getActivity()).filterAgencyList.size();
            }

            return listCount;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Agency. Callers in this class read filterAgencyList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;

            // Inflates a row only when none is recycled, and caches its child views in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adp_of_topic, parent, false);
                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                if (isEnterprises && isChangeAgency) {
                    // Wraps every case-insensitive match of the typed text in a red font tag.
                    // Pattern.quote makes the text literal, and $0 keeps the name's own casing.
                    // For example, "bus" in "City Bus" gives City <font color="red">Bus</font>. An
                    // empty search inserts empty tags, which render nothing.
                    String searchStr = agencyEditText.getText().toString();
                    // highlight the search text in the agency name
                    String sourceString = "<html><body>" + ((LandingActivity) getActivity()).filterAgencyList.get(position).getName().
                            replaceAll("(?i)" + Pattern.quote(searchStr), "<font color=\"red\">$0</font>") + "</body></html>";
                    holder.tvTitle.setText(Html.fromHtml(sourceString));
                    if (ConstantData.getSelectedAgency(getActivity()) != null) {
                        // Compares the rendered plain text with the saved agency's name. A match
                        // hides that row's title. Other rows get black text in the default
                        // typeface.
                        if (holder.tvTitle.getText().toString().equalsIgnoreCase(ConstantData.getSelectedAgency(getActivity()).getName())) {
                            holder.tvTitle.setVisibility(View.GONE);
                            holder.tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                            holder.tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                        } else {
                            holder.tvTitle.setVisibility(View.VISIBLE);
                            holder.tvTitle.setTextColor(getResources().getColor(R.color.black));
                            holder.tvTitle.setTypeface(Typeface.DEFAULT);
                        }
                    }
                }

                // The on/off switch in the shared row layout is never shown in this list.
                holder.checkBoxOfOnOff.setVisibility(View.GONE);
            } catch (Exception ex) {

                ((LandingActivity) getActivity()).SetExceptionTracker("CA error-->>363", ex.toString(), ex);
            }

            return convertView;
        }

    }

    /**
     * Caches the adp_of_topic row's child views so recycled rows skip findViewById. getView here
     * uses only tvTitle and checkBoxOfOnOff.
     */
    private class ViewHolder {
        private TextView tvTitle;
        private CompoundButton checkBoxOfOnOff;
        private TextView nTitle, nDescription, nTimeStamp;
        private RelativeLayout layBack;

        ViewHolder(View convertView) {
            tvTitle = convertView.findViewById(R.id.tvTitle);
            checkBoxOfOnOff = convertView.findViewById(R.id.checkBoxOfOnOff);
            nTitle = convertView.findViewById(R.id.tvnTitle);
            nDescription = convertView.findViewById(R.id.tvDeascription);
            nTimeStamp = convertView.findViewById(R.id.tvTimeStamp);
            layBack = convertView.findViewById(R.id.layBack);
        }
    }


}
