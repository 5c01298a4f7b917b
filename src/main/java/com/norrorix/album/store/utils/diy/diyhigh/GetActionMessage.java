/*
 * Turns a JSON text with a "datas" array into a list of ActionInfo, one for each entry. Each
 * entry's "content" field is itself a JSON string holding motion settings, parsed in a second step
 * with a default for every missing or mistyped key.
 */
package com.norrorix.album.store.utils.diy.diyhigh;

import com.norrorix.album.store.bean.diyhigh.ActionInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActionMessage {
    public static GetActionMessage instant;
    /**
     * The first call creates the instance and later calls return the same one; the class keeps no
     * per-call state.
     */
    public static GetActionMessage getInstant(){
        if(instant == null){
            instant =new GetActionMessage();
        }
        return instant;
    }

    /**
     * Never returns null: a malformed document gives an empty list, and a failure partway through
     * returns the entries built so far.
     */
    public ArrayList<ActionInfo> getActionMessage(String actionmsg){
        ArrayList<ActionInfo> list = new ArrayList<ActionInfo>();
        try {
            JSONObject jsb = new JSONObject(actionmsg);
            JSONArray jArray = jsb.getJSONArray("datas");
            ActionInfo actionInfo;
            for (int i = 0; i < jArray.length(); i++) {
                actionInfo = new ActionInfo();
                JSONObject obj = jArray.getJSONObject(i);
                try {
                    actionInfo.name =obj.getString("name");
                }catch (Exception e){
                    actionInfo.name ="";
                }
                String ac = null;
                try {
                    // A missing content key leaves ac as "", so the inner parse is skipped for
                    // that entry.
                    actionInfo.ac =obj.getString("content");
                    ac =actionInfo.ac;
                }catch (Exception e){
                    actionInfo.ac ="";
                    ac =actionInfo.ac;
                }

                if(!ac.equals("")){
                    // Content that is not a JSON object throws here into the outer catch, which
                    // drops this entry and all later ones.
                    JSONObject mObject = new JSONObject(ac);
                    try {
                        // Each key is read on its own, so one bad key does not affect the others;
                        // for example, {"direction":2} yields direction 2, midpoints 0.5 and the
                        // other fields 0 or false.
                        actionInfo.progresstimerType =mObject.getInt("progresstimerType");
                    }catch (Exception e){
                        actionInfo.progresstimerType =0;
                    }
                    try {
                        actionInfo.reverseDirection =mObject.getBoolean("reverseDirection");
                    }catch (Exception e){
                        actionInfo.reverseDirection =false;
                    }
                    try {
                        actionInfo.direction =mObject.getInt("direction");
                    }catch (Exception e){
                        actionInfo.direction =0;
                    }
                    try {
                        actionInfo.movedirection =mObject.getInt("movedirection");
                    }catch (Exception e){
                        actionInfo.movedirection =0;
                    }
                    try {
                        actionInfo.midpointx =mObject.getDouble("midpointx");
                    }catch (Exception e){
                        actionInfo.midpointx =0.5;
                    }
                    try {
                        actionInfo.midpointy =mObject.getDouble("midpointy");
                    }catch (Exception e){
                        actionInfo.midpointy =0.5;
                    }
                }
                list.add(actionInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
