/*
 * Implements InnerIdSupplier, but the constructor, which only stores the given Context, is the
 * sole method with a Java body. Every interface method, including isSupported and the getOAID,
 * getVAID, getAAID and getUDID getters, is declared native, along with the static access helpers.
 * Any result therefore depends on a native library being loaded before these methods are called.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

// ID supplier whose logic is implemented in native code.
public class a implements InnerIdSupplier {

    private Context a;
    private SupplierListener f;

    private boolean e = false;

    private String b = "";
    private String c = "";
    private String d = "";

    public a(Context context) {
        this.a = context;
   }

    static native Context access$7200(a instance);

    static native String access$7300(a instance, String value);

    static native void access$7600(a instance);

    private native void b();

    @Override
    public native boolean a();

    @Override
    public native void a(SupplierListener listener);

    @Override
    public native boolean isSupported();

    @Override
    public native String getOAID();

    @Override
    public native String getVAID();

    @Override
    public native String getAAID();

    @Override
    public native void shutDown();

    @Override
    public native String getUDID();
}
