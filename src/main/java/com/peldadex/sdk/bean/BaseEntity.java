/*
 * Analytics event base whose toMap builds report parameters by reflection: tip and refTip go in
 * under fixed keys, then each instance field of the concrete class is added under its annotated or
 * declared name. event travels alongside and is never put in the map.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.AConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 埋点事件基类。event 是上报的事件名（不放进参数里），tip / ref_tip 和子类的字段组成上报参数。
 */
public class BaseEntity {

    private String event;
    private String tip;
    private String refTip;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setRefTip(String refTip) {
        this.refTip = refTip;
    }

    /**
     * 把子类声明的字段转成上报参数：有 ParamsName 时用注解的名字，否则用字段名；
     * 值为 null 或 int 字段仍是未赋值标记 -9999 的不上报。
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (tip != null) {
            map.put(AConstants.T_TIP, tip);
        }
        if (refTip != null) {
            map.put(AConstants.T_REF_TIP, refTip);
        }
        // getDeclaredFields on getClass() sees only the runtime class's own fields, so fields
        // declared in classes between it and BaseEntity are left out.
        for (Field field : getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(this);
                if (value == null) {
                    continue;
                }
                // A boxed int equal to AConstants.DEFAULT_VALUE counts as unset, so a real value
                // equal to that marker is dropped as well.
                if (value instanceof Integer && (Integer) value == AConstants.DEFAULT_VALUE) {
                    continue;
                }
                ParamsName paramsName = field.getAnnotation(ParamsName.class);
                // A field whose key matches a tip key overwrites it, because it is put later.
                String key = paramsName != null ? paramsName.value() : field.getName();
                map.put(key, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
