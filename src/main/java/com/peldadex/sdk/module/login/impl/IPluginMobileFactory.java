/*
 * Wraps a login provider in a JDK dynamic proxy that records an analytics login bean before any
 * method named login runs, whatever its parameters, and then forwards every call to the wrapped
 * object.
 */
package com.peldadex.sdk.module.login.impl;

import android.util.Log;

import com.peldadex.sdk.analytics.AConstants;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.constants.LoginType;
import com.peldadex.sdk.module.login.manager.MobileAgent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class IPluginMobileFactory implements InvocationHandler {

    private Object target;

    public IPluginMobileFactory(Object target) {
        this.target = target;
    }

    /**
     * The proxy implements only the interfaces declared directly on the target's class, so it must
     * be cast to such an interface, like IPluginMobile, never to the concrete class.
     */
    public Object getInstanceProxy(){
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        System.out.print("catch invoke ["+method+"]");

        if (method.getName().equals("login") ){

            System.out.print("track mobile login");

            int type;

            Class<?> cls = target.getClass();
            // This is an exact class match, so a subclass of either provider falls through to
            // verifyCode.
            if (cls.equals(NEOauthMobile.class)){
                type = LoginType.neteasyAuth;
            }else if (cls.equals(SYOauthMobile.class)){
                type = LoginType.shanyanAuth;
            }else {
                type = LoginType.verifyCode;
            }

            Log.d("MiGameSDK", "current invoke type --> " + type);

            Analytics.track(BeanFactory.createLogin("165.63.7.1.7843", AConstants.DEFAULT_VALUE,"",MobileAgent.LOGIN_MOBILE,type));
        }

        // Unwrapping InvocationTargetException means callers see the provider's own exception, not
        // the reflection wrapper.
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();//对异常进行处理
        }
    }
}
