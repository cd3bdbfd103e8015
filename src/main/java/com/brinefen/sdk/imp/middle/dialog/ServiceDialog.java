/*
 * Shows a dialog from the dialog_service layout that cannot be cancelled, whose btn_commit button
 * dismisses it and then calls Callback.onCancel.
 */
package com.brinefen.sdk.imp.middle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ServiceDialog extends Dialog {

    public interface Callback {
        public void onCancel();
    }

    Callback callback;

    public ServiceDialog(Context context) {
        super(context, context.getResources().getIdentifier(
                "Sj_MyDialog",
                "style",
                context.getPackageName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(getContext().getResources().getIdentifier(
                "dialog_service",
                "layout",
                getContext().getPackageName()));

        Button btnCommit = (Button) findViewById(getContext().getResources().getIdentifier(
                "btn_commit",
                "id",
                getContext().getPackageName()));

        btnCommit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Without a callback set through setDialogInterface the button does nothing, and
                // because back presses and outside touches are disabled, the dialog then stays
                // open; when a callback is set, dismissal happens before onCancel runs.
                if(callback != null){
                    ServiceDialog.this.dismiss();
                    callback.onCancel();
                }
            }

        });

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setDialogInterface(Callback callback){
        this.callback = callback;
    }
}
