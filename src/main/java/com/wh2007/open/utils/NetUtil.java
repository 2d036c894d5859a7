/*
 * Lists the device's networks through ConnectivityManager and reports whether any is connected. On
 * API 21 and up it walks getAllNetworks and fetches each NetworkInfo; older releases use
 * getAllNetworkInfo, and both paths drop null entries. getNetworkState and the JSON writer both
 * build on the connected-only list.
 */
package com.wh2007.open.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络状态工具类
 */
public class NetUtil {

    /**
     * True when at least one network reports isConnected. A missing connectivity service gives an
     * empty list and so false.
     */
    @SuppressLint("MissingPermission")
    public static boolean getNetworkState(Context context)
    {
        ArrayList<NetworkInfo> infos=getAllActiveNetworkInfo(context);
        if(infos.isEmpty()){
            return false;
        }
        return true;
    }

    /**
     * Unlike getAllActiveNetworkInfo, this keeps networks in any state, connected or not. It
     * returns an empty list rather than null.
     */
    @SuppressLint("MissingPermission")
    public static ArrayList<NetworkInfo> getAllNetworkInfo(Context context){
        ArrayList<NetworkInfo> infoList=new ArrayList<>();
        ConnectivityManager manager=(ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if(manager==null){
            return infoList;
        }

        // The Lollipop check selects the per-Network query. The SuppressLint annotation only
        // silences lint, so the app still needs the network-state permission at run time.
        if(DeviceUtil.isAndroidLOLLIPOP()){
            Network[] networks=manager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo=manager.getNetworkInfo(network);
                if(networkInfo!=null){
                    infoList.add(networkInfo);
                }
            }
        }else {
            NetworkInfo[] networkInfos=manager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : networkInfos) {
                if(networkInfo!=null){
                    infoList.add(networkInfo);
                }
            }
        }

        return infoList;
    }

    /**
     * One connected network is written under the bare key, and several under keys suffixed -0, -1
     * in list order. With none, the object is unchanged. Each value is the network's type name,
     * such as WIFI or MOBILE.
     */
    public static void getAllActiveNetworkInfo(Context context,JSONObject object){
        try {
            ArrayList<NetworkInfo> networkInfoList = getAllActiveNetworkInfo(context);
            if (networkInfoList.size() == 1) {
                object.put("网络类型", networkInfoList.get(0).getTypeName());
            } else {
                for (int i = 0; i < networkInfoList.size(); i++) {
                    object.put("网络类型-" + i, networkInfoList.get(i).getTypeName());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list, never null, when the service is missing or nothing is connected.
     */
    @SuppressLint("MissingPermission")
    public static ArrayList<NetworkInfo> getAllActiveNetworkInfo(Context context) {
        ArrayList<NetworkInfo> infoList = new ArrayList<>();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (manager == null) {
            return infoList;
        }

        if (DeviceUtil.isAndroidLOLLIPOP()) {
            Network[] networks = manager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = manager.getNetworkInfo(network);
                if (networkInfo != null) {
                    if (networkInfo.isConnected()) {
                        infoList.add(networkInfo);
                    }
                }
            }
        } else {
            NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : networkInfos) {
                if (networkInfo != null) {
                    if (networkInfo.isConnected()) {
                        infoList.add(networkInfo);
                    }
                }
            }
        }

        return infoList;
    }

}
