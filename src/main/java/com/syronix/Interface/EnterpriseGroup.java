/*
 * Callbacks that deliver enterprise group data as one JSON object or as an array.
 */
package com.syronix.Interface;

import org.json.JSONArray;
import org.json.JSONObject;

public interface EnterpriseGroup {

    public void onGetEnterpriseGroups(JSONObject jsonObject);
    public void onGetEnterpriseGroupsList(JSONArray jsonArray);
}
