/*
 * Lists the groups of the current enterprise and, when one is tapped, matches it to a stored
 * client agency and makes that the selected agency. onCreateView sets up the toolbar. If no agency
 * is selected and no agency data exists offline or in the activity's list, it shows a blocking
 * dialog and downloads the client list through EnterpriseAsync. onViewCreated shows the group's
 * image and name and fills the RecyclerView from the cached group list, then asks ConstantData for
 * a fresh list, which replaces the adapter's data through a registered callback. A tap goes from
 * the adapter to setClientAgencyBasedOnEnterPriseGroup and then to onSelectAgency.
 */
package com.syronix.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syronix.Interface.EnterpriseGroup;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.adapter.EnterPriseSplashviewAdapter;
import com.syronix.common.ConstantData;
import com.syronix.common.EnterpriseAsync;
import com.syronix.service.Agency;
import com.syronix.service.EnterPriseGroup;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterPriseSplashViewFragment extends Fragment {

    private RecyclerView enterPriseRecyclerView;
    private EnterPriseSplashviewAdapter enterPriseSplashviewAdapter;
    /**
     * Assigned only when the client-list download returns; it is also written to offline storage
     * at that point.
     */
    private ArrayList<Agency> agencies;
    /**
     * Created only when agency data has to be downloaded and stays null otherwise, which
     * dismissLoadingPopup checks before dismissing.
     */
    private Dialog agencyLoadDialog = null;
    private ArrayList<EnterPriseGroup> enterPriseModelArrayList;
    private EnterPriseGroup groupEnterPriseModelData;

    public EnterPriseSplashViewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_prise_splash_view_fragment, container, false);
        ((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.back_arrow);
        ((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.GONE);
        ((LandingActivity) getActivity()).setColorOfActionbar();
        ((LandingActivity) getActivity()).app_title.setText(getString(R.string.Changetransitagency));

        ((LandingActivity) getActivity()).imgLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no agency selected, the back arrow shows a warning instead of leaving, so
                // the user has to pick a group first.
                if (ConstantData.getSelectedAgency(getActivity()) == null) {
                    ((LandingActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.END);
                    selectAgencyWarningDialog();
                } else {
                    goToHome();
                }
            }
        });

        try {
            if (ConstantData.getSelectedAgency(getActivity()) == null) {
                // True if offline storage holds at least one agency or the activity's agencyList
                // is non-null and non-empty. For example, 0 offline agencies and a null agencyList
                // give false, which starts the download.
                boolean isDataAvailable = ConstantData.GetOfflineAgency(getActivity()).size() > 0 || (((LandingActivity) getActivity()).agencyList != null && ((LandingActivity) getActivity()).agencyList.size() > 0);
                if (!isDataAvailable) {
                    agencyLoadDialog = new Dialog(getActivity());
                    agencyLoadDialog.setCancelable(false);
                    agencyLoadDialog.setTitle("Wait while load initial data...");
                    agencyLoadDialog.show();
                    getEnterpriseClients();
                }
            }
        } catch (Exception e) {
            ((LandingActivity) getActivity()).SetExceptionTracker("CA error-->>30", "" + e.toString(), e);
        }
        return view;
    }

    void goToHome() {
        ((LandingActivity) getActivity()).initDrawer();
        ((LandingActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.END);
        ((LandingActivity) getActivity()).framLay.setVisibility(View.GONE);
        // Removes the fragment held in framLay, which is this one while it is on screen.
        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();

        ((LandingActivity) getActivity()).popupPasswordAlert(ConstantData.getSelectedAgency(getActivity()));
        ((LandingActivity) getActivity()).setTitle();
        ((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
        ((LandingActivity) getActivity()).imgLeftMenu.setOnClickListener(((LandingActivity) getActivity()).leftMenuOnclick);

        ((LandingActivity) getActivity()).setRightMenuQuickRide(ConstantData.getSelectedAgency(getActivity()));

    }

    void selectAgencyWarningDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        Button btnOkay = dialog.findViewById(R.id.btnOkay);
        LinearLayout backLay = dialog.findViewById(R.id.backLay);

        // The dialog body is made 80 pixels narrower than the display, so a 1080-pixel-wide screen
        // gives a width of 1000.
        int displayWidth = getActivity().getWindowManager()
                .getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = backLay.getLayoutParams();
        layoutParams.width = displayWidth - 80;
        backLay.setLayoutParams(layoutParams);

        tvTitle.setText("Please select group first");
        btnOkay.setText("Ok");

        btnOkay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        // Only the Ok button is shown; the cancel button is set up but hidden.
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        enterPriseRecyclerView = view.findViewById(R.id.rv_enterprise_list);
        ImageView iv_title = view.findViewById(R.id.imgTitle);
        // When no group status is found for the enterprise id, the title image and the title text
        // set earlier stay unchanged.
        groupEnterPriseModelData = ConstantData.GetGroupStatusEnterPrise(ConstantData.getEntrerpriseId(getActivity()), getActivity());
        if (groupEnterPriseModelData != null) {
            ConstantData.loadImageUsingGlide(getActivity(), groupEnterPriseModelData.getEnterpriseImageURL(), iv_title);
            ((LandingActivity) getActivity()).app_title.setText(groupEnterPriseModelData.getName());
        }
        bindRecyclerView();
    }

    private void getEnterpriseClients() {
        // The download callback stores agencies through this application context, taken once here,
        // instead of calling getActivity() when the response arrives.
        final Context context = getActivity().getApplicationContext();
        EnterpriseAsync enterpriseAsync = new EnterpriseAsync();
        enterpriseAsync.execute("https://admin.transit-portal.example/api/Enterprises/GetEnterpriseClients?enterpriseId="
                + ConstantData.getEntrerpriseId(getActivity()));
        enterpriseAsync.setEnterpriseGroup(new EnterpriseGroup() {
            @Override
            public void onGetEnterpriseGroupsList(JSONArray clientList) {
                Type listType = new TypeToken<ArrayList<Agency>>() {
                }.getType();
                // TypeToken keeps the generic element type, so Gson builds an ArrayList of Agency
                // objects and not raw maps.
                agencies = new Gson().fromJson(clientList.toString(), listType);
                ConstantData.setOfflineAgency(context, agencies);

                dismissLoadingPopup();
            }

            @Override
            public void onGetEnterpriseGroups(JSONObject entGroups) {
            }
        });
    }

    private void setClientAgencyBasedOnEnterPriseGroup(EnterPriseGroup groups) {
        ArrayList<Agency> offlineAgencyList = ConstantData.GetOfflineAgency(getActivity());
        // An empty offline list means the tap does nothing.
        if (offlineAgencyList.size() > 0) {
            for (int i = 0; i < offlineAgencyList.size(); i++) {
                Agency agency = offlineAgencyList.get(i);
                // The group's numeric or string client id is turned into a string and compared
                // case-insensitively. The first match gets the group's mobile URL and route group
                // id and is then selected; if nothing matches, the tap does nothing.
                if (agency.getClientId().equalsIgnoreCase("" + groups.getClientId())) {
                    agency.setMobileUrl(groups.getMobileURL());
                    agency.setRouteGroupId(groups.getRouteGroupId());
                    onSelectAgency(agency);
                    return;
                }
            }
        }
    }

    public void dismissLoadingPopup() {
        try {
            if (agencyLoadDialog != null) {
                agencyLoadDialog.dismiss();
                // Any exception thrown while closing the dialog is swallowed.
                agencyLoadDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

    private void onSelectAgency(Agency agency) {
        Agency selectedAgency = ConstantData.getSelectedAgency(getActivity());
        // If the tapped agency has the same client id (ignoring case) and the same route group id
        // as the current selection, the user just returns home. Any other tap switches to the new
        // agency.
        if (selectedAgency != null && agency.getClientId().equalsIgnoreCase(selectedAgency.getClientId()) && agency.getRouteGroupId() == selectedAgency.getRouteGroupId()) {
            goToHome();
        } else {
            ConstantData.setSelectedAgency(getActivity(), agency);
            ((LandingActivity) getActivity()).isChangeAgency = false;
            ((LandingActivity) getActivity()).setupForFirebaseNotification();
            ((LandingActivity) getActivity()).setFinalURL(agency);
            if (!((LandingActivity) getActivity()).finalUrl.contains("http")) {
                ((LandingActivity) getActivity()).finalUrl = "http://" + ((LandingActivity) getActivity()).finalUrl;
            }
            ((LandingActivity) getActivity()).setNotificationList();
            ((LandingActivity) getActivity()).doLoad(((LandingActivity) getActivity()).finalUrl);
            // Starts a fresh LandingActivity and finishes the current one after the new agency has
            // been stored.
            startActivity(new Intent(getActivity(), LandingActivity.class));
            getActivity().finish();
        }
    }

    private void bindRecyclerView() {
        enterPriseModelArrayList = ConstantData.GroupListForEnterPrise(ConstantData.getEntrerpriseId(getActivity()), getActivity());
        // A null cached list becomes an empty one, so the adapter always gets a non-null list.
        if (enterPriseModelArrayList == null) {
            enterPriseModelArrayList = new ArrayList<>();
        }
        enterPriseSplashviewAdapter = new EnterPriseSplashviewAdapter(getActivity(), enterPriseModelArrayList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        enterPriseRecyclerView.setLayoutManager(layoutManager);
        enterPriseRecyclerView.setItemAnimator(new DefaultItemAnimator());
        enterPriseRecyclerView.setAdapter(enterPriseSplashviewAdapter);
        enterPriseSplashviewAdapter.setAgencySelect(new EnterPriseSplashviewAdapter.AgencySelect() {
            @Override
            public void onAgencyClick(EnterPriseGroup groups) {
                setClientAgencyBasedOnEnterPriseGroup(groups);
            }
        });
        // The cached list is shown first, and the fresh list replaces it when it arrives.
        getUpdatedGroupList();
    }

    //here get the enterprise group list
    private void getUpdatedGroupList() {
        // The listener is registered before getGroupListData is called at the end of this method.
        ConstantData.setEnterpriseGroupList(new EnterpriseGroup() {
            @Override
            public void onGetEnterpriseGroupsList(JSONArray entGroupsList) {
                try {
                    // Stores the downloaded groups under the enterprise id and then reads them
                    // back, so the adapter shows the same data the cache holds. Any exception
                    // leaves the old list on screen.
                    ConstantData.AssignGroupListEnterPrise(ConstantData.getEntrerpriseId(getActivity()), entGroupsList, getActivity());
                    enterPriseModelArrayList = ConstantData.GroupListForEnterPrise(ConstantData.getEntrerpriseId(getActivity()), getActivity());
                    if (enterPriseModelArrayList == null) {
                        enterPriseModelArrayList = new ArrayList<>();
                    }
                    enterPriseSplashviewAdapter.updateGroupList(enterPriseModelArrayList);
                } catch (Exception e) {
                }
            }

            @Override
            public void onGetEnterpriseGroups(JSONObject entGroups) {
            }
        });
        ConstantData.getGroupListData(getActivity());
    }
}
