/*
 * Holds SDK-wide state in one lazily created singleton: game role data, user login data, a device
 * snapshot and a product list. Game and user records are updated in place by copying fields from
 * caller objects, so references returned earlier by the getters see later updates until clear
 * replaces the records. The product list grows through addProduct or, when empty, is restored from
 * the "fpx_product_list" preference, a JSON array of JSON strings.
 */
package com.obterex.sdk.fpx.core.data;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.utils.DeviceUtils;
import com.obterex.sdk.fpx.core.utils.PreferenceTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FPXData
{
    /**
     * The JVM initializes mInstance only when getInstance first touches this holder, which gives
     * lazy, lock-free, thread-safe creation.
     */
    private static class InstanceImpl
    {
        private static final FPXData mInstance = new FPXData();
    }

    public static FPXData getInstance()
    {
        return InstanceImpl.mInstance;
    }

    private FPXGameData        mGameData;
    private FPXDeviceData      mDeviceData;
    private FPXUserData        mUserData;
    private List<FPXProductData> mProductData;


    public FPXData()
    {
        mGameData = new FPXGameData();
        mDeviceData = new FPXDeviceData();
        mUserData = new FPXUserData();
        mProductData = new ArrayList<>();
    }

    public FPXGameData getGameData()
    {
        return mGameData;
    }

    public String getDeviceDataString()
    {
        return DeviceUtils.getDeviceInfos();
    }

    /**
     * DeviceUtils is queried again on every call and the cached field is overwritten, so it always
     * holds the latest snapshot.
     */
    public FPXDeviceData getDeviceData()
    {
        mDeviceData = DeviceUtils.getDeviceInfo();
        return mDeviceData;
    }

    public FPXUserData getUserData()
    {
        return mUserData;
    }

    public void updateGameData(FPXGameData gameData)
    {
        mGameData.update(gameData);
    }

    public void updateUserData(FPXUserData userData)
    {
        mUserData.update(userData);
    }

    /**
     * remove relies on FPXProductData.equals, which compares productId only, so a product whose id
     * is already listed replaces the old entry and moves to the end.
     */
    public void addProduct(FPXProductData productData) {
        mProductData.remove(productData);
        mProductData.add(productData);
    }

    /**
     * The preference is read only while the list is empty; an empty string leaves it empty, and a
     * JSON error midway keeps the entries parsed before it.
     */
    public List<FPXProductData> getProductList() {
        if (mProductData == null || mProductData.isEmpty()) {
            String jsonStr = PreferenceTools.getString("fpx_product_list", "");
            if (!jsonStr.isEmpty()) {
                try {
                    JSONArray jsonArray = FunJson.toJArray(jsonStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String eachJson = jsonArray.getString(i);
                        FPXProductData productData = new FPXProductData();
                        productData.parseJson(eachJson);
                        mProductData.add(productData);
                    }
                } catch (JSONException e) {
                    FunLog.d("[DATA|ProductList] getProductList fail:" + e.getMessage());
                }
            }
        }
        return mProductData;
    }

    /**
     * Fresh objects replace the records, so references obtained earlier keep their old values;
     * device data and the product list are left as they are.
     */
    public void clear() {
        if (mGameData != null) {
            mGameData = new FPXGameData();
        }

        if (mUserData != null) {
            mUserData = new FPXUserData();
        }
    }
}
