/*
 * Checks for an empty map, and counts a null map as empty.
 */
package cn.privenex.sdk.utils;

import java.util.Map;

/**
 * 容器工具
 */
public class ContainerUtils {

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
