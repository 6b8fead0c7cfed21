/*
 * RecyclerView adapter that lists enterprise route groups, each row with a name and an icon loaded
 * through ConstantData. It keeps the list reference it is given rather than a copy.
 * updateGroupList swaps the whole list and redraws every row. Tapping a row hands the matching
 * EnterPriseGroup to the AgencySelect listener.
 */
package com.syronix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.service.EnterPriseGroup;

import java.util.ArrayList;

public class EnterPriseSplashviewAdapter extends RecyclerView.Adapter<EnterPriseSplashviewAdapter.ViewHolder>{
    private Context context;

    public interface AgencySelect{
        void onAgencyClick(EnterPriseGroup enterPriseGroup);
    }

    private ArrayList<EnterPriseGroup> enterPriseDataList;
    /**
     * Must be set through setAgencySelect before any row is tapped, because the click handler
     * calls it without a null check.
     */
    private AgencySelect agencySelect;

    public EnterPriseSplashviewAdapter(Context context, ArrayList<EnterPriseGroup> enterPriseDataList){
        this.context=context;
         this.enterPriseDataList=enterPriseDataList;
    }

    public void setAgencySelect(AgencySelect agencySelect) {
        this.agencySelect = agencySelect;
    }

    public void updateGroupList(ArrayList<EnterPriseGroup> enterPriseDataList) {
        this.enterPriseDataList = enterPriseDataList;
        notifyDataSetChanged();
    }

    private EnterPriseGroup getObjectAtIndex( int index)
    {
        return enterPriseDataList.get(index);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_enterprise_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.layAgency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not when the row was bound, so the
                // item passed matches the row's current place in the list.
                agencySelect.onAgencyClick(getObjectAtIndex(holder.getAdapterPosition()));
            }
        });

        holder.tv_route_group_name.setText(enterPriseDataList.get(position).getRouteGroup());
        // The icon URL is rewritten by replaceUrl before Glide loads it into the row.
        String routeGroupIconUrl = ConstantData.replaceUrl(enterPriseDataList.get(position).getRouteGroupIconURL());
        ConstantData.loadImageUsingGlide(context,routeGroupIconUrl,holder.img_route_group);
    }

    @Override
    public int getItemCount() {
        return enterPriseDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_route_group_name;
        private ImageView img_route_group;
        private LinearLayout layAgency;
        private ImageView checkMark;

        ViewHolder(View itemView) {
            super(itemView);

            tv_route_group_name=itemView.findViewById(R.id.tv_round_group_name);
            img_route_group=itemView.findViewById(R.id.img_round_group);
            layAgency=itemView.findViewById(R.id.layAgency);
            checkMark=itemView.findViewById(R.id.checkmark);

        }
    }
}
