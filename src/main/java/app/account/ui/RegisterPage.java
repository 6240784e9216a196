/*
 * Collects a new name and password, validates them, and appends a salted, hashed entry to the
 * "data" array of AccountStore.accountData. It then writes the whole store back under
 * "keng_account". After success a privacy dialog opens, and both of its choices close this page
 * and pass the name and plain password to the RegisterCallback. LoginPage uses that callback to
 * log the user in.
 */
package app.account.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.pay.loader.AccountStore;
import app.resources.drawable.ResId;
import app.resources.drawable.ResLayout;

import app.callback.AuthCallback;
import app.callback.LoadCallback;
import app.callback.RegisterCallback;
import app.util.AppUtil;
import app.util.Logger;

import app.sdk.SdkApi;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterPage extends BasePage {
	public RegisterPage(final RegisterCallback callback) {
		this.setLayout(ResLayout.v2_register);
		
		((Button)this.view.findViewById(ResId.close)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RegisterPage.this.close();
			}
		});

		((TextView)this.view.findViewById(ResId.userauthen1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SdkApi.showUserAgreement();
			}
		});

		((TextView)this.view.findViewById(ResId.userauthen2)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SdkApi.showPrivacyPolicy();
			}
		});
		
		((Button)this.view.findViewById(ResId.register)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 如果勾选框没有勾选
				if(!((CheckBox)RegisterPage.this.view.findViewById(ResId.cheakbox)).isChecked()) {
					DialogHelper.show("协议确认", "您需要同意用户协议以及隐私协议，才可以使用服务。");
					return;
				}

				// 注册按钮的单机处理函数
				final String username = ((TextView)RegisterPage.this.view.findViewById(ResId.username)).getEditableText().toString();
				final String password = ((TextView)RegisterPage.this.view.findViewById(ResId.password)).getEditableText().toString();
				String password2 = ((TextView)RegisterPage.this.view.findViewById(ResId.password2)).getEditableText().toString();
				
				LoadCallback registerCallback = new LoadCallback() {
					public void onSuccess() {
						// onSuccess is called synchronously from the click handler, so these
						// fields still hold the values that were just validated.
						final String username = ((TextView)RegisterPage.this.view.findViewById(ResId.username)).getEditableText().toString();
						final String password = ((TextView)RegisterPage.this.view.findViewById(ResId.password)).getEditableText().toString();

						new PrivacyDialog(new AuthCallback() {
							public void onAuthentication() {
								Logger.info("Login.onAuthentication()");
								RegisterPage.this.close();
								callback.onRegister(username, password);
							}

							@Override
							public void onCancel() {
								RegisterPage.this.close();
								callback.onRegister(username, password);
							}
						});
						
						AppUtil.showToast("注册成功");
					}

					public void onError(int code, String msg) {
						DialogHelper.show("注册失败", msg);
					}
				};

				// The checks run in a fixed order and only the first failure is shown; e.g. name
				// "abc" with passwords "secret1"/"secret2" reports the mismatch, not the short
				// name.
				String errmsg = null;
				if(AccountStore.accountData == null) {
					errmsg = "账号系统未初始化成功，无法注册";
				}
				else if(password == null || password2 == null || !password.equals(password2)) {
					errmsg = "两次输入的密码不相同";
				}
				else if(password.length() < 6 || password.length() > 18) {
					errmsg = "输入的密码少于6位或者大于18位";
				}
				else if(username.length() < 6 || username.length() > 15) {
					errmsg = "输入的账号少于6位或者大于15位";
				}
				else {
					// 账号检测
					try {
						JSONArray array = AccountStore.accountData.getJSONArray("data");
						for(int i=0; i<array.length(); i++) {
							JSONObject account = array.getJSONObject(i);
							// Names are compared exactly, case included, so "User01" and "user01"
							// can both be registered.
							if(username.equals(account.getString("name"))) {
								registerCallback.onError(500, "账号已存在");
								return; // 已经存在账号
							}
						}
						
						JSONObject newAccount = new JSONObject();
						newAccount.put("name", username);
						// 128 random bits printed as hex give at most 32 digits; leading zeros are
						// dropped, so the salt can be shorter.
						String salt = new BigInteger(128, new SecureRandom()).toString(16);
						newAccount.put("salt", salt);
						newAccount.put("password", AccountStore.hashPassword(password, salt));
						
						// array is the live list inside accountData, so appending updates the
						// in-memory store before the full JSON is persisted.
						array.put(newAccount);
						AccountStore.putString("keng_account", AccountStore.accountData.toString());
						
						registerCallback.onSuccess(); // 注册完成执行回调函数（其中包含关闭操作）
						return;
					} catch (JSONException e) {
						e.printStackTrace();
						// Any JSON failure during the scan or while building the entry is reported
						// with code 500.
						registerCallback.onError(500, "账号注册失败");
						return;
					}
				}
				
				// Only the validation failures above reach this point, all with code 505.
				registerCallback.onError(505, errmsg);
			}
		});
	}
}
