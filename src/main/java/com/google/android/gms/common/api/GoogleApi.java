/*
 * Bundles an API descriptor, caller options and a looper into an object that passes requests to
 * the object that g.C returns for the application context. Each constructor checks its arguments,
 * keeps the application context, derives a key, and takes an instance id from qL. Request methods
 * forward work with a flag of 0, 1 or 2, and the task-based ones hand back a task at once.
 * Listener methods reject released holders before registering or unregistering. Client settings
 * are filled in from the options, and Settings.Builder supplies a default mapper and the main
 * looper when none is set.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.internal.ae;
import com.google.android.gms.common.api.internal.b;
import com.google.android.gms.common.api.internal.bq;
import com.google.android.gms.common.api.internal.cf;
import com.google.android.gms.common.api.internal.cz;
import com.google.android.gms.common.api.internal.d;
import com.google.android.gms.common.api.internal.g;
import com.google.android.gms.common.api.internal.l;
import com.google.android.gms.common.api.internal.m;
import com.google.android.gms.common.api.internal.p;
import com.google.android.gms.common.api.internal.q;
import com.google.android.gms.common.api.internal.u;
import com.google.android.gms.common.api.internal.w;
import com.google.android.gms.common.api.internal.y;
import com.google.android.gms.common.internal.aa;
import com.google.android.gms.common.internal.f;

import java.util.Collections;
import java.util.Set;

@KeepForSdk
public class GoogleApi<O extends a.d> {

    /** 客户端的Context */
    private final Context mContext;

    /** GoogleApi所提供的api */
    private final a<O> mApi;

    /** 这个是化GoogleApi的时候，用户自定义的选项，如果用户没有自定义的选项，那么设置为null吧 */
    private final O mOptions;

    /** Api使用的Looper，用于创建监听器持有者 */
    private final Looper mLooper;

    /** 标识这个Api在api管理器中的key值 */
    private final cz<O> mApiKey;

    /**
     * Created as a bq that wraps this instance and handed out unchanged by dg().
     */
    private final k mApiClient;

    /** 由Api管理器分配的实例ID */
    private final int mId;

    /**
     * Assigned from g.C with the application context; every request, listener call and the
     * instance id go through it.
     */
    protected final g qL;

    /**
     * Passed along with every task-based request; it comes from Settings.qN, or is a new b in the
     * looper-only constructor.
     */
    private final u mExceptionMapper;

    /**
     * This constructor keeps no options (mOptions is null), builds the key with cz.e instead of cz.a,
     * uses a fresh b as the mapper, and never calls qL.b(this). Code reading de() must allow for
     * null here.
     */
    @KeepForSdk
    protected GoogleApi(@NonNull Context context, a<O> api, Looper looper) {
        aa.checkNotNull(context, "Null context is not permitted.");
        aa.checkNotNull(api, "Api must not be null.");
        aa.checkNotNull(looper, "Looper must not be null.");
        // Only the application context is kept, so a passed Activity is not held by this object.
        mContext = context.getApplicationContext();
        mApi = api;
        mOptions = null;
        mLooper = looper;
        mApiKey = cz.e(api);

        mApiClient = new bq<>(this);
        qL = g.C(mContext);
        // This must come after qL is assigned, because the id is read from it.
        mId = qL.dF();
        mExceptionMapper = new b();
    }

    @Deprecated
    @KeepForSdk
    public GoogleApi(@NonNull Context context, a<O> api, O options, Looper looper, u exceptionMapper) {
        // The builder rejects a null looper or mapper here instead of falling back to defaults, so
        // nulls fail with a NullPointerException-style check.
        this(context, api, options, new GoogleApi.Settings.Builder().setLooper(looper).a(exceptionMapper).di());
    }

    @MainThread
    @KeepForSdk
    public GoogleApi(@NonNull Activity activity, a<O> api, O options, GoogleApi.Settings settings) {
        aa.checkNotNull(activity, "Null activity is not permitted.");
        aa.checkNotNull(api, "Api must not be null.");
        aa.checkNotNull(settings, "Settings must not be null; use Settings.DEFAULT_SETTINGS instead.");
        mContext = activity.getApplicationContext();
        mApi = api;
        mOptions = options;
        // This is the looper chosen in Settings, which is the main looper when the builder was
        // given none.
        mLooper = settings.qO;
        mApiKey = cz.a(mApi, mOptions);

        mApiClient = new bq<>(this);
        qL = g.C(mContext);
        mId = qL.dF();
        mExceptionMapper = settings.qN;
        // ae.a receives the activity, qL and the key, so it must run after those fields are set;
        // GoogleApiActivity instances skip it.
        if (!(activity instanceof GoogleApiActivity)) {
            ae.a(activity, qL, mApiKey);
        }

        // Done last so that qL is handed an object whose fields are all assigned.
        qL.b(this);
    }


    @KeepForSdk
    public GoogleApi(@NonNull Context context, a<O> api, O options, GoogleApi.Settings settings) {
        aa.checkNotNull(context, "Null context is not permitted.");
        aa.checkNotNull(api, "Api must not be null.");
        aa.checkNotNull(settings, "Settings must not be null; use Settings.DEFAULT_SETTINGS instead.");
        mContext = context.getApplicationContext();
        mApi = api;
        mOptions = options;
        mLooper = settings.qO;
        mApiKey = cz.a(mApi, mOptions);

        mApiClient = new bq<>(this);
        qL = g.C(mContext);
        mId = qL.dF();
        mExceptionMapper = settings.qN;
        // Same order as the Activity constructor, but without the ae.a step.
        qL.b(this);
    }

    @Deprecated
    @KeepForSdk
    public GoogleApi(@NonNull Activity activity, a<O> api, O options, u exceptionMapper) {
        // The looper is the activity's main looper, and a null mapper is rejected by the builder.
        this(activity, api, options, new GoogleApi.Settings.Builder().a(exceptionMapper).setLooper(activity.getMainLooper()).di());
    }

    @Deprecated
    @KeepForSdk
    public GoogleApi(@NonNull Context context, a<O> api, O options, u exceptionMapper) {
        // No looper is set, so di() falls back to Looper.getMainLooper().
        this(context, api, options, new GoogleApi.Settings.Builder().a(exceptionMapper).di());
    }

    /**
     * 将请求交给Api管理器执行，flags区分请求的类型
     */
    private final <A extends a.b, T extends d.a<? extends s, A>> T a(int flags, @NonNull T request) {
        // dB() runs on the request before it is queued, and the same request object is returned so
        // the caller can keep using it.
        request.dB();
        qL.a(this, flags, request);
        return request;
    }

    /**
     * Shared body of the public task overloads, which pass flag 0 from a, 1 from b and 2 from c.
     */
    private final <TResult, A extends a.b> com.google.android.gms.tasks.k<TResult> a(int flags, @NonNull w<A, TResult> task) {
        com.google.android.gms.tasks.l<TResult> taskCompletionSource = new com.google.android.gms.tasks.l<TResult>();
        // The completion source is created here and its task is returned at once. The caller gets
        // the task before the work finishes, and mExceptionMapper receives failures to map.
        qL.a(this, flags, task, taskCompletionSource, mExceptionMapper);
        return taskCompletionSource.eR();
    }

    @KeepForSdk
    public <A extends a.b, T extends d.a<? extends s, A>> T a(@NonNull T request) {
        // Flag 0; b and c pass 1 and 2 for the same request types.
        return this.a(0, request);
    }

    @KeepForSdk
    public <TResult, A extends a.b> com.google.android.gms.tasks.k<TResult> a(w<A, TResult> task) {
        return this.a(0, task);
    }

    @KeepForSdk
    public <A extends a.b, T extends d.a<? extends s, A>> T b(@NonNull T request) {
        return this.a(1, request);
    }

    @KeepForSdk
    public <TResult, A extends a.b> com.google.android.gms.tasks.k<TResult> b(w<A, TResult> task) {
        return this.a(1, task);
    }

    @KeepForSdk
    public <A extends a.b, T extends d.a<? extends s, A>> T c(@NonNull T request) {
        return this.a(2, request);
    }

    @KeepForSdk
    public <TResult, A extends a.b> com.google.android.gms.tasks.k<TResult> c(w<A, TResult> task) {
        return this.a(2, task);
    }

    @Deprecated
    @KeepForSdk
    public <A extends a.b, T extends p<A, ?>, U extends y<A, ?>>
    com.google.android.gms.tasks.k<Void> a(
              @NonNull T registerRequest, U unregisterRequest) {
        aa.checkNotNull(registerRequest);
        aa.checkNotNull(unregisterRequest);
        // Both holders must still hold a listener and must be equal, or registration fails before
        // reaching qL.
        aa.checkNotNull(registerRequest.ek(), "Listener has already been released.");
        aa.checkNotNull(unregisterRequest.ek(), "Listener has already been released.");
        aa.checkArgument(registerRequest.ek().equals(unregisterRequest.ek()), "Listener registration and unregistration methods must be constructed with the same ListenerHolder.");
        return qL.a(this, registerRequest, unregisterRequest);
    }

    @KeepForSdk
    public <A extends a.b> com.google.android.gms.tasks.k<Void> a(@NonNull q<A, ?> request) {
        aa.checkNotNull(request);
        // Both halves of the request must hold an unreleased listener, but unlike the deprecated
        // overload the two holders are not compared.
        aa.checkNotNull(request.sT.ek(), "Listener has already been released.");
        aa.checkNotNull(request.sU.ek(), "Listener has already been released.");
        return qL.a(this, request.sT, request.sU);
    }

    @KeepForSdk
    public com.google.android.gms.tasks.k<Boolean> a(@NonNull l.a<?> key) {
        // The key goes straight to qL, and the returned Boolean task is whatever qL produces.
        aa.checkNotNull(key, "Listener key cannot be null.");
        return qL.a(this, key);
    }

    @KeepForSdk
    public <L> l<L> a(@NonNull L listener, String listenerType) {
        // The holder is tied to mLooper, this instance's looper, not to any looper the caller is on.
        return m.b(listener, mLooper, listenerType);
    }

    @KeepForSdk
    protected com.google.android.gms.tasks.k<Boolean> dc() {
        return qL.d(this);
    }

    @WorkerThread
    public a.f a(Looper looper, g.a<O> callbacks) {
        // A fresh f is built on every call, so options changes inside the builder logic are seen
        // each time; callbacks fill both callback parameters.
        f settings = createClientSettingsBuilder().gd();
        return this.mApi.cN().a(this.mContext, looper, settings, this.mOptions, callbacks, callbacks);
    }

    public final a<O> getApi(){
        return mApi;
    }

    @KeepForSdk
    public O de(){
        return mOptions;
    }

    public final cz<O> getApiKey() {
        return mApiKey;
    }

    public final int getInstanceId() {
        return mId;
    }

    @KeepForSdk
    public k dg(){
        return mApiClient;
    }

    @KeepForSdk
    public Looper getLooper() {
        return mLooper;
    }

    @KeepForSdk
    public Context getApplicationContext() {
        return mContext;
    }

    @KeepForSdk
    protected f.a createClientSettingsBuilder() {
        f.a builder =  new f.a();
        GoogleSignInAccount account;
        Account acc;
        // Account choice, checked in order: for a.d.b options with a non-null cl(), that account's
        // aQ() is used. Otherwise, a.d.a options give their own aQ(). In every other case,
        // including null options (instanceof is false for null), the account is null.
        if (mOptions instanceof a.d.b && (account = ((a.d.b) mOptions).cl()) != null) {
            acc = account.aQ();
        } else {
            acc = mOptions instanceof a.d.a ? ((a.d.a) mOptions).aQ() : null;
        }
        f.a accBuilder = builder.f(acc);

        GoogleSignInAccount signInAccount;
        Set<Scope> scopes;
        // Scopes come only from a sign-in account; a.d.a options or a null cl() give an empty set.
        if (mOptions instanceof a.d.b && (signInAccount = ((a.d.b) mOptions).cl()) != null) {
            scopes = signInAccount.bN();
        } else {
            scopes = Collections.emptySet();
        }
        // mContext is the application context, so its class name and the app's package name are
        // what get recorded.
        return accBuilder.e(scopes).ag(mContext.getClass().getName()).af(mContext.getPackageName());
    }

    public cf a(Context context, Handler handler) {
        // The given context and handler are used as passed, not mContext or mLooper, while the
        // client settings still come from this instance's options.
        return new cf(context, handler, createClientSettingsBuilder().gd());
    }

    /**
     * <h3>GoogleApi配置</h3>
     */
    @KeepForSdk
    public static class Settings {
        /** 缺省的配置 */
        @KeepForSdk
        public static final Settings DEFAULT_SETTINGS = (new GoogleApi.Settings.Builder()).di();

        /** 标识当Api请求或者执行数据的过程中，如果发生了异常，需要将异常转换成用户可自定义的异常 */
        public final u qN;

        /** Api使用的Looper，未设置时为主线程Looper */
        public final Looper qO;

        /**
         * The account argument is not stored; di() passes null for it anyway.
         */
        @KeepForSdk
        private Settings(u exceptionMapper, Account account, Looper loop) {
            qN = exceptionMapper;
            qO = loop;
        }

        /**
         * <h3>Settings的建造者</h3>
         */
        @KeepForSdk
        public static class Builder {

            /** 标识当Api请求或者执行数据的过程中，如果发生了异常，需要将异常转换成用户可自定义的异常 */
            private u mExceptionMapper;

            /** Api使用的Looper，未设置时为主线程Looper */
            private Looper mLooper;

            @KeepForSdk
            public Builder() {
            }

            @KeepForSdk
            public GoogleApi.Settings.Builder a(u exceptionMapper) {
                aa.checkNotNull(exceptionMapper, "StatusExceptionMapper must not be null.");
                mExceptionMapper = exceptionMapper;
                return this;
            }

            @KeepForSdk
            public GoogleApi.Settings.Builder setLooper(Looper looper) {
                aa.checkNotNull(looper, "Looper must not be null.");
                mLooper = looper;
                return this;
            }

            @KeepForSdk
            public GoogleApi.Settings di() {
                // Defaults are written back into the builder fields, so a second di() call reuses
                // the same mapper instance.
                if (mExceptionMapper == null) {
                    mExceptionMapper = new b();
                }

                if (mLooper == null) {
                    // The main looper is the fallback, so callbacks run on the main thread unless
                    // setLooper was called.
                    mLooper = Looper.getMainLooper();
                }
                return new GoogleApi.Settings(mExceptionMapper, null, mLooper);
            }
        }
    }
}
