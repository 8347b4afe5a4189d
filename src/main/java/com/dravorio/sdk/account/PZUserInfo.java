/*
 * Holds one signed-in user's account state: client id, platform user id, session key, new-user
 * flag, id creation timestamp, optional game server parameters, and third-party bindings keyed by
 * login type. The class and its nested PZGameParams are Serializable with fixed serialVersionUIDs.
 * toJSON builds the outward form, writing userId under the key "fpid" and a fixed set of five
 * binding keys plus game parameters.
 */
package com.dravorio.sdk.account;

import androidx.annotation.NonNull;

import com.dravorio.sdk.PZType;
import com.dravorio.sdk.social.PZSocialUser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PZUserInfo implements Serializable {
    /**
     * Java serialization compares this value, so changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 7383228818397025274L;

    /* 登录类型 */
    private int loginType;

    /* 自定义终端用户账号唯一标识 */
    private String clientId;

    /* 平台userID */
    private String userId;

    /* 用户登录session-key */
    private String sessionKey;

    /* userId是否为新生成 */
    private boolean isNew;

    /* userId生成时间戳 */
    private long userIdCreateTs;

    /* 游戏参数 */
    private PZGameParams gameParams;

    /* 第三方绑定数据 */
    private final Map<Integer, PZSocialUser> bindInfos;

    /**
     * Strings start empty rather than null, so toJSON and toString show "" until a setter assigns
     * a value; gameParams stays null and loginType stays 0.
     */
    public PZUserInfo() {
        bindInfos = new HashMap<>();
        clientId = "";
        userId = "";
        sessionKey = "";
        isNew = false;
        userIdCreateTs = 0;
    }

    /**
     * Returns null when nothing is bound for that login type.
     */
    public PZSocialUser getBindInfo(int loginType) {
        if (bindInfos.containsKey(loginType)) {
            return bindInfos.get(loginType);
        }
        return null;
    }

    /**
     * A later call for the same login type replaces the earlier binding.
     */
    public void setBindInfo(int loginType, PZSocialUser bindInfo) {
        bindInfos.put(loginType, bindInfo);
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public long getUserIdCreateTs() {
        return userIdCreateTs;
    }

    public void setUserIdCreateTs(long userIdCreateTs) {
        this.userIdCreateTs = userIdCreateTs;
    }

    public PZGameParams getGameParams() {
        return gameParams;
    }

    public void setGameParams(PZGameParams gameParams) {
        this.gameParams = gameParams;
    }

    @NonNull
    @Override
    public String toString() {
        // userId is printed under the label fpid, matching the JSON key used by toJSON.
        return "PZUserInfo{" +
                "clientId='" + clientId + '\'' +
                ", fpid='" + userId + '\'' +
                ", sessionKey='" + sessionKey + '\'' +
                ", isNew=" + isNew +
                ", userIdCreateTs=" + userIdCreateTs +
                ", bindInfos=" + bindInfos + bindInfoSerialize() +
                ", gameParams=" + gameParams +
                '}';
    }

    /**
     * Appends "\nkey=value, " for each entry, then cuts the trailing ", "; for example two entries
     * 1 and 2 give "\n1=a, \n2=b". An empty map gives "" and skips the trim. Entry order follows
     * HashMap iteration and is not fixed.
     */
    private String bindInfoSerialize() {
        StringBuilder sb = new StringBuilder();
        for (Integer key : bindInfos.keySet()) {
            sb.append("\n").append(key).append("=").append(bindInfos.get(key)).append(", ");
        }
        int len = sb.length();
        if (len > 2) {
            sb.setLength(len - 2);
        }
        return sb.toString();
    }

    /**
     * On JSONException the stack trace is printed and the object filled so far is returned.
     */
    public JSONObject toJSON() {
        JSONObject jsonUser = null;
        try {
            jsonUser = new JSONObject();
            jsonUser.put("clientId", this.clientId);
            jsonUser.put("fpid", this.userId);
            jsonUser.put("sessionKey", this.sessionKey);
            jsonUser.put("isNew", this.isNew);
            jsonUser.put("userIdCreateTs", this.userIdCreateTs);
            // 第三方绑定数据
            PZSocialUser facebookInfo = bindInfos.get(PZType.TYPE_FACEBOOK);
            // A missing binding is written as the string "{}", not a nested JSON object, so
            // readers get a string for absent data and an object for present data.
            if (facebookInfo != null) {
                jsonUser.put("facebookSocialData", facebookInfo.toJSON());
            } else {
                jsonUser.put("facebookSocialData", "{}");
            }
            PZSocialUser twitterInfo = bindInfos.get(PZType.TYPE_TWITTER);
            if (twitterInfo != null) {
                jsonUser.put("twitterSocialData", twitterInfo.toJSON());
            } else {
                jsonUser.put("twitterSocialData", "{}");
            }
            PZSocialUser googleInfo = bindInfos.get(PZType.TYPE_GOOGLE);
            if (googleInfo != null) {
                jsonUser.put("googleSocialData", googleInfo.toJSON());
            } else {
                jsonUser.put("googleSocialData", "{}");
            }
            PZSocialUser vkInfo = bindInfos.get(PZType.TYPE_VK);
            if (vkInfo != null) {
                jsonUser.put("vkSocialData", vkInfo.toJSON());
            } else {
                jsonUser.put("vkSocialData", "{}");
            }
            PZSocialUser emailInfo = bindInfos.get(PZType.TYPE_EMAIL);
            if (emailInfo != null) {
                jsonUser.put("emailSocialData", emailInfo.toJSON());
            } else {
                jsonUser.put("emailSocialData", "{}");
            }
            // 游戏参数
            if(gameParams != null){
                jsonUser.put("gameParams", gameParams.toJSON());
            } else {
                jsonUser.put("gameParams", "{}");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonUser;
    }


    /**
     * Game server connection details; host and port are kept as strings and status defaults to 0.
     */
    public static class PZGameParams implements Serializable {
        private static final long serialVersionUID = -2343112480996372765L;

        private String host;
        private String port;
        private int status;

        public PZGameParams() {
            host = "";
            port = "";
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @NonNull
        @Override
        public String toString() {
            return "PZGameParams{" +
                    "host='" + host + '\'' +
                    ", port='" + port + '\'' +
                    ", status=" + status +
                    '}';
        }

        /**
         * Same pattern as the outer toJSON: a JSONException is printed and the partly filled
         * object is returned.
         */
        public JSONObject toJSON(){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("host", this.host);
                jsonObject.put("port", this.port);
                jsonObject.put("status", this.status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

}
