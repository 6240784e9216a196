/*
 * Shows the login form and checks the entered name and password against the "data" array of
 * AccountStore.accountData, where each entry holds a name, salt and hashed password. Login only
 * goes ahead once the agreement box is ticked. A register link opens RegisterPage, whose callback
 * saves the new account and logs it in without a password check. Both paths write a UserRecord
 * with login type "2", report the name to AppHost.loginListener and close this page.
 */
package app.account.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.pay.loader.AccountStore;
import app.resources.drawable.ResId;
import app.resources.drawable.ResLayout;

import app.host.AppHost;
import sdk.model.UserRecord;
import app.callback.AuthCallback;
import app.callback.LoadCallback;
import app.callback.RegisterCallback;
import app.util.AppUtil;
import app.util.Logger;

import app.sdk.SdkApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginPage extends BasePage {
	public LoginPage() {
		this.setLayout(ResLayout.v2_login);
		
		((TextView)this.view.findViewById(ResId.register)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new RegisterPage(new RegisterCallback() {
					public void onRegister(String username, String password) {
						// 写入用户数据
						AccountStore.saveAccount(username, AppHost.getChannel());
						
						UserRecord userData = new UserRecord();
						userData.openId = username;
						userData.nickName = username;
						userData.loginType =  "2";
						UserRecord.save(userData);
						
						// 执行登录动作
						AppHost.loginListener.onLogin(username);
						LoginPage.this.close();
					}
				});
			}
		});
		
		((TextView)this.view.findViewById(ResId.userauthen1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SdkApi.showUserAgreement(); // 显示用户授权协议
			}
		});

		((TextView)this.view.findViewById(ResId.userauthen2)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SdkApi.showPrivacyPolicy(); // 显示隐私政策
			}
		});

		// 登录按钮的单机处理函数
		((TextView)this.view.findViewById(ResId.login)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 如果勾选框没有勾选
				if(!((CheckBox)LoginPage.this.view.findViewById(ResId.cheakbox)).isChecked()) {
					DialogHelper.show("协议确认", "您需要同意用户协议以及隐私协议，才可以使用服务。");
					return;
				}

				// Fields are taken as typed, with no trimming, so a trailing space makes the name
				// miss every stored entry.
				final String username = ((TextView)LoginPage.this.view.findViewById(ResId.username)).getEditableText().toString();
				final String password = ((TextView)LoginPage.this.view.findViewById(ResId.password)).getEditableText().toString();
				
				LoadCallback loginCallback = new LoadCallback() {
					public void onSuccess() {
						Logger.info("登录完成");
						// onSuccess runs synchronously from the scan below, so reading the field
						// again gives the same text as username.
						final String account = ((TextView)LoginPage.this.view.findViewById(ResId.username)).getEditableText().toString();
						
						JSONObject data = AccountStore.getAccount(account);
						Logger.debug("用户登录数据:" + data.toString());
						
						UserRecord userData = new UserRecord();
						userData.openId = account;
						userData.nickName = account;
						userData.loginType =  "2";
						UserRecord.save(userData);
						
						// With no stored age, the privacy dialog decides the next step: agreeing
						// also saves the account with the current channel, while cancelling only
						// logs in.
						if(!data.has("age")) {
							new PrivacyDialog(new AuthCallback() {
								public void onAuthentication() {
									Logger.info("Login.onAuthentication()");
									AccountStore.saveAccount(account, AppHost.getChannel());
									AppHost.loginListener.onLogin(account);
									LoginPage.this.close();
								}

								@Override
								public void onCancel() {
									AppHost.loginListener.onLogin(account);
									LoginPage.this.close();
								}
							});
						}
						else {
							// The login is reported before the age is applied, and a non-integer
							// age is only printed, so the page still closes.
							AppHost.loginListener.onLogin(account);
							
							try {
								int userAge = data.getInt("age");
								AppHost.setUserAge(userAge, account, account);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							LoginPage.this.close();
						}
						
						// The toast shows at once, even while the privacy dialog is still open.
						AppUtil.showToast("登录成功");
					}

					public void onError(int code, String msg) {
						DialogHelper.show("登录失败", msg);
					}
				};

				// 加载账号数据
				JSONObject accountData = AccountStore.accountData;
				// Code 505 marks a store that never loaded, and 500 covers a wrong password or an
				// unknown name.
				if(accountData == null) {
					loginCallback.onError(505, "账号系统未初始化成功，无法登录");
				}
				else {
					try {
						JSONArray array = AccountStore.accountData.getJSONArray("data");
						// The first entry with a matching name decides the result; e.g.
						// {name:"abc123", salt:s, password:h} passes only if hashPassword(input,
						// s) equals h.
						for(int i=0; i<array.length(); i++) {
							JSONObject account = array.getJSONObject(i);
							if(username.equals(account.getString("name"))) {
								if(AccountStore.hashPassword(password, account.getString("salt")).equals(account.getString("password"))) {
									loginCallback.onSuccess();
									return;
								}
								else {
									loginCallback.onError(500, "密码不正确");
									return;
								}
							}
						}
					} catch (JSONException e) {
						// A malformed entry ends the scan and is reported as an unknown account.
						e.printStackTrace();
					}
					
					loginCallback.onError(500, "账号不存在");
				}
			}
		});
	}
}
