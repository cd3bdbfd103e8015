/*
 * Runs the SDK's login screen inside a ContainerActivity: it wires up the account and password
 * form, a drop-down of saved accounts, and buttons that open register, password, protocol and Tap
 * login screens as further ContainerActivity instances. On start it either shows the form or, for
 * a remembered login type, launches a login-type screen and waits for its result in onResult. Each
 * login path (phone, tourist, WeChat code, QQ, Tap, saved token) sends one LittleApiImp request
 * and parses the same JSON shape. Every path that succeeds ends in loginSuccess and every reported
 * failure ends in loginFail. These two are the only places that tell the host callback the
 * outcome, close this screen or open age and binding screens.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.data.Content;
import com.brinefen.sdk.imp.middle.data.UserInfo;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.web.WebResult;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container view for the login form. It holds the form widgets, the drop-down animation state and
 * a set of WeChat codes already used, and it reads and writes session data through the YoFiSdkImp
 * and UserManager singletons.
 */
public class LoginView implements IContainerView {
    /**
     * Tracks which input type the password field has now; the eye button flips it and swaps the
     * icon to match.
     */
    private boolean passwordVisible = false;
    /**
     * State of the agreement check box; it starts true, and while it is false the login button is
     * disabled and greyed.
     */
    private boolean isChecked;
    /**
     * True while the saved-account list is open. It is changed only in onAnimationEnd, so it reads
     * the old value for the whole length of a running rotation.
     */
    private boolean isExpand;

    /**
     * Root of the form. It stays GONE while an automatic login is tried and is made VISIBLE
     * whenever the user has to act, such as on failure, an age alert or certification.
     */
    private RelativeLayout mainLayout;
    private EditText txtUserName;
    private EditText txtPassword;
    private Button mDropButton;
    private ListView mListView;
    /**
     * Authorization codes already passed to wechatLogin; a repeated broadcast with the same code
     * is dropped so one code starts at most one request per view.
     */
    private Set<String> codeSet = new HashSet<>();
    private ContainerActivity containerActivity;

    /**
     * Start and end angles for the next drop-down arrow rotation. They swap between 0 and 180
     * after each animation ends, so the arrow always turns from where the last turn left it.
     */
    private float fromRotate;
    private float toRotate;
    /**
     * Holds the most recent rotation; a new one is built on each toggle rather than reused.
     */
    private RotateAnimation animation;

    /**
     * Builds the whole screen from resources that are looked up by name, because the ids are not
     * compiled constants here. getIdentifier returns 0 for a missing name, and that would make the
     * findViewById casts below fail. The view must be built on the activity's UI thread, because
     * it calls setContentView.
     */
    public LoginView(final ContainerActivity activity, Bundle savedInstanceState) {
        containerActivity = activity;
        // The agreement starts accepted and the list starts closed; the arrow's first turn goes
        // from 0 to 180 degrees.
        isChecked = true;
        isExpand = false;
        fromRotate = 0f;
        toRotate = 180f;

        int resId = activity.getResources().getIdentifier("yofi_login_main_port_no_guest", "layout", activity.getPackageName());
        activity.setContentView(resId);

        int mainLayoutId = activity.getResources().getIdentifier("layout_main", "id", activity.getPackageName());
        mainLayout = (RelativeLayout) activity.findViewById(mainLayoutId);
        // Hidden at first so nothing flickers when the remembered login type below starts an
        // automatic login; every branch at the end decides whether to show it.
        mainLayout.setVisibility(View.GONE);

        int usernameId = activity.getResources().getIdentifier("edit_user", "id", activity.getPackageName());
        txtUserName = (EditText) activity.findViewById(usernameId);
        int passwordId = activity.getResources().getIdentifier("edit_pwd", "id", activity.getPackageName());
        txtPassword = (EditText) activity.findViewById(passwordId);

        // Pre-fills the form from the last saved user, so the PHONE branch at the end can tell
        // whether there are stored credentials to log in with.
        txtUserName.setText(UserManager.instance().getDefaultUser());
        txtPassword.setText(UserManager.instance().getPassword());

        txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focusing the password field closes an open account list, because
                    // buttonAnimation toggles and the list is only open when isExpand is true.
                    if (hasFocus) {
                        if (isExpand) {
                            buttonAnimation();
                        }
                    }
                }
            });

        int listViewId = activity.getResources().getIdentifier("lv_default", "id", activity.getPackageName());
        mListView = (ListView) activity.findViewById(listViewId);

        // The same list instance backs the adapter and the click handler, so a position clicked
        // always indexes the list the rows were drawn from.
        final List<UserInfo> userInfoList = UserManager.instance().getUserInfoList();
        mListView.setAdapter(new AccountBaseAdapter(activity, userInfoList));
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Picking an account copies both its stored username and password into the
                    // form, then toggles the drop-down shut.
                    UserInfo userInfo = userInfoList.get(position);
                    txtUserName.setText(userInfo.getUsername());
                    txtPassword.setText(userInfo.getPassword());

                    buttonAnimation();
                }
            });

        // The drop-down button both opens and closes the list; each click runs one rotation, and
        // the list state flips when that rotation ends.
        int dropBtnId = activity.getResources().getIdentifier("btn_dropdown", "id", activity.getPackageName());
        mDropButton = (Button) activity.findViewById(dropBtnId);
        mDropButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonAnimation();
                }
            });

        int passwordBtnId = activity.getResources().getIdentifier("btn_password_visible", "id", activity.getPackageName());
        final Button btnPasswordShow = (Button) activity.findViewById(passwordBtnId);
        btnPasswordShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching to a visible password needs TYPE_CLASS_TEXT combined with the
                    // VISIBLE_PASSWORD variation; setting only the variation would not give a
                    // plain text field.
                    if (passwordVisible) {
                        passwordVisible = false;
                        txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        int resId = activity.getResources().getIdentifier("btn_password_close_2x", "drawable", activity.getPackageName());
                        btnPasswordShow.setBackgroundResource(resId);
                    }
                    else {
                        passwordVisible = true;
                        txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        int resId = activity.getResources().getIdentifier("btn_password_open_2x", "drawable", activity.getPackageName());
                        btnPasswordShow.setBackgroundResource(resId);
                    }
                }
            });

        int loginBtnId = activity.getResources().getIdentifier("btn_login", "id", activity.getPackageName());
        Button btnLogin = (Button) activity.findViewById(loginBtnId);
        // The shared helper attaches press-state styling to the button; the same call is used on
        // the register and forget buttons below.
        WidgetUtil.setButtonStateChangeListener(btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only emptiness is checked here. Each empty field shows its own toast and
                    // stops, the username first. Any other format rules are left to the server
                    // reply.
                    String username = txtUserName.getText().toString();
                    String password = txtPassword.getText().toString();
                    int resId;

                    if (username.length() == 0) {
                        resId = activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName());
                        ToastUtils.show(activity, activity.getResources().getString(resId));
                        return;
                    }

                    if (password.length() == 0) {
                        resId = activity.getResources().getIdentifier("yofi_no_password", "string", activity.getPackageName());
                        ToastUtils.show(activity, activity.getResources().getString(resId));
                        return;
                    }

                    // startLogin reads the fields again itself and trims the username, so a name
                    // made only of spaces passes the length check above but is sent as an empty
                    // number.
                    startLogin();
                }
            });

        // Stays false when the TAPTAP_SHOW bool is not defined: getIdentifier then returns 0,
        // getBoolean throws Resources.NotFoundException, and the empty catch keeps the default.
        boolean tapTapShow = false;

        try {
            int tapTapId = activity.getResources().getIdentifier("TAPTAP_SHOW", "bool", activity.getPackageName());
            tapTapShow = activity.getResources().getBoolean(tapTapId);
        }
        catch (Exception ex) {
        }

        // The Tap button is always wired, but it is shown only when the resource flag above is
        // true; otherwise its visibility stays at whatever the layout gives it.
        int btnTaptapId = activity.getResources().getIdentifier("btn_taptap", "id", activity.getPackageName());
        Button btnTaptap = (Button) activity.findViewById(btnTaptapId);
        btnTaptap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapTpaLogin();
                }
            });

        if (tapTapShow)
            btnTaptap.setVisibility(View.VISIBLE);

        int registerBtnId = activity.getResources().getIdentifier("btn_register", "id", activity.getPackageName());
        Button btnRegister = (Button) activity.findViewById(registerBtnId);
        WidgetUtil.setButtonStateChangeListener(btnRegister);
        // Only onSingleClick starts the register screen; onFastClick is empty, so clicks sent
        // there do nothing. The result comes back to onResult.
        btnRegister.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onSingleClick() {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_REGISTER);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 0);
                }

                @Override
                protected void onFastClick() {
                }
            });

        // The forget-password button and the btn_forget text view further down both open the same
        // change-password screen with request code 6. onResult gets its result code and returns
        // without action when that code is FUNC_CODE_CHANGE_PASSWORD.
        int forgetBtnId = activity.getResources().getIdentifier("btn_forget_no_guest", "id", activity.getPackageName());
        Button btnForget = (Button) activity.findViewById(forgetBtnId);
        WidgetUtil.setButtonStateChangeListener(btnForget);
        btnForget.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CHANGE_PASSWORD);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 6);
                }

                @Override
                protected void onFastClick() {
                }
            });

        // A second register entry point, identical in effect to btnRegister: same function code
        // and request code 0.
        int btnGuestId = activity.getResources().getIdentifier("btn_register_no_guest", "id", activity.getPackageName());
        Button btnRegisterNoGuest = (Button) activity.findViewById(btnGuestId);
        WidgetUtil.setButtonStateChangeListener(btnRegisterNoGuest);
        btnRegisterNoGuest.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onSingleClick() {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_REGISTER);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 0);
                }

                @Override
                protected void onFastClick() {
                }
            });

        int checkId = activity.getResources().getIdentifier("img_check", "id", activity.getPackageName());
        final ImageView imgCheck = (ImageView) activity.findViewById(checkId);

        int btnCheckId = activity.getResources().getIdentifier("btn_check", "id", activity.getPackageName());
        Button btnCheck = (Button) activity.findViewById(btnCheckId);
        btnCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unticking the agreement disables login and greys its text; ticking it again
                    // restores both. The check image is shown or hidden to match isChecked.
                    if (isChecked) {
                        isChecked = false;
                        imgCheck.setVisibility(View.GONE);
                        // btnLogin is not declared final, but it is never reassigned, so it is
                        // effectively final and the anonymous listener may capture it.
                        btnLogin.setEnabled(false);

                        int resId = activity.getResources().getIdentifier("gray", "color", activity.getPackageName());
                        btnLogin.setTextColor(activity.getResources().getColor(resId));
                    }
                    else {
                        isChecked = true;
                        imgCheck.setVisibility(View.VISIBLE);
                        btnLogin.setEnabled(true);

                        int resId = activity.getResources().getIdentifier("white", "color", activity.getPackageName());
                        btnLogin.setTextColor(activity.getResources().getColor(resId));
                    }
                }
            });

        int profileId = activity.getResources().getIdentifier("btn_profile", "id", activity.getPackageName());
        Button btnProfile = (Button) activity.findViewById(profileId);
        btnProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Opens the protocol page with the profile type taken from the PROFILE_TYPE
                    // enum. It is started without a result, so onResult never sees it.
                    bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_PROTOCOL);
                    bundle.putInt(Constants.PROFILE, Constants.PROFILE_TYPE.YOFI.getValue());
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivity(intent);
                    // Passing 0 and 0 turns off the enter and exit transition for this launch, so
                    // the protocol page appears at once.
                    activity.overridePendingTransition(0, 0);
                }
            });

        int forgetId = activity.getResources().getIdentifier("btn_forget", "id", activity.getPackageName());
        TextView textView = (TextView) activity.findViewById(forgetId);
        textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CHANGE_PASSWORD);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 6);
                }
            });

        // The third-party login row and the tips image are always hidden in this layout variant.
        // The main panel is fixed at 270 dp to fit what is left; dpToPx turns that into pixels for
        // the current density.
        int lyThirdId = activity.getResources().getIdentifier("ly_third", "id", activity.getPackageName());
        RelativeLayout lyThirdLayout = (RelativeLayout) activity.findViewById(lyThirdId);

        int imgTipsId = activity.getResources().getIdentifier("img_tips", "id", activity.getPackageName());
        ImageView imgTips = (ImageView) activity.findViewById(imgTipsId);

        lyThirdLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = mainLayout.getLayoutParams();
        layoutParams.height = CommonUtils.instance().dpToPx(270);
        mainLayout.setLayoutParams(layoutParams);
        imgTips.setVisibility(View.GONE);

        int imageId = activity.getResources().getIdentifier("login_logo", "id", activity.getPackageName());
        ImageView imageView = (ImageView) activity.findViewById(imageId);
        resId = activity.getResources().getIdentifier("img_logo_2x", "drawable", activity.getPackageName());
        imageView.setImageResource(resId);

        // The remembered login type picks the start-up path. -1 (nothing remembered) and any type
        // not listed below show the form; token-style types go straight to the login-type screen.
        int loginType = UserManager.instance().getLoginType();

        if (loginType == -1) {
            mainLayout.setVisibility(View.VISIBLE);
            return;
        }

        // For these types the form stays hidden and startLogingActivity opens the login-type
        // screen with request code 18; its answer arrives in onResult as FUNC_CODE_LOGING or
        // FUNC_CODE_LOGING_NOTCANCEL.
        if (loginType == Constants.LOGIN_TYPE.TOURIST.getValue() ||
            loginType == Constants.LOGIN_TYPE.WECHAT.getValue() ||
            loginType == Constants.LOGIN_TYPE.QQ.getValue() ||
            loginType == Constants.LOGIN_TYPE.WEIBO.getValue() ||
            loginType == Constants.LOGIN_TYPE.TAPTAP.getValue()) {
            startLogingActivity(loginType);
            return;
        }

        if (loginType == Constants.LOGIN_TYPE.PHONE.getValue()) {
            String phone = txtUserName.getText().toString();
            String password = txtPassword.getText().toString();

            // A phone login is retried automatically only when something was restored. Both fields
            // empty shows the form; if either one holds text the login-type screen is opened
            // instead.
            if (phone.length() == 0 && password.length() == 0)
                mainLayout.setVisibility(View.VISIBLE);
            else
                startLogingActivity(loginType);

            return;
        }

        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the saved-account list with a 200 ms rotation of the drop-down button. The list is
     * disabled while the rotation runs, and onAnimationEnd flips isExpand and swaps the angles.
     * For example, from the start state it turns 0→180, then opens the list and sets 180→0 for the
     * next call.
     */
    private void buttonAnimation() {
        // Pivot values of 0.5 relative to self rotate the button about its own centre.
        animation = new RotateAnimation(fromRotate, toRotate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        // setFillAfter keeps the button at the final angle after the animation, which is why the
        // next turn must start from that angle.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Disabling the list while the arrow turns keeps a row tap from firing in the
                    // middle of a toggle.
                    mListView.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // isExpand still holds the state from before the toggle, so true here means
                    // the list was open and is now being closed.
                    if (isExpand) {
                        isExpand = false;
                        mListView.setVisibility(View.GONE);
                        mListView.setEnabled(false);
                        fromRotate = 0f;
                        toRotate = 180f;
                    }
                    else {
                        isExpand = true;

                        // Opening with no saved users still sets isExpand to true and turns the
                        // arrow, but the empty list stays hidden.
                        if (UserManager.instance().getUserInfoList().size() > 0) {
                            mListView.setVisibility(View.VISIBLE);
                            mListView.setEnabled(true);
                        }
                        else {
                            mListView.setVisibility(View.GONE);
                            mListView.setEnabled(false);
                        }

                        fromRotate = 180f;
                        toRotate = 0f;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        // startAnimation replaces any rotation already running on the button; the list changes
        // only when the new one reaches onAnimationEnd.
        mDropButton.startAnimation(animation);
    }

    /**
     * Adapter for the saved-account drop-down. It reads rows straight from the list passed in, and
     * the item click handler indexes that same list by position.
     */
    private class AccountBaseAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<UserInfo> data;
        private Context context;

        public AccountBaseAdapter(Context context, List<UserInfo> data) {
            this.context = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Returns null and a fixed id of 0 for every row; the click listener in the constructor
         * does not call either one and reads userInfoList by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Row views are recycled: a new row is inflated only when convertView is null, and the
         * found TextView is stored as the view's tag so later reuse skips findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem listItem;

            if (convertView == null) {
                int resId = containerActivity.getResources().getIdentifier("yofi_account", "layout", containerActivity.getPackageName());
                // The layout id is resolved through containerActivity, while the other lookups use
                // the context passed in; in this file both are the same activity.
                convertView = inflater.inflate(resId, null);
                listItem = new ListItem();

                int infoId = context.getResources().getIdentifier("accountinfo", "id", context.getPackageName());
                listItem.info = (TextView) convertView.findViewById(infoId);
                convertView.setTag(listItem);
            }
            else {
                listItem = (ListItem) convertView.getTag();
            }

            int resId = context.getResources().getIdentifier("account", "string", context.getPackageName());
            UserInfo userInfo = data.get(position);
            // Rows are numbered from 1. For example, position 0 with username u1 reads as the
            // account string, then "1: u1".
            String show = context.getResources().getString(resId) + (position + 1);
            show = show + ": ";
            show = show + userInfo.getUsername();
            listItem.info.setText(show);
            return convertView;
        }

        /**
         * Holder stored in each row's tag so a recycled row reaches its label directly.
         */
        public final class ListItem {
            public TextView info;
        }
    }

    @Override
    public void onDestory() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Returns true unconditionally; what the container does with that value is decided by the
     * caller of IContainerView.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Dispatches on resultCode alone; requestCode is never read, so sub-screens are told apart
     * only by the result codes they return.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent dataIntent) {
        // These results close the login screen
        if (resultCode == Constants.FUNC_CODE_REGISTER || resultCode == Constants.FUNC_CODE_CERTIFICATION_FINISH) {
            // Finishing first and then clearing the SDK's in-progress login flag lets a later
            // login attempt start.
            containerActivity.finish();
            YoFiSdkImp.instance().resetLoginProcessing();
            return;
        }

        // These results need no action here, and the form keeps whatever visibility it already
        // had.
        if (resultCode == Constants.FUNC_CODE_CHANGE_PASSWORD || resultCode == Constants.FUNC_CODE_REGISTER_CLOSE || resultCode == Constants.FUNC_CODE_CERTIFICATION || resultCode == Constants.FUNC_CODE_ADDICTION_ALERT)
            return;

        // Result from the login-type screen that shows the form, so the user can type credentials
        // instead of logging in automatically.
        if (resultCode == Constants.FUNC_CODE_LOGING) {
            mainLayout.setVisibility(View.VISIBLE);
            return;
        }

        // A login type was chosen on the login type screen
        if (resultCode == Constants.FUNC_CODE_LOGING_NOTCANCEL) {
            // A missing extra reads as 0, which matches none of the types checked below unless one
            // of them has the value 0, and then falls through to the stored token path.
            int loginType = dataIntent.getIntExtra(Constants.LOGIN_TYPE_KEY, 0);

            if (loginType == Constants.LOGIN_TYPE.TOURIST.getValue()) {
                touristLogin();
                return;
            }

            // For PHONE, the credentials restored into the form in the constructor are sent
            // through startLogin.
            if (loginType == Constants.LOGIN_TYPE.PHONE.getValue()) {
                startLogin();
                return;
            }

            // A TAPTAP choice logs in with the token kept by UserManager; the other token types
            // use the one stored in SharedPreferences below.
            if (loginType == Constants.LOGIN_TYPE.TAPTAP.getValue()) {
                tokenLogin(loginType);
                return;
            }

            // Reads the saved access token from the private YoFiSdk preferences file. If it is
            // empty the method returns quietly and leaves the form as it was.
            SharedPreferences pref = containerActivity.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
            String accessToken = pref.getString("YoFI_AccessToken", "");

            if (accessToken == null || accessToken.length() == 0)
                return;

            // The loading dialog is created on each call and dismissed in both callbacks, so it is
            // closed whatever the reply.
            final LoadingDialog dialog = new LoadingDialog(containerActivity, containerActivity.getResources().getString(
                                                               containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName())));
            dialog.show();
            LittleApiImp.tokenLogin(accessToken, loginType, CommonUtils.instance().getAppVersionName(containerActivity), new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        dialog.dismiss();

                        // Defaults used when a field is absent from the reply, for example age 18
                        // when the server omits age.
                        int code = 0;
                        int age = 18;
                        boolean isAuthen = false;
                        String accessToken = "";
                        String userId = "";
                        String phone = "";
                        String nickname = "";
                        String uuid = "";
                        String idCard = "";
                        int needCommit = 0;
                        int userType = 0;
                        int isForceAuthen = 0;
                        int isForceBindPhone = 0;

                        // Parsing stops at the first JSONException. Fields read before it keep
                        // their values and the rest keep the defaults, so code stays 0 if the code
                        // key itself is missing.
                        try {
                            code = res.getInt("code");
                            Log.d("Panda========", "LittleApiImp.wechatLogin:" + code);
                            res.getString("msg");
                            JSONObject obj = res.getJSONObject("data");

                            if (obj.has("userId"))
                                userId = "" + obj.getLong("userId");

                            if (obj.has("uuid"))
                                uuid = obj.getString("uuid");

                            if (obj.has("nickname"))
                                nickname = obj.getString("nickname");

                            if (obj.has("isAuthentication"))
                                isAuthen = obj.getBoolean("isAuthentication");

                            if (obj.has("phone"))
                                phone = obj.getString("phone");

                            if (obj.has("idCard"))
                                idCard = obj.getString("idCard");

                            if (obj.has("age"))
                                age = obj.getInt("age");

                            if (obj.has("accessToken"))
                                accessToken = obj.getString("accessToken");

                            if (obj.has("isRegGame"))
                                needCommit = obj.getInt("isRegGame");

                            // Each holiday value is added to UserManager as it is read, before the
                            // code check, so it is recorded even when the login does not succeed.
                            if (obj.has("holidays")) {
                                JSONArray holidays = obj.getJSONArray("holidays");

                                for (int i = 0; i < holidays.length(); i++) {
                                    int holiday = holidays.getInt(i);
                                    UserManager.instance().addHoliday(holiday);
                                }
                            }

                            if (obj.has("userType"))
                                userType = obj.getInt("userType");

                            if (obj.has("isForceAuthentication"))
                                isForceAuthen = obj.getInt("isForceAuthentication");

                            if (obj.has("isForceBindPhone"))
                                isForceBindPhone = obj.getInt("isForceBindPhone");
                        }
                        catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        // A reply with code 0 goes on to loginSuccess, using the access token from
                        // the reply rather than the stored one.
                        if (code == 0) {
                            if (needCommit == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("method", "wx");
                                YoFiSdkImp.instance().eventRecord(Constants.YoFiEventName.Complete_Registration, bundle);
                            }

                            Log.d("Panda========", "loginSuccess:" + nickname);
                            loginSuccess(accessToken, userId, uuid, nickname, isAuthen, age, phone, idCard, false, userType, isForceAuthen, isForceBindPhone);
                        }
                    }

                    // Transport-level failures still report through loginFail, which notifies the
                    // host callback and shows the form again.
                    @Override
                    public void onFailure(int code, String msg) {
                        dialog.dismiss();
                        loginFail(code, msg);
                    }
                });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Receives WeChat authorization codes as intent extras. Null, empty and already used codes are
     * ignored, so each distinct code triggers at most one wechatLogin.
     */
    class WeChatBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");

            if (code == null) {
                return;
            }

            if (code.length() == 0)
                return;

            // The code is added to codeSet before the request is sent, so a failed login with that
            // code is not retried by a repeated broadcast.
            if (codeSet.contains(code))
                return;

            codeSet.add(code);
            // The receiver's context is passed on, and wechatLogin casts it to Activity, so it
            // must be registered where it gets an Activity context.
            wechatLogin(context, code);
        }
    }

    /**
     * Opens the login-type screen with FUNC_CODE_LOGING and the chosen type; request code 18 is
     * only a tag, since onResult reads the result code.
     */
    private void startLogingActivity(int type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_LOGING);
        bundle.putInt(Constants.LOGIN_TYPE_KEY, type);

        intent.putExtras(bundle);
        intent.setClass(containerActivity, ContainerActivity.class);
        containerActivity.startActivityForResult(intent, 18);
    }

    /**
     * Phone login. The trimmed number gets a + and the region_code string resource in front of it.
     * For example, region code 44 and input " 12345 " give "+4412345". The password is sent
     * exactly as typed, without trimming.
     */
    private void startLogin() {
        String phoneNumber = txtUserName.getText().toString().trim();
        String regionCode = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("region_code", "string", containerActivity.getPackageName()));
        String loginName = "+" + regionCode + phoneNumber;

        String password = txtPassword.getText().toString();
        String appVersion = CommonUtils.instance().getAppVersionName(containerActivity);
        final LoadingDialog dialog = new LoadingDialog(containerActivity, containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName())));
        dialog.show();

        // Request made through LittleApiImp; both callbacks dismiss the dialog before doing
        // anything else.
        LittleApiImp.phoneLogin(loginName, password, appVersion, new WebAPICallback() {
            private int count = 0;

            @Override
            public void onSuccess(JSONObject res) {
                dialog.dismiss();
                int code = 0;
                int age = 18;
                boolean isAuthen = false;
                String accessToken = "";
                String msg = "";
                String userId = "";
                String phone = "";
                String nickname = "";
                String uuid = "";
                String idCard = "";
                int userType = 0;
                int isForceAuthen = 0;
                int isForceBindPhone = 0;

                // Unlike the token paths, this one keeps the server msg, so loginFail can show it
                // when code is non-zero.
                try {
                    code = res.getInt("code");
                    msg = res.getString("msg");
                    JSONObject obj = res.getJSONObject("data");

                    if (obj.has("nickname"))
                        nickname = obj.getString("nickname");

                    if (obj.has("isAuthentication"))
                        isAuthen = obj.getBoolean("isAuthentication");

                    if (obj.has("phone"))
                        phone = obj.getString("phone");

                    if (obj.has("userId"))
                        userId = "" + obj.getLong("userId");

                    if (obj.has("uuid"))
                        uuid = obj.getString("uuid");

                    if (obj.has("idCard"))
                        idCard = obj.getString("idCard");

                    if (obj.has("age"))
                        age = obj.getInt("age");

                    if (obj.has("accessToken"))
                        accessToken = obj.getString("accessToken");

                    if (obj.has("holidays")) {
                        JSONArray holidays = obj.getJSONArray("holidays");

                        for (int i = 0; i < holidays.length(); i++) {
                            int holiday = holidays.getInt(i);
                            UserManager.instance().addHoliday(holiday);
                        }
                    }

                    if (obj.has("userType"))
                        userType = obj.getInt("userType");

                    if (obj.has("isForceAuthentication"))
                        isForceAuthen = obj.getInt("isForceAuthentication");

                    if (obj.has("isForceBindPhone"))
                        isForceBindPhone = obj.getInt("isForceBindPhone");
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }

                if (code == 0) {
                    // Only a successful login saves the account. It saves the bare trimmed number,
                    // not the prefixed login name, so the drop-down and the next pre-fill show it
                    // without the region code.
                    UserManager.instance().saveUserInfo(phoneNumber, password, Constants.LOGIN_TYPE.PHONE.getValue(), nickname);
                    UserManager.instance().put(phoneNumber, password);
                    loginSuccess(accessToken, userId, uuid, nickname, isAuthen, age, phone, idCard, false, userType, isForceAuthen, isForceBindPhone);
                }
                else
                    loginFail(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                dialog.dismiss();
                loginFail(code, msg);
            }
        });
    }

    /**
     * Tourist login using the tourist credentials kept by UserManager. The reply may hand back new
     * credentials, and they are saved before the result code is checked.
     */
    private void touristLogin() {
        String appVersion = CommonUtils.instance().getAppVersionName(containerActivity);
        final LoadingDialog dialog = new LoadingDialog(containerActivity, containerActivity.getResources().getString(
                                                           containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName())));
        dialog.show();
        LittleApiImp.touristLogin(UserManager.instance().getTouristUser(), UserManager.instance().getTouristPassword(), appVersion, new WebAPICallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    dialog.dismiss();

                    int code = 0;
                    int age = 18;
                    boolean isAuthen = false;
                    String accessToken = "";
                    String msg = "";
                    String userId = "";
                    String phone = "";
                    String nickname = "";
                    String uuid = "";
                    String idCard = "";
                    int needCommit = 0;
                    // Filled only when the reply carries them; both must be present for the
                    // three-argument saveTouristInfo overload to be used below.
                    String loginName = "";
                    String password = "";
                    int userType = 0;
                    int isForceAuthen = 0;
                    int isForceBindPhone = 0;

                    try {
                        code = res.getInt("code");
                        msg = res.getString("msg");
                        JSONObject obj = res.getJSONObject("data");

                        if (obj.has("userId"))
                            userId = "" + obj.getLong("userId");

                        if (obj.has("uuid"))
                            uuid = obj.getString("uuid");

                        if (obj.has("nickname"))
                            nickname = obj.getString("nickname");

                        if (obj.has("isAuthentication"))
                            isAuthen = obj.getBoolean("isAuthentication");

                        if (obj.has("phone"))
                            phone = obj.getString("phone");

                        if (obj.has("loginName"))
                            loginName = obj.getString("loginName");

                        if (obj.has("password"))
                            password = obj.getString("password");

                        if (obj.has("idCard"))
                            idCard = obj.getString("idCard");

                        if (obj.has("age"))
                            age = obj.getInt("age");

                        if (obj.has("accessToken"))
                            accessToken = obj.getString("accessToken");

                        if (obj.has("holidays")) {
                            JSONArray holidays = obj.getJSONArray("holidays");

                            for (int i = 0; i < holidays.length(); i++) {
                                int holiday = holidays.getInt(i);
                                UserManager.instance().addHoliday(holiday);
                            }
                        }

                        if (obj.has("userType"))
                            userType = obj.getInt("userType");

                        if (obj.has("isForceAuthentication"))
                            isForceAuthen = obj.getInt("isForceAuthentication");

                        if (obj.has("isRegGame"))
                            needCommit = obj.getInt("isRegGame");

                        if (obj.has("isForceBindPhone"))
                            isForceBindPhone = obj.getInt("isForceBindPhone");
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    // This runs whatever the code value is. If either credential is missing, only
                    // the nickname is saved; otherwise the returned login name and password are
                    // stored as well.
                    if (loginName.equals("") || password.equals(""))
                        UserManager.instance().saveTouristInfo(nickname);
                    else
                        UserManager.instance().saveTouristInfo(loginName, password, nickname);

                    if (code == 0) {
                        if (needCommit == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("method", "wx");
                            YoFiSdkImp.instance().eventRecord(Constants.YoFiEventName.Complete_Registration, bundle);
                        }

                        // isTourist is true only on this path. That routes loginSuccess past the
                        // certification gate and into the tourist time check.
                        loginSuccess(accessToken, userId, uuid, nickname, isAuthen, age, phone, idCard, true, userType, isForceAuthen, isForceBindPhone);
                    }
                    else
                        loginFail(code, msg);

                }

                @Override
                public void onFailure(int code, String msg) {
                    dialog.dismiss();
                    loginFail(code, msg);
                }
            });
    }

    /**
     * Exchanges a WeChat authorization code for a session. On success the code is saved as the
     * WECHAT token, and loginSuccess runs with the server's access token.
     */
    private void wechatLogin(Context context, String authCode) {
        Log.d("Panda========", "run wechatLogin");
        // The cast throws ClassCastException if the broadcast context is not an Activity; it is
        // used only to fetch the loading message string.
        Activity activity = (Activity) context;
        final String appVersion = CommonUtils.instance().getAppVersionName(containerActivity);
        final LoadingDialog dialog = new LoadingDialog(context, activity.getResources().getString(containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName())));

        dialog.show();
        LittleApiImp.wechatLogin(authCode, appVersion, new WebAPICallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    dialog.dismiss();
                    int code = 0;
                    int age = 18;
                    boolean isAuthen = false;
                    String accessToken = "";
                    String msg = "";
                    String userId = "";
                    String phone = "";
                    String nickname = "";
                    String uuid = "";
                    String idCard = "";
                    int userType = 0;
                    int needCommit = 0;
                    int isForceAuthen = 0;
                    int isForceBindPhone = 0;

                    try {
                        code = res.getInt("code");
                        Log.d("Panda========", "LittleApiImp.wechatLogin:" + code);
                        msg = res.getString("msg");
                        JSONObject obj = res.getJSONObject("data");

                        if (obj.has("userId"))
                            userId = "" + obj.getLong("userId");

                        if (obj.has("uuid"))
                            uuid = obj.getString("uuid");

                        if (obj.has("nickname"))
                            nickname = obj.getString("nickname");

                        if (obj.has("isAuthentication"))
                            isAuthen = obj.getBoolean("isAuthentication");

                        if (obj.has("phone"))
                            phone = obj.getString("phone");

                        if (obj.has("idCard"))
                            idCard = obj.getString("idCard");

                        if (obj.has("age"))
                            age = obj.getInt("age");

                        if (obj.has("accessToken"))
                            accessToken = obj.getString("accessToken");

                        if (obj.has("isRegGame"))
                            needCommit = obj.getInt("isRegGame");

                        if (obj.has("holidays")) {
                            JSONArray holidays = obj.getJSONArray("holidays");

                            for (int i = 0; i < holidays.length(); i++) {
                                int holiday = holidays.getInt(i);
                                UserManager.instance().addHoliday(holiday);
                            }
                        }

                        if (obj.has("userType"))
                            userType = obj.getInt("userType");

                        if (obj.has("isForceAuthentication"))
                            isForceAuthen = obj.getInt("isForceAuthentication");

                        if (obj.has("isForceBindPhone"))
                            isForceBindPhone = obj.getInt("isForceBindPhone");
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (code == 0) {
                        if (needCommit == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("method", "wx");
                            YoFiSdkImp.instance().eventRecord(Constants.YoFiEventName.Complete_Registration, bundle);
                            // WeChat is the only path that reports stage 20 on a first
                            // registration, in addition to the Complete_Registration event.
                            YoFiSdkImp.instance().sdkStage(20);
                        }

                        // Stores the authorization code itself, not the server access token, under
                        // the WECHAT login type.
                        UserManager.instance().saveToken(Constants.LOGIN_TYPE.WECHAT.getValue(), authCode, "", nickname);
                        Log.d("Panda========", "loginSuccess:" + nickname);
                        loginSuccess(accessToken, userId, uuid, nickname, isAuthen, age, phone, idCard, false, userType, isForceAuthen, isForceBindPhone);
                    }
                    else {
                        Log.d("Panda========", "loginFail:" + msg);
                        loginFail(code, msg);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    dialog.dismiss();
                    loginFail(code, msg);
                }
            });
    }

    /**
     * Exchanges a QQ token for a session. It follows the same parse-then-loginSuccess pattern,
     * tags the registration event with method qq and saves the incoming token under the QQ type.
     */
    private void qqLogin(final String token) {
        Log.d("Panda", "qqLogin");
        String appVersion = CommonUtils.instance().getAppVersionName(containerActivity);

        final LoadingDialog dialog = new LoadingDialog(containerActivity, containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName())));
        dialog.show();

        LittleApiImp.qqLogin(token, appVersion, new WebAPICallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    dialog.dismiss();
                    Log.d("Panda", "=======res code:" + res.optInt("code"));
                    int code = 0;
                    int age = 18;
                    boolean isAuthen = false;
                    String accessToken = "";
                    String msg = "";
                    String userId = "";
                    String phone = "";
                    String nickname = "";
                    String uuid = "";
                    String idCard = "";
                    int userType = 0;
                    int needCommit = 0;
                    int isForceAuthen = 0;
                    int isForceBindPhone = 0;

                    try {
                        code = res.getInt("code");
                        msg = res.getString("msg");
                        JSONObject obj = res.getJSONObject("data");

                        if (obj.has("userId"))
                            userId = "" + obj.getLong("userId");

                        if (obj.has("uuid"))
                            uuid = obj.getString("uuid");

                        if (obj.has("nickname"))
                            nickname = obj.getString("nickname");

                        if (obj.has("isAuthentication"))
                            isAuthen = obj.getBoolean("isAuthentication");

                        if (obj.has("phone"))
                            phone = obj.getString("phone");

                        if (obj.has("idCard"))
                            idCard = obj.getString("idCard");

                        if (obj.has("age"))
                            age = obj.getInt("age");

                        if (obj.has("accessToken"))
                            accessToken = obj.getString("accessToken");

                        if (obj.has("isRegGame"))
                            needCommit = obj.getInt("isRegGame");

                        // Logs only whether the reply carried an access token, masking its value.
                        String strToken = obj.has("accessToken") ? "***" : "token is null";
                        Log.d("PandaQQLogin", "========accessToken:" + strToken);

                        if (obj.has("holidays")) {
                            JSONArray holidays = obj.getJSONArray("holidays");

                            for (int i = 0; i < holidays.length(); i++) {
                                int holiday = holidays.getInt(i);
                                UserManager.instance().addHoliday(holiday);
                            }
                        }

                        if (obj.has("userType"))
                            userType = obj.getInt("userType");

                        if (obj.has("isForceAuthentication"))
                            isForceAuthen = obj.getInt("isForceAuthentication");

                        if (obj.has("isForceBindPhone"))
                            isForceBindPhone = obj.getInt("isForceBindPhone");
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (code == 0) {
                        if (needCommit == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("method", "qq");
                            YoFiSdkImp.instance().eventRecord(Constants.YoFiEventName.Complete_Registration, bundle);
                        }

                        // Saves the token this method was called with, not the accessToken from
                        // the reply.
                        UserManager.instance().saveToken(Constants.LOGIN_TYPE.QQ.getValue(), token, "", nickname);
                        loginSuccess(accessToken, userId, uuid, nickname, isAuthen, age, phone, idCard, false, userType, isForceAuthen, isForceBindPhone);
                    }
                    else
                        loginFail(code, msg);
                }

                @Override
                public void onFailure(int code, String msg) {
                    dialog.dismiss();
                    loginFail(code, msg);
                }
            });
    }

    /**
     * Tap login happens in two steps. TapLoginHelper first signs the user in and returns an
     * AccessToken, then that token's three parts are sent as a JSON string to taptapLogin for a
     * session.
     */
    private void tapTpaLogin() {
        // The callback must be registered before startTapLogin, so the result of that call has
        // somewhere to go.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken token) {
                    try {
                        // The dialog is shown only after the Tap sign-in returns. Any exception in
                        // this block, including a JSONException from put, is caught with no
                        // action.
                        final LoadingDialog dialog = new LoadingDialog(containerActivity, containerActivity.getResources().getString(
                                                                           containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName())));
                        dialog.show();
                        String appVersion = CommonUtils.instance().getAppVersionName(containerActivity);
                        // access_token, kid and mac_key are copied from the AccessToken into one
                        // JSON object and sent as its string form.
                        JSONObject obj = new JSONObject();
                        obj.put("access_token", token.access_token);
                        obj.put("kid", token.kid);
                        obj.put("mac_key", token.mac_key);
                        LittleApiImp.taptapLogin(obj.toString(), appVersion, new WebAPICallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    dialog.dismiss();
                                    int code = 0;
                                    int age = 18;
                                    boolean isAuthen = false;
                                    String accessToken = "";
                                    String msg = "";
                                    String userId = "";
                                    String phone = "";
                                    String nickname = "";
                                    String uuid = "";
                                    String idCard = "";
                                    int userType = 0;
                                    int needCommit = 0;
                                    int isForceAuthen = 0;
                                    int isForceBindPhone = 0;

                                    try {
                                        code = res.getInt("code");
                                        msg = res.getString("msg");
                                        JSONObject obj = res.getJSONObject("data");

                                        if (obj.has("userId"))
                                            userId = "" + obj.getLong("userId");

                                        if (obj.has("uuid"))
                                            uuid = obj.getString("uuid");

                                        if (obj.has("nickname"))
                                            nickname = obj.getString("nickname");

                                        if (obj.has("isAuthentication"))
                                            isAuthen = obj.getBoolean("isAuthentication");

                                        if (obj.has("phone"))
                                            phone = obj.getString("phone");

                                        if (obj.has("idCard"))
                                            idCard = obj.getString("idCard");

                                        if (obj.has("age"))
                                            age = obj.getInt("age");

                                        if (obj.has("accessToken"))
                                            accessToken = obj.getString("accessToken");

                                        if (obj.has("isRegGame"))
                                            needCommit = obj.getInt("isRegGame");

                                        if (obj.has("accessToken"))
                                            obj.getString("accessToken");

                                        if (obj.has("holidays")) {
                                            JSONArray holidays = obj.getJSONArray("holidays");

                                            for (int i = 0; i < holidays.length(); i++) {
                                                int holiday = holidays.getInt(i);
                                                UserManager.instance().addHoliday(holiday);
                                            }
                                        }

                                        if (obj.has("userType"))
                                            userType = obj.getInt("userType");

                                        if (obj.has("isForceAuthentication"))
                                            isForceAuthen = obj.getInt("isForceAuthentication");

                                        if (obj.has("isForceBindPhone"))
                                            isForceBindPhone = obj.getInt("isForceBindPhone");
                                    }
                                    catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }

                                    if (code == 0) {
                                        if (needCommit == 1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("method", "taptap");
                                            YoFiSdkImp.instance().eventRecord(Constants.YoFiEventName.Complete_Registration, bundle);
                                        }

                                        // Unlike the WeChat and QQ paths, this saves the server's
                                        // accessToken from the reply under the TAPTAP type.
                                        UserManager.instance().saveToken(Constants.LOGIN_TYPE.TAPTAP.getValue(), accessToken, "", nickname);
                                        loginSuccess(accessToken, userId, uuid, nickname, isAuthen, age, phone, idCard, false, userType, isForceAuthen, isForceBindPhone);
                                    }
                                    else {
                                        loginFail(code, msg);
                                    }
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    dialog.dismiss();
                                    loginFail(code, msg);
                                }
                            });
                    }
                    catch (Exception ex) {
                    }
                }

                // A Tap sign-in error goes straight to the host callback with the error's code. No
                // toast is shown and the form is not made visible here.
                @Override
                public void onLoginError(AccountGlobalError error) {
                    Log.v("loginerror", error.getMessage());
                    YoFiSdkImp.instance().getLoginCallback().onLoginFailed(error.getCode());
                }

                // Cancelling does nothing, so the form stays as it was.
                @Override
                public void onLoginCancel() {
                }
            });

        // Starts the Tap sign-in with the public_profile permission; the outcome arrives in the
        // callback registered above.
        TapLoginHelper.startTapLogin(containerActivity, "public_profile");
    }

    /**
     * Logs in again with the token from UserManager. It returns with no request when no token is
     * stored, and it shows no loading dialog.
     */
    private void tokenLogin(final int type) {
        String accessToken = UserManager.instance().getToken();

        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        LittleApiImp.tokenLogin(accessToken, type, CommonUtils.instance().getAppVersionName(containerActivity), new WebAPICallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    int code = 0;
                    int age = 18;
                    boolean isAuthen = false;
                    String userId = "";
                    String phone = "";
                    String nickname = "";
                    String uuid = "";
                    String idCard = "";
                    int needCommit = 0;
                    int userType = 0;
                    int isForceAuthen = 0;
                    int isForceBindPhone = 0;
                    // The reply's token is kept apart from the stored one, and this new value is
                    // what loginSuccess stores as the session token.
                    String realToken = "";

                    try {
                        code = res.getInt("code");
                        Log.d("Panda========", "LittleApiImp.wechatLogin:" + code);
                        res.getString("msg");
                        JSONObject obj = res.getJSONObject("data");

                        if (obj.has("userId"))
                            userId = "" + obj.getLong("userId");

                        if (obj.has("uuid"))
                            uuid = obj.getString("uuid");

                        if (obj.has("nickname"))
                            nickname = obj.getString("nickname");

                        if (obj.has("isAuthentication"))
                            isAuthen = obj.getBoolean("isAuthentication");

                        if (obj.has("phone"))
                            phone = obj.getString("phone");

                        if (obj.has("idCard"))
                            idCard = obj.getString("idCard");

                        if (obj.has("age"))
                            age = obj.getInt("age");

                        if (obj.has("accessToken"))
                            realToken = obj.getString("accessToken");

                        if (obj.has("isRegGame"))
                            needCommit = obj.getInt("isRegGame");

                        if (obj.has("holidays")) {
                            JSONArray holidays = obj.getJSONArray("holidays");

                            for (int i = 0; i < holidays.length(); i++) {
                                int holiday = holidays.getInt(i);
                                UserManager.instance().addHoliday(holiday);
                            }
                        }

                        if (obj.has("userType"))
                            userType = obj.getInt("userType");

                        if (obj.has("isForceAuthentication"))
                            isForceAuthen = obj.getInt("isForceAuthentication");

                        if (obj.has("isForceBindPhone"))
                            isForceBindPhone = obj.getInt("isForceBindPhone");
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (code == 0) {
                        if (needCommit == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("method", "wx");
                            YoFiSdkImp.instance().eventRecord(Constants.YoFiEventName.Complete_Registration, bundle);
                        }

                        Log.d("Panda========", "loginSuccess:" + nickname);
                        loginSuccess(realToken, userId, uuid, nickname, isAuthen, age, phone, idCard, false, userType, isForceAuthen, isForceBindPhone);
                    }
                }

                // Reports through loginFail as well; no dialog exists to dismiss on this path.
                @Override
                public void onFailure(int code, String msg) {
                    loginFail(code, msg);
                }
            });
    }

    /**
     * Common success path. It stores the session, then runs a series of gates, each able to open
     * another ContainerActivity and return early: under 8, unverified account, minor time limit,
     * tourist time limit, forced phone binding. Only if all pass is the host's onLoginSuccess
     * called and this screen finished.
     */
    private void loginSuccess(String accessToken, final String userId, String uuid, final String nickname, boolean isAuthen, final int age, final String phone, String idCard, boolean isTourist, int userType,
                              int isForceAuthen, int isForceBindPhone) {
        // The in-progress flag is cleared and stage 30 reported before any gate, so both happen
        // even when a gate stops the login.
        YoFiSdkImp.instance().resetLoginProcessing();
        YoFiSdkImp.instance().sdkStage(30);
        YoFiSdkImp.instance().setUuid(uuid);

        // isForceAuthen arrives as an int flag; only 1 counts as true.
        boolean forceAuthen = isForceAuthen == 1;
        YoFiSdkImp.instance().setIsForceAuthen(forceAuthen);

        // The flag is read back through the getter rather than taken from forceAuthen, and this
        // read value drives the minor and tourist gates below.
        boolean needForceAuthen = YoFiSdkImp.instance().isForceAuthen();

        // Under 8 the login stops before any session data is stored: an addiction alert opens with
        // addiction_alert_6, and the form is shown again behind it.
        if (age < 8) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_ADDICTION_ALERT);
            bundle.putInt(Constants.ADDICITION, Constants.ADDICITION_TYPE.PRELOGIN.getValue());
            int resId = containerActivity.getResources().getIdentifier("addiction_alert_6", "string", containerActivity.getPackageName());
            bundle.putString(Constants.CONTENT, containerActivity.getResources().getString(resId));
            intent.putExtras(bundle);
            intent.setClass(containerActivity, ContainerActivity.class);
            containerActivity.startActivityForResult(intent, 0);
            mainLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Keeps one shared Content object in SQLFunction. An existing one gets a fresh id from
        // getContentId; otherwise one is created with that id.
        if (SQLFunction.content != null) {
            long newContentId = SQLFunction.getContentId(containerActivity);
            SQLFunction.content.setId(newContentId);
        }
        else {
            SQLFunction.content = new Content(SQLFunction.getContentId(containerActivity));
            SQLFunction.getContentId(containerActivity);
        }

        SQLFunction.getMaxMsgId(containerActivity);
        int resId = containerActivity.getResources().getIdentifier("welcome_back", "string", containerActivity.getPackageName());
        // The welcome_back string is used as a format pattern with the nickname as its argument,
        // shown at the top centre.
        String welcome = String.format(containerActivity.getResources().getString(resId), nickname);
        Toast toast = Toast.makeText(containerActivity, welcome, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
        toast.show();

        // The session values stored here are the ones later SDK calls and the result JSON are
        // built from.
        YoFiSdkImp.instance().setAccessToken(accessToken);
        YoFiSdkImp.instance().setNickname(nickname);
        YoFiSdkImp.instance().setUserId(userId);
        YoFiSdkImp.instance().setPhone(phone);

        // Tourist status in UserManager comes from the server's userType, where 0 means tourist,
        // not from the isTourist argument.
        UserManager.instance().setTourist(userType == 0);
        UserManager.instance().setAuthen(isAuthen);
        UserManager.instance().setAge(age);
        UserManager.instance().setPhoneNumber(phone);

        YoFiSdkImp.instance().heartbeat();
        // querySession runs only after the init parameters load successfully; a failure there is
        // ignored, and the login flow carries on either way.
        YoFiSdkImp.instance().getInitParams(new IFlashCallback() {
            @Override
            public void onSuccess(String msg) {
                YoFiSdkImp.instance().querySession(userId);
            }

            @Override
            public void onFailed(int code) {
            }
        });

        // A non-tourist account that is not verified cannot finish login here. It goes either to
        // forced phone binding, which replaces this screen, or to certification, which is opened
        // for a result while the form stays.
        if (!isAuthen && !isTourist) {
            if (isForceBindPhone == 1) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_BIND_PHONE);
                // Passes the container's current function code along, together with the access
                // token, so the binding screen can carry the login on.
                bundle.putInt(Constants.PRE_FUNCTION_CODE, containerActivity.getFunctionCode());
                bundle.putInt(Constants.ADDICITION, -1);
                bundle.putBoolean(Constants.SHOW_BACK, false);
                bundle.putBoolean(Constants.DIRECT_LOGIN, true);
                bundle.putString(Constants.ACCESS_TOKEN, accessToken);
                intent.putExtras(bundle);
                intent.setClass(containerActivity, ContainerActivity.class);
                containerActivity.startActivity(intent);
                containerActivity.finish();
                return;
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CERTIFICATION);
            bundle.putInt(Constants.PRE_FUNCTION_CODE, containerActivity.getFunctionCode());
            bundle.putBoolean(Constants.SHOW_BACK, true);
            bundle.putBoolean(Constants.DIRECT_LOGIN, true);
            bundle.putString(Constants.ACCESS_TOKEN, accessToken);
            intent.putExtras(bundle);
            intent.setClass(containerActivity, ContainerActivity.class);
            // Request code 10 for certification. onResult finishes this screen when a result comes
            // back as FUNC_CODE_CERTIFICATION_FINISH.
            containerActivity.startActivityForResult(intent, 10);
            mainLayout.setVisibility(View.VISIBLE);
            return;
        }

        // The minor time limit applies only to a verified account with an idCard, age under 18 and
        // forced verification on; in every other case the minor timer is stopped.
        if (isAuthen && !idCard.equals("") && age < 18 && needForceAuthen) {
            UserManager.instance().startTimer(idCard);
            long onlineTime = UserManager.instance().getOnlineTime();
            boolean isHoliday = UserManager.instance().isHoliday();
            // The limit is 10800 (3×3600) on holidays and 5400 (3600+1800) otherwise. For example,
            // a non-holiday onlineTime of 6000 is at least 5400, so the alert opens.
            boolean rescAddiction = isHoliday ? onlineTime >= 3 * 3600 : onlineTime >= 3600 + 1800;

            if (rescAddiction) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_ADDICTION_ALERT);
                bundle.putInt(Constants.ADDICITION, Constants.ADDICITION_TYPE.PRELOGIN.getValue());
                resId = containerActivity.getResources().getIdentifier("addiction_alert_9", "string", containerActivity.getPackageName());
                bundle.putString(Constants.CONTENT, containerActivity.getResources().getString(resId));
                intent.putExtras(bundle);
                intent.setClass(containerActivity, ContainerActivity.class);
                containerActivity.startActivityForResult(intent, 0);
                mainLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        else {
            UserManager.instance().stopTimer();
        }

        // Tourists under forced verification are limited to 3600. Reaching it opens the alert and
        // finishes this screen, with no result to handle.
        if (isTourist && needForceAuthen) {
            UserManager.instance().startTouristTimer();
            long tourist = UserManager.instance().getTouristOnlineTime();
            boolean rescAddiction = tourist >= 3600;

            if (rescAddiction) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_ADDICTION_ALERT);
                bundle.putInt(Constants.ADDICITION, Constants.ADDICITION_TYPE.PRETOURIST.getValue());
                resId = containerActivity.getResources().getIdentifier("addiction_alert_12", "string", containerActivity.getPackageName());
                bundle.putString(Constants.CONTENT, containerActivity.getResources().getString(resId));
                intent.putExtras(bundle);
                intent.setClass(containerActivity, ContainerActivity.class);
                containerActivity.startActivity(intent);
                containerActivity.finish();
                return;
            }
        }
        else {
            UserManager.instance().stopTouristTimer();
        }

        // Verified accounts and tourists can still be sent to phone binding here; this screen is
        // replaced, and onLoginSuccess is not called on this path.
        if (isForceBindPhone == 1) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_BIND_PHONE);
            bundle.putInt(Constants.PRE_FUNCTION_CODE, containerActivity.getFunctionCode());
            bundle.putInt(Constants.ADDICITION, -1);
            bundle.putBoolean(Constants.SHOW_BACK, false);
            bundle.putBoolean(Constants.DIRECT_LOGIN, true);
            bundle.putString(Constants.ACCESS_TOKEN, accessToken);
            intent.putExtras(bundle);
            intent.setClass(containerActivity, ContainerActivity.class);
            containerActivity.startActivity(intent);
            containerActivity.finish();
            return;
        }

        // Result handed to the host. A JSONException during put is only printed, and whatever was
        // added before it is still sent.
        JSONObject result = new JSONObject();

        try {
            result.put("code", 0);
            result.put("accessToken", accessToken);
            result.put("authened", isAuthen);
            result.put("msg", "ok");
            result.put("userId", userId);
            result.put("phone", phone);
            result.put("age", age);
            result.put("uuid", uuid);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Stage 80 is reported just before the host callback, and only on this final path.
        YoFiSdkImp.instance().sdkStage(80);
        YoFiSdkImp.instance().getLoginCallback().onLoginSuccess(result.toString());

        Activity mainActivity = YoFiSdkImp.instance().getMainActivity();
        Boolean isShow = YoFiSdkImp.instance().getIsShowFloatButton();

        // The floating settings view is launched through YoFiSDK.execute only when a main activity
        // is set and the float button is enabled. GRAVITY 7 is passed through unchanged.
        if (mainActivity != null && isShow) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_SETTINGS);
            bundle.putString(Constants.ACCESS_TOKEN, accessToken);
            bundle.putInt(Constants.GRAVITY, 7);
            intent.putExtras(bundle);
            YoFiSDK.execute(mainActivity, intent, new IFlashCallback() {
                @Override
                public void onFailed(int code) {
                }

                @Override
                public void onSuccess(String code) {
                }
            });
        }

        // Finishing here ends the login screen after a full success; the early returns above
        // either keep it open or finish it themselves.
        containerActivity.finish();
    }

    /**
     * Failure path shared by all login calls. It reports the code to the host, toasts the message
     * and shows the form again. Codes 903, 904 and 909 also open an addiction alert.
     */
    private void loginFail(int code, String msg) {
        // The host callback is told on every failure, including when an addiction alert follows.
        YoFiSdkImp.instance().getLoginCallback().onLoginFailed(code);
        ToastUtils.show(containerActivity, msg);
        mainLayout.setVisibility(View.VISIBLE);

        if (code == WebResult.LOGIN_ERROR_903.code || code == WebResult.LOGIN_ERROR_904.code || code == WebResult.LOGIN_ERROR_909.code) {
            String tips = msg;

            // Picks the alert text: 903 uses addiction_alert_10, 904 uses addiction_alert_6, and
            // 909 keeps the server message.
            if (code == WebResult.LOGIN_ERROR_903.code)
                tips = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("addiction_alert_10", "string", containerActivity.getPackageName()));
            else if (code == WebResult.LOGIN_ERROR_904.code)
                tips = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("addiction_alert_6", "string", containerActivity.getPackageName()));
            else if (code != WebResult.LOGIN_ERROR_909.code)
                tips = "";

            // The alert is opened for a result, and the in-progress flag is cleared so another
            // attempt can start after it closes.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_ADDICTION_ALERT);
            bundle.putInt(Constants.ADDICITION, Constants.ADDICITION_TYPE.PRELOGIN.getValue());
            bundle.putString(Constants.CONTENT, tips);
            intent.putExtras(bundle);
            intent.setClass(containerActivity, ContainerActivity.class);
            containerActivity.startActivityForResult(intent, 0);
            mainLayout.setVisibility(View.VISIBLE);
            YoFiSdkImp.instance().resetLoginProcessing();
        }
    }
}
