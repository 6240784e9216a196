package sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.pay.loader.AccountStore;

/** The signed-in player: id, nickname and how they signed in. */
public class UserRecord {
    public static UserRecord current;

    public String openId;
    public String nickName;
    public String loginType;

    /** Keeps the record in the prefs and makes it the current one. */
    public static void save(UserRecord record) {
        current = record;
        try {
            AccountStore.putString("user_record", new JSONObject().put("openId", record.openId)
                    .put("nickName", record.nickName).put("loginType", record.loginType).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
