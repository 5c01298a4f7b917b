/*
 * When clicked, looks up the saved description of the cartoon named in the constructor. If none is
 * cached in DiyCartoonDao, it first fills the cache from every data.so file under unit/mlabel,
 * then looks again. The parsed fields, plus the width and height from the given map, become a
 * widget JSON. That JSON is written to an SD file named "label" and to Cocos2dx local storage,
 * then callCocos passes control to the Cocos side. A description that fails to parse shows an
 * error toast instead.
 */
package com.norrorix.album.store.utils.diy;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.CartoonPlayInfo;
import com.norrorix.album.store.db.diy.DiyCartoonDao;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;

import java.util.ArrayList;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class CartoonAddListener implements View.OnClickListener {
    private Activity activity;
    String name;
    Map<String, Object> map;

    public CartoonAddListener(String name, Map<String, Object> map, Activity activity) {
        this.name = name;
        this.map = map;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // First lookup, by the folder name given at construction.
        String json = DiyCartoonDao.getInstan(activity).getDiyCartoonByName(name);
        CartoonPlayInfo cartoonPlayInfo = new CartoonPlayInfo();
        // On a cache miss every folder is re-imported, not just this one, and then the lookup is
        // retried once.
        if (json == null || json.length() == 0) {
            getJsonFromFile();
            json = DiyCartoonDao.getInstan(activity).getDiyCartoonByName(name);
        }
        cartoonPlayInfo = getJson(json);

        if (cartoonPlayInfo == null) {
            // Reached only when the JSON text itself fails to parse. If a field is missing after a
            // successful parse, a partly filled object is returned and the widget is still built.
            Toast.makeText(activity, "动画信息错误", Toast.LENGTH_LONG).show();
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("version", 2);
                object.put("type", 8);
                // The path joins the folder name and the cartoon's own name, relative to the comic
                // folder.
                object.put("mypath", "unit/mlabel/" + name + "/" + cartoonPlayInfo.name);
                object.put("totalimages", cartoonPlayInfo.totalimages);
                object.put("interval", cartoonPlayInfo.interval);
                object.put("name", cartoonPlayInfo.name);
                object.put("ext", cartoonPlayInfo.ext);
                object.put("scale", 0.5);
                // Map values go in as-is. A missing key yields null, which org.json's put treats
                // as removing the entry.
                object.put("height", map.get("height"));
                object.put("width", map.get("width"));
                object.put("x", 512);
                object.put("y", 341);
                object.put("isgif", 1);
                object.put("visible", 1);
                object.put("imagetext", 2);
                object.put("dytime", 0);
                object.put("myadd", 1);
                object.put("myvisible", 1);
                object.put("actime", 0);
                object.put("dytime", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If put throws partway, the keys added so far are still sent.
            String chlidLabel = object.toString();
            FileStorageSD.saveSDcardFileString("label", chlidLabel);
            // Storage is initialised on every click and, unlike EmoticonOnClickImpl, left open
            // after callCocos.
            Cocos2dxLocalStorage.init("jsb.sqlite", "data");
            Cocos2dxLocalStorage.setItem("what", "widget");
            Cocos2dxLocalStorage.setItem("chlidLabel", chlidLabel);
            Cocos2dxHelper.callCocos();
        }
    }

    /**
     * Empty folder names are skipped. Each remaining folder's data.so text is inserted under that
     * folder name.
     */
    private void getJsonFromFile() {
        String filename;
        ArrayList<String> nameList = DiyHelper.getIntance().getlocialFileName(ConstansInfo.getCOMIC_FILE(activity) + "unit/mlabel");
        for (int i = 0; i < nameList.size(); i++) {
            // This local variable shadows the field, so the field used by onClick is left
            // unchanged.
            String name = nameList.get(i);
            if (!"".equals(name)) {
                filename = ConstansInfo.getCOMIC_FILE(activity) + "unit/mlabel/" + name + "/data.so";
                String cartoonmessage = FileStorageSD.readSDcardFile(filename);
                DiyCartoonDao.getInstan(activity).insertDiyCartoon(name, cartoonmessage);
            }
        }
    }

    private CartoonPlayInfo getJson(String json) {
        // Stays null only when the JSONObject constructor throws.
        CartoonPlayInfo cartoonPlayInfo = null;
        try {
            JSONObject obj = new JSONObject(json);
            cartoonPlayInfo = new CartoonPlayInfo();
            cartoonPlayInfo.ext = obj.getString("ext");
            cartoonPlayInfo.interval = obj.getString("interval");
            cartoonPlayInfo.name = obj.getString("name");
            cartoonPlayInfo.totalimages = obj.getString("totalimages");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cartoonPlayInfo;
    }


}
