/*
 * Chooses which view an SDK screen shows, from the integer stored under FUNCTION_CODE in the
 * screen's launch extras. The ContainerActivity overload handles sixteen codes, such as login, pay
 * and account switching. The VerticalContainerActivity overload handles four others. Each call
 * builds a new view from the activity and extras it was given. Any code without a case yields
 * null, so the caller must pick the overload that matches its activity type and must handle null.
 */
package com.brinefen.sdk.imp.middle;

import static com.brinefen.sdk.imp.middle.common.Constants.*;

import android.os.Bundle;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.view.AccountView;
import com.brinefen.sdk.imp.middle.view.AddicitionAlertView;
import com.brinefen.sdk.imp.middle.view.AddicitionView;
import com.brinefen.sdk.imp.middle.view.BindPhoneView;
import com.brinefen.sdk.imp.middle.view.CertificationView;
import com.brinefen.sdk.imp.middle.view.ChangePasswordView;
import com.brinefen.sdk.imp.middle.view.ChatView;
import com.brinefen.sdk.imp.middle.view.CheckUpdateView;
import com.brinefen.sdk.imp.middle.view.ContactView;
import com.brinefen.sdk.imp.middle.view.FloatView;
import com.brinefen.sdk.imp.middle.view.LoginView;
import com.brinefen.sdk.imp.middle.view.LogingView;
import com.brinefen.sdk.imp.middle.view.ModifyPasswordView;
import com.brinefen.sdk.imp.middle.view.NewContactView;
import com.brinefen.sdk.imp.middle.view.PayView;
import com.brinefen.sdk.imp.middle.view.PopView;
import com.brinefen.sdk.imp.middle.view.ProtocolView;
import com.brinefen.sdk.imp.middle.view.RegisterView;
import com.brinefen.sdk.imp.middle.view.ServiceAppraiseView;
import com.brinefen.sdk.imp.middle.view.VerificationBindView;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.interfaces.IViewBuilder;

/**
 * Holds no state, so one instance can serve any number of create calls.
 */
public class YoFiViewBuilder implements IViewBuilder {


    @Override
    public IContainerView create(ContainerActivity activity, Bundle extras) {
        // extras must not be null. Bundle.getInt returns 0 when the key is missing, and no case
        // uses 0, so a missing code reaches the null return.
        int functionCode = extras.getInt(FUNCTION_CODE);

        switch (functionCode) {
            case FUNC_CODE_LOGIN:
                return new LoginView(activity, extras);
            case FUNC_CODE_REGISTER:
                return new RegisterView(activity, extras);
            case FUNC_CODE_PAY:
                return new PayView(activity, extras);
            case FUNC_CODE_CHANGE_PASSWORD:
                return new ChangePasswordView(activity, extras);
            case FUNC_CODE_SWITCH_ACCOUNT:
                return new AccountView(activity, extras);
            case FUNC_CODE_PROTOCOL:
                return new ProtocolView(activity, extras);
            case FUNC_CODE_CERTIFICATION:
                return new CertificationView(activity, extras);
            case FUNC_CODE_MODIFY_PASSWORD:
                return new ModifyPasswordView(activity, extras);
            case FUNC_CODE_ADDICTION_POLICY:
                return new AddicitionView(activity, extras);
            case FUNC_CODE_ADDICTION_ALERT:
                return new AddicitionAlertView(activity, extras);
            case FUNC_CODE_CONTACT:
                return new ContactView(activity, extras);
            case FUNC_CODE_CHECK_UPDATE:
                return new CheckUpdateView(activity, extras);
            case FUNC_CODE_LOGING:
                return new LogingView(activity, extras);
            case FUNC_CODE_FLOAT:
                return new FloatView(activity, extras);
            case FUNC_CODE_VERIFICATION_BIND:
                return new VerificationBindView(activity, extras);
            case FUNC_CODE_BIND_PHONE:
                return new BindPhoneView(activity, extras);
            // Codes defined in Constants but not listed here, such as FUNC_CODE_REGISTER_CLOSE
            // (200) or FUNC_CODE_SETTINGS (4), land here and produce null.
            default:
                break;
        }

        return null;
    }

    @Override
    public IContainerView create(VerticalContainerActivity activity, Bundle extras) {
        // Only codes 19 to 22 are handled here. A horizontal code such as FUNC_CODE_LOGIN (1)
        // returns null from this overload, and codes 19 to 22 return null from the other one.
        int functionCode = extras.getInt(FUNCTION_CODE);

        switch (functionCode) {
            case FUNC_CODE_NEW_CONTACT:
                return new NewContactView(activity, extras);
            case FUNC_CODE_CHAT:
                return new ChatView(activity, extras);
            case FUNC_CODE_POP:
                return new PopView(activity, extras);
            case FUNC_CODE_SERVICE:
                return new ServiceAppraiseView(activity, extras);
        }
        return null;
    }
}
