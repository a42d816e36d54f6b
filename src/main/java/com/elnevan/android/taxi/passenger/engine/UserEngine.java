/*
 * Wraps the passenger account flows (password login, code login, third-party login, phone
 * verification, registration and password reset) around PlatformApi calls. Each Volley callback
 * becomes a WHAT_ code sent through the BaseEngine message helpers. Login and registration replies
 * go through HttpParseUtils.parseUserCommonResult, and a three-element result builds a User that
 * is handed to EngineUtils.loginSuccess before the success code is sent. Verification and reset
 * replies are instead read as JSON and compared against a fixed Result code. Registration is
 * chained: doRegister verifies the code first, and only a matching reply goes on to call register.
 */
package com.elnevan.android.taxi.passenger.engine;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.User;
import com.elnevan.android.taxi.passenger.entity.api.Result;
import com.elnevan.android.taxi.passenger.utils.HttpParseUtils;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.RegexUtils;
import com.mivarex.utils.data.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEngine extends BaseEngine {
    /**
     * Message codes for sendEmptyMsgToUser and sendStringMsgToUser; whoever handles the messages
     * tells outcomes apart only by these values.
     */
    public static final int WHAT_LOGIN_FAIL = 100;
    public static final int WHAT_REGISTER_FAIL = 110;
    public static final int WHAT_PWDRESET_FAIL = 121;
    public static final int WHAT_SUCCESS_TOKEN = 103;

    public static final int WHAT_LOGIN_SUCCESS = 101;
    public static final int WHAT_REGISTER_SUCCESS = 111;
    public static final int WHAT_PWDRESET_SUCCESS = 120;
    public static final int WHAT_LOGIN_QQAUTH_SUCCESS = 102;
    public static final int WHAT_AUTHCODE_SUCCESS=110;
    public static final int WHAT_AUTHCODE_FAIL=111;

    public void getAuthCode(String phone) {
        PlatformApi.sendAuthCode(phone, "0", new Response.Listener() {
            @Override
            public void onResponse(Object o) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * 验证手机
     *
     * @param code
     * @param phone
     */
    public void authPhoneByCode(final String code, final String phone) {
        PlatformApi.authPhoneByCode(code, phone, "0", new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                // An empty body counts as failure without any attempt to parse it.
                if (StringUtils.isEmpty(o.toString())) {
                    sendEmptyMsgToUser(WHAT_AUTHCODE_FAIL);
                } else {
                    try {
                        JSONObject obj = new JSONObject(o.toString());
                        // Success needs a Result field equal to this fixed code; a missing field,
                        // any other code, or a body that is not a JSON object all end in
                        // WHAT_AUTHCODE_FAIL.
                        if (obj.has("Result") && "SM0009".equals(obj.getString("Result"))) {
                            sendEmptyMsgToUser(WHAT_AUTHCODE_SUCCESS);
                        } else {
                            sendEmptyMsgToUser(WHAT_AUTHCODE_FAIL);
                        }
                    } catch (JSONException ex) {
                        sendEmptyMsgToUser(WHAT_AUTHCODE_FAIL);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and server errors are reported with the same failure code as a bad
                // reply, so the receiver cannot tell them apart.
                sendEmptyMsgToUser(WHAT_AUTHCODE_FAIL);
            }
        });
    }

    /**
     * Shared by both login methods and by the third-party fallback; the error listeners pass null,
     * which takes the empty branch and sends the generic failure text.
     */
    private void doLoginResult(final String result, final String phone) {
        if (StringUtils.isEmpty(result)) {
            sendStringMsgToUser(WHAT_LOGIN_FAIL, "登录失败");
        } else {
            String[] resuts = HttpParseUtils.parseUserCommonResult(result);
            if (resuts == null) {
                sendStringMsgToUser(WHAT_LOGIN_FAIL, "登录失败");
            } else if (resuts.length == 1) {
                sendStringMsgToUser(WHAT_LOGIN_FAIL, resuts[0]);
            } else if (resuts.length == 3) {
                User user = new User();
                if (StringUtils.isEmpty(phone)) {
                    user.setPhone(resuts[1]);
                } else {
                    user.setPhone(phone);
                }

                user.setWorkNo(resuts[0]);
                // The user is registered with EngineUtils before WHAT_LOGIN_SUCCESS is sent.
                EngineUtils.getInstance().loginSuccess(user);
                sendEmptyMsgToUser(WHAT_LOGIN_SUCCESS);
            } else {
                sendStringMsgToUser(WHAT_LOGIN_FAIL, "登录失败");
            }
        }

    }

    /**
     * 密码登陆
     *
     * @param phone
     * @param pwd
     */
    public void login(final String phone, final String pwd) {
        // Both outcomes go through doLoginResult with the typed phone, so that phone wins over the
        // one in the reply.
        PlatformApi.login(phone, pwd, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                doLoginResult(o.toString(), phone);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                doLoginResult(null, phone);
            }
        });
    }

    /**
     * 验证码登陆
     *
     * @param phone
     * @param code
     */
    public void loginAuthCode(final String phone, String code) {
        PlatformApi.loginByAuthCode(phone, code, "0", new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                doLoginResult(o.toString(),phone);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                doLoginResult(null,phone);
            }
        });
    }

    public void thridLoginTocken(final String tocken, int type) {
        // The int type is sent as text, e.g. 2 becomes "2".
        PlatformApi.getThirdLoginInfo(tocken, "" + type, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                parseGetThridLoginInfoResult(o.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                parseGetThridLoginInfoResult(null);
            }
        });
    }

    /**
     * A reply whose Result starts with "US" sends WHAT_LOGIN_QQAUTH_SUCCESS without building a
     * User; any other reply, including one Gson cannot map to Result, goes to doLoginResult with a
     * null phone.
     */
    private void parseGetThridLoginInfoResult(String result) {
        if (!StringUtils.isEmpty(result)) {
            Result r = GsonUtils.getObj(result, Result.class);
            // indexOf == 0 is a prefix test: "US0001" matches, "XUS1" does not.
            if (r != null && r.getResult().indexOf("US") == 0) {
                sendEmptyMsgToUser(WHAT_LOGIN_QQAUTH_SUCCESS);
            } else {
                doLoginResult(result, null);
            }
        } else {
            doLoginResult(result, null);
        }
    }

    /**
     * 验证手机
     *
     * @param code
     * @param phone
     */
    public void authPhoneByCodeRegister(final String code, final String phone, final String pwd) {
        // Same check as authPhoneByCode, but a match continues into register with the same phone
        // and pwd instead of sending a message, so every failure on this path is reported as
        // WHAT_REGISTER_FAIL.
        PlatformApi.authPhoneByCode(code, phone, "0", new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                if (StringUtils.isEmpty(o.toString())) {
                    sendEmptyMsgToUser(WHAT_REGISTER_FAIL);
                } else {
                    try {
                        JSONObject obj = new JSONObject(o.toString());
                        if (obj.has("Result") && "SM0009".equals(obj.getString("Result"))) {
                            register(phone, pwd);
                        } else {
                            sendEmptyMsgToUser(WHAT_REGISTER_FAIL);
                        }
                    } catch (JSONException ex) {
                        sendEmptyMsgToUser(WHAT_REGISTER_FAIL);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                sendEmptyMsgToUser(WHAT_REGISTER_FAIL);
            }
        });
    }

    public void register(final String phone, final String pwd) {
        PlatformApi.registerByPhone(phone, pwd, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                // No empty-string check comes first, so an empty body is handled by whatever
                // parseUserCommonResult returns for it.
                String[] resuts = HttpParseUtils.parseUserCommonResult(o.toString());
                if (resuts == null) {
                    sendEmptyMsgToUser(WHAT_REGISTER_FAIL);
                } else if (resuts.length == 1) {
                    sendStringMsgToUser(WHAT_REGISTER_FAIL, resuts[0]);
                } else if (resuts.length == 3) {
                    User user = new User();
                    // Only the typed phone is stored; resuts[1] is ignored here.
                    user.setPhone(phone);
                    user.setWorkNo(resuts[0]);
                    // A successful registration also logs the user in through EngineUtils before
                    // WHAT_REGISTER_SUCCESS is sent.
                    EngineUtils.getInstance().loginSuccess(user);
                    sendEmptyMsgToUser(WHAT_REGISTER_SUCCESS);
                } else {
                    sendEmptyMsgToUser(WHAT_REGISTER_FAIL);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                sendEmptyMsgToUser(WHAT_REGISTER_FAIL);
            }
        });
    }

    /**
     * 注册
     *
     * @param phone
     * @param pwd
     * @param emailCode
     */
    public void doRegister(String phone, String pwd, String emailCode) {
        // The argument order is rearranged to fit authPhoneByCodeRegister's (code, phone, pwd)
        // parameters.
        authPhoneByCodeRegister(emailCode, phone, pwd);
    }

    /**
     * 重置密码
     *
     * @param phone
     * @param pwd
     */
    public void resetPwd(String phone, String pwd) {
        PlatformApi.ResetPassword(phone, pwd, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                if (StringUtils.isEmpty(o.toString())) {
                    sendEmptyMsgToUser(WHAT_PWDRESET_FAIL);
                } else {
                    try {
                        JSONObject obj = new JSONObject(o.toString());
                        // Reset succeeds only on its own fixed code, not the one used for phone
                        // verification.
                        if (obj.has("Result") && "US0010".equals(obj.getString("Result"))) {
                            sendEmptyMsgToUser(WHAT_PWDRESET_SUCCESS);
                        } else {
                            sendEmptyMsgToUser(WHAT_PWDRESET_FAIL);
                        }
                    } catch (JSONException ex) {
                        sendEmptyMsgToUser(WHAT_PWDRESET_FAIL);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                sendEmptyMsgToUser(WHAT_PWDRESET_FAIL);
            }
        });
    }

    public boolean checkPhone(final String phone) {
        boolean result = true;
        // An empty phone or one rejected by RegexUtils.isPhoneNo sends message code 300 with a
        // prompt text and returns false; a valid phone returns true without sending anything.
        if (StringUtils.isEmpty(phone) || !RegexUtils.isPhoneNo(phone)) {
            sendStringMsgToUser(300, "请输入正确的手机号");
            result = false;
        }
        return result;
    }

    public boolean checkPwd(final String pwd) {
        boolean result = true;
        return result;
    }

    public boolean checkCode(final String code) {
        boolean result = true;
        return result;
    }


}
