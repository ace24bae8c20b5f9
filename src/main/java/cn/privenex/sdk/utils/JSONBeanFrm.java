package cn.privenex.sdk.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求 Bean 基类: 把 public 字段序列化为 JSON
 */
public class JSONBeanFrm implements Cloneable {

    /**
     * 指定字段在 JSON 中的名称
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface JBeanAttr {
        String fieldname();
    }

    /**
     * Puts each public, non-static field (inherited ones too) under its name or its JBeanAttr
     * name. Null values are left out, nested beans, arrays and collections go in as JSON.
     */
    public JSONObject marshal() {
        JSONObject jsonObject = new JSONObject();
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            JBeanAttr attr = field.getAnnotation(JBeanAttr.class);
            try {
                Object value = field.get(this);
                if (value instanceof JSONBeanFrm) {
                    value = ((JSONBeanFrm) value).marshal();
                } else if (value instanceof Collection) {
                    value = new JSONArray((Collection<?>) value);
                } else if (value != null && value.getClass().isArray()) {
                    value = new JSONArray(value);
                }
                jsonObject.putOpt(attr != null ? attr.fieldname() : field.getName(), value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 浅拷贝
     */
    public JSONBeanFrm cloneBean() {
        try {
            return (JSONBeanFrm) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
